// Stand-in for Google Cast's CastButtonFactory: with no cast device to choose, the media route
// menu item is hidden.

package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public final class CastButtonFactory {
    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        item.setVisible(false);
        return item;
    }
}
