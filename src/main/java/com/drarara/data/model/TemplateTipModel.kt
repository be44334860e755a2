package com.drarara.data.model

/**
 * 一级提示 while recording: name, node (the tab label) and title, its second tips, and the times
 * it was read, in seconds from the recording's start.
 */
data class TemplateTipModel(
    val id: Int,
    val transactionId: Int,
    val sequenceNumber: Int,
    val name: String,
    val node: String,
    val title: String,
    val tipsList: ArrayList<TemplateSecondTipModel>,
    val startTime: Int,
    val endTime: Int
) {
    fun toModel() = TipModel(node, name, title, tipsList.map { it.toModel() }, startTime, endTime)
}
