package com.drarara.data.model

import com.drarara.data.type.RoleType
import com.drarara.data.type.SignatureType
import com.drarara.data.type.TemplateType
import com.google.gson.annotations.SerializedName

/**
 * 模板信息：执行人、签名与播报内容等字段。
 *
 * 字段注意：
 * - 身份证号字段名是 `cardId`
 * - 姓名字段名是 `cardName`
 */
data class TemplateModel(
  @SerializedName("buckleScore")
  val buckleScore: String? = null,
  @SerializedName("executeRole")
  val executeRole: RoleType? = null,
  @SerializedName("executeName")
  val executeName: String? = null,
  @SerializedName("voiceParam")
  val voiceParam: String? = null,
  @SerializedName("speechContent")
  val speechContent: String,
  @SerializedName("voiceContent")
  val voiceContent: String,
  @SerializedName("signType")
  val signType: SignatureType? = null,
  @SerializedName("signVoiceContent")
  val signVoiceContent: String? = null,
  @SerializedName("signSpeechContent")
  val signSpeechContent: String? = null,
  @SerializedName("riskCare")
  val riskCare: String? = null,
  // 身份证姓名（字段 `cardName`）
  @SerializedName("cardName")
  val idCardName: String? = null,
  // 身份证号（字段 `cardId`）
  @SerializedName("cardId")
  val idCardNumber: String? = null,
  @SerializedName("executeIdCard")
  val executeIdCard: String? = null,
  @SerializedName("insuranceNo")
  val insuranceNo: String? = null,
  @SerializedName("userId")
  val userId: String? = null,
  @SerializedName("signUrl")
  val signUrl: String? = null,
  @SerializedName("signSkipUrl")
  val signSkipUrl: String? = null,
) {
  /**
   * The reverse of [Template.toModel]: the template of the given type built from these fields. A
   * missing score counts as 0 and missing text as empty.
   */
  fun toTemplate(type: TemplateType): Template {
    val score = buckleScore?.toInt() ?: 0
    val name = executeName.orEmpty()
    return when (type) {
      TemplateType.TEXT -> Template.Text(type, speechContent, voiceContent)
      TemplateType.VOICE -> Template.Voice(type, speechContent, voiceContent, voiceParam.orEmpty(), executeRole!!, name, score)
      TemplateType.COPY -> Template.Copy(type, speechContent, voiceContent, executeRole!!, name, riskCare.orEmpty())
      TemplateType.ID_CARD -> Template.IDCard(type, speechContent, voiceContent, executeRole!!, score, idCardName.orEmpty(), idCardNumber.orEmpty())
      TemplateType.FACE_ID -> Template.FaceId(type, speechContent, voiceContent, executeRole!!, score, idCardName.orEmpty(), idCardNumber.orEmpty())
      TemplateType.CREDENTIALS -> Template.Credentials(type, speechContent, voiceContent)
      TemplateType.PDF -> Template.PDF(type, speechContent, voiceContent)
      TemplateType.PDF_VOICE -> Template.PDFVoice(type, speechContent, voiceContent, voiceParam.orEmpty(), executeRole!!, name, score)
      TemplateType.PDF_SIGNATURE -> Template.PDFSignature(type, speechContent, voiceContent, executeRole!!, name, signType!!)
      TemplateType.SIGNATURE -> Template.Signature(type, speechContent, voiceContent, executeRole!!, name, signType!!)
      TemplateType.SIGNATURE_VOICE -> Template.SignatureVoice(
        type, speechContent, voiceContent, voiceParam.orEmpty(), executeRole!!, name, score, signType!!,
        signVoiceContent.orEmpty(), signSpeechContent.orEmpty()
      )
      TemplateType.SIGNATURE_RESULT_VOICE -> Template.SignatureResultVoice(
        type, speechContent, voiceContent, voiceParam.orEmpty(), executeRole!!, name, executeIdCard.orEmpty(),
        insuranceNo.orEmpty(), userId.orEmpty(), signUrl.orEmpty(), signSkipUrl.orEmpty(), score
      )
      TemplateType.WEB -> Template.Web(type, speechContent, voiceContent)
    }
  }
}
