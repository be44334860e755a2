/*
 * Buffers 16-bit PCM samples that writeByte pushes into a thread-safe deque, and hands them to the
 * speech recognizer through the PcmAudioDataSource read callback. start turns buffering on, and
 * stop turns it off and drops the queued samples, so writes outside a start/stop window are
 * ignored. The read size offered to the recognizer follows the sample count of the latest write.
 */
package com.drarara.media.voice

import com.tencent.aai.audio.data.PcmAudioDataSource
import com.tencent.aai.audio.exception.AudioRecognizerException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Decodes each pair of little-endian bytes into one short, and an odd trailing byte is dropped: 5
 * bytes give 2 samples.
 */
internal fun bytesToShort(bs: ByteArray): ShortArray {
    val ss = ShortArray(bs.size / 2)
    ByteBuffer.wrap(bs).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(ss)
    return ss
}

class AudioDataSource : PcmAudioDataSource {

    private val dataList = ConcurrentLinkedDeque<Short>() // 线程安全的队列
    private var shortArrayLength = AtomicInteger(320) // 原子 Int
    private val isRecognize = AtomicBoolean(false) // 原子 Boolean

    override fun maxLengthOnceRead(): Int {
        return shortArrayLength.get()
    }

    override fun read(audioPcmData: ShortArray, readLength: Int): Int {
        return try {
            // Takes at most readLength queued samples: with 100 queued and readLength 320 it
            // returns 100, and with an empty queue it returns 0.
            val min = Math.min(dataList.size, readLength) // 本次可读取的长度
            // 使用 ShortArray
            val shortArray = ShortArray(min) // 创建一个新的 ShortArray
            for (i in 0 until min) {
                shortArray[i] = dataList.pollFirst() // 获取并移除头部元素
            }
            System.arraycopy(shortArray, 0, audioPcmData, 0, min)
            min
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    @Throws(AudioRecognizerException::class)
    override fun start() {
        isRecognize.set(true)
    }

    override fun stop() {
        dataList.clear()
        isRecognize.set(false)
    }

    override fun isSetSaveAudioRecordFiles(): Boolean = false

    override fun savePcmFileCallBack(pcmFile: String) {}

    override fun saveWaveFileCallBack(waveFile: String) {}

    // 写入数据的方法
    fun writeByte(pcmData: ByteArray) {
        if (isRecognize.get()) {
            val shortData = bytesToShort(pcmData)
            val shortDataList = Array(shortData.size) { 0.toShort() }
            for (i in shortData.indices) {
                shortDataList[i] = shortData[i]
            }
            // The per-read maximum is reset to the sample count of each write, so a 3200-byte
            // chunk sets it to 1600.
            if (shortArrayLength.get() != shortDataList.size) {
                shortArrayLength.set(shortDataList.size) // 更新原子 Int
            }
            dataList.addAll(shortDataList.asList()) // 安全地添加数据
        }
    }
}
