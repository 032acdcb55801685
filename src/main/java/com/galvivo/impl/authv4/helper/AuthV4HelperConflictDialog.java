package com.galvivo.impl.authv4.helper;

import android.app.Dialog;
import android.content.Context;

/**
 * Lets the player choose between conflicting accounts.
 */
public class AuthV4HelperConflictDialog extends Dialog {

    public AuthV4HelperConflictDialog(Context context) {
        super(context);
    }
}
