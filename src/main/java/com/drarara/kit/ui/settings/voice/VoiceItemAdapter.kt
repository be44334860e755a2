/*
 * Binds VoiceItemModel rows into the app_recycler_item_voice layout, which has a centred text and
 * a check icon shown only for the checked item. A full bind sets both views and wires the row's
 * click to the listener supplied by the dialog. A partial bind takes the Bundle payload produced
 * by the dialog's diff callback and touches only the icon. Any other payload falls back to the
 * full bind.
 */
package com.drarara.kit.ui.settings.voice

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isInvisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.drarara.kit.R
import com.weltevo.base.extension.onClick

internal class VoiceItemAdapter(
    private val listener: OnCheckChangeListener,
    diffCallback: DiffUtil.ItemCallback<VoiceItemModel>
) : ListAdapter<VoiceItemModel, VoiceItemAdapter.VoiceViewHolder>(diffCallback) {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): VoiceViewHolder {
        val root =
            LayoutInflater.from(parent.context).inflate(
                R.layout.app_recycler_item_voice,
                parent,
                false
            )
        return VoiceViewHolder(root)
    }

    override fun onBindViewHolder(
        holder: VoiceViewHolder,
        position: Int
    ) {
        holder.text.text = getItem(position).itemText
        holder.text.gravity = Gravity.CENTER
        // isInvisible hides the icon but keeps its space in the layout.
        holder.check.isInvisible = !getItem(position).isChecked

        // The item is looked up when the click happens, using the position captured at bind time.
        holder.item.onClick {
            val item = getItem(position)
            listener.onChanged(item)
        }
    }

    override fun onBindViewHolder(
        holder: VoiceViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Only the first payload is examined; the dialog's getChangePayload always returns a
        // Bundle.
        if (payloads.isNotEmpty() && payloads[0] is Bundle) {
            val bundle = payloads[0] as Bundle
            if (bundle.containsKey("isChecked")) {
                val checkVisible =
                    bundle.getBoolean(
                        "isChecked"
                    )
                holder.check.isInvisible = !checkVisible
            }
        } else {
            // An empty payload list means a full rebind of text, icon and click handler.
            onBindViewHolder(holder, position)
        }
    }

    /**
     * item is the inflated row root, the same view as itemView.
     */
    class VoiceViewHolder(val item: View) : RecyclerView.ViewHolder(item) {
        val text: MaterialTextView = itemView.findViewById(R.id.tvText)
        val check: AppCompatImageView = itemView.findViewById(R.id.ivCheck)
    }
}
