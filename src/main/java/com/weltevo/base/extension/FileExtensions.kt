/*
 * Formats byte counts with binary units, copies one fixed-size block of a file into a sibling
 * file, hashes a file's contents with MD5, and closes a Closeable without throwing. The MD5 path
 * here and String.encrypt both end in toHex, so both give lowercase hex with two digits per byte.
 */
package com.weltevo.base.extension

import java.io.Closeable
import java.io.File
import java.io.RandomAccessFile
import java.math.BigDecimal
import java.math.RoundingMode
import java.security.MessageDigest

/**
 * Each size is a power of two, so KB is 1024 bytes. The constants run smallest first, and
 * getFileSizeString relies on that order.
 */
enum class MemoryUnit(val size: Long) {
    B(1L), KB(1L shl 10), MB(1L shl 20), GB(1L shl 30), TB(1L shl 40)
}

fun Long.byteToSize(unit: MemoryUnit): Double = toDouble() / unit.size

/** 文件大小格式化，如 1.25 GB；scale 为小数位数 */
fun Long.getFileSizeString(scale: Int): String {
    // Takes the largest unit that is not above the value. For 1342177280 bytes, B through GB all
    // match, so GB wins, and at scale 2 the result is 1.25 GB. Zero or negative values match no
    // unit and fall back to B, so 0 gives 0.00 B.
    val unit = MemoryUnit.values().lastOrNull { this >= it.size } ?: MemoryUnit.B
    val size = BigDecimal(this).divide(BigDecimal(unit.size), scale, RoundingMode.HALF_UP)
    return "${size.toPlainString()} ${unit.name}"
}

/**
 * Writes block [index] (bytes index*blockSize until the next block or the end) to its own file
 * beside this one and returns it; the caller deletes it after the upload.
 */
fun File.getBlockFile(blockSize: Number, index: Int): File {
    val size = blockSize.toLong()
    val start = index * size
    // An existing file of the same name is overwritten, since outputStream truncates it.
    val blockFile = File(parentFile, "$name.block$index")
    RandomAccessFile(this, "r").use { input ->
        blockFile.outputStream().use { output ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            // Example: with a 10-byte file and blockSize 4, block 2 starts at byte 8 with 2 bytes
            // left. Block 3 starts past the end, so remaining clamps to 0 and an empty block file
            // is written.
            var remaining = (length() - start).coerceIn(0, size)
            input.seek(start)
            while (remaining > 0) {
                // Reads at most one buffer and never past the end of the block.
                val read = input.read(buffer, 0, minOf(buffer.size.toLong(), remaining).toInt())
                // Reaching end of file before remaining hits 0 stops the copy instead of looping.
                if (read < 0) break
                output.write(buffer, 0, read)
                remaining -= read
            }
        }
    }
    return blockFile
}

/** 文件内容的 MD5（32 位十六进制） */
val File.encodeMD5: String
    get() = MessageDigest.getInstance("MD5").let { digest ->
        inputStream().use { input ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            // Streams the file in buffer-sized chunks, so it need not fit in memory. The getter
            // rereads and rehashes the file on every access.
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        digest.digest().toHex()
    }

@JvmName("encodeMD5Of")
fun File.getEncodeMD5(): String = encodeMD5

/**
 * %02x prints a Byte as unsigned, so -1 becomes ff and 10 becomes 0a.
 */
internal fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }

/**
 * A null closeable is skipped. A failing close is printed and swallowed, so this can run in a
 * finally block without hiding the original exception.
 */
fun closeTryCatch(closeable: Closeable?) {
    try {
        closeable?.close()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
