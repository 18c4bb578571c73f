package com.cysato.android;

import android.app.ActionBar;
import android.app.Activity;
import android.view.MenuItem;

/**
 * The few action bar calls the help desk screens make.
 */
class ActionBarCompat {
    private ActionBarCompat() {
    }

    static void activateHome(Activity activity) {
        // Null when the theme has no action bar; then nothing happens.
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    static void addToActionBar(Activity activity, MenuItem item) {
        // The item shows in the bar when there is room, with its title text.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    static boolean isHome(int itemId) {
        return itemId == android.R.id.home;
    }
}
