package com.drarara.media.record

import java.nio.ByteBuffer

/**
 * 16位小端PCM音频帧：buffer中从offset起size个字节
 */
class AudioFrame(
    val buffer: ByteBuffer,
    val offset: Int,
    val size: Int,
    val sampleRate: Int,
    val channel: Int
)
