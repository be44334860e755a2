/*
 * Wraps one tab's list screen. newInstance stores an UploadState in the arguments. onCreateView
 * builds a bare FragmentContainerView sized match-parent with coordinator layout params.
 * onViewCreated reads the state back and places the matching ListFragment into that container as a
 * child fragment.
 */
package com.drarara.kit.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import com.drarara.base.ui.list.ListFragment
import com.drarara.data.type.TransactionType
import com.drarara.data.type.UploadState
import com.drarara.kit.R
import com.weltevo.base.extension.coordinatorLayoutParams
import com.weltevo.base.extension.getMatchParent

class TodoListFragment : Fragment() {
    companion object {
        private const val KEY_UPLOAD_STATE = "key_upload_state"

        @JvmStatic
        fun newInstance(state: UploadState): TodoListFragment {
            return TodoListFragment().apply {
                arguments = Bundle().apply {
                    // The state is stored as a Serializable so onViewCreated can read it back from
                    // the arguments, which are kept with the fragment.
                    putSerializable(KEY_UPLOAD_STATE, state)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = FragmentContainerView(requireContext())
        // The id must be set, because the child transactions below find the container through
        // R.id.fragmentContainerView.
        view.id = R.id.fragmentContainerView
        view.layoutParams = view.coordinatorLayoutParams(
            view.getMatchParent(),
            view.getMatchParent()
        )
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The as? cast yields null when the argument is missing or is not an UploadState, and null
        // goes to the else branch along with NOT_UPLOAD.
        when (requireArguments().getSerializable(KEY_UPLOAD_STATE) as? UploadState) {
            UploadState.SUCCEEDED -> {
                childFragmentManager
                    .beginTransaction()
                    .replace(
                        R.id.fragmentContainerView,
                        ListFragment.newInstance(TransactionType.TODO)
                    )
                    .commit()
            }
            UploadState.NOT_RECORD -> {
                childFragmentManager
                    .beginTransaction()
                    .replace(
                        R.id.fragmentContainerView,
                        ListFragment.newInstance(UploadState.NOT_RECORD)
                    )
                    .commit()
            }
            else -> {
                // NOT_UPLOAD, null and any other state all open the NOT_UPLOAD list.
                childFragmentManager
                    .beginTransaction()
                    .replace(
                        R.id.fragmentContainerView,
                        ListFragment.newInstance(UploadState.NOT_UPLOAD)
                    ).commit()
            }
        }
    }
}
