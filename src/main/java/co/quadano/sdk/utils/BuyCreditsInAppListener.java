package co.quadano.sdk.utils;

import co.quadano.sdk.pojo.BuyCreditModel;

/**
 * Callback for the pack picked in a buy list.
 */
public interface BuyCreditsInAppListener {
    /**
     * position is the item's index in the list shown.
     */
    void onSelectedItem(int position, BuyCreditModel buyCreditModel);
}
