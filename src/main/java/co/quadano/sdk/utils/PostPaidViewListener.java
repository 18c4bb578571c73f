package co.quadano.sdk.utils;

/**
 * Callback asking the buy tabs to update for the post-paid state.
 */
public interface PostPaidViewListener {
    /**
     * isLTBOData is a boxed Boolean; an implementation that unboxes it must handle null.
     */
    void onUIUpdate(Boolean isLTBOData);
}
