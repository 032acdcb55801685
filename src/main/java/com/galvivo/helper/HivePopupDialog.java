/*
 * Splits dialog creation into a mutable params object, a fluent Builder that fills it, and two
 * hook methods the dialog runs on those params. Builder.create constructs the dialog and then
 * calls hivePopupDialogLoadLayout followed by hivePopupDialogButtonSetting, so a subclass that
 * overrides both can rely on its layout existing when the buttons are wired. The base hooks do
 * nothing, so a plain HivePopupDialog is an empty, untitled dialog.
 */
package com.galvivo.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

/**
 * Base of the SDK's popup dialogs. A subclass loads its layout and sets up its buttons from the
 * params that its Builder collects.
 */
public class HivePopupDialog extends Dialog {

    /**
     * Holds every value a Builder collects. The fields are public so subclasses can read them
     * directly in the hooks.
     */
    public static class HivePopupDialogParams {
        public enum NativeDialogType {
            PROMOTION_REVIEW
        }

        public Context context;
        public NativeDialogType dialogType;
        public CharSequence title;
        public CharSequence message;
        public CharSequence subButtonText;
        public CharSequence mainButtonText;
        public View.OnClickListener subButtonListener;
        public View.OnClickListener mainButtonListener;
        public View.OnClickListener closeButtonListener;
        public DialogInterface.OnCancelListener cancelListener;
        public DialogInterface.OnDismissListener dismissListener;
    }

    public HivePopupDialog(@NonNull HivePopupDialogParams params) {
        super(params.context);
        // Window features must be requested before any content is set, which is why this runs in
        // the constructor ahead of the layout hook.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void hivePopupDialogLoadLayout(@NonNull HivePopupDialogParams params) {
    }

    public void hivePopupDialogButtonSetting(@NonNull HivePopupDialogParams params) {
    }

    public static class Builder {
        /**
         * Protected so a subclass Builder can set extra fields on the same params before create.
         */
        protected HivePopupDialogParams hivePopupDialogParams = new HivePopupDialogParams();

        public Builder(Context context) {
            hivePopupDialogParams.context = context;
        }

        public HivePopupDialog create() {
            HivePopupDialog dialog = new HivePopupDialog(hivePopupDialogParams);
            // Both hooks get the same params object the Builder filled, so setters called after
            // create do not reach this dialog.
            dialog.hivePopupDialogLoadLayout(hivePopupDialogParams);
            dialog.hivePopupDialogButtonSetting(hivePopupDialogParams);
            return dialog;
        }

        public Builder setDialogType(HivePopupDialogParams.NativeDialogType dialogType) {
            hivePopupDialogParams.dialogType = dialogType;
            return this;
        }

        public Builder setTitle(String title) {
            hivePopupDialogParams.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            hivePopupDialogParams.message = message;
            return this;
        }

        public Builder setMainButton(String text, View.OnClickListener listener) {
            hivePopupDialogParams.mainButtonText = text;
            hivePopupDialogParams.mainButtonListener = listener;
            return this;
        }

        public Builder setSubButton(String text, View.OnClickListener listener) {
            hivePopupDialogParams.subButtonText = text;
            hivePopupDialogParams.subButtonListener = listener;
            return this;
        }

        /** Shows the close button; a tap calls the listener, then dismisses. */
        public Builder setCloseButtonListener(View.OnClickListener listener) {
            hivePopupDialogParams.closeButtonListener = listener;
            return this;
        }
    }
}
