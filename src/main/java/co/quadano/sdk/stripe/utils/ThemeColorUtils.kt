package co.quadano.sdk.stripe.utils

import android.content.Context
import android.util.TypedValue

/**
 * The theme colours the card views are drawn with, read from the context's theme.
 */
class ThemeColorUtils(context: Context) {
    val colorAccent: Int = themeColor(context, android.R.attr.colorAccent)
    val colorControlNormal: Int = themeColor(context, android.R.attr.colorControlNormal)

    private fun themeColor(context: Context, attr: Int): Int {
        val value = TypedValue()
        // If the theme lacks the attribute, value.data stays 0, which is a fully transparent
        // colour.
        context.theme.resolveAttribute(attr, value, true)
        return value.data
    }
}
