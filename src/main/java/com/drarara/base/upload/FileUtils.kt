/*
 * Sizes and patches files for chunked upload. getBlockCount picks a block size through
 * getFileBlockSize and rounds the file length up to whole blocks. replaceFileHeader overwrites the
 * leading bytes in place through a memory-mapped channel.
 */
package com.drarara.base.upload

import com.drarara.data.type.BlockSizeType
import com.weltevo.base.extension.MemoryUnit
import com.weltevo.base.extension.byteToSize
import com.weltevo.base.extension.closeTryCatch

import java.io.File
import java.io.RandomAccessFile
import java.nio.channels.FileChannel

class FileUtils {
    companion object {
        /**
         * 根据文件路径获取文件的分块数
         * @param filePath 文件路径
         * @return 分块数
         */
        fun getBlockCount(filePath: String): Int {
            val file = File(filePath)
            val blockSize = getFileBlockSize(file.length())
            // With whole-number division this rounds up: a length of 10 and a block size of 4 give
            // (9 / 4) + 1 = 3, and a zero-length file gives (-1 / 4) + 1 = 1.
            return ((file.length() - 1).div(blockSize) + 1).toInt()
        }

        fun getFileBlockSize(fileSize: Long) =
            fileSize.byteToSize(MemoryUnit.MB).run {
                // Thresholds are checked top-down against the size in MB, so the first one the
                // file is under picks its block size, and anything at or above _1024.size gets
                // _2048's.
                when {
                    this < BlockSizeType.DEFAULT.size -> {
                        BlockSizeType.DEFAULT.blockSize
                    }
                    this < BlockSizeType._1024.size -> {
                        BlockSizeType._1024.blockSize
                    }
                    else -> {
                        BlockSizeType._2048.blockSize
                    }
                }
            }

        /**
         * 替换文件头部分数据
         */
        fun replaceFileHeader(strFile: File, header: ByteArray): Boolean {
            if (!strFile.exists()) {
                return false
            }
            val randomAccessFile = try {
                RandomAccessFile(strFile, "rw")
            } catch (e: Exception) {
                null
            } ?: return false
            var fc: FileChannel? = null
            try {
                fc = randomAccessFile.channel
                //文件起始偏移量为0,最后长度为6个字节
                val map = fc.map(FileChannel.MapMode.READ_WRITE, 0, 6)
                // Each byte is written at its absolute index, so a header longer than the mapped
                // region throws and the method returns false.
                for (i in header.indices) {
                    map.put(i, header[i])
                }
                // force writes the mapped changes to storage before true is returned, while clear
                // only resets the buffer's position and limit.
                map.force()
                map.clear()
                return true
            } catch (e: Exception) {
                return false
            } finally {
                closeTryCatch(randomAccessFile)
                fc?.let {
                    closeTryCatch(it)
                }
            }
        }
    }
}
