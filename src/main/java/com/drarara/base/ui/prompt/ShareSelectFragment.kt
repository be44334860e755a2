/*
 * Presents a bottom sheet with three share items, reports the tapped one by position to a
 * caller-supplied listener, and then closes itself. Each item click goes through the private
 * listener, which runs the external callback inside lifecycleScope, waits 200 ms and dismisses the
 * sheet. The external listener is set through the chainable setter and dropped in onDestroy.
 */
package com.drarara.base.ui.prompt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.drarara.base.R
import com.weltevo.base.extension.onClick
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ShareSelectFragment : BottomSheetDialogFragment() {

    companion object {

        fun newInstance(): ShareSelectFragment {
            return ShareSelectFragment()
        }
    }

    fun interface OnItemClickListener {
        fun onClick(position: Int)
    }

    private var onItemClickListener: OnItemClickListener? = null

    /**
     * Returns the fragment so the call can be chained after newInstance.
     */
    fun setOnItemClickListener(listener: OnItemClickListener): ShareSelectFragment {
        this.onItemClickListener = listener
        return this
    }

    // Forwards the click, then closes the sheet after a short delay
    private val listener = OnItemClickListener {
        // Because the coroutine belongs to lifecycleScope, destroying the fragment during the
        // delay cancels it and skips the dismiss.
        lifecycleScope.launch {
            onItemClickListener?.onClick(it)
            delay(200)
            // Allows dismissal even after state has been saved, when a plain dismiss would throw.
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.drarara_fragment_share, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the caller's listener so the destroyed fragment no longer holds it.
        onItemClickListener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each lookup is null-checked, so a layout without one of these ids simply lacks that
        // item. Positions are 0 for sivWeChat, 1 for sivSMS and 2 for sivCopy.
        view.findViewById<ShareItemView>(R.id.sivWeChat)?.apply {
            icon.setImageResource(R.drawable.drarara_ic_fragment_share_select_wechat)
            title.text = "微信好友"
            onClick {
                listener.onClick(0)
            }
        }

        view.findViewById<ShareItemView>(R.id.sivSMS)?.apply {
            icon.setImageResource(R.drawable.drarara_ic_fragment_share_select_sms)
            title.text = "短信"
            onClick {
                listener.onClick(1)
            }
        }

        view.findViewById<ShareItemView>(R.id.sivCopy)?.apply {
            icon.setImageResource(R.drawable.drarara_ic_fragment_share_select_copy)
            title.text = "复制链接"
            onClick {
                listener.onClick(2)
            }
        }
    }
}
