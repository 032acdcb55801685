// Stand-in for com.gcp.androidyoutubeplayer's YouTubePlayerMenu (not served); only the members this SDK implements.
package com.gcp.androidyoutubeplayer.ui.menu;

import android.view.MenuItem;
import android.view.View;

public interface YouTubePlayerMenu {
    void show(View anchorView);

    void dismiss();

    YouTubePlayerMenu addItem(MenuItem menuItem);

    YouTubePlayerMenu removeItem(MenuItem menuItem);

    YouTubePlayerMenu removeItem(int itemIndex);
}
