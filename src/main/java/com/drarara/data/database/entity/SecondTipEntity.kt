/*
 * Room row for one second tip in second_tips, linked to its first tip through tipId. toTemplate
 * turns the row into the recording model by parsing the stored template JSON.
 */
package com.drarara.data.database.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.google.gson.Gson
import com.drarara.data.model.TemplateModel
import com.drarara.data.model.TemplateSecondTipModel
import com.drarara.data.type.TemplateType

/**
 * 二级提示内容；template holds the template's JSON.
 */
@Entity(tableName = "second_tips", indices = [Index("id")])
data class SecondTipEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val tipId: Int,                              //关联一级提示id
    val sequenceNumber: Int,
    val subTitle: String,
    val groupInfo: String,
    val canPlayVoice: Boolean,
    val canSkip: Boolean,
    val isAutoChoose: Boolean,
    val amendmentCausePreset: String,
    val auditCausePreset: String,
    val templateDesc: String,
    val templateType: TemplateType,
    val faceIsOpen: Boolean,
    val faceBuckleScore: Int,
    val salesmanFaceCount: Int,
    val insuredFaceCount: Int,
    val policyholderFaceCount: Int,
    val template: String,
) {
    /**
     * Gson parses template on each call, and the parsed TemplateModel is converted using this
     * row's templateType. The results that are not stored here take the model's defaults:
     * startTime and endTime 0, score and faceScore null, and isPass false.
     */
    fun toTemplate() = TemplateSecondTipModel(
        id, tipId, sequenceNumber, subTitle, groupInfo, canPlayVoice, canSkip, isAutoChoose,
        amendmentCausePreset, auditCausePreset, templateDesc, templateType, faceIsOpen,
        faceBuckleScore, salesmanFaceCount, insuredFaceCount, policyholderFaceCount,
        Gson().fromJson(template, TemplateModel::class.java).toTemplate(templateType)
    )
}
