/*
 * Turns an incoming IM JSON envelope into a TencentIMModel. It reads the numeric type, typeDesc
 * and the data element, parses data into the IMModel class that the type selects, and wraps all
 * three together. Any failure while parsing is printed and yields null instead of an exception.
 */
package com.drarara.record.viewmodel.im

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class IMJsonDeserializer : JsonDeserializer<TencentIMModel> {
    /**
     * A plain Gson without this deserializer registered, so data is parsed by reflection and never
     * re-enters deserialize.
     */
    private val gson = Gson()

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): TencentIMModel? {
        try {
            val entry = json.asJsonObject

            // If type or typeDesc is missing, get returns null and the access throws, which the
            // catch turns into a null result.
            val type = entry.get("type").asInt
            val typeDesc = entry.get("typeDesc").asString
            val data = entry.get("data")

            // Codes 2, 19, 20 and any other unlisted number give a null result, but the envelope
            // is still returned with its type and typeDesc.
            val result = when (type) {
                1 -> gson.fromJson(data, IMModel.VoiceRecognizeContent::class.java)
                3 -> gson.fromJson(data, IMModel.SignContent::class.java)
                4 -> gson.fromJson(data, IMModel.SignResult::class.java)
                5 -> gson.fromJson(data, IMModel.ScreenshotStart::class.java)
                6 -> gson.fromJson(data, IMModel.ScreenshotEnd::class.java)
                7 -> gson.fromJson(data, IMModel.DisplayImages::class.java)
                8 -> gson.fromJson(data, IMModel.DisplayAppImagesPage::class.java)
                9 -> gson.fromJson(data, IMModel.DisplayImagesEnd::class.java)
                10 -> gson.fromJson(data, IMModel.DisplayCredentialsContent::class.java)
                11 -> gson.fromJson(data, IMModel.DisplayCredentialsEnd::class.java)
                12 -> gson.fromJson(data, IMModel.TipContent::class.java)
                13 -> gson.fromJson(data, IMModel.StartPushScreen::class.java)
                14 -> gson.fromJson(data, IMModel.StopPushScreen::class.java)
                15 -> gson.fromJson(data, IMModel.DisplayMiniProgramImagesPage::class.java)
                16 -> gson.fromJson(data, IMModel.Location::class.java)
                17 -> gson.fromJson(data, IMModel.DisplaySignAndVoice::class.java)
                18 -> gson.fromJson(data, IMModel.StopDisplaySignAndVoice::class.java)
                21 -> gson.fromJson(data, IMModel.VoiceRecognizeResult::class.java)
                22 -> gson.fromJson(data, IMModel.ShowWeb::class.java)
                23 -> gson.fromJson(data, IMModel.CloseWeb::class.java)
                else -> null
            }
            return TencentIMModel(type, typeDesc, result)
        } catch (ex: Exception) {
            ex.printStackTrace()
            return null
        }
    }

}
