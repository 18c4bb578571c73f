/*
 * Holds fragments and matching tab titles for a ViewPager2, appended in order by addFragment.
 */
package co.quadano.sdk.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPager2Adapter(fm: FragmentActivity) : FragmentStateAdapter(fm) {
    private val fragments: MutableList<Fragment> = ArrayList()
    private val titles: MutableList<String> = ArrayList()
    fun addFragment(fragment: Fragment, title: String?) {
        fragments.add(fragment)
        // A null title is stored as an empty string, so titles stays index-aligned with fragments.
        titles.add(title ?: "")
    }

    fun getTitle(position: Int): String {
        return titles[position]
    }

    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

}
