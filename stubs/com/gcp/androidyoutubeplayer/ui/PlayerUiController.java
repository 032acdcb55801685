// Stand-in for com.gcp.androidyoutubeplayer's PlayerUiController (not served); only the members this SDK implements.
package com.gcp.androidyoutubeplayer.ui;

public interface PlayerUiController {
    PlayerUiController showUi(Boolean show);
}
