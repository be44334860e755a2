/*
 * Looks up one stored tip by the model's tipId.
 */
package com.drarara.record.viewmodel

import com.drarara.data.model.TemplateSecondTipModel

internal suspend fun RecordViewModel.queryTipForSend(
    model: TemplateSecondTipModel
) = database.tipDao().queryTip(model.tipId)
