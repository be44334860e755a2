/*
 * Models the kinds of recorded-flow templates as one sealed hierarchy and turns each kind into a
 * single flat TemplateModel. Every variant carries a kind tag plus speech and voice text, and adds
 * only the fields that kind uses. toModel builds a TemplateModel from 17 positional arguments,
 * filling the slots its variant owns and passing null for the rest. The slot order is the same in
 * every variant: score, role, name, voice parameter, speech, voice, signature type, sign voice,
 * sign speech, risk text, ID name, ID number, executor ID card, insurance number, user id, sign
 * URL, skip URL.
 */
package com.drarara.data.model

import com.drarara.data.type.RoleType
import com.drarara.data.type.SignatureType
import com.drarara.data.type.TemplateType

/**
 * Because the class is sealed, a when over Template can cover all fourteen variants without an
 * else branch, and adding a variant makes such a when non-exhaustive.
 */
sealed class Template {
    /**
     * Each variant defaults this to its own TemplateType constant. It is still a constructor
     * parameter, so a caller can pass another value. toModel never forwards it, so the kind exists
     * only on the Template side.
     */
    abstract val type: TemplateType
    /**
     * Every variant passes this text into the fifth TemplateModel slot.
     */
    abstract val speechContent: String
    /**
     * Every variant passes this text into the sixth TemplateModel slot.
     */
    abstract val voiceContent: String
    /**
     * Implementations must keep the shared 17-slot order, because TemplateModel is built by
     * position. A value moved by one slot would land in a neighbouring field without any compile
     * error when both slots take the same type.
     */
    abstract fun toModel(): TemplateModel

    /**
     * 文字播报
     */
    data class Text(
        override val type: TemplateType = TemplateType.TEXT,
        override val speechContent: String,
        override val voiceContent: String
    ) : Template() {

        /**
         * Fills only the speech and voice slots and leaves the other fifteen null.
         */
        override fun toModel(): TemplateModel {
            // All arguments are positional, so their order here decides which TemplateModel field
            // each value lands in.
            return TemplateModel(
                null,
                null,
                null,
                null,
                speechContent,
                voiceContent,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null
            )
        }
    }

    /**
     * 普通声纹
     */
    data class Voice(
        override val type: TemplateType = TemplateType.VOICE,
        override val speechContent: String,
        override val voiceContent: String,
        val voiceParam: String,
        val executeRole: RoleType,
        val executeName: String,
        val buckleScore: Int
    ) : Template() {
        /**
         * buckleScore is turned into text for the first slot, so a score of 80 becomes "80". Role,
         * name and voice parameter fill slots two to four.
         */
        override fun toModel(): TemplateModel {
            // Slots seven onward stay null because this kind has no signature, ID or result data.
            return TemplateModel(
                buckleScore.toString(),
                executeRole,
                executeName,
                voiceParam,
                speechContent,
                voiceContent,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null
            )
        }
    }

    /**
     * 抄顺模板
     */
    data class Copy(
        override val type: TemplateType = TemplateType.COPY,
        override val speechContent: String,
        override val voiceContent: String,
        val executeRole: RoleType,
        val executeName: String,
        val riskCare: String
    ) : Template() {
        /**
         * Carries role and name but no score, so the first slot is null. riskCare goes into the
         * tenth slot, which only this variant fills.
         */
        override fun toModel(): TemplateModel {
            // Slot four is null because this kind takes no voice parameter.
            return TemplateModel(
                null,
                executeRole,
                executeName,
                null,
                speechContent,
                voiceContent,
                null,
                null,
                null,
                riskCare,
                null,
                null,
                null,
                null,
                null,
                null,
                null
            )
        }
    }

    /**
     * 身份证模板
     */
    data class IDCard(
        override val type: TemplateType = TemplateType.ID_CARD,
        override val speechContent: String,
        override val voiceContent: String,
        val executeRole: RoleType,
        val buckleScore: Int,
        val idCardName: String,
        val idCardNumber: String,
    ) : Template() {
        /**
         * Fills the score slot and the ID name and number slots (eleventh and twelfth). The
         * executeRole property is not among the arguments.
         */
        override fun toModel(): TemplateModel {
            // With buckleScore 60, the first argument is "60" and slots two to four stay null.
            return TemplateModel(
                buckleScore.toString(),
                null,
                null,
                null,
                speechContent,
                voiceContent,
                null,
                null,
                null,
                null,
                idCardName,
                idCardNumber,
                null,
                null,
                null,
                null,
                null
            )
        }
    }

    /**
     * 人脸识别
     */
    data class FaceId(
        override val type: TemplateType = TemplateType.FACE_ID,
        override val speechContent: String,
        override val voiceContent: String,
        val executeRole: RoleType,
        val buckleScore: Int,
        val idCardName: String,
        val idCardNumber: String,
    ) : Template() {
        /**
         * Uses exactly the same slots as IDCard, so an IDCard and a FaceId with equal fields
         * produce TemplateModels with identical arguments.
         */
        override fun toModel(): TemplateModel {
            // Only the dropped type field tells this result apart from an IDCard one.
            return TemplateModel(
                buckleScore.toString(),
                null,
                null,
                null,
                speechContent,
                voiceContent,
                null,
                null,
                null,
                null,
                idCardName,
                idCardNumber,
                null,
                null,
                null,
                null,
                null
            )
        }
    }

    /**
     * 证件模板
     */
    data class Credentials(
        override val type: TemplateType = TemplateType.CREDENTIALS,
        override val speechContent: String,
        override val voiceContent: String
    ) : Template() {
        /**
         * Maps like Text: only speech and voice are set.
         */
        override fun toModel(): TemplateModel {
            // Fifteen null arguments surround the two content values in slots five and six.
            return TemplateModel(
                null,
                null,
                null,
                null,
                speechContent,
                voiceContent,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null
            )
        }
    }

    /**
     * PDF模板
     */
    data class PDF(
        override val type: TemplateType = TemplateType.PDF,
        override val speechContent: String,
        override val voiceContent: String
    ) : Template() {
        /**
         * Same mapping as Text and Credentials, with only the two content slots filled.
         */
        override fun toModel(): TemplateModel {
            // The result carries no marker of the PDF kind.
            return TemplateModel(
                null,
                null,
                null,
                null,
                speechContent,
                voiceContent,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null
            )
        }
    }

    /**
     * pdf插入声纹
     */
    data class PDFVoice(
        override val type: TemplateType = TemplateType.PDF_VOICE,
        override val speechContent: String,
        override val voiceContent: String,
        val voiceParam: String,
        val executeRole: RoleType,
        val executeName: String,
        val buckleScore: Int
    ) : Template() {
        /**
         * Fills the same four leading slots as Voice, so the two kinds give argument-identical
         * models for equal fields.
         */
        override fun toModel(): TemplateModel {
            // The score is converted with toString, so a score of 0 becomes "0", not null.
            return TemplateModel(
                buckleScore.toString(),
                executeRole,
                executeName,
                voiceParam,
                speechContent,
                voiceContent,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null
            )
        }
    }

    /**
     * pdf插入签名
     */
    data class PDFSignature(
        override val type: TemplateType = TemplateType.PDF_SIGNATURE,
        override val speechContent: String,
        override val voiceContent: String,
        val executeRole: RoleType,
        val executeName: String,
        val signType: SignatureType
    ) : Template() {
        /**
         * Leaves the score slot null. The signature type goes into the seventh slot, next to the
         * content values.
         */
        override fun toModel(): TemplateModel {
            // Slots eight and nine stay null, so this kind carries no sign voice or sign speech.
            return TemplateModel(
                null,
                executeRole,
                executeName,
                null,
                speechContent,
                voiceContent,
                signType,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null
            )
        }
    }

    /**
     * 签名模板
     */
    data class Signature(
        override val type: TemplateType = TemplateType.SIGNATURE,
        override val speechContent: String,
        override val voiceContent: String,
        val executeRole: RoleType,
        val executeName: String,
        val signType: SignatureType
    ) : Template() {
        /**
         * Mapped exactly like PDFSignature.
         */
        override fun toModel(): TemplateModel {
            // Role, name and signType fill slots two, three and seven, and every other slot apart
            // from the content is null.
            return TemplateModel(
                null,
                executeRole,
                executeName,
                null,
                speechContent,
                voiceContent,
                signType,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null
            )
        }
    }

    /**
     * 签名 + 声纹模板
     */
    data class SignatureVoice(
        override val type: TemplateType = TemplateType.SIGNATURE_VOICE,
        override val speechContent: String,
        override val voiceContent: String,
        val voiceParam: String,
        val executeRole: RoleType,
        val executeName: String,
        val buckleScore: Int,
        val signType: SignatureType,
        val signVoice: String,
        val signSpeech: String,
    ) : Template() {
        /**
         * Fills all of the first nine slots, which is more than any other variant uses. signVoice
         * and signSpeech go into slots eight and nine.
         */
        override fun toModel(): TemplateModel {
            // Slots ten to seventeen stay null. The trailing comma after the last argument is
            // allowed by Kotlin and changes nothing.
            return TemplateModel(
                buckleScore.toString(),
                executeRole,
                executeName,
                voiceParam,
                speechContent,
                voiceContent,
                signType,
                signVoice,
                signSpeech,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
            )
        }
    }

    /**
     * 签署结果插入声纹模板
     */
    data class SignatureResultVoice(
        override val type: TemplateType = TemplateType.SIGNATURE_RESULT_VOICE,
        override val speechContent: String,
        override val voiceContent: String,
        val voiceParam: String,
        val executeRole: RoleType,
        val executeName: String,
        val executeIdCard: String,
        val insuranceNo: String,
        val userId: String,
        val signUrl: String,
        val signSkipUrl: String,
        val buckleScore: Int,
    ) : Template() {
        /**
         * Only this variant fills slots thirteen to seventeen, in the order executor ID card,
         * insurance number, user id, sign URL, skip URL. It also fills the score and voice slots.
         */
        override fun toModel(): TemplateModel {
            // Slots seven to twelve stay null, so no signature type or ID name and number appear
            // here.
            return TemplateModel(
                buckleScore.toString(),
                executeRole,
                executeName,
                voiceParam,
                speechContent,
                voiceContent,
                null,
                null,
                null,
                null,
                null,
                null,
                executeIdCard,
                insuranceNo,
                userId,
                signUrl,
                signSkipUrl
            )
        }
    }

    /**
     * Web操作模板
     */
    data class Web(
        override val type: TemplateType = TemplateType.WEB,
        override val speechContent: String,
        override val voiceContent: String
    ) : Template() {
        /**
         * Maps like Text, with only the speech and voice slots filled.
         */
        override fun toModel(): TemplateModel {
            // As with the other content-only variants, a Web model cannot be told apart by its
            // arguments.
            return TemplateModel(
                null,
                null,
                null,
                null,
                speechContent,
                voiceContent,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null
            )
        }
    }
}
