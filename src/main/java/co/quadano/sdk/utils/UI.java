package co.quadano.sdk.utils;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.quadano.sdk.R;

/**
 * View helpers shared by the older list screens.
 */
public class UI {

    /**
     * The pull-to-refresh layout (id swipe_container) of a screen, in the app's green.
     */
    public static SwipeRefreshLayout initSwipeRefreshLayout(View view) {
        // The view must contain swipe_container, or the next call throws a NullPointerException.
        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
        return swipeRefreshLayout;
    }
}
