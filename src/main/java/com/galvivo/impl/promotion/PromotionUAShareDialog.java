/*
 * Shows a fullscreen dimmed dialog with one button per sharing channel for an invite message and
 * link. On creation it asks the package manager which launcher apps are installed and queues the
 * matching channels plus the always-present URL and SMS entries. It then lays the buttons out in
 * up to three rows, sized by tablet and orientation flags read from resources. Each click goes
 * through onClick to a send path that builds the text from the stored message and the link tagged
 * with that channel's number. The listener gets a failure if both message and link are empty at
 * construction, and a plain result on dismissal.
 */
package com.galvivo.impl.promotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.galvivo.HiveActivity;
import com.galvivo.Promotion;
import com.galvivo.ResultAPI;
import com.galvivo.base.Resource;
import com.galvivo.base.ShadowLayout;
import com.galvivo.ui.effect.ColorAnimation;

import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

/**
 * The dialog is its own click listener for every share button, so onClick relies on each clicked
 * view being a PromotionUAShareButton.
 */
public class PromotionUAShareDialog extends Dialog implements View.OnClickListener {

    /**
     * Each constant pairs a name with the number sent as the "st" query value. DEFAULT, SMS and
     * URL hold plain labels rather than package names. Declaration order also sets button order,
     * because the queue built in getInstallSNSAppList sorts enums by ordinal.
     */
    public enum SnsType {
        DEFAULT (Pair.<String,Integer>create("DEFAULT",10)),
        SMS (Pair.<String,Integer>create("SMS", 13)),
        URL (Pair.<String,Integer>create("URL", 14)),
        KAKAO(Pair.<String,Integer>create("com.kakao.talk", 20)),
        LINE(Pair.<String,Integer>create("jp.naver.line.android", 21)),
        WHATSAPP(Pair.<String,Integer>create("com.whatsapp", 22)),
        FACEBOOK(Pair.<String,Integer>create("com.facebook.katana", 23)),
        MESSENGER(Pair.<String,Integer>create("com.facebook.orca", 24)),
        WECHAT(Pair.<String,Integer>create("com.tencent.mm", 25));

        private String packageName;
        private int identifier;

        SnsType(Pair<String, Integer> type) {
            packageName = type.first;
            identifier = type.second;
        }

        public String getPackage() {
            return packageName;
        }
        public int getIdentifier() {return identifier;}

        /**
         * Matches by exact string and falls back to URL for anything unlisted, so it never returns
         * null. packageName must not be null, since equals is called on it.
         */
        public static SnsType getEnum(String packageName) {
            for(SnsType snsType : SnsType.values()) {
                if (packageName.equals(snsType.getPackage())) {
                    return snsType;
                }
            }

            return SnsType.URL;
        }
    }

    Activity activity;
    /**
     * Filled in init and drained there with one remove per button, so it is empty once the layout
     * is built.
     */
    Queue<SnsType> snsTypeQueue = null;
    private static final int REQUEST_CODE_SEND_TEXT = 1626;    // 텍스트 발송시 사용할 request code
    private static final int REQUEST_CODE_SEND_SMS = 1627;    // SMS 발송시 사용할 request code

    String inviteMessage = null;
    String inviteLink = null;

    boolean isShowing = false;

    // 생성자.
    public PromotionUAShareDialog(Activity _activity, String _inviteMessage, String _inviteLink, final Promotion.PromotionShareListener listener) {
        // The translucent fullscreen theme, the transparent background and the 0.8 dim leave the
        // screen behind visible but darkened around the dialog's own layout.
        super(_activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        activity = _activity;

        // requestWindowFeature must run before any content is set; it does, because setContentView
        // only happens later, in onCreate through init.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        inviteMessage = _inviteMessage;
        inviteLink = _inviteLink;

        // With neither a message nor a link there is nothing to share. The listener gets a failure
        // result with code -1, and the constructor returns before the dismiss listener is
        // attached, so a later dismiss of this instance reports nothing.
        if(TextUtils.isEmpty(_inviteMessage) && TextUtils.isEmpty(_inviteLink)) {
            if(listener != null) {
                listener.onPromotionShare(new ResultAPI(-1, ResultAPI.Code.PromotionShareFailed));
            }
            return;
        }

        // Every dismissal, from the close button or otherwise, reports a default ResultAPI, so the
        // listener is not told which channel, if any, was used.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowing = false;
                if(listener != null) {
                    listener.onPromotionShare(new ResultAPI());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Builds the button grid after the content view is set. The grid is four columns over two rows
     * on tablets, three columns over three rows on portrait phones, and five columns over two rows
     * otherwise. The largest possible set is eight buttons (six apps plus URL and SMS), which fits
     * every grid.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void init()
    {
        snsTypeQueue = getInstallSNSAppList();
        // The count is taken before the loop drains the queue; reading size() later would give 0.
        int btnCount = snsTypeQueue.size();

        // getIdentifier returns 0 when the bool resource is missing, and getBoolean(0) throws
        // Resources.NotFoundException, so both flags must exist in the app's resources.
        boolean isTablet = activity.getResources().getBoolean(activity.getResources().getIdentifier("com_galvivo_sdk_is_tablet", "bool", activity.getPackageName()));

        boolean isPortrait = activity.getResources().getBoolean(activity.getResources().getIdentifier("com_galvivo_sdk_is_portrait", "bool", activity.getPackageName()));

        setContentView(Resource.getLayoutId(activity, "promotion_ua_dialog"));

        ConstraintLayout promotionRoot = findViewById(Resource.getViewId(activity, "promotion_ua_root"));

        TextView textViewTitle = findViewById(Resource.getViewId(activity, "promotion_ua_share_textview_share"));
        textViewTitle.setText(Resource.getString("hive_promotion_share_title"));

        RelativeLayout btnClose = findViewById(Resource.getViewId(activity, "promotion_ua_share_btn_close"));
        ImageView btnCloseImage = findViewById(Resource.getViewId(activity, "promotion_ua_share_btn_close_image"));
        ColorAnimation.setTouchEffect(btnClose, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    dismiss();
            }
        });

        // The rows are emptied first so only the buttons added below appear in them. Rows 2 and 3
        // are made visible only when a button lands in them.
        LinearLayout bottomBodyRow1 = findViewById(Resource.getViewId(activity, "promotion_ua_share_bottom_body_row1"));
        bottomBodyRow1.removeAllViews();
        LinearLayout bottomBodyRow2 = findViewById(Resource.getViewId(activity, "promotion_ua_share_bottom_body_row2"));
        bottomBodyRow2.removeAllViews();
        LinearLayout bottomBodyRow3 = findViewById(Resource.getViewId(activity, "promotion_ua_share_bottom_body_row3"));
        bottomBodyRow3.removeAllViews();

        // Counts buttons placed so far and serves as the zero-based slot index that picks both the
        // row and the margin.
        int children = 0;

        int maxColumnCount = 0;
        for(int i=0; i<btnCount; i++)
        {
            ShadowLayout buttonLayout = (ShadowLayout)View.inflate(activity, activity.getResources().getIdentifier("promotion_ua_dialog_btn", "layout", activity.getPackageName()), null);

            PromotionUAShareButton button = buttonLayout.findViewById(Resource.getViewId(activity,"promotion_ua_share_button"));
            // Each remove takes the lowest-ordinal channel left, so the first buttons are always
            // SMS and then URL, followed by installed apps in enum order.
            button.setButtonSNSType(snsTypeQueue.remove());

            ColorAnimation.setTouchEffect(button, this);

            if (isTablet) {
                int columnCount = 4;

                // Tablet example with 6 buttons: slots 0 to 3 go to row 1, and slots 4 and 5 go to
                // row 2.
                if (children >= columnCount)
                {
                    bottomBodyRow2.addView(buttonLayout);
                    bottomBodyRow2.setVisibility(View.VISIBLE);
                }
                else if (children < columnCount)
                {
                    bottomBodyRow1.addView(buttonLayout);
                }

                maxColumnCount = columnCount;
            } else if(isPortrait) {        // 휴대폰 세로
                int columnCount = 3;

                // Portrait example with 5 buttons: slots 0 to 2 fill row 1, slots 3 and 4 fill row
                // 2, and row 3 gets nothing.
                if (children >= (columnCount * 2))
                {
                    bottomBodyRow3.addView(buttonLayout);
                    bottomBodyRow3.setVisibility(View.VISIBLE);
                }
                else if (children >= columnCount)
                {
                    bottomBodyRow2.addView(buttonLayout);
                    bottomBodyRow2.setVisibility(View.VISIBLE);
                }
                else if (children < columnCount)
                {
                    bottomBodyRow1.addView(buttonLayout);
                }

                maxColumnCount = columnCount;
            } else {
                // Landscape phone: five per row, so a sixth button (slot 5) starts row 2.
                if (children >= 5)
                {
                    bottomBodyRow2.addView(buttonLayout);
                    bottomBodyRow2.setVisibility(View.VISIBLE);
                }
                else if (children < 5)
                {
                    bottomBodyRow1.addView(buttonLayout);
                }

                maxColumnCount = 5;
            }

            // The cast works because the view has just been added to a LinearLayout row, which
            // gives it LinearLayout params. Every branch above adds it to some row.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)buttonLayout.getLayoutParams();
            // Every button that is not first in its row gets a left margin, so the first column
            // stays flush; with 3 columns, slots 1, 2, 4 and 5 get it and 0 and 3 do not. URL and
            // SMS are always queued, so btnCount is at least 2. The else branch therefore covers
            // exactly two buttons, and only slot 1 gets the 2-button margin.
            if (btnCount >= 3) {
                if ((children % maxColumnCount) != 0) {
                    int leftMarginResource = activity.getResources().getIdentifier("com_galvivo_sdk_ua_share_3btn_left_margin", "dimen", activity.getPackageName());
                    if (leftMarginResource > 0) {
                        params.setMargins(activity.getResources().getDimensionPixelSize(leftMarginResource), 0, 0, 0);
                    }
                }
            } else if (btnCount < 3) {
                if ((children % 2) != 0) {
                    int leftMarginResource = activity.getResources().getIdentifier("com_galvivo_sdk_ua_share_2btn_left_margin", "dimen", activity.getPackageName());
                    if (leftMarginResource > 0) {
                        params.setMargins(activity.getResources().getDimensionPixelSize(leftMarginResource), 0, 0, 0);
                    }
                }
            }
            children++;
        }

        FrameLayout.LayoutParams promotionRootParams = (FrameLayout.LayoutParams) promotionRoot.getLayoutParams();
        final int btnAreaTopMargin;
        // A missing dimen resource yields identifier 0, which the > 0 check turns into a top
        // margin of 0.
        int btnAreaTopMarginResource = activity.getResources().getIdentifier("com_galvivo_sdk_ua_share_btn_area_top_margin", "dimen", activity.getPackageName());
        if (btnAreaTopMarginResource > 0) {
            btnAreaTopMargin = activity.getResources().getDimensionPixelSize(btnAreaTopMarginResource);
        } else {
            btnAreaTopMargin = 0;
        }

        // Only with three or more buttons are all rows shifted by the area left margin and rows 2
        // and 3 spaced down. If that left-margin resource is missing, neither margin is applied.
        if (btnCount >= 3) {
            int leftMarginResource = activity.getResources().getIdentifier("com_galvivo_sdk_ua_share_3btn_area_left_margin", "dimen", activity.getPackageName());
            if (leftMarginResource > 0) {
                setBottomBodyMargin(btnAreaTopMargin, activity.getResources().getDimensionPixelSize(leftMarginResource));
            }
        }

        // Width example: a phone with 5 or more buttons uses the 5-button width. A tablet with 5
        // or more falls to the 4-button width, as does any device with exactly 4. With 2 or 3
        // buttons the root keeps its layout width.
        if (btnCount >= 5 && !isTablet) {
            int widthResource = activity.getResources().getIdentifier("com_galvivo_sdk_ua_share_popup_5btn_width", "dimen", activity.getPackageName());
            if (widthResource > 0) {
                promotionRootParams.width = activity.getResources().getDimensionPixelSize(widthResource);
            }
        } else if (btnCount >= 4) {
            int widthResource = activity.getResources().getIdentifier("com_galvivo_sdk_ua_share_popup_4btn_width", "dimen", activity.getPackageName());
            if (widthResource > 0) {
                promotionRootParams.width = activity.getResources().getDimensionPixelSize(widthResource);
            }
        }
    }

    /**
     * Finds the rows by building their view ids from the suffixes 1 to 3. Only rows 2 and 3 get
     * the top margin, so the gap appears between rows and not above the first.
     */
    private void setBottomBodyMargin(int topMargin, int leftMargin) {
        for (int i=1; i < 4; i++) {
            LinearLayout row = findViewById(Resource.getViewId(activity, "promotion_ua_share_bottom_body_row" + i));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)row.getLayoutParams();
            params.setMargins(leftMargin, i == 1 ? 0:topMargin, 0, 0);
        }

    }

    /**
     * Scans launcher activities once and sets a flag per known app, so an app with several
     * launcher entries still adds one channel. URL and SMS are added unconditionally afterwards.
     * Only apps whose launcher activity this query returns are offered.
     */
    private Queue<SnsType> getInstallSNSAppList(){
        // A PriorityQueue hands enums out in declaration order, not insertion order. That is why
        // URL and SMS come out first even though they are added last.
        Queue<SnsType> installAppList = new PriorityQueue<>();

        Boolean KAKAO = false;
        Boolean LINE = false;
        Boolean FACEBOOK = false;
        Boolean WHATSAPP = false;
        Boolean MESSNEGER = false;
        Boolean WECHAT = false;

        PackageManager packageManager = activity.getPackageManager();

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(mainIntent, 0);
        for (ResolveInfo rInfo : resolveInfoList){
            ActivityInfo activityInfo = rInfo.activityInfo;
            // Entries without activity info or a package name are skipped. The else-if chain stops
            // at the first match, since each package maps to one channel.
            if(null != activityInfo && !TextUtils.isEmpty(activityInfo.packageName)) {
                if(SnsType.KAKAO.getPackage().equals(activityInfo.packageName)){
                    KAKAO = true;
                }
                else if(SnsType.LINE.getPackage().equals(activityInfo.packageName)){
                    LINE = true;
                }
                else if(SnsType.FACEBOOK.getPackage().equals(activityInfo.packageName)){
                    FACEBOOK = true;
                }
                else if(SnsType.WHATSAPP.getPackage().equals(activityInfo.packageName)){
                    WHATSAPP = true;
                }
                else if(SnsType.MESSENGER.getPackage().equals(activityInfo.packageName)){
                    MESSNEGER = true;
                }
                else if(SnsType.WECHAT.getPackage().equals(activityInfo.packageName)){
                    WECHAT = true;
                }
            }

        }

        if(KAKAO){
            installAppList.add(SnsType.KAKAO);
        }
        if(LINE){
            installAppList.add(SnsType.LINE);
        }
        if(FACEBOOK){
            installAppList.add(SnsType.FACEBOOK);
        }
        if(WHATSAPP){
            installAppList.add(SnsType.WHATSAPP);
        }
        if(MESSNEGER){
            installAppList.add(SnsType.MESSENGER);
        }
        if(WECHAT){
            installAppList.add(SnsType.WECHAT);
        }

        installAppList.add(SnsType.URL);
        installAppList.add(SnsType.SMS);

        return installAppList;
    }


    /**
     * DEFAULT has no case here, but it is never queued, so every queued button reaches one of the
     * branches below.
     */
    @Override
    public void onClick(View v) {
        PromotionUAShareButton button = (PromotionUAShareButton)v;

        switch (button.getButtonSNSType()) {
            case SMS: {
                sendSms();
                break;
            }
            case URL: {
                copyClipBoard();
                break;
            }
            case FACEBOOK: {
                shareFacebook();
                break;
            }
            // These apps share the generic text path, which aims an ACTION_SEND at that app's
            // package.
            case KAKAO:
            case LINE:
            case WHATSAPP:
            case MESSENGER:
            case WECHAT: {
                sendText(button.getButtonSNSType());
                break;
            }
        }
    }
    /**
     * Keeps the link's existing query and appends the channel number. For example, a KAKAO share
     * ends with "st=20", and an SMS share ends with "st=13". Without a link it gives "".
     */
    private String getInviteLinkAppendIdentifier(SnsType snsType) {
        if (TextUtils.isEmpty(inviteLink)) {
            return "";
        }
        Uri uri = Uri.parse(inviteLink);
        Uri.Builder builder = uri.buildUpon();
        // appendQueryParameter adds a new pair even if the link already carries an "st" parameter.
        builder.appendQueryParameter("st", String.valueOf(snsType.getIdentifier()));

        return builder.toString();
    }

    /**
     * Puts the message first and the tagged link second. For example, message M and link L with no
     * query give "M\nL?st=21" for LINE. With a message but no link, the result ends in a bare
     * newline.
     */
    private String getInviteString(SnsType snsType) {
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(inviteMessage)) {
            sb.append(getInviteLinkAppendIdentifier(snsType));
        } else {
            sb.append(inviteMessage);
            sb.append("\n");
            sb.append(getInviteLinkAppendIdentifier(snsType));
        }
        return sb.toString();
    }

    /**
     * Wraps the send intent in a chooser titled from a string resource; setPackage limits the
     * offered targets to that one app. Any result returns to the most recent activity under
     * REQUEST_CODE_SEND_TEXT, not to this dialog.
     */
    private void sendText(SnsType snsType)
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, getInviteString(snsType));
        intent.setType("text/plain");

        String packageName = snsType.getPackage();
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }

        String title = Resource.getString("hive_promotion_share_selectapp");

        // Launches through HiveActivity.getRecentActivity() rather than the stored activity, so
        // that call must return a live activity when the button is tapped.
        Activity activity = HiveActivity.getRecentActivity();
        activity.startActivityForResult(Intent.createChooser(intent, title), REQUEST_CODE_SEND_TEXT);
    }

    private void shareFacebook() {
        // If the Facebook share dialog cannot show link content, the tap does nothing and this
        // dialog stays open.
        boolean isPossibleFacebookShare = ShareDialog.canShow(ShareLinkContent.class);
        if (isPossibleFacebookShare) {
            ShareDialog shareDialog = new ShareDialog(HiveActivity.getRecentActivity());

            // The invite message is passed as the hashtag text, and the link tagged with
            // FACEBOOK's number 23 becomes the content URL.
            ShareHashtag shareHashtag = new ShareHashtag.Builder().setHashtag(inviteMessage).build();

            ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                    .setShareHashtag(shareHashtag)
                    .setContentUrl(Uri.parse(getInviteLinkAppendIdentifier(SnsType.FACEBOOK)))
                    .build();
            shareDialog.show(shareLinkContent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void copyClipBoard() {
        ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The clip holds the full invite string, message included, with the link tagged with URL's
        // number 14; the toast then confirms the copy.
        clipboard.setPrimaryClip(ClipData.newPlainText("label", getInviteString(SnsType.URL)));

        Toast.makeText(activity, Resource.getString("hive_promotion_share_clipboard"), Toast.LENGTH_SHORT).show();
    }

    private void sendSms() {
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        // The bare "sms:" URI leaves the recipient open for the user, while sms_body pre-fills the
        // invite text with the link tagged with 13.
        smsIntent.setData(Uri.parse("sms:"));
        smsIntent.putExtra("sms_body", getInviteString(SnsType.SMS));

        // Like sendText, this starts from the most recent activity, which receives any result
        // under REQUEST_CODE_SEND_SMS.
        Activity activity = HiveActivity.getRecentActivity();
        activity.startActivityForResult(smsIntent, REQUEST_CODE_SEND_SMS);
    }
}
