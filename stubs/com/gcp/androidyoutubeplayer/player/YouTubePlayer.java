// Stand-in for com.gcp.androidyoutubeplayer's YouTubePlayer (not served); only the members this SDK calls.
package com.gcp.androidyoutubeplayer.player;

import com.gcp.androidyoutubeplayer.player.listeners.YouTubePlayerListener;

public interface YouTubePlayer {
    void loadVideo(String videoId, float startSeconds);

    boolean addListener(YouTubePlayerListener listener);
}
