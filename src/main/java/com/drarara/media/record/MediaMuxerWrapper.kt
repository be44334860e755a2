/*
 * The three synchronized methods are called from each encoder's own executor thread, so tracks,
 * pending, stoppedEncoders and started are shared under this object's lock. The muxer starts only
 * when the track count reaches the encoder count, because MediaMuxer accepts no tracks after
 * start.
 */
package com.drarara.media.record

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Log
import java.io.IOException
import java.nio.ByteBuffer

/**
 * 把各编码器的轨道混合成path处的MP4。所有编码器的轨道都加入后才开始写入，之前到达的数据先缓存；
 * 所有编码器停止后关闭文件并回调[MediaRecordCallback]。
 */
class MediaMuxerWrapper @Throws(IOException::class) constructor(
    path: String,
    private val callback: MediaRecordCallback
) {
    fun interface MediaRecordCallback {
        /** 录制结束，文件已关闭 */
        fun onRecordFinish()
    }

    private class Sample(val track: Int, val data: ByteBuffer, val info: MediaCodec.BufferInfo)

    private val muxer = MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
    private val encoders = ArrayList<MediaEncoder>()
    private val pending = ArrayList<Sample>()
    private var tracks = 0
    private var stoppedEncoders = 0
    private var started = false

    internal fun addEncoder(encoder: MediaEncoder) {
        encoders.add(encoder)
    }

    @Throws(IOException::class)
    fun prepare() {
        // Every encoder must be constructed, and so registered, before any track is added, since
        // addTrack and onEncoderStopped compare against encoders.size.
        encoders.forEach { it.prepare() }
    }

    fun startRecord() {
        encoders.forEach { it.startRecording() }
    }

    fun stopRecord() {
        encoders.forEach { it.stopRecording() }
    }

    @Synchronized
    internal fun addTrack(format: MediaFormat): Int {
        if (started) throw IllegalStateException("muxer already started")
        val index = muxer.addTrack(format)
        if (++tracks == encoders.size) {
            muxer.start()
            started = true
            pending.forEach { muxer.writeSampleData(it.track, it.data, it.info) }
            pending.clear()
        }
        return index
    }

    @Synchronized
    internal fun writeSampleData(track: Int, data: ByteBuffer, info: MediaCodec.BufferInfo) {
        if (started) {
            muxer.writeSampleData(track, data, info)
        } else {
            // The encoder releases its output buffer right after this call, so the bytes from
            // offset to offset + size are copied, and a new BufferInfo with offset 0 points into
            // the copy.
            data.position(info.offset)
            data.limit(info.offset + info.size)
            val copy = ByteBuffer.allocate(info.size).put(data)
            copy.flip()
            val copyInfo = MediaCodec.BufferInfo()
            copyInfo.set(0, info.size, info.presentationTimeUs, info.flags)
            pending.add(Sample(track, copy, copyInfo))
        }
    }

    @Synchronized
    internal fun onEncoderStopped(encoder: MediaEncoder) {
        // Only the last encoder to stop closes the file; with two encoders, the first call returns
        // here.
        if (++stoppedEncoders < encoders.size) return
        if (started) {
            muxer.stop()
        } else {
            Log.w("MediaMuxerWrapper", "stopped before every track had started: nothing recorded")
        }
        // release runs in both cases, and the callback fires even when nothing was written.
        muxer.release()
        callback.onRecordFinish()
    }
}
