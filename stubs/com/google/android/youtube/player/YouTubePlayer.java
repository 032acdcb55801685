// Stand-in for the YouTube Android Player API's YouTubePlayer (not served); only the members this SDK calls.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    int FULLSCREEN_FLAG_CUSTOM_LAYOUT = 1;

    void release();

    void loadVideo(String videoId);

    void play();

    void setFullscreen(boolean fullscreen);

    void addFullscreenControlFlag(int flag);

    void setPlayerStyle(PlayerStyle style);

    void setOnFullscreenListener(OnFullscreenListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    /**
     * Only MINIMAL exists in this stub, unlike the library's PlayerStyle, which also has DEFAULT
     * and CHROMELESS.
     */
    enum PlayerStyle {
        MINIMAL
    }

    /**
     * This stub offers only these two reasons, unlike the library's ErrorReason, which also has
     * others such as NETWORK_ERROR.
     */
    enum ErrorReason {
        UNAUTHORIZED_OVERLAY, NOT_PLAYABLE
    }
}
