/*
 * View visibility shortcuts, plus US-locale helpers that format or truncate doubles to two
 * decimals.
 */
package co.quadano.sdk.utils

import android.view.View
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale

fun View.gone() {
    this.visibility = View.GONE
}

fun View.visible() {
    this.visibility = View.VISIBLE
}

fun Double.roundWithCommaTwoDecimal(): String {
    // Strips the dollar sign from the US currency output, so 1234.5 gives 1,234.50.
    return NumberFormat.getCurrencyInstance(Locale.US).format(this).replace("$", "")
}

fun Double.roundTwoDouble(): Double {
    try {
        val df = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))
        // Truncates toward zero, so 2.789 becomes 2.78 and never 2.79.
        df.roundingMode = RoundingMode.DOWN
        val finalVal: Double = df.format(this).toDouble()
        return finalVal
    } catch (e: Exception) {
        // On any failure the value is returned untruncated.
        e.printStackTrace()
        return this
    }
}
