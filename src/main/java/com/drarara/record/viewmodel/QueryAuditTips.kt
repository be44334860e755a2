/*
 * Reads the stored tips for the view model's current transactionId.
 */
package com.drarara.record.viewmodel

import com.drarara.data.database.entity.TipEntity

internal suspend fun RecordViewModel.queryAuditTips(): List<TipEntity> =
    database.tipDao().queryTips(transactionId)
