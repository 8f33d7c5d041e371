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

    override fun getItem(position: Int): Fragment = fragmentList[position]

    override fun getCount(): Int = fragmentList.size

    override fun getPageTitle(position: Int): CharSequence? {
        return titleList[position]
    }

    /**
     * Clears both lists without notifying, so the pager only sees the change on the next
     * addFragment.
     */
    fun resetFragments() {
        fragmentList.clear()
        titleList.clear()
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
