// Stand-in web player for com.gcp.androidyoutubeplayer (not served): keeps state and calls its listeners, draws nothing.
package com.gcp.androidyoutubeplayer.player;

import com.gcp.androidyoutubeplayer.player.listeners.YouTubePlayerListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class WebYouTubePlayer implements YouTubePlayer {
    private final Set<YouTubePlayerListener> listeners = new CopyOnWriteArraySet<>();
    private String videoId;
    private boolean playing;

    // A listener hears onReady when added, as the page is ready at once.
    @Override
    public boolean addListener(YouTubePlayerListener listener) {
        boolean added = listeners.add(listener);
        if (added) {
            listener.onReady(this);
        }
        return added;
    }

    @Override
    public boolean removeListener(YouTubePlayerListener listener) {
        return listeners.remove(listener);
    }

    @Override
    public void loadVideo(String videoId, float startSeconds) {
        cueVideo(videoId, startSeconds);
        play();
    }

    // Well-formed video ids are cued; others give INVALID_PARAMETER_IN_REQUEST.
    @Override
    public void cueVideo(String videoId, float startSeconds) {
        playing = false;
        this.videoId = videoId != null && videoId.matches("[\\w-]{11}") ? videoId : null;
        for (YouTubePlayerListener listener : listeners) {
            if (this.videoId == null) {
                listener.onError(this, PlayerConstants.PlayerError.INVALID_PARAMETER_IN_REQUEST);
            } else {
                listener.onVideoId(this, videoId);
                listener.onStateChange(this, PlayerConstants.PlayerState.VIDEO_CUED);
            }
        }
        seekTo(startSeconds);
    }

    @Override
    public void play() {
        if (videoId != null && !playing) {
            playing = true;
            for (YouTubePlayerListener listener : listeners) {
                listener.onStateChange(this, PlayerConstants.PlayerState.PLAYING);
            }
        }
    }

    @Override
    public void pause() {
        if (playing) {
            playing = false;
            for (YouTubePlayerListener listener : listeners) {
                listener.onStateChange(this, PlayerConstants.PlayerState.PAUSED);
            }
        }
    }

    @Override
    public void seekTo(float seconds) {
        if (videoId != null) {
            for (YouTubePlayerListener listener : listeners) {
                listener.onCurrentSecond(this, seconds);
            }
        }
    }
}
