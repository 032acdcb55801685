// Stand-in for the YouTube Android Player API's YouTubeBaseActivity (not served); pauses and releases its players with the activity.
package com.google.android.youtube.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class YouTubeBaseActivity extends Activity {
    final List<YouTubePlayerView.Player> players = new ArrayList<>();

    @Override
    protected void onPause() {
        for (YouTubePlayerView.Player player : players) {
            player.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        for (YouTubePlayerView.Player player : players) {
            player.release();
        }
        players.clear();
        super.onDestroy();
    }
}
