/*
 * Shows a promotion popup dialog whose layout and buttons come from a shared params object.
 * Builder.create constructs the dialog, then calls hivePopupDialogLoadLayout and
 * hivePopupDialogButtonSetting in that order, because the second looks up views in the layout the
 * first chose. Layout choice is review layout first, then a two-button layout when sub button text
 * exists, else a one-button layout. Each button click is posted to the main thread, runs the
 * matching listener if one is set, and then dismisses the dialog.
 */
package com.galvivo.impl.promotion;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galvivo.base.Resource;
import com.galvivo.helper.HivePopupDialog;
import com.galvivo.ui.effect.ColorAnimation;

public class PromotionPopupDialog extends HivePopupDialog {

    public PromotionPopupDialog(@NonNull HivePopupDialogParams params) {
        super(params);
    }

    @Override
    public void hivePopupDialogLoadLayout(@NonNull HivePopupDialog.HivePopupDialogParams params) {
        // The review type wins even when sub button text is also present.
        if(params.dialogType == HivePopupDialogParams.NativeDialogType.PROMOTION_REVIEW){
            setContentView(Resource.getLayoutId(params.context, "hive_promotion_review_popup"));
        }
        else if(!TextUtils.isEmpty(params.subButtonText)){
            setContentView(Resource.getLayoutId(params.context, "hive_default_popup_2btn"));
        }
        else{
            setContentView(Resource.getLayoutId(params.context, "hive_default_popup_1btn"));
        }
    }

    @Override
    public void hivePopupDialogButtonSetting(@NonNull HivePopupDialog.HivePopupDialogParams params) {
        // Any of these is null if the loaded layout has no view with that id; the click handler
        // checks each one for null before comparing ids.
        TextView tv_title = findViewById(Resource.getViewId(params.context, "hive_default_popup_dialog_title"));
        TextView tv_message = findViewById(Resource.getViewId(params.context, "hive_default_popup_dialog_message"));
        TextView tv_btnSub = findViewById(Resource.getViewId(params.context, "hive_default_popup_dialog_sub_button"));
        TextView tv_btnMain = findViewById(Resource.getViewId(params.context, "hive_default_popup_dialog_main_button"));
        RelativeLayout closeButton = findViewById(Resource.getViewId(params.context, "hive_default_popup_dialog_close"));

        // A null or empty title or message hides that view instead of showing blank text.
        if(TextUtils.isEmpty(params.title)){
            tv_title.setVisibility(View.GONE);
        }
        else{
            tv_title.setText(params.title);
        }

        if(TextUtils.isEmpty(params.message)){
            tv_message.setVisibility(View.GONE);
        }
        else {
            tv_message.setText(params.message);
        }

        // Empty button text keeps whatever text the layout already defines.
        if(!TextUtils.isEmpty(params.subButtonText)){
            tv_btnSub.setText(params.subButtonText);
        }

        if(!TextUtils.isEmpty(params.mainButtonText)){
            tv_btnMain.setText(params.mainButtonText);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Posting to the main looper defers the listener call and dismiss to a later
                // message, after the current touch handling returns.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The clicked view is matched by id; a click that matches none of the
                        // three runs no listener but still dismisses.
                        if(tv_btnSub != null && v.getId() == tv_btnSub.getId()){
                            if(params.subButtonListener != null){
                                params.subButtonListener.onClick(v);
                            }
                        }
                        else if(tv_btnMain != null && v.getId() == tv_btnMain.getId()){
                            if(params.mainButtonListener != null){
                                params.mainButtonListener.onClick(v);
                            }
                        }
                        else if(closeButton != null && v.getId() == closeButton.getId()){
                            if(params.closeButtonListener != null) {
                                params.closeButtonListener.onClick(v);
                            }
                        }

                        // Dismiss runs after the chosen listener, and any dismiss listener set
                        // below fires from it.
                        PromotionPopupDialog.this.dismiss();
                    }
                });
            }
        };

        ColorAnimation.setTouchEffect(tv_btnSub, onClickListener);
        ColorAnimation.setTouchEffect(tv_btnMain, onClickListener);
        ColorAnimation.setTouchEffect(closeButton, onClickListener);

        // A null listener in params leaves the dialog's own cancel or dismiss listener unchanged.
        if(params.cancelListener != null) {
            setOnCancelListener(params.cancelListener);
        }
        if(params.dismissListener != null) {
            setOnDismissListener(params.dismissListener);
        }

    }

    /**
     * TargetApi only tells lint the class targets API 24; it adds no runtime version check.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static class Builder extends HivePopupDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        @Override
        public PromotionPopupDialog create() {
            // The two setup calls must stay in this order, since button setting finds its views in
            // the layout loaded first.
            PromotionPopupDialog customDialog = new PromotionPopupDialog(hivePopupDialogParams);
            customDialog.hivePopupDialogLoadLayout(hivePopupDialogParams);
            customDialog.hivePopupDialogButtonSetting(hivePopupDialogParams);

            return customDialog;
        }
    }
}
