/*
 * Stores one recording prompt row in the Room table tips, linked to a transaction by
 * transactionId, and converts it into a template model.
 */
package com.drarara.data.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.drarara.data.model.TemplateTipModel

/**
 * 录音提示内容
 */
@Entity(tableName = "tips")
data class TipEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val transactionId: Int,                 //关联事由id
    val sequenceNumber: Int,                     //序号
    val mainNode: String,                       //分区节点
    val mainName: String,
    val mainTitle: String,
) {
    /**
     * Passes mainName before mainNode, then a new empty ArrayList and two zeros for the remaining
     * parameters.
     */
    fun toTemplate() = TemplateTipModel(
        id, transactionId, sequenceNumber, mainName, mainNode, mainTitle, ArrayList(), 0, 0
    )
}
