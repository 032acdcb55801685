/*
 * Popup showing the agreements joined into one message, with agree and disagree buttons. The agree
 * button only sets a flag, and the answer waits until the dialog is dismissed. So disagreeing,
 * pressing back or any other close reports false.
 */
package com.galvivo.impl.authv4;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.galvivo.HiveInternalActivity;
import com.galvivo.base.Resource;
import com.galvivo.helper.HiveDefaultPopupDialog;

import java.util.ArrayList;

/**
 * Asks the player to accept the listed agreements, one a line. The listener is told on dismiss
 * whether the player agreed, and a HiveInternalActivity host is finished.
 */
public class AuthV4AgreementDialog extends HiveDefaultPopupDialog {

    public interface AuthV4AgreementDialogListener {
        void onAuthV4Agreement(boolean agreed);
    }

    private boolean agreed = false;

    public AuthV4AgreementDialog(Context context, ArrayList agreementList, AuthV4AgreementDialogListener listener) {
        // The static helper builds params with the context set before super(params) runs, because
        // that call has to come first in a constructor.
        this(params(context), agreementList, listener);
    }

    private AuthV4AgreementDialog(final HivePopupDialogParams params, ArrayList agreementList, final AuthV4AgreementDialogListener listener) {
        super(params);
        params.title = Resource.getString("hive_authv4_agreement_title");
        // Each element's toString is joined with newlines. For example, ["Terms", "Privacy"] gives
        // "Terms\nPrivacy".
        params.message = TextUtils.join("\n", agreementList);
        params.mainButtonText = Resource.getString("hive_authv4_agreement_agree");
        // Only marks agreement; the listener is told later, in the dismiss listener.
        params.mainButtonListener = v -> agreed = true;
        params.subButtonText = Resource.getString("hive_authv4_agreement_disagree");
        // agreed is read when the dialog closes, so it stays false unless the agree button was
        // pressed first.
        params.dismissListener = dialog -> {
            if (listener != null) {
                listener.onAuthV4Agreement(agreed);
            }
            if (params.context instanceof HiveInternalActivity) {
                ((Activity) params.context).finish();
            }
        };
        // The fields are filled after super(params) and passed again here, so the layout and
        // buttons are built from the finished values.
        hivePopupDialogLoadLayout(params);
        hivePopupDialogButtonSetting(params);
    }

    private static HivePopupDialogParams params(Context context) {
        HivePopupDialogParams params = new HivePopupDialogParams();
        params.context = context;
        return params;
    }
}
