/*
 * Holds one tip's playback, check, completion and signature state, and the link strings that
 * tipUrls finds in speechContent. Those strings are parsed as JSON into UrlModel once and cached.
 * Completion is tracked per link index in a map. isLinkCompleted compares that map against the
 * parsed list. The reset methods clear the local state and pass the matching reset on to
 * recognize.
 */
package com.drarara.record.data.model

import com.google.gson.Gson
import com.drarara.record.data.type.UrlType
import com.weltevo.base.extension.tipUrls

data class TipItemModel(
    val voiceContent: String,
    val speechContent: String,
    val recognize: Recognize?,
    var audioPlayState: AudioPlayState = AudioPlayState.NOT_PLAYED,
    var checkState: CheckState = CheckState.WAIT,
    var isItemCompleted: Boolean = false,
    var signatureResult: String? = null,
) {

    private var urlModels: List<UrlModel>? = null

    private fun resetBase() {
        audioPlayState = AudioPlayState.NOT_PLAYED
        checkState = CheckState.WAIT
        isItemCompleted = false
        signatureResult = null
        linkCompleteHolder.clear()
    }

    fun getLinkByIndex(index: Int): String {
        val link = tipUrls(speechContent)
        // Out-of-range indexes return an empty string instead of throwing; for example, with 3
        // links, index 3 or -1 gives "".
        return if (index in 0 until link.size)
            link[index]
        else ""
    }

    /**
     * Returns -1 when the url is absent, and the first index when it appears more than once.
     */
    fun getLinkIndex(url: String) = tipUrls(speechContent).indexOf(url)

    val linkModel: List<UrlModel>
        get() {
            // Parsed only on first access; speechContent is a val, so the cache cannot go stale.
            if (urlModels == null) {
                urlModels = tipUrls(speechContent).map {
                    try {
                        val urlModel = Gson().fromJson(it, UrlModel::class.java)
                        return@map urlModel
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // A string that fails to parse becomes an ERROR entry, so the list length and
                    // indexes still match tipUrls.
                    UrlModel(UrlType.ERROR)
                }
            }
            return urlModels!!
        }

    fun hasLink(): Boolean = tipUrls(speechContent).isNotEmpty()

    // 链接序号 -> 该链接是否已完成
    private val linkCompleteHolder: HashMap<Int, Boolean> by lazy { hashMapOf() }

    val isLinkCompleted: Boolean
        get() {
            // With no links the loop never runs, so the result is true.
            linkModel.forEachIndexed { index, _ ->
                if (linkCompleteHolder[index] != true) {
                    return false
                }
            }
            return true
        }

    fun linkCompleted(index: Int) {
        linkCompleteHolder[index] = true
    }

    fun reset() {
        resetBase()
        recognize?.reset()
    }

    fun resetWithRetryTime() {
        resetBase()
        recognize?.resetWithRetryTime()
    }

}
