package com.jalsano.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.jalsano.ui.fragments.friends.ContactsFragment
import com.jalsano.ui.fragments.friends.InviteFriendsFragment
import com.jalsano.ui.fragments.friends.MyFriendsFragment

class FriendsNonSwipeViewPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    /**
     * The page order is fixed: 0 contacts, 1 invite, 2 my friends. createFragment returns a new
     * instance of the page type at each position.
     */
    private val pages = listOf<() -> Fragment>(
        ::ContactsFragment,
        ::InviteFriendsFragment,
        ::MyFriendsFragment
    )

    override fun getItemCount(): Int {
        return pages.size
    }

    override fun createFragment(position: Int): Fragment {
        return pages[position]()
    }
}
