/*
 * Controls the close button and the touch overlay of a YouTube player used for promotions. A touch
 * on the control layout, or the end of the show timer, makes the close button visible and starts a
 * hide timer. When the hide timer ends, the button is hidden again. The overlay consumes touches
 * unless user interaction is enabled. The player callbacks and the menu do nothing beyond storing
 * menu items.
 */
package com.galvivo.impl.promotion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.gcp.androidyoutubeplayer.player.PlayerConstants;
import com.gcp.androidyoutubeplayer.player.YouTubePlayer;
import com.gcp.androidyoutubeplayer.player.listeners.YouTubePlayerListener;
import com.gcp.androidyoutubeplayer.ui.PlayerUiController;
import com.gcp.androidyoutubeplayer.ui.menu.YouTubePlayerMenu;
import com.galvivo.Configuration;
import com.galvivo.base.Resource;
import com.galvivo.ui.effect.ColorAnimation;

import java.util.ArrayList;

public class PromotionWebVideoPlayerUiController implements PlayerUiController, YouTubePlayerListener{


    private PlayerUiControllerListener playerUiControllerListener;
    private View                       controlLayout;
    private ImageView                  closeButton;
    private PromotionWebVideoPlayerMenu youTubePlayerMenu;

    /**
     * -1 means unset. Each CountDownTimer reads its delay when it is built, so set the delays
     * before setCloseButtonShowTimer or showCloseButton first runs.
     */
    private Long delayToShowCloseButton = -1L;
    private Long delayToHideCloseButton = -1L;
    /**
     * When false, the control layout consumes touches so they do not reach the player beneath it.
     */
    private Boolean enableUserInteraction = false;

    CountDownTimer timerCloseButtonShow = null;
    CountDownTimer timerCloseButtonHide = null;


    @SuppressLint("ClickableViewAccessibility")
    public PromotionWebVideoPlayerUiController(View rootView, YouTubePlayer youTubePlayer, PlayerUiControllerListener playerUiControllerListener) {

        this.playerUiControllerListener = playerUiControllerListener;

        Context context = Configuration.getContext();

        youTubePlayerMenu = new PromotionWebVideoPlayerMenu(context);

        closeButton = rootView.findViewById(Resource.getViewId(context, "iv_close_button"));

        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), Resource.getDrawableId(context,"hive_promotion_btn_native_x"));
        closeButton.setImageBitmap(Bitmap.createScaledBitmap(bmp,bmp.getWidth(),bmp.getHeight(),true));

        // Touch feedback uses a semi-transparent white (alpha 117 of 255); a click reports
        // onCloseButton to the listener.
        ColorAnimation.setTouchEffect(closeButton, Color.argb(117, 255,255,255), null, null, null, v -> playerUiControllerListener.onCloseButton());

        closeButton.setVisibility(View.GONE);


        this.controlLayout = rootView.findViewById(Resource.getViewId(context, "youtube_control_layout"));

        this.controlLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN) {
                    showCloseButton();
                }

                // Each ACTION_DOWN shows the close button whatever the flag is; the flag decides
                // only whether the touch is consumed.
                return !enableUserInteraction;
            }
        });

    }

    @Override
    public PlayerUiController showUi(Boolean show) {
        controlLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * The hide timer is built only when none exists and keeps the delay it had when built. Calling
     * start again restarts the countdown from the full delay, so repeated touches push the hide
     * back. With a delay of zero or less, CountDownTimer finishes at once.
     */
    public void showCloseButton(){
        closeButton.setVisibility(View.VISIBLE);

        if(timerCloseButtonHide == null){
            timerCloseButtonHide = new CountDownTimer(delayToHideCloseButton, 1000) {
                @Override
                public void onTick(long tick) { }

                @Override
                public void onFinish() {
                    // The visibility change is posted to the main looper so it runs on the UI
                    // thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            hideCloseButton();
                        }
                    });
                }
            };
        }

        timerCloseButtonHide.start();
    }

    /**
     * Built once and then reused, so a later setDelayToShowCloseButton call does not change the
     * delay of this timer.
     */
    public void setCloseButtonShowTimer(){
        if(timerCloseButtonShow == null) {
            timerCloseButtonShow = new CountDownTimer(delayToShowCloseButton, 1000) {
                @Override
                public void onTick(long tick) { }

                @Override
                public void onFinish() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showCloseButton();
                        }
                    });
                }
            };
        }

        timerCloseButtonShow.start();
    }

    private void hideCloseButton(){
        closeButton.setVisibility(View.GONE);

        // Clearing the timer makes the next showCloseButton build a new one with the current hide
        // delay.
        if(timerCloseButtonHide != null) {
            timerCloseButtonHide.cancel();
            timerCloseButtonHide = null;
        }
    }

    public void setDelayToHideCloseButton(long delayToHide){
        delayToHideCloseButton = delayToHide;
    }

    public void setDelayToShowCloseButton(long delayToShow){
        delayToShowCloseButton = delayToShow;
    }

    public void setEnableUserInteraction(Boolean flag){
        enableUserInteraction = flag;
    }

    @Override
    public void onReady(YouTubePlayer youTubePlayer) {
    }

    @Override
    public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState playerState) {
    }

    @Override
    public void onCurrentSecond(YouTubePlayer youTubePlayer, Float v) {
    }

    @Override
    public void onError(YouTubePlayer youTubePlayer, PlayerConstants.PlayerError playerError) {
    }

    @Override
    public void onVideoId(YouTubePlayer youTubePlayer, String s) {
    }

    @Override
    public void onVideoLoadedFraction(YouTubePlayer youTubePlayer, Float v) {
    }




    /**
     * Keeps menu items in a list only; show and dismiss do nothing. removeItem(int) throws from
     * ArrayList when the index is out of range.
     */
    class PromotionWebVideoPlayerMenu implements YouTubePlayerMenu{

        private ArrayList<MenuItem> menuItems = new ArrayList<>();

        public PromotionWebVideoPlayerMenu(Context context) {
        }

        @Override
        public void show(View view) {

        }

        @Override
        public YouTubePlayerMenu addItem(MenuItem menuItem) {
            menuItems.add(menuItem);
            return this;
        }

        @Override
        public YouTubePlayerMenu removeItem(MenuItem menuItem) {
            menuItems.remove(menuItem);
            return this;
        }

        @Override
        public YouTubePlayerMenu removeItem(int i) {
            menuItems.remove(i);
            return this;
        }

        @Override
        public void dismiss() {

        }

    }

    public interface PlayerUiControllerListener {
        void onCloseButton();
    }
}
