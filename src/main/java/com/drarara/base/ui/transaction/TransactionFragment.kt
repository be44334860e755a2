/*
 * Shows the detail screen for one transaction, whose id arrives as a navigation argument. The view
 * is built in code and filled from a database observation of that transaction. Its play, delete
 * and record callbacks go to the view model, and the results come back as UI events that navigate,
 * show a snackbar or toggle the loading overlay. While the fragment is started, the view's toolbar
 * serves as the activity's action bar.
 */
package com.drarara.base.ui.transaction

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.drarara.base.R
import com.drarara.base.viewmodel.TransactionViewModel
import com.drarara.data.model.UIModel
import com.weltevo.base.data.LiveDataEvent
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.safeNavigate
import com.weltevo.base.extension.snackBar
import com.weltevo.base.view.dialog.SimpleDialog
import com.drarara.data.database.entity.TransactionAndFileEntity
import androidx.navigation.fragment.navArgs

class TransactionFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so every later use goes through a
     * null-safe call.
     */
    private var transactionView: TransactionView? = null

    internal val viewModel by viewModels<TransactionViewModel>()

    private val args by navArgs<TransactionFragmentArgs>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        transactionView = TransactionView(requireContext())
        return transactionView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        transactionView = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Up pops this fragment; if the back stack has nothing to pop, the activity treats
                // it as a back press instead.
                if (!findNavController().popBackStack()) {
                    requireActivity().onBackPressed()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()
        val activity = requireActivity()
        if (activity is AppCompatActivity) {
            setHasOptionsMenu(true)
            // onStart runs after the view exists, so the toolbar is available here; onStop clears
            // the action bar so the activity does not keep this view's toolbar.
            activity.setSupportActionBar(transactionView?.titleView?.toolbar)
            activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onStop() {
        super.onStop()
        val activity = requireActivity()
        if (activity is AppCompatActivity) {
            setHasOptionsMenu(false)
            activity.setSupportActionBar(null)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val window = requireActivity().window
        // Dark status bar icons stay visible against the white status bar colour set on the next
        // line.
        WindowInsetsControllerCompat(window, view).isAppearanceLightStatusBars = true
        window.statusBarColor = requireContext().colorInt(R.color.drarara_white)

        val applicationContext = requireContext().applicationContext
        viewModel.init(applicationContext, args.transactionId)

        // Null emissions are ignored, so the view keeps the last content it showed.
        viewModel.repository.database.transactionDao()
            .observeTransactionById(args.transactionId)
            .observe(viewLifecycleOwner) { e: TransactionAndFileEntity? ->
                if (e != null) {
                    transactionView?.setContent(e)
                }
            }

        viewModel.ui.observe(viewLifecycleOwner, this::handleUiEvent)

        // Play and record only ask the view model; the resulting navigation comes back through
        // handleUiEvent.
        transactionView?.addVideoCallback {
            onPlayVideo { viewModel.requestPlayVideo() }
            onDelete { showDeletePrompt() }
            onRecord { viewModel.obtainTips() }
        }
    }

    private fun handleUiEvent(event: LiveDataEvent<UIModel<Any>>) {
        // The action and message are read through contentIfNotHandled. The loading state below
        // reads peekContent instead, so it is applied on every emission, even one whose content
        // was already handled.
        event.contentIfNotHandled?.run {
            // The action's runtime type picks the step: any ArrayList opens the record prompt, a
            // String is taken as the name of the video to play, and any other type does nothing.
            when (val action = this.action) {
                is ArrayList<*> -> { // start record video
                    this@TransactionFragment.recordVideo()
                }
                is String -> { // start play video
                    this@TransactionFragment.playVideo(action)
                }
            }
            this.message?.let { transactionView?.snackBar(it) }
        }
        event.peekContent().run {
            transactionView?.loadingState(this.showLoadingView)
        }
    }

    private fun playVideo(videoName: String) {
        val directions = TransactionFragmentDirections
            .actionTransactionFragmentToVideoPlayFragment(videoName)
        findNavController().safeNavigate(directions)
    }

    private fun recordVideo() {
        val directions = TransactionFragmentDirections
            .actionTransactionFragmentToPromptFragment(args.transactionId)
        findNavController().safeNavigate(directions)
    }

    internal fun showDeletePrompt() {
        val dialog = SimpleDialog.newInstance(
            "提示",
            "是否确认删除视频？",
            "确定",
            "取消",
            R.layout.drarara_fragment_simple_dialog
        )
        // Deletion is requested only from the positive callback.
        dialog.setPositiveCallback { viewModel.deleteVideoInfo() }
        dialog.show(childFragmentManager, null)
    }
}
