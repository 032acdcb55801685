/*
 * Builds a one-button error popup for a failed purchase and tells the caller when it goes away.
 * The constructor loads the message and button text from resources, wraps the message in a grey
 * HTML font tag, and creates the dialog at once. show() can then be called from any thread because
 * it posts to the main looper.
 */
package com.galvivo.impl.iapv4.lebi;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.galvivo.base.Resource;
import com.galvivo.helper.HiveDefaultPopupDialog;

public class LebiStorePurchaseErrorDialog {
    private final HiveDefaultPopupDialog lebiPurchaseErrorDialog;
    private String textTitle, textBtn, textMessage;

    public interface OnClickListener {
        void onClick();
    }

    public LebiStorePurchaseErrorDialog(Context context, final OnClickListener listener) {
        HiveDefaultPopupDialog.Builder builder = new HiveDefaultPopupDialog.Builder(context);

        setText(context);

        String content = "<font color=\"#777777\">" + textMessage + "</font>";
        builder.setTitle(textTitle);
        builder.setHtmlMessage(content);

        builder.setMainButton(textBtn, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // nothing to do here; the dismiss listener notifies the caller
            }
        });

        // Runs on every dismissal, not only a button press, so the caller's onClick fires however
        // the dialog is closed.
        builder.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(listener != null) {
                    listener.onClick();
                }
            }
        });

        lebiPurchaseErrorDialog = builder.create();
    }

    /**
     * The dialog must be shown on the UI thread; posting also means show() returns before the
     * dialog appears.
     */
    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                lebiPurchaseErrorDialog.show();
            }
        });
    }

    private void setText(Context context) {
        textMessage = Resource.getString("hive_lebistore_purchase_error_dialog_message");
        textBtn = Resource.getString("hive_lebistore_purchase_error_dialog_btn");
    }
}
