/*
 * Turns a list of BannerModel entries into banner pages. Each page inflates a row layout, loads
 * the image with Coil and fills in the title and description. A tap forwards the title and skip
 * URL to the OnBannerClickListener given at construction. The adapter starts with an empty list
 * and gets its entries later from the hosting Banner.
 */
package com.drarara.kit.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.google.android.material.textview.MaterialTextView
import com.youth.banner.adapter.BannerAdapter
import com.drarara.kit.R
import com.drarara.kit.data.model.BannerModel
import com.weltevo.base.extension.onClick

class HomeBannerAdapter(private val listener: OnBannerClickListener) :
    BannerAdapter<BannerModel, HomeBannerAdapter.BannerItemViewHolder>(arrayListOf()) {
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerItemViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.app_recycler_item_banner, parent, false)
        return BannerItemViewHolder(itemView)
    }

    override fun onBindView(
        holder: BannerItemViewHolder,
        data: BannerModel,
        position: Int,
        size: Int
    ) {
        val entity = getData(position)
        holder.image.load(entity.imgUrl)
        holder.title.text = entity.title
        holder.content.text = entity.description
        holder.item.onClick {
            // Nothing is reported when skipUrl is null, so a banner without a link only displays.
            entity.skipUrl?.let { listener.onClick(entity.title, it) }
        }
    }

    /**
     * Looks up the three child views once per holder, so binding each page needs no further
     * findViewById calls.
     */
    class BannerItemViewHolder(val item: View) : RecyclerView.ViewHolder(item) {
        val image: AppCompatImageView = item.findViewById(R.id.ivImage)
        val title: MaterialTextView = item.findViewById(R.id.tvTitle)
        val content: MaterialTextView = item.findViewById(R.id.tvContent)
    }
}
