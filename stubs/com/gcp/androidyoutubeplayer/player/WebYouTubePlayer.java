// Stand-in web player for com.gcp.androidyoutubeplayer (not served): keeps state and calls its listeners, draws nothing.
package com.gcp.androidyoutubeplayer.player;

import com.gcp.androidyoutubeplayer.player.listeners.YouTubePlayerListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class WebYouTubePlayer implements YouTubePlayer {
    private final Set<YouTubePlayerListener> listeners = new CopyOnWriteArraySet<>();

    // A listener hears onReady when added, as the page is ready at once.
    @Override
    public boolean addListener(YouTubePlayerListener listener) {
        boolean added = listeners.add(listener);
        if (added) {
            listener.onReady(this);
        }
        return added;
    }

    // Well-formed video ids play from startSeconds; others give INVALID_PARAMETER_IN_REQUEST.
    @Override
    public void loadVideo(String videoId, float startSeconds) {
        boolean valid = videoId != null && videoId.matches("[\\w-]{11}");
        for (YouTubePlayerListener listener : listeners) {
            if (!valid) {
                listener.onError(this, PlayerConstants.PlayerError.INVALID_PARAMETER_IN_REQUEST);
            } else {
                listener.onVideoId(this, videoId);
                listener.onCurrentSecond(this, startSeconds);
                listener.onStateChange(this, PlayerConstants.PlayerState.PLAYING);
            }
        }
    }
}
