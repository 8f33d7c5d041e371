package com.lanleza.android.modules.view.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * View Pager Adapter
 */
class SwipeAdapter (fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val fragmentList = ArrayList<Fragment>()
    private val titleList = ArrayList<String>()
    private var resets = 0L

    override fun getItem(position: Int): Fragment = fragmentList[position]

    override fun getCount(): Int = fragmentList.size

    // Until a reset the key is the position, as before; pages added after a reset get new keys, so
    // the new fragments are shown in place of the old ones.
    override fun getItemId(position: Int): Long = (resets shl 32) + position

    override fun getItemPosition(`object`: Any): Int = fragmentList.indexOf(`object`).takeIf { it >= 0 } ?: POSITION_NONE

    override fun getPageTitle(position: Int): CharSequence? {
        return titleList[position]
    }

    fun resetFragments() {
        fragmentList.clear()
        titleList.clear()
        resets++
        notifyDataSetChanged()
    }

    /**
     * Both lists grow together, so one position picks a fragment and its matching title.
     */
    fun addFragment (frag: Fragment, title: String) {
        fragmentList.add(frag)
        titleList.add(title)
        notifyDataSetChanged()
    }

}
