/*
 * Builds a popup dialog that uses a one-button or two-button layout, depending on whether
 * sub-button text was supplied. Builder.create constructs the dialog from the builder's params
 * object, loads the layout, and then binds the title, message, button text and listeners from
 * those same params. Every button click is posted to the main thread, where it runs the matching
 * listener and then dismisses the dialog. Cancel and dismiss listeners set on the builder are
 * attached while the buttons are bound.
 */
package com.galvivo.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galvivo.base.Resource;
import com.galvivo.ui.effect.ColorAnimation;

public class HiveDefaultPopupDialog extends HivePopupDialog{

    @TargetApi(Build.VERSION_CODES.N)
    public static class Builder extends HivePopupDialog.Builder{

        public Builder(Context context) {
            super(context);
        }

        @Override
        public HiveDefaultPopupDialog create() {
            // Loading the layout must come before button setting, because
            // hivePopupDialogButtonSetting finds its views with findViewById, and those views
            // exist only after setContentView has run.
            HiveDefaultPopupDialog dialog = new HiveDefaultPopupDialog(hivePopupDialogParams);
            dialog.hivePopupDialogLoadLayout(hivePopupDialogParams);
            dialog.hivePopupDialogButtonSetting(hivePopupDialogParams);
            return dialog;
        }

        /* Builder Method chaining */
        /**
         * 메시지 html 지정
         * @param html
         * @return
         */
        public Builder setHtmlMessage(String html) {
            // Below API 24 the single-argument Html.fromHtml is used, otherwise the two-argument
            // form with FROM_HTML_MODE_LEGACY. The result goes to setMessage and is cast back to
            // Builder to keep chaining.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                return (Builder)setMessage(Html.fromHtml(html));
            }else {
                return (Builder)setMessage(Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY));
            }
        }

        /**
         * 다이얼로그가 취소될 때 호출되는 콜백 지정
         * @param cancelListener
         * @return
         */
        public Builder setCancelListener(DialogInterface.OnCancelListener cancelListener) {
            // Stored only in params; the dialog attaches it during hivePopupDialogButtonSetting,
            // and only when it is non-null.
            this.hivePopupDialogParams.cancelListener = cancelListener;
            return this;
        }
        
        /**
         * 다이얼로그가 닫힐 때 호출되는 콜백 지정
         * @param dismissListener
         * @return
         */
        public Builder setDismissListener(DialogInterface.OnDismissListener dismissListener) {
            this.hivePopupDialogParams.dismissListener = dismissListener;
            return this;
        }

    }

    public HiveDefaultPopupDialog(@NonNull HivePopupDialogParams params) {
        super(params);
    }

    @Override
    public void hivePopupDialogLoadLayout(@NonNull final HivePopupDialogParams params) {

        // Non-empty subButtonText selects the two-button layout; null or empty text selects the
        // one-button layout.
        if (!TextUtils.isEmpty(params.subButtonText)) {
            setContentView(Resource.getLayoutId(params.context, "hive_default_popup_2btn"));
        } else {
            setContentView(Resource.getLayoutId(params.context, "hive_default_popup_1btn"));
        }
    }

    @Override
    public void hivePopupDialogButtonSetting(@NonNull final HivePopupDialogParams params) {
        // Each view is looked up by name through Resource.getViewId; a name missing from the
        // loaded layout gives null, which the click handler checks for on all three clickable
        // views.
        final TextView title = findViewById(Resource.getViewId(params.context, "hive_default_popup_dialog_title"));
        final TextView message = findViewById(Resource.getViewId(params.context, "hive_default_popup_dialog_message"));
        final TextView tv_btnSub = findViewById(Resource.getViewId(params.context, "hive_default_popup_dialog_sub_button"));
        final TextView tv_btnMain = findViewById(Resource.getViewId(params.context, "hive_default_popup_dialog_main_button"));
        final RelativeLayout closeButton = findViewById(Resource.getViewId(params.context, "hive_default_popup_dialog_close"));

        //title setting
        if (TextUtils.isEmpty(params.title)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(params.title);
        }

        //message setting
        if (TextUtils.isEmpty(params.message)) {
            message.setVisibility(View.GONE);
        } else {
            message.setText(params.message);
        }

        //button text setting
        if (!TextUtils.isEmpty(params.subButtonText)) {
            // Empty button text leaves the layout's own text in place instead of blanking the
            // button.
            tv_btnSub.setText(params.subButtonText);
        }

        if (!TextUtils.isEmpty(params.mainButtonText)) {
            tv_btnMain.setText(params.mainButtonText);
        }

        //button listener setting
        //닫기 리스너가 없으면 닫기 버튼을 숨김
        if (params.closeButtonListener == null) {
            closeButton.setVisibility(View.GONE);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The click work is posted to the main looper, so the listener and dismiss run in
                // a later main-thread message rather than inside the touch handling itself.
                Handler popupDialogHandler = new Handler(Looper.getMainLooper());
                popupDialogHandler.post(new Runnable()
                {
                    public void run()
                    {
                        // One shared click listener matches the clicked view by id against the
                        // sub, main and close views, in that order; when the matched view has no
                        // listener in params, only the dismiss below runs.
                        if (tv_btnSub != null && view.getId() == tv_btnSub.getId()) {
                            if (params.subButtonListener != null) {
                                params.subButtonListener.onClick(view);
                            }
                        }else if (tv_btnMain != null && view.getId() == tv_btnMain.getId()) {
                            if (params.mainButtonListener != null) {
                                params.mainButtonListener.onClick(view);
                            }
                        }else if (closeButton != null && view.getId() == closeButton.getId()) {
                            if (params.closeButtonListener != null) {
                                params.closeButtonListener.onClick(view);
                            }
                        }
                        // Dismiss follows any of the three clicks, so a listener runs while the
                        // dialog is still open and need not close it.
                        dismiss();
                    }
                });
            }
        };

        //터치 효과와 클릭 리스너 지정
        ColorAnimation.setTouchEffect(tv_btnSub, clickListener);
        ColorAnimation.setTouchEffect(tv_btnMain, clickListener);
        ColorAnimation.setTouchEffect(closeButton, clickListener);

        // A listener left null on the builder is not registered at all.
        if (params.cancelListener != null) {
            setOnCancelListener(params.cancelListener);
        }

        if (params.dismissListener != null) {
            setOnDismissListener(params.dismissListener);
        }
    }
}
