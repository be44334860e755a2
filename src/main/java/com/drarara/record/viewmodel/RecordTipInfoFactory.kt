/*
 * Each call returns a new, empty mutable list of TemplateTipModel.
 */
package com.drarara.record.viewmodel

import com.drarara.data.model.TemplateTipModel

internal val RecordTipInfoFactory = {
    arrayListOf<TemplateTipModel>()
}
