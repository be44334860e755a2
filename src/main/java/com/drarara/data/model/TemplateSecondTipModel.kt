package com.drarara.data.model

import com.drarara.data.type.TemplateType

/**
 * 二级提示 while recording: the stored second tip with its parsed template, and the results of
 * reading it (times in seconds from the recording's start, score, pass flag, face score).
 */
data class TemplateSecondTipModel(
    val id: Int,
    val tipId: Int,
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
    val template: Template,
    val startTime: Int = 0,
    val endTime: Int = 0,
    val score: Int? = null,
    val isPass: Boolean = false,
    val faceScore: Int? = null
) {
    fun toModel() = SecondTipModel(
        subTitle, groupInfo, canPlayVoice, canSkip, isAutoChoose, amendmentCausePreset,
        auditCausePreset, templateDesc, templateType,
        FaceSizeModel(
            faceIsOpen, faceBuckleScore.toString(), salesmanFaceCount.toString(),
            insuredFaceCount.toString(), policyholderFaceCount.toString()
        ),
        template.toModel(), startTime, endTime, score, isPass, faceScore
    )
}
