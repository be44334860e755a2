/*
 * Works out which IM user ids a template step should address, and wraps each outgoing IM payload
 * for one user. The two id functions share getUserId, which picks the role a template acts for and
 * turns it into an id only when it matches the role asked for. The location type then decides
 * which of the policyholder and insured ids go into the list. Each send function builds one
 * IMModel and hands it with the target userId to TencentIMManager.sendMessage. The template-based
 * senders return without sending when the template has no matching content.
 */
package com.drarara.record.viewmodel.im

import com.google.gson.Gson
import com.drarara.data.model.Template
import com.drarara.data.type.LocationType
import com.drarara.data.type.RoleType
import com.drarara.data.type.toUserId

import java.util.Locale

/**
 * Recognition ids use the template's executeRole for PDFVoice, PDFSignature, FaceId and
 * SignatureResultVoice, so those steps reach only the executing party. Nulls are dropped at the
 * end, so the list may be empty.
 */
@Suppress("LocalVariableName")
fun Template.getIMRecognizeUserId(
    location: LocationType,
    index: Int
): List<String> {
    // Each id is non-null only when the resolved role equals the asked role. For example, a Voice
    // template with executeRole INSURED and index 2 gives policyholder = null and insured =
    // "insured_2".
    val policyholder = getUserId(this, index, RoleType.POLICYHOLDER, true)
    val insured = getUserId(this, index, RoleType.INSURED, true)

    return when (location) {
        // ALL_TOGETHER always yields an empty list.
        LocationType.ALL_TOGETHER -> arrayListOf()
        LocationType.POLICYHOLDER_WITH_INSURED -> {
            // other comes from the imported two-argument toUserId, not the private one below, and
            // is looked up only when an insured id exists. When other equals policyholder, the id
            // is listed once.
            val other = if (insured != null) toUserId(RoleType.POLICYHOLDER, index) else null
            if (other == policyholder) arrayListOf(policyholder) else arrayListOf(other, policyholder)
        }
        // Insured comes first, then policyholder; a Credentials template with index 0 gives
        // ["insured_0", "policyholder_0"].
        LocationType.SEPARATE_EACH_OTHER -> arrayListOf(insured, policyholder)
        // WITH_INSURED targets only the policyholder id and WITH_POLICYHOLDER only the insured id.
        LocationType.WITH_INSURED -> arrayListOf(policyholder)
        LocationType.WITH_POLICYHOLDER -> arrayListOf(insured)
    }.filterNotNull()
}

/**
 * Uses the same location mapping as getIMRecognizeUserId. Here PDFVoice, PDFSignature, FaceId and
 * SignatureResultVoice fall back to defaultRole, so both parties get ids for them. Keep the two
 * when blocks in step when editing either.
 */
@Suppress("LocalVariableName")
fun Template.getIMDisplayUserId(location: LocationType, index: Int): List<String> {
    val policyholder = getUserId(this, index, RoleType.POLICYHOLDER, false)
    val insured = getUserId(this, index, RoleType.INSURED, false)

    return when (location) {
        LocationType.ALL_TOGETHER -> arrayListOf()
        LocationType.POLICYHOLDER_WITH_INSURED -> {
            val other = if (insured != null) toUserId(RoleType.POLICYHOLDER, index) else null
            if (other == policyholder) arrayListOf(policyholder) else arrayListOf(other, policyholder)
        }
        LocationType.SEPARATE_EACH_OTHER -> arrayListOf(insured, policyholder)
        LocationType.WITH_INSURED -> arrayListOf(policyholder)
        LocationType.WITH_POLICYHOLDER -> arrayListOf(insured)
    }.filterNotNull()
}

/**
 * Resolves the role as the template's executeRole, or as the asked defaultRole for Credentials and
 * PDF and, when forRecognize is false, for the four mixed types. Copy, Text and Web give null and
 * so never get an id. The when has no else branch, so a new Template subtype must be added here.
 */
private fun getUserId(
    template: Template,
    index: Int,
    defaultRole: RoleType,
    forRecognize: Boolean
): String? {
    /**
     * 只有当角色为投保人或者被保人，并且身份一致，才允许发消息
     */
    val role = when (template) {
        is Template.Voice -> template.executeRole
        is Template.SignatureVoice -> template.executeRole
        is Template.IDCard -> template.executeRole
        is Template.Signature -> template.executeRole
        is Template.Credentials -> defaultRole
        is Template.PDF -> defaultRole
        is Template.PDFVoice -> if (forRecognize) template.executeRole else defaultRole
        is Template.PDFSignature -> if (forRecognize) template.executeRole else defaultRole
        is Template.FaceId -> if (forRecognize) template.executeRole else defaultRole
        is Template.SignatureResultVoice -> if (forRecognize) template.executeRole else defaultRole
        is Template.Copy -> null
        is Template.Text -> null
        is Template.Web -> null
    }

    return role?.let { toUserId(it, index, defaultRole) }
}

/**
 * Returns the lowercased role name plus "_" and index only when role equals target, so
 * POLICYHOLDER with index 1 gives "policyholder_1" and any mismatch gives null. Locale.ROOT keeps
 * the id the same on every device locale.
 */
private fun toUserId(role: RoleType, index: Int, target: RoleType): String? =
    if (role == target) "${role.name.lowercase(Locale.ROOT)}_$index" else null

fun TencentIMManager.sendLocation(salesmanId: String, userId: String, address: String) {
    // IMModel.Location takes the address before the salesman id.
    sendMessage(userId, IMModel.Location(address, salesmanId))
}

fun TencentIMManager.sendDisplaySignAndVoice(userId: String, template: Template, signImg: String) {
    // Only SignatureVoice, Voice and PDFVoice supply voiceParam here; any other template returns
    // before anything is sent.
    val voiceParam = when (template) {
        is Template.SignatureVoice -> template.voiceParam
        is Template.Voice -> template.voiceParam
        is Template.PDFVoice -> template.voiceParam
        else -> return
    }
    sendMessage(userId, IMModel.DisplaySignAndVoice(signImg, voiceParam))
}

fun TencentIMManager.sendScreenshot(userId: String, groupInfo: String) {
    sendMessage(userId, IMModel.ScreenshotStart(groupInfo))
}

fun TencentIMManager.sendDisplayImages(userId: String, groupInfo: String, json: String) {
    // json is passed through as an already-serialized string.
    sendMessage(userId, IMModel.DisplayImages(groupInfo, json))
}

fun TencentIMManager.sendDisplayImagesChange(userId: String, groupInfo: String, index: Int) {
    // A page change goes out as DisplayMiniProgramImagesPage carrying the given index.
    sendMessage(userId, IMModel.DisplayMiniProgramImagesPage(groupInfo, index))
}

fun TencentIMManager.sendSignContent(userId: String, groupInfo: String, template: Template) {
    // The content is executeName for the signature templates, riskCare for Copy, or the whole
    // SignatureResultVoice template serialized by Gson. Any other template sends nothing.
    val content = when (template) {
        is Template.Signature -> template.executeName
        is Template.SignatureVoice -> template.executeName
        is Template.PDFSignature -> template.executeName
        is Template.Copy -> template.riskCare
        is Template.SignatureResultVoice -> Gson().toJson(template)
        else -> return
    }
    // SignContent takes content before groupInfo, the reverse of the other group payloads.
    sendMessage(userId, IMModel.SignContent(content, groupInfo))
}

fun TencentIMManager.sendCredentialsContent(userId: String, groupInfo: String, credentialPath: String) {
    sendMessage(userId, IMModel.DisplayCredentialsContent(groupInfo, credentialPath))
}

fun TencentIMManager.sendVoiceContent(userId: String, groupInfo: String, template: Template) {
    val voiceParam = when (template) {
        is Template.SignatureVoice -> template.voiceParam
        is Template.Voice -> template.voiceParam
        is Template.PDFVoice -> template.voiceParam
        is Template.SignatureResultVoice -> template.voiceParam
        else -> return
    }
    // Only SignatureResultVoice adds its signUrl as the sign id; every other template sends null.
    val signId: String? = when (template) {
        is Template.SignatureResultVoice -> template.signUrl
        else -> null
    }
    sendMessage(userId, IMModel.VoiceRecognizeContent(voiceParam, groupInfo, signId))
}

fun TencentIMManager.sendTipItemContent(
    userId: String,
    businessTitle: String,
    speechTitle: String,
    speechContent: String
) {
    sendMessage(userId, IMModel.TipContent(businessTitle, speechTitle, speechContent))
}

fun TencentIMManager.sendStopPushScreen(userId: String) {
    // The current epoch-millisecond time is the payload's only value.
    sendMessage(userId, IMModel.StopPushScreen(System.currentTimeMillis()))
}

fun TencentIMManager.sendStopDisplaySignAndVoice(userId: String, state: State) {
    sendMessage(userId, IMModel.StopDisplaySignAndVoice(state))
}

fun TencentIMManager.sendShowWeb(userId: String, groupInfo: String, contentToken: String) {
    sendMessage(userId, IMModel.ShowWeb(groupInfo, contentToken))
}
