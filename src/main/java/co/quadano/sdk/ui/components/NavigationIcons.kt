/*
 * Builds one bottom-navigation tab from layout_bottom_icon, in one of two forms: an icon tab with
 * an optional badge, or a credits tab that shows header text instead of an icon. Each constructor
 * stores both drawables and calls the matching init. That init binds the child views, sets their
 * visibility, text and icon, applies setState, and gives the tab weight-1 layout params. setState
 * picks the tab background from isTimerView and tints the icon and texts from the selected flag,
 * so callers can call it again later to change selection. getFocusView exposes the tab_bottom
 * view.
 */
package co.quadano.sdk.ui.components

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import co.quadano.sdk.R

class NavigationIcons : LinearLayout {
    private var drawableNormal = 0
    private var drawablePressed = 0
    private var mTextView: TextView? = null
    private var active = false
    private var mImageView: ImageView? = null
    private var creditLay: LinearLayout? = null
    private var creditLabel: TextView? = null
    private var mainLay: LinearLayout? = null
    private var mHeaderTextView: TextView? = null
    private var tabBottom: LinearLayout? = null
    private var notificationBadge: TextView? = null
    private var configurationError: ImageView? = null

    /**
     * Icon variant: isBadge shows or hides the notification badge. The icon displayed is
     * drawablePressed.
     */
    constructor(
        context: Context,
        title: String,
        drawableNormal: Int,
        drawablePressed: Int,
        isActive: Boolean,
        isBadge: Boolean
    ) : super(context) {
        this.drawableNormal = drawableNormal
        this.drawablePressed = drawablePressed
        init(context, title, this.drawablePressed, isActive, isBadge)
    }
    /**
     * Credits variant: the credits string goes into the header text view, and the icon view is
     * hidden.
     */
    constructor(
        context: Context,
        title: String,
        drawableNormal: Int,
        drawablePressed: Int,
        isActive: Boolean,
        credits: String
    ) : super(context) {
        this.drawableNormal = drawableNormal
        this.drawablePressed = drawablePressed
        init(context, title, this.drawablePressed, isActive, credits)
    }

    /**
     * The views must be bound before setState runs, because setState dereferences mainLay with
     * `!!` in timer mode, and mHeaderTextView and creditLabel with `!!` when the tab is not
     * selected.
     */
    private fun init(context: Context, title: String, resId: Int, active: Boolean, isBadgeVisible: Boolean) {
        this.active = active
        LayoutInflater.from(context).inflate(R.layout.layout_bottom_icon, this)
        mTextView = findViewById(R.id.textNavigation)
        mImageView = findViewById(R.id.imageNavigation)
        mainLay = findViewById(R.id.main_lay)
        mHeaderTextView = findViewById(R.id.textNavigationHeader)
        creditLay = findViewById(R.id.credit_lay)
        creditLabel = findViewById(R.id.credit_label)
        notificationBadge = findViewById(R.id.notification_badge)
        tabBottom = findViewById(R.id.tab_bottom)
        configurationError = findViewById(R.id.configurationError)
        creditLay?.setVisibility(GONE)
        configurationError?.setVisibility(GONE)
        mHeaderTextView?.setVisibility(GONE)
        mImageView?.setVisibility(VISIBLE)
        if (isBadgeVisible){
            notificationBadge?.setVisibility(VISIBLE)
        }else{
            notificationBadge?.setVisibility(GONE)
        }

        // setState below sets mTextView's color again in both of its branches, so the tab's final
        // text color comes from the selected state.
        mTextView?.setTextColor(this.resources.getColor(R.color.bottom_icon_text, null))
        mTextView?.setText(title)
        mImageView?.setImageResource(resId)
        mainLay?.setBackgroundColor(
            this.resources.getColor(
                R.color.white_black,
                null
            )
        )
        // isTimerView is false, so setState keeps the plain white_black background set just above.
        setState(this.active, false)
        // A width of 0 with weight 1 makes sibling tabs in a horizontal LinearLayout share the
        // width equally. For example, four tabs each get a quarter.
        this.layoutParams = LayoutParams(
            0,
            LayoutParams.WRAP_CONTENT,
            1f
        )
    }

    private fun init(
        context: Context,
        title: String,
        resId: Int,
        active: Boolean,
        credits: String?
    ) {
        this.active = active
        LayoutInflater.from(context).inflate(R.layout.layout_bottom_icon, this)
        mTextView = findViewById(R.id.textNavigation)
        mImageView = findViewById(R.id.imageNavigation)
        mHeaderTextView = findViewById(R.id.textNavigationHeader)
        creditLay = findViewById(R.id.credit_lay)
        creditLabel = findViewById(R.id.credit_label)
        notificationBadge = findViewById(R.id.notification_badge)
        tabBottom = findViewById(R.id.tab_bottom)
        configurationError = findViewById(R.id.configurationError)
        mainLay = findViewById(R.id.main_lay)
        // The header and credit container are shown, while the icon, error icon, credit label and
        // badge are hidden.
        creditLay?.setVisibility(VISIBLE)
        mHeaderTextView?.setVisibility(VISIBLE)
        mImageView?.setVisibility(GONE)
        configurationError?.setVisibility(GONE)
        creditLabel?.setVisibility(View.GONE)
        notificationBadge?.setVisibility(View.GONE)
        mTextView?.setTextColor(this.resources.getColor(R.color.bottom_icon_text, null))
        mTextView?.setText(title)
        mHeaderTextView?.setText(credits)
        mImageView?.setImageResource(resId)
        // Passing true applies the session_connected_tab_bg background, and the next statement
        // sets the same drawable again.
        setState(this.active, true)
        mainLay?.setBackground(
            this.resources.getDrawable(
                R.drawable.session_connected_tab_bg,
                null
            )
        )

        this.layoutParams = LayoutParams(
            0,
            LayoutParams.WRAP_CONTENT,
            1f
        )
    }


    /**
     * isTimerView chooses between the drawable background and the plain color. A credits tab
     * should be called with true, or it loses its drawable background. state chooses between the
     * tab_select and tab_white tints.
     */
    fun setState(state: Boolean, isTimerView: Boolean) {
        if (isTimerView) {
            mainLay!!.background = this.resources.getDrawable(
                R.drawable.session_connected_tab_bg,
                null
            )

        } else {
            mainLay?.setBackgroundColor(
                this.resources.getColor(
                    R.color.white_black,
                    null
                )
            )
        }
        // When selected, the icon tint and all three text views use tab_select, so the whole tab
        // changes color together.
        if (state) {
            mImageView?.setImageTintList(
                ColorStateList.valueOf(
                    resources.getColor(
                        R.color.tab_select,
                        null
                    )
                )
            )
            mTextView?.setTextColor(this.context.resources.getColor(R.color.tab_select, null))
            mHeaderTextView?.setTextColor(this.context.resources.getColor(R.color.tab_select, null))
            creditLabel?.setTextColor(this.context.resources.getColor(R.color.tab_select, null))
        } else {
            mImageView?.setImageTintList(
                ColorStateList.valueOf(
                    resources.getColor(
                        R.color.tab_white,
                        null
                    )
                )
            )

            mTextView?.setTextColor(this.context.resources.getColor(R.color.tab_white, null))
            // Unlike the selected branch, these two calls throw if either view is missing from the
            // inflated layout.
            mHeaderTextView!!.setTextColor(this.context.resources.getColor(R.color.tab_white, null))
            creditLabel!!.setTextColor(this.context.resources.getColor(R.color.tab_white, null))
        }
    }

    /**
     * Returns null if the layout has no tab_bottom view.
     */
    fun getFocusView(): View? {
        return tabBottom
    }
}
