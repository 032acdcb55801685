// Stand-in for com.gcp.androidyoutubeplayer's PlayerConstants (not served); only the values the stand-in player reports.
package com.gcp.androidyoutubeplayer.player;

public class PlayerConstants {
    public enum PlayerState {
        PLAYING
    }

    public enum PlayerError {
        INVALID_PARAMETER_IN_REQUEST
    }
}
