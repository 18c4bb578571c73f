/*
 * Builds one ViewPager page for each Utils.WalkThrough entry. Each page inflates the walkthrough
 * layout, loads the entry's image through Glide, and fills the title, subtitle and description
 * text. instantiateItem hands the work to addBanner, which attaches the page to the container and
 * returns it as the page key. isViewFromObject and destroyItem then use that same key to match and
 * remove pages. No adapter state survives a save and restore.
 */
package co.quadano.sdk.adapters

import android.content.Context
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import co.quadano.sdk.R
import co.quadano.sdk.utils.Utils
import com.bumptech.glide.Glide

class WalkthroughSlideAdapter(
    private val context: Context,
    private val bannerTypes: List<Utils.WalkThrough>,
    private val nextButton: (Int) -> Unit
) : PagerAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // The key returned by instantiateItem is the page view itself, so plain equality
        // identifies the page.
        return view == obj
    }

    override fun getCount(): Int {
        return bannerTypes.size
    }

    override fun instantiateItem(viewGroup: ViewGroup, position: Int): Any {
        val bannerType = bannerTypes[position]
        return this.addBanner(viewGroup, bannerType)
    }

    private fun addBanner(viewGroup: ViewGroup, data: Utils.WalkThrough): View {
        try {
            // attachToRoot is false because the view is added to the container explicitly further
            // down, once it has been filled.
            val mview = inflater.inflate(
                R.layout.layout_walkthrough,
                viewGroup,
                false
            )

            val imageView: ImageView = mview.findViewById(R.id.imageViewFullScreen)
            val textViewTitle: TextView = mview.findViewById(R.id.textViewTitle)
            val textViewSubTitle: TextView = mview.findViewById(R.id.textViewSubTitle)
            val textViewDescription: TextView = mview.findViewById(R.id.textViewDescription)


            Glide.with(context)
                .load(data.image) // drawable resource id
                .into(imageView)

            textViewTitle.text = data.title
            textViewSubTitle.text = data.subTitle
            textViewDescription.text = data.description

            // The pager does not attach pages itself; instantiateItem must add the view before
            // returning it as the key.
            viewGroup.addView(mview, 0)
            return mview
        } catch (e: Exception) {
            e.printStackTrace()
            return viewGroup
        }
    }

    override fun destroyItem(viewGroup: ViewGroup, position: Int, obj: Any) {
        // The key is the View that addBanner returned, so the cast matches what instantiateItem
        // produced.
        viewGroup.removeView(obj as View)
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {

    }

    /**
     * With null saved here, the empty restoreState has nothing to read back.
     */
    override fun saveState(): Parcelable? {
        return null
    }


}
