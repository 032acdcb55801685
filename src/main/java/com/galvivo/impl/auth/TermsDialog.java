package com.galvivo.impl.auth;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

/**
 * Shows the terms page in a web view.
 */
public class TermsDialog extends DialogFragment {

	public TermsDialog() {
	}

	public void setUrl(String url) {
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
	}
}
