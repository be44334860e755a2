/*
 * Parses a clicked link's JSON into a UrlModel and dispatches on its type. PDF and agent license
 * types go to their file handlers with the link's index. WEB, and WEB_TIPS under ALL_TOGETHER,
 * post a WebWrapModel for display. WEB_TIPS under other location types sends web tips content
 * instead, and unknown types do nothing.
 */
package com.drarara.record.viewmodel

import com.google.gson.Gson
import com.drarara.data.DraraRaSDK
import com.drarara.data.model.UIModel
import com.drarara.data.type.LocationType
import com.drarara.record.data.model.TipWrapModel
import com.drarara.record.data.model.currentItem
import com.drarara.record.data.model.UrlModel
import com.drarara.record.data.model.WebWrapModel
import com.drarara.record.data.type.UrlType
import logging.Logger

/**
 * 点击url的信息
 */
internal fun RecordViewModel.urlClickInfoAction(url: String, tipWrapModel: TipWrapModel) {
    // The url argument is JSON, not a plain address; Gson throws on malformed JSON.
    val parse = Gson().fromJson(url, UrlModel::class.java)
    val currentItem = tipWrapModel.currentItem
    // The raw JSON string is what locates the link's index within the item.
    val linkIndex = currentItem.getLinkIndex(url)
    when (parse.type) {
        UrlType.PDF, UrlType.PDF_SIGNATURE -> pdfFile(tipWrapModel, parse, linkIndex)
        UrlType.AGENT_LICENSE -> agentLicenseFile(tipWrapModel, parse, linkIndex)
        UrlType.WEB -> {
            // Without a fileCode the click is ignored; the page address is fileCode with the SDK
            // token appended directly, e.g. "A" and "B" give "AB".
            val fileCode = parse.fileCode ?: return
            val name = parse.title ?: "网页"
            val urls = "$fileCode${DraraRaSDK.token}"
            setRequestStateInfo(UIModel(
                info = WebWrapModel(tipWrapModel, linkIndex, name, urls)
            ))
        }
        UrlType.WEB_TIPS -> {
            val name = "网页"
            // Other location types send the tip's group info, its context token (empty if missing)
            // and its template instead of opening a page.
            when (locationType) {
                LocationType.ALL_TOGETHER -> {
                    val fileCode = parse.fileCode ?: return
                    // Here fileName, not title, overrides the default name, and fileCode is used
                    // without the token.
                    val name = parse.fileName ?: name
                    Logger.log("hahahahah = $fileCode")
                    setRequestStateInfo(UIModel(
                        info = WebWrapModel(tipWrapModel, linkIndex, name, fileCode)
                    ))
                }
                else -> sendWebTipsContent(tipWrapModel.tip.groupInfo, parse.contextToken ?: "", tipWrapModel.tip.template)
            }
        }
        else -> Unit
    }
}
