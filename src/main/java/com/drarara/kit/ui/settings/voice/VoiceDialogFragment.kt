/*
 * Shows a bottom sheet holding a single-choice list of voice items in a RecyclerView built in
 * code. The caller passes the items through initItems before the view is created. A tap on a row
 * goes from VoiceItemAdapter to the private listener. That listener rebuilds the list so that only
 * rows sharing the tapped itemId are checked, reports the tapped item to checkChangeListener, and
 * submits the new list. The diff callback then hands the adapter a Bundle payload, so only check
 * icons are rebound.
 */
package com.drarara.kit.ui.settings.voice

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.divider.MaterialDividerItemDecoration
import com.drarara.kit.R

class VoiceDialogFragment : BottomSheetDialogFragment() {

    private var recyclerView: RecyclerView? = null

    /**
     * Set by initItems and replaced on every tap; onViewCreated submits whatever it holds, so a
     * recreated view shows the latest selection.
     */
    private lateinit var voiceItems: List<VoiceItemModel>

    var cancelCallback: (() -> Unit)? = null
    var checkChangeListener: OnCheckChangeListener? = null

    private val diffCallBack =
        object : DiffUtil.ItemCallback<VoiceItemModel>() {
            override fun areItemsTheSame(
                oldItem: VoiceItemModel,
                newItem: VoiceItemModel
            ): Boolean = oldItem.itemId == newItem.itemId

            override fun areContentsTheSame(
                oldItem: VoiceItemModel,
                newItem: VoiceItemModel
            ): Boolean = oldItem == newItem

            // Runs only for same-id rows whose contents differ; e.g. a row going from checked to
            // unchecked yields a Bundle with isChecked=false.
            override fun getChangePayload(
                oldItem: VoiceItemModel,
                newItem: VoiceItemModel
            ): Any {
                val diffBundle = Bundle()
                if (newItem.isChecked != oldItem.isChecked) {
                    diffBundle.putBoolean("isChecked", newItem.isChecked)
                }
                return diffBundle
            }
        }

    private val listener: OnCheckChangeListener by lazy {
        OnCheckChangeListener { voiceItem ->
            voiceItems =
                voiceItems.map {
                    if (voiceItem.itemId == it.itemId) {
                        // Fires with a checked copy before the new list is submitted, even when
                        // that row was already checked.
                        checkChangeListener?.onChanged(it.copy(isChecked = true))
                    }
                    // Example: ids 1, 2, 3 with 1 checked; tapping 3 gives 1 false, 2 false, 3
                    // true, so DiffUtil reports rows 1 and 3 as changed.
                    it.copy(isChecked = voiceItem.itemId == it.itemId)
                }
            voiceItemAdapter.submitList(voiceItems)
        }
    }

    private val voiceItemAdapter: VoiceItemAdapter by lazy {
        VoiceItemAdapter(listener, diffCallBack)
    }

    /**
     * Only the first call stores the list; later calls leave the current list and its selection
     * unchanged. Returns this so it can chain after newInstance().
     */
    fun initItems(items: ArrayList<VoiceItemModel>): VoiceDialogFragment {
        if (!this::voiceItems.isInitialized) {
            this.voiceItems = items
        }
        return this
    }

    override fun onCancel(dialog: DialogInterface) {
        cancelCallback?.invoke()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The RecyclerView is the sheet's whole content view; no layout is inflated.
        recyclerView = RecyclerView(requireContext())
        return recyclerView as RecyclerView
    }

    override fun onDestroy() {
        super.onDestroy()
        recyclerView?.adapter = null
        checkChangeListener = null
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        recyclerView?.apply {
            this.layoutManager = LinearLayoutManager(this@VoiceDialogFragment.context)
            this.addItemDecoration(
                MaterialDividerItemDecoration(requireContext(), RecyclerView.VERTICAL).apply {
                    val dividerColor =
                        ContextCompat.getColor(
                            context,
                            R.color.drarara_grey_divider
                        )
                    this.dividerColor = dividerColor
                }
            )
            this.adapter = voiceItemAdapter

            // The lateinit guard is needed because without initItems the list stays empty rather
            // than throwing.
            if (this@VoiceDialogFragment::voiceItems.isInitialized) {
                voiceItemAdapter.submitList(voiceItems)
            }
        }
    }

    companion object {
        fun newInstance(): VoiceDialogFragment = VoiceDialogFragment()
    }
}
