/*
 * Shows SDK dialogs inside a separate FragmentActivity. A caller starts it with an Intent whose
 * action names the dialog and whose extras carry its data. intentLaunch builds the matching dialog
 * with a listener taken from the owning module's singleton, keeps it in runningDialog and shows
 * it. The activity copies the host's keep-screen-on flag and orientation family, so onCreate reads
 * HiveActivity.getRecentActivity() and needs HiveActivity.onCreate to have run first. Resume,
 * pause, results, permissions and configuration changes are forwarded to HiveActivity, so the SDK
 * modules see this activity the way they see the host.
 */
package com.galvivo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.galvivo.base.LoggerImpl;
import com.galvivo.impl.AuthImpl;
import com.galvivo.impl.AuthV4Impl;
import com.galvivo.impl.PromotionImpl;
import com.galvivo.impl.Provider.ProviderHiveImpl;
import com.galvivo.impl.SocialHiveImpl;
import com.galvivo.impl.auth.AdultConfirmDialog;
import com.galvivo.impl.auth.LoginCenterSelectDialog;
import com.galvivo.impl.auth.TermsDialog;
import com.galvivo.impl.authv4.AuthV4AgreementDialog;
import com.galvivo.impl.authv4.AuthV4WebViewDialog;
import com.galvivo.impl.authv4.helper.AuthV4HelperConflictDialog;
import com.galvivo.impl.promotion.PromotionDialog;
import com.galvivo.impl.promotion.PromotionNetwork;
import com.galvivo.impl.social.SocialDialog;

import java.util.ArrayList;

public class HiveInternalActivity extends FragmentActivity {

    /**
     * Static, so it reflects the latest created instance; it is set in onCreate and nulled in
     * onDestroy.
     */
    private static Activity recentActivity;
    /**
     * Typed Object so one field can hold any of the dialog classes; onDestroy recovers the type
     * with instanceof. Null when the action matched no branch.
     */
    private Object runningDialog;  // or can use extends Dialog or make Interface

    /**
     * Null before the first onCreate and after any instance's onDestroy.
     */
    public static Activity getRecentActivity() {
        return recentActivity;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // getIntent().getAction() is logged here and then used by intentLaunch to pick the dialog.
        LoggerImpl.v("HiveInternalActivity onCreate - " + hashCode() + "\nAction : " + getIntent().getAction());

        // Throws if HiveActivity has no recent activity, so this activity must only be started
        // after HiveActivity.onCreate.
        Window window = HiveActivity.getRecentActivity().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Masking copies only the keep-screen-on bit. Example: if the host window has it set, this
        // window gets it too; if not, the result is 0 and addFlags(0) changes nothing.
        this.getWindow().addFlags(params.flags & (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));

        super.onCreate(savedInstanceState);
        // Set after super.onCreate and before the dialog is shown, so code reached from the dialog
        // can find this activity.
        recentActivity = this;

        // Orientation is fixed before intentLaunch, so the dialog appears in its final orientation
        // family.
        setOrientation();
        intentLaunch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // HiveActivity.onResume also sets HiveActivity's recent activity to this one, so while it
        // is in front HiveActivity.getRecentActivity() returns this activity rather than the host.
        HiveActivity.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Start and stop are not forwarded, so the start and stop hooks of auth, provider and push
        // do not run for this activity.
        HiveActivity.onPause(this);
    }

    @Override
    protected void onDestroy() {
        LoggerImpl.v("HiveInternalActivity onDestroy - " + hashCode());

        super.onDestroy();
        // Cleared before the dialog teardown below.
        recentActivity = null;

        // Three of these dialog types get onDestroy and two are dismissed; any other type held in
        // runningDialog gets no call here.
        if (runningDialog instanceof PromotionDialog) {
            ((PromotionDialog)runningDialog).onDestroy();
        } else if (runningDialog instanceof AuthV4WebViewDialog) {
            ((AuthV4WebViewDialog)runningDialog).onDestroy();
        } else if (runningDialog instanceof SocialDialog) {
            ((SocialDialog)runningDialog).onDestroy();
        } else if (runningDialog instanceof AuthV4HelperConflictDialog) {
            ((AuthV4HelperConflictDialog)runningDialog).dismiss();
        } else if (runningDialog instanceof LoginCenterSelectDialog) {
            ((LoginCenterSelectDialog)runningDialog).dismiss();
        }
    }

    @Override
    protected void attachBaseContext(Context baseContext) {
        // Wraps the base context with the same language wrapper as the host, so the dialogs'
        // resources use the SDK language.
        super.attachBaseContext(HiveActivity.attachBaseContext(baseContext));
    }

    /**
     * Chooses the dialog by comparing the constant with the action, so a null or unknown action
     * matches no branch and shows nothing. Each branch stores its dialog in runningDialog before
     * showing it.
     */
    private void intentLaunch() {
        Intent hiveIntent = getIntent();
        // Raw-typed cast of the serializable extra; it is null when the extra is absent.
        if ("AuthV4AgreementDialog".equals(hiveIntent.getAction())) {
            ArrayList agreementData = (ArrayList) hiveIntent.getSerializableExtra("agreementList");
            AuthV4AgreementDialog alert = new AuthV4AgreementDialog(this, agreementData, AuthV4Impl.getInstance().authV4AgreementDialogListener);
            runningDialog = alert;
            alert.show();
        } else if ("AuthV4WebViewDialogShowProfile".equals(hiveIntent.getAction())) {
            // These three actions share one launcher and differ only in the listener that receives
            // the outcome.
            AuthV4WebViewDialogLaunch(hiveIntent, AuthV4Impl.getInstance().showProfileListener);
        } else if ("AuthV4WebViewDialogCheckGDPRAgreement".equals(hiveIntent.getAction())) {
            AuthV4WebViewDialogLaunch(hiveIntent, AuthV4Impl.getInstance().checkGDPRAgreementListener);
        } else if ("AuthV4WebViewDialogHiveLogin".equals(hiveIntent.getAction())) {
            AuthV4WebViewDialogLaunch(hiveIntent, ProviderHiveImpl.getInstance().loginListener);
        } else if ("AuthV4ShowCafe".equals(hiveIntent.getAction())) {
            // These four actions share SocialDialogLaunch and differ only in the listener.
            SocialDialogLaunch(hiveIntent, AuthV4Impl.getInstance().showCafeListener);
        } else if ("AuthV4Inquiry".equals(hiveIntent.getAction())) {
            SocialDialogLaunch(hiveIntent, AuthV4Impl.getInstance().showInquiryListener);
        } else if ("AuthV4ChatBotInquiry".equals(hiveIntent.getAction()))  {
            SocialDialogLaunch(hiveIntent, AuthV4Impl.getInstance().showChatbotInquiryListener);
        } else if ("ShowHiveDialog".equals(hiveIntent.getAction())) {
            SocialDialogLaunch(hiveIntent, SocialHiveImpl.getInstance().showHiveDialogListener);
        } else if ("SocialHiveLogin".equals(hiveIntent.getAction())) {
            // Login and logout are built through SocialDialog factory methods and read no extras
            // from the intent.
            SocialDialog alert = SocialDialog.loginHive(this, AuthImpl.getInstance().socialLoginHiveListener);
            runningDialog = alert;
            alert.show();
        } else if ("SocialHiveLogout".equals(hiveIntent.getAction())) {
            SocialDialog alert = SocialDialog.logoutHive(this, AuthImpl.getInstance().socialLogoutHiveListener);
            runningDialog = alert;
            alert.show();
        } else if ("PromotionDialog".equals(hiveIntent.getAction())) {
            // The dialog is registered with PromotionImpl before it is shown.
            PromotionDialog promotionDialog = new PromotionDialog(this);
            PromotionImpl.getInstance().setPromotionDialog(promotionDialog);

            // ResponseInit is built from the "responseInit" string extra; bShowAlways defaults to
            // false when the extra is missing.
            PromotionNetwork.ResponseInit response = new PromotionNetwork.ResponseInit(hiveIntent.getStringExtra("responseInit"));
            runningDialog = promotionDialog;
            promotionDialog.show(response, hiveIntent.getBooleanExtra("bShowAlways", false),
                    PromotionImpl.getInstance().mPromotionDialogListener);
        } else if ("PromotionOfferwall".equals(hiveIntent.getAction())) {
            // Same as the branch above, except that PromotionImpl stores the dialog through the
            // offerwall setter and it reports to the offerwall listener.
            PromotionDialog promotionDialog = new PromotionDialog(this);
            PromotionImpl.getInstance().setPromotionOfferwallDialog(promotionDialog);
            PromotionNetwork.ResponseInit response = new PromotionNetwork.ResponseInit(hiveIntent.getStringExtra("responseInit"));

            runningDialog = promotionDialog;
            promotionDialog.show(response, hiveIntent.getBooleanExtra("bShowAlways", false),
                    PromotionImpl.getInstance().mPromotionDialogOfferwallListener);
        } else if ("TermsDialogV1".equals(hiveIntent.getAction())) {
            // TermsDialog is a fragment dialog, shown through the support fragment manager with
            // the action as its tag, and it reports its dismissal through setOnDismissListener.
            TermsDialog termsDialog = new TermsDialog();
            String reviewUrl = hiveIntent.getStringExtra("reviewUrl");
            // Example: a missing extra gives null, and TextUtils.isEmpty(null) is true, so setUrl
            // receives "" rather than null.
            termsDialog.setUrl(TextUtils.isEmpty(reviewUrl) ? "" : reviewUrl);
            termsDialog.setOnDismissListener(AuthImpl.getInstance().showTermsDialogListener);
            runningDialog = termsDialog;
            termsDialog.show(getSupportFragmentManager(), "TermsDialogV1");
        } else if ("TermsDialogV4".equals(hiveIntent.getAction())) {
            TermsDialog termsDialog = new TermsDialog();
            String reviewUrl = hiveIntent.getStringExtra("reviewUrl");
            termsDialog.setUrl(TextUtils.isEmpty(reviewUrl) ? "" : reviewUrl);
            // The V4 branch differs from V1 only in the dismiss listener, which comes from
            // AuthV4Impl, and in the fragment tag.
            termsDialog.setOnDismissListener(AuthV4Impl.getInstance().showTermsDialogListener);
            runningDialog = termsDialog;
            termsDialog.show(getSupportFragmentManager(), "TermsDialogV4");
        } else if ("AuthLoginCenterSelectDialog".equals(hiveIntent.getAction())) {
            // Both strings come straight from the extras and are null when absent.
            LoginCenterSelectDialog loginCenterSelectDialog = new LoginCenterSelectDialog(this,
                    hiveIntent.getStringExtra("recentSelectAccountUrl"), hiveIntent.getStringExtra("postData"),
                    AuthImpl.getInstance().loginCenterSelectDialogListener);
            runningDialog = loginCenterSelectDialog;
            loginCenterSelectDialog.show();
        } else if ("AdultConfirmDialogV1".equals(hiveIntent.getAction())) {
            // V1 builds the dialog without player information.
            AdultConfirmDialog adultConfirmDialog = new AdultConfirmDialog(this, AuthImpl.getInstance().adultConfirmListener);
            runningDialog = adultConfirmDialog;
            adultConfirmDialog.show();
        } else if ("AdultConfirmDialogV4".equals(hiveIntent.getAction())) {
            // V4 passes the PlayerInfo from the serializable extra; the cast yields null if the
            // extra is missing.
            AuthV4.PlayerInfo localPlayerInfo = (AuthV4.PlayerInfo)hiveIntent.getSerializableExtra("playerInfo");
            AdultConfirmDialog adultConfirmDialog = new AdultConfirmDialog(this, localPlayerInfo, AuthV4Impl.getInstance().adultConfirmListener);
            runningDialog = adultConfirmDialog;
            adultConfirmDialog.show();
        }
    }

    /**
     * Reads five extras and passes them on unchanged; any that are absent arrive as null.
     */
    private void AuthV4WebViewDialogLaunch(Intent hiveIntent, AuthV4WebViewDialog.AuthV4WebViewDialogListener authV4WebAlertListener) {
        AuthV4WebViewDialog alert = new AuthV4WebViewDialog(this,
                hiveIntent.getStringExtra("url"),
                hiveIntent.getStringExtra("postData"),
                hiveIntent.getStringExtra("scheme"),
                hiveIntent.getStringExtra("host"),
                (AuthV4WebViewDialog.CloseButtonType)hiveIntent.getSerializableExtra("closeButtonType"),
                authV4WebAlertListener);
        // Stored before show, so onDestroy can reach the dialog even if it is still open.
        runningDialog = alert;
        alert.show();
    }

    /**
     * shouldShow defaults to false; additionalInfo is read every time but used only for the
     * chatbot type.
     */
    private void SocialDialogLaunch(Intent hiveIntent, SocialHive.ShowHiveDialogListener listener) {
        String url = hiveIntent.getStringExtra("url");
        String additionalInfo = hiveIntent.getStringExtra("additionalInfo");
        boolean shouldShow = hiveIntent.getBooleanExtra("shouldShow", false);
        String socialDialogType = hiveIntent.getStringExtra("socialDialogType");

        SocialDialog socialDialog;
        // Calling equals on the constant means a null socialDialogType takes the else branch.
        // Example: "socialDialogType" missing gives null, so the constructor without
        // additionalInfo is used.
        if (SocialHive.HiveDialogType.CHATBOT.getValue().equals(socialDialogType)) {
            socialDialog = new SocialDialog(this, url, additionalInfo, shouldShow, listener);
        } else {
            socialDialog = new SocialDialog(this, url, shouldShow, listener);
        }
        runningDialog = socialDialog;
        socialDialog.show();
    }

    /**
     * Maps the host's orientation to its sensor variant and leaves every other value alone.
     * Example: a host in LANDSCAPE gives SENSOR_LANDSCAPE, so the dialog can turn between both
     * landscape directions but never goes portrait.
     */
    private void setOrientation() {
        int requestedOrientation = HiveActivity.getRecentActivity().getRequestedOrientation();
        switch(requestedOrientation) {
            // A fixed landscape and a fixed portrait are widened to their sensor versions.
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            // Sensor and reverse variants of the same family also map to the sensor version.
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
        }
    }

    /**
     * Hides the status and navigation bars each time focus is gained, since these visibility flags
     * can be cleared while focus is elsewhere.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            int visibility;
            int currentApiVersion = Build.VERSION.SDK_INT;

            // IMMERSIVE_STICKY exists only from KITKAT on, so older devices get the same flags
            // without it.
            if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
                visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            } else {
                visibility =  View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            // The flags go on the focused view; if no view has focus, nothing is changed.
            if (getCurrentFocus() != null) {
                getCurrentFocus().setSystemUiVisibility(visibility);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive here go through HiveActivity, so the same modules that handle the
        // host's results see them.
        super.onActivityResult(requestCode, resultCode, data);
        LoggerImpl.v("HiveInternalActivity run onActivityResult");
        // Modules receive this activity, not the host, as the activity argument.
        HiveActivity.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        HiveActivity.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        // HiveActivity runs before super, comparing HiveContext's stored orientation with
        // newConfig and resizing the promotion view.
        HiveActivity.onConfigurationChanged(this, newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void finish() {
        LoggerImpl.v("HiveInternalActivity finish - " + hashCode());

        super.finish();
        // overridePendingTransition(0, 0) right after finish removes the closing animation.
        overridePendingTransition(0,0);
    }
}
