package com.dormelor.pfdl

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.dormelor.pfdl.ui.ContentTabFragment
import com.dormelor.pfdl.ui.DownloadTabFragment
import com.dormelor.pfdl.ui.SearchTabFragment

/**
 * Tabs in order: Search, Download, Contents. Each fragment is created once and kept, so getItem
 * returns the fragment that is shown.
 */
class MainTabAdapter(private val context: Context, fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val fragments = listOf<Fragment>(SearchTabFragment(), DownloadTabFragment(), ContentTabFragment())
    private val titles = intArrayOf(R.string.Search, R.string.Download, R.string.Contents)

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence = context.getString(titles[position])
}
