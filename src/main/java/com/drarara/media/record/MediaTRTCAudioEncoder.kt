/*
 * Turns PCM frames into AAC. addAudioData copies each frame on the caller's thread and queues the
 * copy on the executor. There, the first frame configures and starts the codec, the bytes are fed
 * in and any ready output is drained, all on that one thread.
 */
package com.drarara.media.record

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat

/**
 * AAC音频编码器，输入是TRTC回调的PCM帧（[addAudioData]）。
 * codec按第一帧的采样率和声道数配置，时间戳按已编码的采样数计算。
 */
class MediaTRTCAudioEncoder(
    muxer: MediaMuxerWrapper,
    listener: MediaEncoderListener
) : MediaEncoder(muxer, listener) {

    private var sampleRate = 0
    private var channels = 0
    private var samples = 0L

    /** 配置并启动后才交给基类（[codec]） */
    private var audioCodec: MediaCodec? = null

    override fun onPrepare() {
        audioCodec = MediaCodec.createEncoderByType(MIME)
    }

    fun addAudioData(frame: AudioFrame) {
        if (!isCapturing) return
        // The bytes are copied through a duplicate, so the frame buffer's position is not moved,
        // and later changes to its contents do not reach the queued task.
        val bytes = ByteArray(frame.size)
        val src = frame.buffer.duplicate()
        src.position(frame.offset)
        src.get(bytes)
        try {
            executor.execute {
                if (!isCapturing) return@execute
                // sampleRate stays 0 until configure runs, so it marks the unconfigured state.
                // Later frames with another rate or channel count are still fed to the codec as
                // first configured.
                if (sampleRate == 0) configure(frame.sampleRate, frame.channel)
                encode(bytes)
                drain(false)
            }
        } catch (e: java.util.concurrent.RejectedExecutionException) {
            // 已停止
        }
    }

    private fun configure(rate: Int, channelCount: Int) {
        sampleRate = rate
        channels = channelCount
        val format = MediaFormat.createAudioFormat(MIME, rate, channelCount)
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000)
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384)
        codec = audioCodec?.apply {
            configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            start()
        }
    }

    private fun encode(bytes: ByteArray) {
        val codec = codec ?: return
        var offset = 0
        while (offset < bytes.size) {
            val index = codec.dequeueInputBuffer(10_000)
            // With no free input buffer, draining output may free one, and then the loop retries.
            if (index < 0) {
                drain(false)
                continue
            }
            val input = codec.getInputBuffer(index) ?: return
            input.clear()
            val length = minOf(input.remaining(), bytes.size - offset)
            input.put(bytes, offset, length)
            // The timestamp comes from the samples already queued. At 48000 Hz stereo, a 4096-byte
            // chunk is 4096 / (2 × 2) = 1024 samples, which advances the time by about 21333 µs.
            codec.queueInputBuffer(index, 0, length, samples * 1_000_000L / sampleRate, 0)
            samples += length / (2 * channels)
            offset += length
        }
    }

    override fun signalEndOfStream() {
        val codec = codec
        if (codec == null) {
            // 没有收到过音频，codec从未配置
            audioCodec?.release()
            return
        }
        val index = codec.dequeueInputBuffer(10_000)
        if (index >= 0) {
            codec.queueInputBuffer(index, 0, 0, samples * 1_000_000L / sampleRate, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
        }
    }

    companion object {
        private const val MIME = MediaFormat.MIMETYPE_AUDIO_AAC
    }
}
