/*
 * Reads and writes the merge result as a bare JSON string through the adapter bound by
 * @JsonAdapter, so these sealed objects never appear as JSON objects.
 */
package com.drarara.data.type

import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * CMS 文件合并结果。The merge-result answer carries it as its name, e.g. "SUCCESS" or "NoData";
 * an unknown name reads as null.
 */
@JsonAdapter(MergeType.Adapter::class)
sealed class MergeType(val name: String) {
    data object WAITING_UPLOADED : MergeType("WAITING_UPLOADED")
    data object WAITING : MergeType("WAITING")
    data object RUNNING : MergeType("RUNNING")
    data object FAILED : MergeType("FAILED")
    data object SUCCESS : MergeType("SUCCESS")
    data object NoData : MergeType("NoData")
    data object ConfirmBook : MergeType("ConfirmBook")
    data object Sign : MergeType("Sign")
    data object WorkVerStatus : MergeType("WorkVerStatus")

    /**
     * Writing emits the object's name, or JSON null for a null value.
     */
    class Adapter : TypeAdapter<MergeType>() {
        override fun write(out: JsonWriter, value: MergeType?) {
            out.value(value?.name)
        }

        override fun read(reader: JsonReader): MergeType? {
            // A JSON null must be consumed with nextNull before returning, or the reader would
            // stay on that token.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                return null
            }
            val name = reader.nextString()
            // Matching is exact and case-sensitive, so "success" reads as null. Any object added
            // to the class must also be added to this list, or it can never be read.
            return listOf(
                WAITING_UPLOADED, WAITING, RUNNING, FAILED, SUCCESS, NoData, ConfirmBook, Sign, WorkVerStatus
            ).firstOrNull { it.name == name }
        }
    }
}
