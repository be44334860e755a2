package com.drarara.data.model

import com.drarara.data.type.RoleType
import com.drarara.data.type.SignatureType
import k8.b_2

/**
 * 模板信息：执行人、签名与播报内容等字段。
 *
 * 字段注意：
 * - 身份证号字段名是 `cardId`
 * - 姓名字段名是 `cardName`
 */
data class TemplateModel(
  @b_2("buckleScore")
  val buckleScore: String? = null,
  @b_2("executeRole")
  val executeRole: RoleType? = null,
  @b_2("executeName")
  val executeName: String? = null,
  @b_2("voiceParam")
  val voiceParam: String? = null,
  @b_2("speechContent")
  val speechContent: String,
  @b_2("voiceContent")
  val voiceContent: String,
  @b_2("signType")
  val signType: SignatureType? = null,
  @b_2("signVoiceContent")
  val signVoiceContent: String? = null,
  @b_2("signSpeechContent")
  val signSpeechContent: String? = null,
  @b_2("riskCare")
  val riskCare: String? = null,
  // 身份证姓名（字段 `cardName`）
  @b_2("cardName")
  val idCardName: String? = null,
  // 身份证号（字段 `cardId`）
  @b_2("cardId")
  val idCardNumber: String? = null,
  @b_2("executeIdCard")
  val executeIdCard: String? = null,
  @b_2("insuranceNo")
  val insuranceNo: String? = null,
  @b_2("userId")
  val userId: String? = null,
  @b_2("signUrl")
  val signUrl: String? = null,
  @b_2("signSkipUrl")
  val signSkipUrl: String? = null,
)
