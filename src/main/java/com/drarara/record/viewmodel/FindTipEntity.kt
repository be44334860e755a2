/*
 * Finds the parent tip entity of a second tip by matching its tipId among the tips stored for the
 * view model's transactionId.
 */
package com.drarara.record.viewmodel

import com.drarara.data.database.entity.TipEntity
import com.drarara.data.model.TemplateSecondTipModel

fun RecordViewModel.findTipEntity(secondTip: TemplateSecondTipModel): TipEntity {
  // Throws IllegalStateException when no stored tip matches, including when the query returns
  // nothing.
  val databaseResultList: List<TipEntity> = database.tipDao().queryTips(transactionId)
  // 找到父tip
  return databaseResultList.find { it.id == secondTip.tipId } ?: throw IllegalStateException()
}
