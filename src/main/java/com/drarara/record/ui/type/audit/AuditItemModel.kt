package com.drarara.record.ui.type.audit

import com.drarara.record.data.model.TipWrapModel

/**
 * 审计项目数据模型
 */
data class AuditItemModel(
    val id: Int,
    val sequenceNumber: Int,
    val title: String,
    val items: ArrayList<TipWrapModel>,
)
