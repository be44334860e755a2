/*
 * Shows one paged list of transactions inside a pull-to-refresh layout, picking which list from
 * the TransactionType or UploadState that a newInstance factory put in its arguments. onCreateView
 * builds the layout, onViewCreated hooks up ListViewModel events and then picks an adapter and
 * pager flow, and onResume reloads the data whenever the screen comes back. Row actions in the
 * to-do adapter first ask the view model, in a coroutine, whether they are allowed, then navigate
 * to an SDK link, start an upload or open a delete dialog. Snackbars, the refresh spinner and the
 * number dialog are driven by the observed ui events.
 */
package com.drarara.base.ui.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.drarara.base.R
import com.drarara.base.data.api.transaction.UpdateTransactionNoInfo
import com.drarara.base.ui.list.rebut.RebutListAdapter
import com.drarara.base.ui.list.todo.ActionCallback
import com.drarara.base.ui.list.todo.TodoListAdapter
import com.drarara.base.ui.list.uploaded.UploadedListAdapter
import com.drarara.base.viewmodel.ListViewModel
import com.drarara.data.DraraRaSDK
import com.drarara.data.type.TransactionType
import com.drarara.data.type.UploadState
import com.weltevo.base.extension.snackBar
import com.weltevo.base.view.dialog.SimpleDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal class ListFragment : Fragment() {

    companion object {
        private const val KEY_TRANSACTION_TYPE = "key_transaction_type"
        private const val KEY_UPLOAD_STATE = "key_upload_state"

        /**
         * Sets only the transaction-type key, so initRecyclerView picks the list from this value
         * and never reads the upload-state key.
         */
        fun newInstance(transactionType: TransactionType) = ListFragment().apply {
            val bundle = Bundle()
            bundle.putSerializable(KEY_TRANSACTION_TYPE, transactionType)
            arguments = bundle
        }

        /**
         * Leaves the transaction-type key unset, which sends initRecyclerView into its null branch
         * to choose between the not-recorded and recorded pagers.
         */
        fun newInstance(uploadState: UploadState) = ListFragment().apply {
            val bundle = Bundle()
            bundle.putSerializable(KEY_UPLOAD_STATE, uploadState)
            arguments = bundle
        }
    }


    /**
     *   LifeCycle
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The whole view is built in code, with no XML, and kept in a nullable field so
        // onDestroyView can drop it.
        refreshLayout = RefreshLayout(requireContext())
        return refreshLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initViewModel()
        initRecyclerView()
    }

    /**
     * Reloading on every resume brings the list up to date after returning from the detail, edit
     * or web screens it navigates to.
     */
    override fun onResume() {
        super.onResume()
        viewModel.refreshTransactionList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapters are lazy fields of the fragment and outlive its view, so detaching the
        // adapter and nulling the layout lets the destroyed view be freed.
        refreshLayout?.recyclerView?.adapter = null
        refreshLayout = null
    }

    /**
     * Stops repeated delete taps from stacking dialogs; actionDelete sets it after showing and
     * either button callback clears it.
     */
    private var isDialogShowing = false

    private fun showUpdateTransactionNoDialog(info: UpdateTransactionNoInfo) {
        TransactionNoDialog.newInstance().apply {
            // The positive callback sends a copy of info with newInsuranceNo replaced, so the rest
            // of info reaches updateTransactionNo unchanged.
            positiveCallback = { viewModel.updateTransactionNo(requireContext(), info.copy(newInsuranceNo = this)) }
        }.show(childFragmentManager, null)
    }

    /**
     *   UI 相关
     */
    private var refreshLayout: RefreshLayout? = null

    private val viewModel by viewModels<ListViewModel>()

    private fun initViewModel() {
        // Passing the application context keeps the view model from holding on to the activity.
        viewModel.init(requireContext().applicationContext)
        viewModel.ui.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.apply {
                // Null content skips the whole block, and one event may carry a message, a refresh
                // flag and update info together, each handled in turn.
                message?.let { requireView().snackBar(it) }

                (action as? Boolean)?.apply {
                    refreshLayout?.isRefreshing = this
                }

                (info as? UpdateTransactionNoInfo)?.apply { showUpdateTransactionNoDialog(this) }
            }
        }
    }

    private val todoAdapter by lazy {
        TodoListAdapter(object : ActionCallback {
            override fun onDetailClick(transactionId: Int) {
                lifecycleScope.launch {
                    // The check may return null, and comparing with true treats null the same as
                    // false, so nothing happens.
                    if (viewModel.canToTransactionDetail(transactionId) == true) {
                        findNavController().navigate(DraraRaSDK.getTransactionLink(transactionId))
                    }
                }
            }

            override fun onRecordAndUploadClick(transactionId: Int) {
                lifecycleScope.launch {
                    // There are three outcomes: true opens the transaction page, false uploads
                    // straight away, and null does nothing.
                    when (viewModel.canRecordOrUpload(transactionId)) {
                        true -> {
                            findNavController().navigate(DraraRaSDK.getTransactionLink(transactionId))
                        }
                        false -> {
                            viewModel.uploadTransaction(requireActivity().applicationContext, transactionId)
                        }
                        else -> {}
                    }
                }
            }

            override fun onDeleteClick(transactionNo: String) {
                lifecycleScope.launch {
                    // The check runs in a coroutine; a refusal shows a snackbar on the layout,
                    // which is skipped if the view is already gone.
                    if (viewModel.canDelete(transactionNo)) {
                        actionDelete(transactionNo)
                    } else {
                        refreshLayout?.snackBar("无法进行删除操作")
                    }
                }
            }

            override fun onEditClick(transactionNo: String) {
                lifecycleScope.launch {
                    if (viewModel.canEdit(transactionNo)) {
                        findNavController().navigate(DraraRaSDK.getEditWebLink(transactionNo))
                    } else {
                        refreshLayout?.snackBar("无法进行编辑操作")
                    }
                }
            }
        })
    }

    private fun actionDelete(transactionNo: String) {
        if (!isDialogShowing) {
            val context = requireContext()

            val title = context.getString(R.string.drarara_fragment_dialog_title_prompt)
            val content = context.getString(R.string.drarara_fragment_dialog_content_delete_transaction)
            val positive = context.getString(R.string.drarara_fragment_dialog_button_delete)
            val negative = context.getString(R.string.drarara_fragment_dialog_button_cancel)

            // Shown through childFragmentManager, so the dialog belongs to this fragment rather
            // than to the activity.
            SimpleDialog.newInstance(title, content, positive, negative, R.layout.drarara_fragment_simple_dialog).apply {
                setPositiveCallback {
                    viewModel.deleteTransactionFromService(transactionNo)
                    isDialogShowing = false
                }

                setNegativeCallback { isDialogShowing = false }
            }.show(childFragmentManager, null)

            isDialogShowing = true
        }
    }

    /**
     * Each rebut row click turns the value passed by the adapter into a rebut web link and
     * navigates to it.
     */
    private val rebutAdapter by lazy { RebutListAdapter { DraraRaSDK.getRebutWebLink(it).apply { findNavController().navigate(this) } } }

    private val uploadedAdapter by lazy { UploadedListAdapter() }

    private fun initRecyclerView() {
        // Read here on the main thread; the getter throws on the IO thread once the view is gone.
        val viewOwner = viewLifecycleOwner
        refreshLayout?.apply {
            // 刷新布局的刷新回调
            setOnRefreshListener { viewModel.refreshTransactionList() }
            // 为列表布局设置LayoutManager
            recyclerView.layoutManager = PagingLinearLayoutManager(requireContext())
            // 为RecyclerView设置Adapter并加载数据
            when (requireArguments().getSerializable(KEY_TRANSACTION_TYPE) as? TransactionType) {
                TransactionType.TODO -> {
                    recyclerView.adapter = todoAdapter
                    // repeatOnLifecycle stops collecting when the view stops and starts again on
                    // start, and collectLatest cancels an older submitData when new paging data
                    // arrives.
                    viewOwner.lifecycleScope.launch(Dispatchers.IO) {
                        viewOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                            viewModel.todoPager.collectLatest { todoAdapter.submitData(it) }
                        }
                    }
                }

                TransactionType.REBUT -> {
                    recyclerView.adapter = rebutAdapter
                    viewOwner.lifecycleScope.launch(Dispatchers.IO) {
                        viewOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                            viewModel.rebutPager.collectLatest { rebutAdapter.submitData(it) }
                        }
                    }
                }

                TransactionType.UPLOADED -> {
                    recyclerView.adapter = uploadedAdapter
                    viewOwner.lifecycleScope.launch(Dispatchers.IO) {
                        viewOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                            viewModel.uploadedPager.collectLatest { uploadedAdapter.submitData(it) }
                        }
                    }
                }

                null -> {
                    requireArguments().getSerializable(KEY_UPLOAD_STATE).apply {
                        // as? binds tighter than ==, so a missing or different upload state goes
                        // to the else branch and shows the recorded pager.
                        if (this as? UploadState == UploadState.NOT_RECORD) {
                            recyclerView.adapter = todoAdapter
                            viewOwner.lifecycleScope.launch(Dispatchers.IO) {
                                viewOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                                    viewModel.notRecordPager.collectLatest { todoAdapter.submitData(it) }
                                }
                            }
                        } else {
                            recyclerView.adapter = todoAdapter
                            viewOwner.lifecycleScope.launch(Dispatchers.IO) {
                                viewOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                                    viewModel.recordedPager.collectLatest { todoAdapter.submitData(it) }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
