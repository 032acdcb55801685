/*
 * Shows a two-button popup telling the user how much balance they are short, and reports which way
 * the user chose once the popup is dismissed. The constructor loads the four texts and builds a
 * grey message with the shortage number in red. Each button sets one shared flag, and the dismiss
 * listener reads that flag to call onCharge or onCancel. show() posts the display to the main
 * looper, so it can be called from any thread.
 */
package com.galvivo.impl.iap.lebi;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.galvivo.base.Resource;
import com.galvivo.helper.HiveDefaultPopupDialog;

public class LebiStoreChargeDialog {
    private final HiveDefaultPopupDialog lebiChargeDialog;
    /**
     * Starts false, so any dismissal that did not follow a tap on the main button reports
     * onCancel.
     */
    private boolean isCharge = false;
    private String textTitle, textMessage, textBtnLeft, textBtnRight;

    public LebiStoreChargeDialog(Context context, int shortageBalance, final LebiChargeListener listener) {
        HiveDefaultPopupDialog.Builder builder = new HiveDefaultPopupDialog.Builder(context);
        // Must run before the HTML is built, because the message text is concatenated into it.
        setText();
        String html = "<font color=\"#777777\">"+ textMessage +"</font>" +
                "<font color=\"#D82A2A\">"+shortageBalance+"<font>";

        builder.setTitle(textTitle);
        builder.setHtmlMessage(html);

        builder.setSubButton(textBtnLeft, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCharge = false;
            }
        });

        builder.setMainButton(textBtnRight, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCharge = true;
            }
        });

        builder.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // With a null listener, dismissal is ignored and the choice is lost.
                if(listener != null) {
                    if(isCharge) {
                        listener.onCharge();
                    } else {
                        listener.onCancel();
                    }
                }
            }
        });
        lebiChargeDialog = builder.create();
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                lebiChargeDialog.show();
            }
        });
    }

    private void setText(){
        textTitle = Resource.getString("hive_lebistore_charge_dialog_title");
        textMessage = Resource.getString("hive_lebistore_charge_dialog_message");
        textBtnLeft = Resource.getString("hive_lebistore_charge_dialog_btn_left");
        textBtnRight = Resource.getString("hive_lebistore_charge_dialog_btn_right");
    }

    public static interface LebiChargeListener {
        void onCharge();
        void onCancel();
    }
}
