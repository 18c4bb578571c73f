package co.quadano.sdk.showcase.ui.showcase

/**
 * The tooltip's distance in pixels from the top of the showcase.
 */
class ShowcaseViewState(val margin: Int)
