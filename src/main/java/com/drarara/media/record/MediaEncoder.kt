/*
 * Drives one MediaCodec from creation to release and feeds its output into a shared
 * MediaMuxerWrapper. Constructing an encoder registers it with the muxer, which then calls
 * prepare, startRecording and stopRecording on every encoder in that order. isCapturing is
 * volatile because feeding threads read it while the executor writes output.
 */
package com.drarara.media.record

import android.media.MediaCodec
import java.io.IOException
import java.util.concurrent.Executors

/**
 * 编码器基类：在自己的线程上把MediaCodec的输出写入混合器。
 * 子类负责创建并启动codec、喂入数据，结束时调用[drain]（endOfStream为true）。
 */
abstract class MediaEncoder(
    protected val muxer: MediaMuxerWrapper,
    private val listener: MediaEncoderListener
) {
    interface MediaEncoderListener {
        fun onPrepared(encoder: MediaEncoder)
        fun onStopped(encoder: MediaEncoder)
    }

    protected val executor = Executors.newSingleThreadExecutor()
    protected var codec: MediaCodec? = null
    private val bufferInfo = MediaCodec.BufferInfo()
    private var trackIndex = -1
    private var lastPtsUs = -1L

    @Volatile
    protected var isCapturing = false
    private var stopped = false

    init {
        muxer.addEncoder(this)
    }

    @Throws(IOException::class)
    internal fun prepare() {
        onPrepare()
        listener.onPrepared(this)
    }

    @Throws(IOException::class)
    protected abstract fun onPrepare()

    internal open fun startRecording() {
        isCapturing = true
    }

    /**
     * Only the first call made while capturing does anything. shutdown still runs tasks already
     * queued, including this one, but makes later execute calls throw RejectedExecutionException,
     * which the subclasses catch.
     */
    internal fun stopRecording() {
        if (!isCapturing) return
        isCapturing = false
        executor.execute {
            try {
                signalEndOfStream()
                drain(true)
            } finally {
                release()
            }
        }
        executor.shutdown()
    }

    /** 告诉codec输入结束 */
    protected abstract fun signalEndOfStream()

    /**
     * 取出codec所有已编码的数据写入混合器；endOfStream为true时一直等到结束标志（最多约2秒）。
     */
    protected fun drain(endOfStream: Boolean) {
        val codec = codec ?: return
        var waits = 0
        while (true) {
            // Each call waits up to 10 ms, so 200 empty waits make the 2-second limit.
            val index = codec.dequeueOutputBuffer(bufferInfo, 10_000)
            when {
                index == MediaCodec.INFO_TRY_AGAIN_LATER -> {
                    if (!endOfStream || ++waits > 200) return
                }
                index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    // The track index is only known once the codec reports its output format, so
                    // output arriving before this fails the trackIndex check and is dropped.
                    trackIndex = muxer.addTrack(codec.outputFormat)
                }
                index >= 0 -> {
                    val data = codec.getOutputBuffer(index)
                    // Codec-config buffers are blanked so they are not written as samples; the
                    // output format passed to addTrack already carries that data.
                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) bufferInfo.size = 0
                    if (data != null && bufferInfo.size > 0 && trackIndex >= 0) {
                        // 混合器要求时间戳递增
                        if (bufferInfo.presentationTimeUs <= lastPtsUs) bufferInfo.presentationTimeUs = lastPtsUs + 1
                        // For example, after 40000 a repeated 40000 is written as 40001.
                        lastPtsUs = bufferInfo.presentationTimeUs
                        muxer.writeSampleData(trackIndex, data, bufferInfo)
                    }
                    codec.releaseOutputBuffer(index, false)
                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return
                }
            }
        }
    }

    private fun release() {
        // The stopped flag keeps the listener and the muxer from being told twice.
        if (stopped) return
        stopped = true
        try {
            codec?.stop()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        codec?.release()
        codec = null
        listener.onStopped(this)
        muxer.onEncoderStopped(this)
    }
}
