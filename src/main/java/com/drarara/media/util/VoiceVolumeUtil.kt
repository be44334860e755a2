/*
 * Computes the loudness of 16-bit PCM in decibels; the average, peak and count fields are only
 * held here for callers.
 */
package com.drarara.media.util

import kotlin.math.log10
import kotlin.math.sqrt

/**
 * 音量计算，及调用方累计的平均值、峰值和次数
 */
object VoiceVolumeUtil {
    var mAverageVolume = 0.0
    var mPeakVolume = 0.0
    var count = 0

    /**
     * 16位小端PCM的音量（分贝）：20·log10(均方根)，静音为0
     */
    fun doublecalculateVolume(data: ByteArray): Double {
        var sum = 0.0
        val samples = data.size / 2
        for (i in 0 until samples) {
            // Little-endian: the high byte is shifted and the low byte masked, e.g. bytes 16, 0
            // give 16.
            val s = ((data[2 * i + 1].toInt() shl 8) or (data[2 * i].toInt() and 0xff)).toShort().toDouble()
            sum += s * s
        }
        val rms = if (samples == 0) 0.0 else sqrt(sum / samples)
        // An RMS below 1, including empty input, gives 0; an RMS of 100 gives 40.
        return if (rms < 1) 0.0 else 20 * log10(rms)
    }
}
