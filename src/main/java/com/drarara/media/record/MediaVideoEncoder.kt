/*
 * Creates an H.264 codec whose input is a Surface, so frames arrive by drawing rather than through
 * queued buffers. frameAvailableSoon queues a drain on the executor, and end of stream is
 * signalled on the Surface path.
 */
package com.drarara.media.record

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.view.Surface

/**
 * H.264视频编码器，输入是[getmSurface]返回的Surface（由EGLRender绘制）。
 * 每画好一帧调用[frameAvailableSoon]取出编码数据。
 */
class MediaVideoEncoder(
    muxer: MediaMuxerWrapper,
    listener: MediaEncoderListener,
    private val width: Int,
    private val height: Int
) : MediaEncoder(muxer, listener) {

    private var mSurface: Surface? = null

    override fun onPrepare() {
        // 编码器要求宽高为偶数
        val format = MediaFormat.createVideoFormat(MIME, width and 1.inv(), height and 1.inv())
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
        // The bit rate is 0.2 bits per pixel per frame: 1280 × 720 × 25 × 0.2 = 4,608,000 bit/s.
        format.setInteger(MediaFormat.KEY_BIT_RATE, (width * height * FRAME_RATE * 0.2).toInt())
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE)
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
        codec = MediaCodec.createEncoderByType(MIME).apply {
            configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            // The input Surface must be created after configure and before start.
            mSurface = createInputSurface()
            start()
        }
    }

    fun getmSurface(): Surface? = mSurface

    fun frameAvailableSoon() {
        if (!isCapturing) return
        try {
            executor.execute { if (isCapturing) drain(false) }
        } catch (e: java.util.concurrent.RejectedExecutionException) {
            // 已停止
        }
    }

    override fun signalEndOfStream() {
        codec?.signalEndOfInputStream()
    }

    companion object {
        private const val MIME = MediaFormat.MIMETYPE_VIDEO_AVC
        private const val FRAME_RATE = 25
    }
}
