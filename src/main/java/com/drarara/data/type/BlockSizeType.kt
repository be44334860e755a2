package com.drarara.data.type

/**
 * 分片大小：files under size MB are uploaded in blocks of blockSize bytes.
 */
enum class BlockSizeType(val size: Int, val blockSize: Long) {
    DEFAULT(512, 5L * 1024 * 1024),
    _1024(1024, 10L * 1024 * 1024),
    _2048(2048, 20L * 1024 * 1024)
}
