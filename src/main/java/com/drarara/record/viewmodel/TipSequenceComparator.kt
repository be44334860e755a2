/*
 * Orders second tips by ascending sequence number. It is used with the stable sortedWith, so ties
 * keep their stored order.
 */
package com.drarara.record.viewmodel

import com.drarara.data.model.TemplateSecondTipModel


/**
 * 第二Tip的比较器
 */
class TipSequenceComparator : Comparator<TemplateSecondTipModel> {
  override fun compare(
    o1: TemplateSecondTipModel,
    o2: TemplateSecondTipModel
  ): Int = compareValues(o1.sequenceNumber, o2.sequenceNumber)
}
