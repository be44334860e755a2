/*
 * Room loads a tip together with every second_tips row whose tipId equals its id, and toTemplate
 * appends them to the tip's tipsList.
 */
package com.drarara.data.database.entity

import androidx.room.Embedded
import androidx.room.Relation

/**
 * 一级提示与其二级提示
 */
data class TipAndSecondTip(
    @Embedded
    val tip: TipEntity,
    @Relation(
        parentColumn = "id",
        entityColumn = "tipId"
    )
    val secondTips: List<SecondTipEntity>,
) {
    fun toTemplate() = tip.toTemplate().apply { tipsList.addAll(secondTips.map { it.toTemplate() }) }
}
