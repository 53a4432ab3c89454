/*
 * Feeds a ViewPager2 with fragments from a fixed list, one page per entry. createFragment returns
 * the stored instance at that index instead of building a new one.
 */
package com.jalsano.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class MenuViewPagerAdapter(
    private val listOfFragments: ArrayList<Fragment>,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle
) :
    FragmentStateAdapter(fragmentManager, lifecycle) {
    override fun getItemCount(): Int = listOfFragments.size

    override fun createFragment(position: Int): Fragment {
        return listOfFragments[position]
    }
}
