// Stand-in for the YouTube Android Player API's YouTubePlayerView (not served); a player that draws nothing.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Like the real player it needs the YouTube app: without it, SERVICE_MISSING.
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        handler.post(() -> {
            try {
                // Only whether the YouTube app is installed is checked here; the real API can also
                // report other results, such as a service that is disabled or needs an update.
                getContext().getPackageManager().getPackageInfo("com.google.android.youtube", 0);
            } catch (PackageManager.NameNotFoundException e) {
                listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
                return;
            }
            Player player = new Player();
            ((YouTubeBaseActivity) getContext()).players.add(player);
            listener.onInitializationSuccess(this, player, false);
        });
    }

    // Every well-formed video id plays for DURATION_MILLIS of main-looper time; others give NOT_PLAYABLE.
    static final class Player implements YouTubePlayer {
        /**
         * Every valid id ends this many milliseconds of play after it starts, whatever the video,
         * where the real player runs for the actual video's length.
         */
        static final int DURATION_MILLIS = 30000;

        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable end = this::end;
        private OnFullscreenListener fullscreenListener;
        private PlaybackEventListener playbackListener;
        private PlayerStateChangeListener stateListener;
        private String videoId;
        private boolean playing;
        private boolean fullscreen;
        private int positionMillis;
        private long playedSince;

        @Override
        public void loadVideo(String videoId) {
            stop();
            this.videoId = null;
            positionMillis = 0;
            if (stateListener != null) {
                stateListener.onLoading();
            }
            if (videoId == null || !videoId.matches("[\\w-]{11}")) {
                if (stateListener != null) {
                    stateListener.onError(ErrorReason.NOT_PLAYABLE);
                }
                return;
            }
            this.videoId = videoId;
            if (stateListener != null) {
                stateListener.onLoaded(videoId);
                stateListener.onVideoStarted();
            }
            play();
        }

        @Override
        public void play() {
            if (videoId == null || playing || positionMillis >= DURATION_MILLIS) {
                return;
            }
            playing = true;
            playedSince = SystemClock.uptimeMillis();
            handler.postDelayed(end, DURATION_MILLIS - positionMillis);
            if (playbackListener != null) {
                playbackListener.onPlaying();
            }
        }

        void pause() {
            if (stop() && playbackListener != null) {
                playbackListener.onPaused();
            }
        }

        private boolean stop() {
            if (!playing) {
                return false;
            }
            playing = false;
            positionMillis += (int) (SystemClock.uptimeMillis() - playedSince);
            handler.removeCallbacks(end);
            return true;
        }

        private void end() {
            playing = false;
            positionMillis = DURATION_MILLIS;
            if (stateListener != null) {
                stateListener.onVideoEnded();
            }
            if (playbackListener != null) {
                playbackListener.onStopped();
            }
        }

        @Override
        public void release() {
            stop();
            videoId = null;
            fullscreenListener = null;
            playbackListener = null;
            stateListener = null;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            if (this.fullscreen != fullscreen) {
                this.fullscreen = fullscreen;
                if (fullscreenListener != null) {
                    fullscreenListener.onFullscreen(fullscreen);
                }
            }
        }

        /**
         * The flag is ignored in this stub, unlike the real API, which uses it to change how
         * fullscreen is handled.
         */
        @Override
        public void addFullscreenControlFlag(int flag) {
        }

        /**
         * The style is ignored here, while the real player changes its controls to match it.
         */
        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }
    }
}
