/*
 * Checks upload block sizing: the block is 5 MB below 512 MB, 10 MB below 1 GB and 20 MB from 1
 * GB. The block count is the length divided by that size, rounded up.
 */
package com.drarara.base.upload

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.RandomAccessFile

class FileUtilsBlockTest {
    @get:Rule
    val dir = TemporaryFolder()

    private val mb = 1024L * 1024

    /**
     * setLength makes a file of that size without writing data, so even 2 GB cases stay cheap.
     */
    private fun blocks(size: Long) =
        FileUtils.getBlockCount(dir.newFile().apply { RandomAccessFile(this, "rw").use { it.setLength(size) } }.path)

    @Test
    fun blocksGrowWithTheFileAndTheirCountCoversIt() {
        assertEquals(5 * mb, FileUtils.getFileBlockSize(512 * mb - 1))
        assertEquals(10 * mb, FileUtils.getFileBlockSize(512 * mb))
        assertEquals(10 * mb, FileUtils.getFileBlockSize(1024 * mb - 1))
        assertEquals(20 * mb, FileUtils.getFileBlockSize(1024 * mb))
        assertEquals(1, blocks(1))
        assertEquals(1, blocks(5 * mb))
        assertEquals(2, blocks(5 * mb + 1))
        // 512 MB with 10 MB blocks is 51.2, rounded up to 52. 2048 MB with 20 MB blocks is 102.4,
        // rounded up to 103.
        assertEquals(52, blocks(512 * mb))
        assertEquals(103, blocks(2048 * mb))
    }
}
