/*
 * Shows a transaction list screen for one TransactionType. newInstance stores the type in the
 * arguments, and onCreateView builds a TransactionListView. onViewCreated then reads the type back
 * to choose the centered title and to place a ListFragment for that type into the view's container
 * through the child fragment manager.
 */
package com.drarara.kit.ui.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.drarara.base.ui.list.ListFragment
import com.drarara.data.type.TransactionType
import com.drarara.kit.R

class TransactionListFragment : Fragment() {

    /**
     * Set only between onCreateView and onDestroyView, and cleared afterwards so the fragment
     * holds no reference to a destroyed view.
     */
    private var listView: TransactionListView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        listView = TransactionListView(requireContext())
        return listView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        listView = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // requireArguments throws if the fragment was created without arguments, and the non-null
        // cast fails if the type key is absent.
        val type = requireArguments().getSerializable(KEY_TRANSACTION_TYPE) as TransactionType
        listView?.titleView?.setCenterTitle(
            when (type) {
                TransactionType.TODO -> R.string.app_menu_home_tab_home
                TransactionType.REBUT -> R.string.app_menu_home_tab_rebut
                TransactionType.UPLOADED -> R.string.app_menu_home_tab_uploaded
            }
        )
        val fm = childFragmentManager
        fm.beginTransaction().apply {
            // This id matches the FragmentContainerView that TransactionListView creates, so the
            // list lands inside this fragment's own view rather than in an outer layout.
            replace(
                R.id.fragmentContainerView,
                ListFragment.newInstance(type)
            )
            commit()
        }
    }

    companion object {
        private const val KEY_TRANSACTION_TYPE = "key_transaction_type"

        @JvmStatic
        fun newInstance(type: TransactionType): TransactionListFragment {
            return TransactionListFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_TRANSACTION_TYPE, type)
                }
            }
        }
    }
}
