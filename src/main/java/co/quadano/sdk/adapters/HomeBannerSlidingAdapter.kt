/*
 * Backs a view pager of home banners, with one page for each entry in bannerTypes. instantiateItem
 * inflates a layout based on the type, adds it to the container and returns the view itself as the
 * page key. isViewFromObject and destroyItem rely on that key being the view. Pages are never
 * saved or restored.
 */
package co.quadano.sdk.adapters

import android.content.Context
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter
import co.quadano.sdk.R
import co.quadano.sdk.utils.BannerType
import co.quadano.sdk.utils.HomeBannerClickListener

class HomeBannerSlidingAdapter(
    private val context: Context,
    private val bannerTypes: ArrayList<BannerType>,
    private val homeBannerClickListener: HomeBannerClickListener,
    private val parentFragmentManager: FragmentManager
) : PagerAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return bannerTypes.size
    }

    override fun instantiateItem(view: ViewGroup, position: Int): Any {
        val type = bannerTypes[position];
        // Only NO_ESIM gets the not-available layout. ESIM and every other type get the LTE
        // banner.
        val view1 = when (type) {
            BannerType.ESIM -> lteBanner(view)
            BannerType.NO_ESIM -> eSimNotAvailable(view)
            else -> lteBanner(view)
        }
        return view1
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    /**
     * Nothing is saved, so there is never any state to restore.
     */
    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}
    override fun saveState(): Parcelable? {
        return null
    }

    private fun eSimNotAvailable(view: ViewGroup): View {
        return try {
            val view1 = inflater.inflate(R.layout.lte_not_available_banner, view, false)
            view1.setOnClickListener( {homeBannerClickListener.onBannerClicked(BannerType.NO_ESIM)})
            // Pages are inserted at index 0 of the container. The returned view is the same object
            // that destroyItem later removes.
            view.addView(view1, 0)
            view1
        } catch (e: Exception) {
            e.printStackTrace()
            // If inflation throws, the container itself is returned in place of a page.
            view
        }
    }

    private fun lteBanner(view: ViewGroup): View {
        return try {
            val view1 = inflater.inflate(R.layout.home_banner_lte, view, false)
            // The click reports LTE even when this page was chosen for an ESIM entry.
            view1.setOnClickListener {
                homeBannerClickListener.onBannerClicked(BannerType.LTE)
            }
            view.addView(view1, 0)
            view1
        } catch (e: Exception) {
            e.printStackTrace()
            view
        }
    }
}
