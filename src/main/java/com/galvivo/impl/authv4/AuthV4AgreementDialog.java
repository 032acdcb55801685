package com.galvivo.impl.authv4;

import android.app.Dialog;
import android.content.Context;

import java.util.ArrayList;

/**
 * Asks the player to accept the listed agreements.
 */
public class AuthV4AgreementDialog extends Dialog {

    public AuthV4AgreementDialog(Context context, ArrayList agreementList, Object listener) {
        super(context);
    }
}
