package co.quadano.sdk.utils.ticker

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import co.quadano.sdk.databinding.DigitTextViewBinding

/**
 * One digit of a ticker: holds the digit_text_view layout, the shown digit over the next one.
 */
class DigitTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with attach set to true, so the layout's views become children of this frame.
     */
    val binding: DigitTextViewBinding = DigitTextViewBinding.inflate(LayoutInflater.from(context), this, true)
}
