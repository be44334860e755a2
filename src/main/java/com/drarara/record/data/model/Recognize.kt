/*
 * Tracks the state of each recognition step (voice, ID card, face, face-ID auth) as a sealed
 * hierarchy, each with a mutable RecognitionState and retry counter. Callers count attempts with
 * increaseRetryTime. reset returns a step to WAIT and clears its results but keeps the count,
 * while resetWithRetryTime also zeroes it.
 */
package com.drarara.record.data.model

import android.graphics.Bitmap

sealed class Recognize {

    abstract var state: RecognitionState

    abstract var retryTime: Int

    data class VoiceRecognize(
        override var state: RecognitionState = RecognitionState.WAIT,
        override var retryTime: Int = 0,
        var voiceResult: String? = null
    ) : Recognize() {
        override fun reset() {
            state = RecognitionState.WAIT
            voiceResult = null
        }
    }

    data class IDCardRecognize(
        override var state: RecognitionState = RecognitionState.WAIT,
        override var retryTime: Int = 0,
        var image: Bitmap? = null,
        var idCardName: String? = null,
        var idCardNumber: String? = null
    ) : Recognize() {
        override fun reset() {
            state = RecognitionState.WAIT

            // Recycling frees the pixel memory, and nulling keeps the dead bitmap from being
            // reused. copy() shares the same Bitmap, so this also recycles the image held by any
            // copy.
            image?.recycle()
            image = null

            idCardName = null
            idCardNumber = null
        }
    }

    data class FaceRecognize(
        override var state: RecognitionState = RecognitionState.WAIT,
        override var retryTime: Int = 0
    ) : Recognize() {
        override fun reset() {
            state = RecognitionState.WAIT
        }
    }

    data class FaceIDAuthRecognize(
        override var state: RecognitionState = RecognitionState.WAIT,
        override var retryTime: Int = 0,
        var image: Bitmap? = null,
        var result: String? = null
    ) : Recognize() {
        override fun reset() {
            state = RecognitionState.WAIT

            image?.recycle()
            image = null
            result = null
        }
    }

    fun increaseRetryTime() {
        retryTime++
    }

    fun resetWithRetryTime() {
        // The subclass reset runs first, then the counter is zeroed. For example, after three
        // increaseRetryTime calls, reset() leaves 3 but this leaves 0.
        reset()
        retryTime = 0
    }

    abstract fun reset()
}
