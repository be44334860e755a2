/*
 * Supplies the main pager's four pages in the order MainFragment's bottom navigation expects:
 * home, two transaction lists filtered by type, and settings.
 */
package com.drarara.kit.ui.main

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.drarara.data.type.TransactionType
import com.drarara.kit.ui.home.HomeFragment
import com.drarara.kit.ui.list.TransactionListFragment
import com.drarara.kit.ui.settings.SettingsFragment

class TransactionFragmentAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    /**
     * This count must equal the number of branches in createFragment. MainFragment also uses it as
     * the offscreen page limit.
     */
    override fun getItemCount() = 4

    /**
     * Each call creates a new page fragment; positions outside 0 to 3 throw.
     */
    override fun createFragment(position: Int): Fragment =
        when(position){
            0 -> {
                HomeFragment.newInstance()
            }
            1 -> {
                // Positions 1 and 2 use the same list fragment class and differ only in the
                // transaction type passed.
                TransactionListFragment
                    .newInstance(TransactionType.REBUT)
            }
            2 -> {
                TransactionListFragment
                    .newInstance(TransactionType.UPLOADED)
            }
            3 -> {
                SettingsFragment.newInstance()
            }
            else -> throw IllegalArgumentException("未设置的 position，请检查参数")
        }


}
