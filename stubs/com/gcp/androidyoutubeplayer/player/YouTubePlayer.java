// Stand-in for com.gcp.androidyoutubeplayer's YouTubePlayer (not served); a web player's controls and listeners.
package com.gcp.androidyoutubeplayer.player;

import com.gcp.androidyoutubeplayer.player.listeners.YouTubePlayerListener;

public interface YouTubePlayer {
    void loadVideo(String videoId, float startSeconds);

    void cueVideo(String videoId, float startSeconds);

    void play();

    void pause();

    void seekTo(float seconds);

    boolean addListener(YouTubePlayerListener listener);

    boolean removeListener(YouTubePlayerListener listener);
}
