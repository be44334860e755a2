/*
 * Supplies the pages of TabFragment's ViewPager2. That is either one rebut list, or a to-do list
 * followed by an uploaded list, each a ListFragment for a TransactionType. Each created fragment
 * is stored in a field and returned again if its position is requested later.
 */
package com.drarara.base.ui.tab

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.drarara.base.ui.list.ListFragment
import com.drarara.data.type.TransactionType

class TabListAdapter(private val isRebut: Boolean, fragment: Fragment) : FragmentStateAdapter(fragment) {
    private var rebutFragment: Fragment? = null

    private var todoFragment: Fragment? = null

    private var uploadedFragment: Fragment? = null

    override fun createFragment(position: Int): Fragment {
        // Position 0 picks its list type by isRebut. Any other position maps to UPLOADED, so with
        // two items, position 1 is the uploaded list.
        return if (position == 0) {
            if (isRebut) {
                rebutFragment ?: ListFragment.newInstance(TransactionType.REBUT).also {
                    rebutFragment = it
                }
            } else {
                todoFragment ?: ListFragment.newInstance(TransactionType.TODO).also {
                    todoFragment = it
                }
            }
        } else {
            uploadedFragment ?: ListFragment.newInstance(TransactionType.UPLOADED).also {
                uploadedFragment = it
            }
        }
    }

    /**
     * Must match the tabs TabFragment shows: 1 page in rebut mode, 2 otherwise.
     */
    override fun getItemCount(): Int {
        return if (isRebut) {
            1
        } else {
            2
        }
    }
}
