/*
 * Tests how merge results reach the app. One test runs a real BlockUploadTask on a small video and
 * records the MergeType values its listener receives. The other feeds each MergeType to
 * UploadService.updateMergeInfo and reads the upload state that ends up on a transaction. Each
 * test starts logged in to BackendServer. Teardown stops the server, then closes and drops the
 * database instance so the next test opens a new one.
 */
package com.drarara.base.upload

import com.drarara.base.data.api.upload.MergeInfo
import com.drarara.base.data.repository.CommonRepository
import com.drarara.base.upload.model.FileInfo
import com.drarara.data.DraraRaSDK
import com.drarara.data.database.AppDatabase
import com.drarara.data.database.entity.TransactionEntity
import com.drarara.data.database.entity.TransactionFileEntity
import com.drarara.data.type.AuditState
import com.drarara.data.type.FileType
import com.drarara.data.type.MergeType
import com.drarara.data.type.TransactionType
import com.drarara.data.type.UploadState
import com.drarara.server.BackendServer
import com.drarara.test.AppSession
import com.google.gson.Gson
import com.weltevo.base.extension.encodeMD5
import com.weltevo.base.retrofit.common.ResponseResult
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class MergeResultStatesTest {
    private lateinit var server: BackendServer
    private val app get() = RuntimeEnvironment.getApplication()
    private val db get() = AppDatabase.getInstance(app)

    @Before
    fun start() {
        server = AppSession.loggedIn()
    }

    @After
    fun stop() {
        server.stop()
        db.close()
        AppDatabase.destroyInstance()
    }

    private fun transaction(no: String) = TransactionEntity(0, no, "寿险", "[]", TransactionType.TODO, "2024-05-06 10:20", "张伟",
        DraraRaSDK.userId, UploadState.NOT_UPLOAD, AuditState.TODO)

    @Test
    fun mergeResultsReachTheListenerInOrderEndingWithTheFinalOne() {
        // The cast fails the test unless the config request succeeded.
        val config = (runBlocking { CommonRepository(app).config() } as ResponseResult.Success).data
        // 3000 bytes is far below the smallest 5 MB block, so the upload is a single block.
        val video = File(app.filesDir, "v.mp4").apply { writeBytes(ByteArray(3000) { it.toByte() }) }
        val file = TransactionFileEntity("merge1", 1, "v", "", FileType.VIDEO, 0, 1, video.length(), video.path, "", 0f, null, video.encodeMD5)
        val info = MergeInfo(transaction("P2024050001"), file, "[]", "[]")
        // Synchronized because the listener may add results from another thread while the test
        // reads the list.
        val seen = Collections.synchronizedList(ArrayList<MergeType>())
        val task = BlockUploadTask(app, config, FileInfo(1, file.id, file.path, file.md5, file.fileType, video.length(), "null", info))
        task.registerListener {
            onMerge { _, type -> seen.add(type) }
        }
        task.startUpload()
        AppSession.waitFor { MergeType.SUCCESS in seen }
        // Waits for late results, so the check that SUCCESS comes last would see any result
        // arriving after it.
        Thread.sleep(300)
        assertEquals(MergeType.SUCCESS, seen.last())
        // Before the final SUCCESS, only WAITING may appear once RUNNING is removed. For example,
        // [WAITING, RUNNING, WAITING, SUCCESS] reduces to [WAITING].
        assertEquals(listOf(MergeType.WAITING), seen.dropLast(1).distinct() - MergeType.RUNNING)
    }

    @Test
    fun eachMergeResultMovesTheTransactionToItsState() {
        // The merge-result answer carries the state's name.
        val types = Gson().fromJson("""["WAITING_UPLOADED","WAITING","RUNNING","FAILED","NoData","OTHER"]""", Array<MergeType?>::class.java)
        // "OTHER" names no MergeType, so Gson yields null for it; that entry is then dropped.
        assertEquals(null, types.last())
        val service = Robolectric.buildService(UploadService::class.java).create().get()
        val states = types.dropLast(1).map { type ->
            val id = runBlocking { db.transactionDao().insertTransaction(transaction("P$type")); db.transactionDao().queryByTransactionNo(DraraRaSDK.userId, "P$type")!!.id }
            service.updateMergeInfo(id, type!!)
            var state: UploadState? = null
            // Polls until the state leaves NOT_UPLOAD, so a result that left the state unchanged
            // would time out here.
            AppSession.waitFor { state = runBlocking { db.transactionDao().queryTransactionById(id) }!!.uploadState; state != UploadState.NOT_UPLOAD }
            state
        }
        // Pairs each result with its state in order: WAITING_UPLOADED gives UPLOADING, WAITING
        // gives MERGE_WAITING, RUNNING gives MERGING, FAILED gives MERGE_FAILED and NoData gives
        // NOT_RECORD.
        assertEquals(listOf(UploadState.UPLOADING, UploadState.MERGE_WAITING, UploadState.MERGING, UploadState.MERGE_FAILED, UploadState.NOT_RECORD), states)
    }
}
