package co.quadano.sdk.showcase.ui.showcase

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.FrameLayout

import co.quadano.sdk.databinding.LayoutShowcaseBinding
import co.quadano.sdk.showcase.showcase.ShowcaseManager
import co.quadano.sdk.showcase.showcase.ShowcaseModel
import co.quadano.sdk.showcase.ui.tooltip.ArrowPosition
import co.quadano.sdk.showcase.ui.tooltip.TooltipViewState

/**
 * Dims the screen but for the highlighted area of one step and shows its tooltip with the
 * previous / next / skip actions (layout_showcase). [offsetY] moves screen coordinates into this
 * view's; a tap on the highlight acts as next.
 */
@SuppressLint("ViewConstructor")
class ShowcaseView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    private val callBack: ShowcaseManager.Builder.OnClick?,
    private val previous: ShowcaseManager.Builder.OnClick?,
    private val position: Int,
    private val offsetY: Int,
    private val skip: ShowcaseManager.Builder.OnClick?,
    private val next: ShowcaseManager.Builder.OnClick?
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = LayoutShowcaseBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * ARGB colour: black with partial alpha, so the screen stays faintly visible under the dim.
     */
    private val dimPaint = Paint().apply { color = 0xB3000000.toInt() }
    /**
     * CLEAR erases pixels to transparent. It only cuts a hole in the dim because dispatchDraw
     * draws it inside its own layer.
     */
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
    private var model: ShowcaseModel? = null
    private val highlight = RectF()

    init {
        setWillNotDraw(false)
        binding.tvNext.setOnClickListener { click(callBack) }
        binding.tvPreview.setOnClickListener { click(previous) }
        binding.tvSkip.setOnClickListener { click(skip) }
    }

    fun setShowcaseModel(model: ShowcaseModel) {
        this.model = model
        highlight.set(model.highlightRect)
        // The model's rect is in screen coordinates. Shifting it by offsetY lets drawing and the
        // tap test in onTouchEvent share one frame.
        highlight.offset(0f, offsetY.toFloat())
        // A highlight centre in the top half puts the tooltip below it: with heightPixels 2000, a
        // centre at 600 gives below and a centre at 1400 gives above.
        val below = highlight.centerY() < resources.displayMetrics.heightPixels / 2f
        // With zero steps, or no data at all, the counter is hidden. Otherwise position 2 of 5
        // reads "3/5".
        val total = ShowCaseActivity.showCaseData?.size ?: 0
        // The arrow starts 8dp left of the highlight centre, floored at 0: a centre at 300 with
        // density 3 gives 276.
        binding.tooltipViewState = TooltipViewState(
            model.titleText,
            model.descriptionText,
            if (total > 0) "${position + 1}/$total" else null,
            model.backgroundColor,
            Color.DKGRAY,
            false,
            if (below) ArrowPosition.UP else ArrowPosition.DOWN,
            maxOf(0, highlight.centerX().toInt() - (8 * resources.displayMetrics.density).toInt()),
            null,
            model.nextActionText,
            position > 0,
            true,
            true
        )
        // The tooltip starts at the edge of the highlight that faces it.
        binding.showcaseViewState = ShowcaseViewState((if (below) highlight.bottom else highlight.top).toInt())
        binding.executePendingBindings()
        invalidate()
    }

    private fun click(listener: ShowcaseManager.Builder.OnClick?) {
        listener?.onClick(position, model?.screenName ?: "")
    }

    override fun dispatchDraw(canvas: Canvas) {
        // In an offscreen layer the CLEAR paint removes only the dim pixels, not the app content
        // beneath.
        val layer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), dimPaint)
        val current = model
        if (current != null) {
            if (current.highlightType == HighlightType.CIRCLE) {
                canvas.drawCircle(highlight.centerX(), highlight.centerY(), current.radius, clearPaint)
            } else {
                canvas.drawRect(highlight, clearPaint)
            }
        }
        canvas.restoreToCount(layer)
        // Children draw after the layer is restored, so the tooltip sits above the dim.
        super.dispatchDraw(canvas)
    }

    /**
     * Every touch that no tooltip control takes stays here, so the screen below gets none.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only ACTION_UP counts, so one tap fires once. Without a next listener, the tap acts like
        // the Next button.
        if (event.action == MotionEvent.ACTION_UP && model != null && highlight.contains(event.x, event.y)) {
            click(next ?: callBack)
        }
        return true
    }
}
