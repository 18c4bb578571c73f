package co.quadano.sdk.showcase.ui.tooltip

/**
 * Where the tooltip's arrow points: UP when the tooltip stands below the highlight, DOWN above it.
 */
enum class ArrowPosition {
    /**
     * Picked by ShowcaseView from the half of the screen that holds the highlight's centre.
     */
    UP,
    DOWN
}
