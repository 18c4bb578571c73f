package co.quadano.sdk.utils;

/**
 * Callback asking the host to show the Facebook feed prompt.
 */
public interface FBFeedDisplayListener {
    /**
     * Called when the host should show the Facebook feed prompt.
     */
    void onDisplay();
}
