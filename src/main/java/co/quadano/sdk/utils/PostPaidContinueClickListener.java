package co.quadano.sdk.utils;

/**
 * Callback for the continue button of the post-paid plan screen.
 */
public interface PostPaidContinueClickListener {
    /**
     * isAdded is a boxed Boolean; an implementation that unboxes it must handle null.
     */
    void onClickedContinue(Boolean isAdded);
}
