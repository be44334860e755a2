/*
 * Defines the set of instant-message payloads as a sealed hierarchy, and each subclass maps itself
 * to a TencentIMModel carrying a fixed numeric command, a fixed string name and the payload object
 * itself. Callers build the subclass that fits the event and call toModel, so the choice of class
 * alone decides the command and name sent. JSON keys come from the Gson SerializedName annotation,
 * imported as JsonField, and some keys differ from the Kotlin property names.
 */
package com.drarara.record.viewmodel.im

import com.google.gson.annotations.SerializedName as JsonField

/**
 * Being sealed, all subclasses live in this file, so a Kotlin when over IMModel can be exhaustive
 * without an else branch.
 */
sealed class IMModel {

    /**
     * CMD 1
     */
    data class VoiceRecognizeContent(
        @JsonField("speechText") val text: String,
        @JsonField("groupInfo") val groupInfo: String,
        @JsonField("signImg") val signImg: String? = null,
    ): IMModel() {
        /**
         * Because signImg defaults to null, a caller can build this payload with only text and
         * groupInfo.
         */
        override fun toModel(): TencentIMModel {
            return TencentIMModel(1, "speechRecordStart", this)
        }
    }

    /**
     * CMD 21
     */
    data class VoiceRecognizeResult(
        @JsonField("speechResult") val result: State,
        @JsonField("groupInfo") val groupInfo: String,
    ): IMModel() {
        /**
         * Command 21 is kept apart from the other voice payloads; the result carried is a State
         * value, not text.
         */
        override fun toModel(): TencentIMModel {
            return TencentIMModel(21, "remotespeechRecord", this)
        }
    }

    /**
     * CMD 3
     */
    data class SignContent(
        @JsonField("text") val text: String,
        @JsonField("groupInfo") val groupInfo: String,
    ) : IMModel() {
        override fun toModel(): TencentIMModel {
            return TencentIMModel(3, "signStart", this)
        }
    }

    /**
     * CMD 4
     * @param message 签名的结果状态
     */
    data class SignResult(
        @JsonField("groupInfo") val groupInfo: String,
        @JsonField("message") val message: State,
        @JsonField("url") val url: String?
    ) : IMModel() {
        /**
         * The url is nullable, so a result with no image link still fits this payload.
         */
        override fun toModel(): TencentIMModel {
            return TencentIMModel(4, "signEnd", this)
        }
    }

    /**
     * CMD 5
     */
    data class ScreenshotStart(
        @JsonField("groupInfo") val groupInfo: String,
    ) : IMModel() {
        override fun toModel(): TencentIMModel {
            return TencentIMModel(5, "cardShotStart", this)
        }
    }

    /**
     * Command 6 pairs with ScreenshotStart's 5; info is nullable, so the end message can carry
     * only a status.
     */
    data class ScreenshotEnd(
        @JsonField("groupInfo") val groupInfo: String,
        @JsonField("message") val message: State,
        @JsonField("info") val info: IDCardModel?,
    ) : IMModel() {
        override fun toModel(): TencentIMModel {
            return TencentIMModel(6, "cardShotEnd", this)
        }
    }

    /**
     * The json property is a String sent under the key linkJson, so any structured content must
     * already be encoded into that string.
     */
    data class DisplayImages(
        @JsonField("groupInfo") val groupInfo: String,
        @JsonField("linkJson") val json: String,
    ) : IMModel() {
        override fun toModel(): TencentIMModel {
            return TencentIMModel(7, "clauseReadingStart", this)
        }
    }

    /**
     * This class and DisplayMiniProgramImagesPage have the same fields, but this one sends command
     * 8 and that one sends 15, so picking the class picks the target.
     */
    data class DisplayAppImagesPage(
        @JsonField("groupInfo") val groupInfo: String,
        @JsonField("currentPage") val currentPage: Int,
    ) : IMModel() {
        override fun toModel(): TencentIMModel {
            return TencentIMModel(8, "clauseReading", this)
        }
    }

    data class DisplayMiniProgramImagesPage(
        @JsonField("groupInfo") val groupInfo: String,
        @JsonField("currentPage") val currentPage: Int,
    ) : IMModel() {
        override fun toModel(): TencentIMModel {
            return TencentIMModel(15, "pdfPageChange", this)
        }
    }

    /**
     * Command 9 closes the sequence opened by DisplayImages (7) and paged by command 8.
     */
    data class DisplayImagesEnd(
        @JsonField("groupInfo") val groupInfo: String,
    ) : IMModel() {
        override fun toModel(): TencentIMModel {
            return TencentIMModel(9, "clauseReadingEnd", this)
        }
    }

    data class DisplayCredentialsContent(
        @JsonField("groupInfo") val groupInfo: String,
        @JsonField("cardPath") val cardPath: String,
    ) : IMModel() {
        override fun toModel(): TencentIMModel {
            return TencentIMModel(10, "cardShowStart", this)
        }
    }
    data class DisplayCredentialsEnd(
        @JsonField("groupInfo") val groupInfo: String,
    ) : IMModel() {
        override fun toModel(): TencentIMModel {
            return TencentIMModel(11, "cardShowEnd", this)
        }
    }

    /**
     * None of these properties is annotated, so Gson writes them under their Kotlin property
     * names.
     */
    data class TipContent(
        val businessTitle: String,
        val speechTitle: String,
        val speechContent: String,
    ) : IMModel() {
        override fun toModel(): TencentIMModel {
            return TencentIMModel(12, "SpeechShow", this)
        }
    }

    /**
     * Declared as a plain class rather than a data class, so instances compare by identity and
     * have no generated copy or toString.
     */
    class StartPushScreen(
        @JsonField("timestamp") val timestamp: Long,
    ) : IMModel() {
        override fun toModel(): TencentIMModel {
            return TencentIMModel(13, "pushScreenStart", this)
        }
    }

    class StopPushScreen(
        @JsonField("timestamp") val timestamp: Long,
    ) : IMModel() {
        override fun toModel(): TencentIMModel {
            return TencentIMModel(14, "pushScreenEnd", this)
        }
    }

    /**
     * Command 16 carries the address together with the userId it belongs to.
     */
    class Location(
        @JsonField("address") val address: String,
        @JsonField("userId") val userId: String,
    ) : IMModel() {
        override fun toModel(): TencentIMModel {
            return TencentIMModel(16, "getRemoteLocation", this)
        }
    }

    class DisplaySignAndVoice(
        @JsonField("signImg") val signImg: String,
        @JsonField("speechText") val speechText: String
    ) :IMModel() {

        override fun toModel(): TencentIMModel {
            return TencentIMModel(17, "imgAndSpeechStart", this)
        }
    }

    class StopDisplaySignAndVoice(
        @JsonField("speechResult") val speechResult: State,
    ) : IMModel() {

        override fun toModel(): TencentIMModel {
            return TencentIMModel(18, "imgAndSpeechEnd", this)
        }
    }

    /**
     * The contentToken property is written under the JSON key contextToken, so renaming the
     * property leaves the key unchanged.
     */
    class ShowWeb(
        @JsonField("groupInfo") val groupInfo: String,
        @JsonField("contextToken") val contentToken : String,
    ) : IMModel() {
        override fun toModel(): TencentIMModel {
            return TencentIMModel(22, "remoteWebShow", this)
        }
    }

    class CloseWeb(
        @JsonField("groupInfo") val groupInfo: String,
    ) : IMModel() {
        override fun toModel(): TencentIMModel {
            return TencentIMModel(23, "remoteWebClose", this)
        }
    }

    /**
     * Each subclass supplies its own fixed command number and name here; no two subclasses in this
     * file share a number.
     */
    abstract fun toModel(): TencentIMModel

}
