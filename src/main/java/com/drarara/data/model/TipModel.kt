package com.drarara.data.model

import com.google.gson.Gson
import com.drarara.data.database.entity.SecondTipEntity
import com.drarara.data.database.entity.TipEntity
import com.drarara.data.type.TemplateType

/**
 * 一级提示，as the tips API sends it. The times are the recording's results, in seconds from its
 * start; they are null in what the server sends.
 */
data class TipModel(
    val mainNode: String,
    val mainName: String,
    val mainTitle: String,
    val tipsList: List<SecondTipModel>,
    val startTime: Int? = null,
    val endTime: Int? = null
) {
    /**
     * index is the tip's place in the server's list.
     */
    fun toEntity(transactionId: Int, index: Int) =
        TipEntity(0, transactionId, index, mainNode, mainName, mainTitle)

    /**
     * One result per second tip, for the upload's record of what was read and how it went.
     */
    fun toResultModel(): Collection<Any?> = tipsList.map {
        TipResultModel(
            mainNode, mainTitle, it.subTitle, it.templateType, it.startTime, it.endTime,
            it.score, it.isPass, it.faceScore
        )
    }

    /**
     * The tip as the server sent it, without the recording's results.
     */
    fun toSourceModel(): Any = copy(
        startTime = null,
        endTime = null,
        tipsList = tipsList.map {
            it.copy(startTime = null, endTime = null, score = null, isPass = null, faceScore = null)
        }
    )
}

/**
 * 二级提示: one step of a tip, with its template and face-check settings.
 */
data class SecondTipModel(
    val subTitle: String,
    val groupInfo: String,
    val canPlayVoice: Boolean,
    val canSkip: Boolean,
    val isAutoChoose: Boolean,
    val amendmentCausePreset: String,
    val auditCausePreset: String,
    val templateDesc: String,
    val templateType: TemplateType,
    val face: FaceSizeModel?,
    val template: TemplateModel,
    val startTime: Int? = null,
    val endTime: Int? = null,
    val score: Int? = null,
    val isPass: Boolean? = null,
    val faceScore: Int? = null
) {
    /**
     * index is the step's place in its tip; the template is stored as its JSON.
     */
    fun toEntity(tipId: Int, index: Int) = SecondTipEntity(
        0, tipId, index, subTitle, groupInfo, canPlayVoice, canSkip, isAutoChoose,
        amendmentCausePreset, auditCausePreset, templateDesc, templateType,
        face?.isOpen ?: false, face?.buckleScore ?: 0, face?.salesmanFaceCount ?: 0,
        face?.insuredFaceCount ?: 0, face?.policyholderFaceCount ?: 0, Gson().toJson(template)
    )
}

/**
 * 录制结果：one second tip's times, score and pass flag.
 */
data class TipResultModel(
    val mainNode: String,
    val mainTitle: String,
    val subTitle: String,
    val templateType: TemplateType,
    val startTime: Int?,
    val endTime: Int?,
    val score: Int?,
    val isPass: Boolean?,
    val faceScore: Int?
)
