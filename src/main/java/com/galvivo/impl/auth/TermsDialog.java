/*
 * Full-screen DialogFragment that shows a web view at the url set before it is shown. On dismiss
 * it tells the listener first and then finishes a HiveInternalActivity host.
 */
package com.galvivo.impl.auth;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import com.galvivo.HiveInternalActivity;

/**
 * Shows the terms page in a web view. Its dismiss listener is told when it closes, and a
 * HiveInternalActivity host is finished with it.
 */
public class TermsDialog extends DialogFragment {
	/**
	 * Starts as "", so setUrl must run before onCreateDialog builds the web view.
	 */
	private String url = "";
	private DialogInterface.OnDismissListener onDismissListener;

	public TermsDialog() {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		this.onDismissListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(requireActivity(), android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
		WebView webView = new WebView(requireActivity());
		// A plain WebViewClient keeps links opening inside this web view instead of handing them
		// to an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		dialog.setContentView(webView);
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The listener runs before the host activity is finished, so it can still use the
		// activity.
		super.onDismiss(dialog);
		if (onDismissListener != null) {
			onDismissListener.onDismiss(dialog);
		}
		if (getActivity() instanceof HiveInternalActivity) {
			getActivity().finish();
		}
	}
}
