package co.quadano.sdk.showcase.showcase

import android.app.Activity

import androidx.fragment.app.FragmentManager

import co.quadano.sdk.showcase.ui.showcase.ShowcaseFragment

/**
 * Shows one showcase step as a ShowcaseFragment in a container; built by [Builder].
 */
class ShowcaseManager private constructor(private val builder: Builder, private val model: ShowcaseModel) {

    /**
     * Replaces the content of [containerId] with the step at [position]; nothing happens once
     * [activity] is finishing.
     */
    fun show(containerId: Int, fragmentManager: FragmentManager, activity: Activity, position: Int, statusBarHeight: Int) {
        // A finishing activity gets no new fragment.
        if (activity.isFinishing) return
        val fragment = ShowcaseFragment(
            model, builder.callBack, builder.previous, position, builder.skip, builder.next, statusBarHeight
        )
        // commitAllowingStateLoss still commits after the activity has saved its state, where
        // commit() would throw IllegalStateException. The step may then be missing after a
        // restore.
        fragmentManager.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss()
    }

    class Builder {
        internal var callBack: OnClick? = null
        internal var previous: OnClick? = null
        internal var skip: OnClick? = null
        internal var next: OnClick? = null

        /**
         * Each setter returns the builder, so calls chain. Any handler left unset stays null.
         */
        fun callBack(onClick: OnClick) = apply { callBack = onClick }

        fun previous(onClick: OnClick) = apply { previous = onClick }

        fun skip(onClick: OnClick) = apply { skip = onClick }

        /**
         * Each step gets its own manager, built from this builder's handlers and the given model.
         */
        fun buildShowCase(model: ShowcaseModel) = ShowcaseManager(this, model)

        interface OnClick {
            fun onClick(showCasePosition: Int, screenName: String)
        }
    }
}
