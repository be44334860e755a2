package com.drarara.base.upload

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.drarara.base.R
import com.drarara.base.data.repository.TransactionRepository
import com.drarara.base.data.repository.UploadRepository
import com.drarara.base.ui.list.todo.ToDoItemView
import com.drarara.data.DraraRaSDK
import com.drarara.data.database.AppDatabase
import com.drarara.data.database.entity.TransactionAndFileEntity
import com.drarara.data.database.entity.TransactionFileEntity
import com.drarara.data.type.FileType
import com.drarara.data.type.TransactionType
import com.drarara.data.type.UploadState
import com.drarara.data.type.UploadState.*
import com.drarara.kit.ui.MainActivity
import com.drarara.server.BackendServer
import com.drarara.test.AppSession
import com.drarara.test.FileImageDecoderShadow
import com.google.gson.Gson
import com.weltevo.base.extension.encodeMD5
import com.weltevo.base.extension.getBlockFile
import com.weltevo.base.retrofit.common.ResponseResult
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.security.MessageDigest
import kotlin.random.Random

/** Upload from the list (全部 tab) through UploadService against the backend stand-in's CMS and VCS. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FileImageDecoderShadow::class])
class UploadJobsTest {
    private lateinit var server: BackendServer
    private lateinit var activity: MainActivity
    private val app get() = RuntimeEnvironment.getApplication()
    private val db get() = AppDatabase.getInstance(app)
    private var service: ServiceController<UploadService>? = null
    private var starts = 0
    /** The upload progress texts that [tapUpload] saw on the row. */
    private val progressShown = LinkedHashSet<String>()

    @Before
    fun start() {
        server = AppSession.loggedIn()
        activity = AppSession.startApp().requireActivity() as MainActivity
        AppSession.waitFor { DraraRaSDK.config != null && todo("P2024050002") != null }
    }

    @After
    fun stop() {
        service?.destroy()
        server.stop()
        db.close()
        AppDatabase.destroyInstance()
    }

    private fun todo(no: String) = runBlocking { db.transactionDao().queryToDoList(DraraRaSDK.userId) }.firstOrNull { it.transactionNo == no }

    private fun row(id: Int) = runBlocking { db.transactionDao().queryTransactionAndFileById(id) }

    /** Leaves [no] as the record screen does: video, tips JSON and thumbnail in DCIM, a file row, state NOT_UPLOAD. */
    private fun record(no: String, size: Int): TransactionFileEntity {
        val tx = todo(no)!!
        val tips = (runBlocking { TransactionRepository(app).obtainTips(tx.id, tx.transactionMeta!!) } as ResponseResult.Success).data
        val dir = app.getExternalFilesDir("DCIM")!!
        val video = File(dir, "$no.mp4").apply { writeBytes(Random(size).nextBytes(size)) }
        val json = File(dir, "$no.json").apply { writeText(Gson().toJson(tips)) }
        val thumbnail = File(dir, "$no.jpeg").apply {
            outputStream().use { Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
        }
        val file = TransactionFileEntity("file$no", tx.id, no, thumbnail.path, FileType.VIDEO, System.currentTimeMillis() - 60_000,
            60, video.length(), video.path, json.path, 0f, null, video.encodeMD5)
        runBlocking {
            db.transactionFileDao().insertTransactionFile(file)
            db.transactionDao().updateTransactionUploadStateById(tx.id, NOT_UPLOAD)
        }
        return file
    }

    /** The state an upload cut off after its first block leaves: that block on the CMS, its uploadId and progress stored. */
    private fun cutOff(file: TransactionFileEntity, damaged: Boolean) = runBlocking {
        val config = DraraRaSDK.config!!
        val cms = UploadRepository(app, config.cmsConfig.ipAddr)
        val video = File(file.path)
        val blockSize = FileUtils.getFileBlockSize(video.length())
        val count = FileUtils.getBlockCount(file.path)
        val bucket = config.cmsConfig.videoBucket
        val uploadId = (cms.queryCmsUploadId(config.cmsToken, "$count", file.md5, "${video.length()}", bucket, file.id)
                as ResponseResult.Success).data.uploadId
        val block = video.getBlockFile(blockSize, 0)
        if (damaged) block.writeBytes(block.readBytes().also { it[0] = (it[0] + 1).toByte() })
        val sent = cms.uploadBlockFile(config.cmsToken, "$blockSize", block.encodeMD5, bucket, file.id, "$count", 0, uploadId, FileType.VIDEO, block)
        assertTrue(sent is ResponseResult.Success)
        block.delete()
        db.transactionFileDao().updateUploadIdById(file.id, uploadId)
        db.transactionFileDao().updateUploadedProgressById(file.id, 1f / count)
        db.transactionDao().updateTransactionUploadStateById(file.transactionId, UPLOAD_FAILED)
        uploadId
    }

    private fun items(view: View, out: MutableList<ToDoItemView> = ArrayList()): List<ToDoItemView> {
        if (view is ToDoItemView && view.isShown) out.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) items(view.getChildAt(i), out)
        return out
    }

    /** Runs the service that the app starts, as Android would: a stopped service is destroyed, a start goes to a running one. */
    private fun runService() {
        service?.takeIf { shadowOf(it.get()).isStoppedBySelf }?.let { it.destroy(); service = null }
        val intent = shadowOf(app).nextStartedService ?: return
        service = (service ?: Robolectric.buildService(UploadService::class.java, intent).create()).startCommand(0, ++starts)
    }

    /** Taps 上传 on [no]'s row once it is enabled, and runs the upload until [done]; gives the (state, progress) seen. */
    private fun tapUpload(no: String, done: (TransactionAndFileEntity?) -> Boolean): List<Pair<UploadState?, Float?>> {
        val id = todo(no)!!.id
        var item: ToDoItemView? = null
        AppSession.waitFor {
            runService()
            item = items(activity.window.decorView).firstOrNull {
                it.findViewById<TextView>(R.id.tvTransactionNo).text == no && it.recordAndUpload.isEnabled &&
                    it.recordAndUpload.text == "上传"
            }
            service == null && item != null
        }
        ShadowToast.reset()
        item!!.recordAndUpload.performClick()
        val seen = ArrayList<Pair<UploadState?, Float?>>()
        AppSession.waitFor(30_000) {
            runService()
            val row = row(id)
            val now = row?.transaction?.uploadState to row?.file?.uploadedProgress
            if (row != null && seen.lastOrNull() != now) seen.add(now)
            items(activity.window.decorView).firstOrNull { it.findViewById<TextView>(R.id.tvTransactionNo).text == no }
                ?.findViewById<TextView>(R.id.tvProgress)?.takeIf { it.isShown }?.let { progressShown.add(it.text.toString()) }
            done(row) && service == null
        }
        return seen
    }

    private fun assertUploaded(no: String, file: TransactionFileEntity) {
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast())
        assertFalse(File(file.path).exists() || File(file.tipsPath).exists() || File(file.videoThumbnail).exists())
        assertNull(runBlocking { db.transactionFileDao().queryTransactionFileByTransactionId(file.transactionId) })
        // The stand-in holds the whole file (joined only when its size and MD5 match) and took the commit.
        val held = URL(server.baseUrl() + "cms/video/${file.id}").readBytes()
        assertEquals(file.md5, MessageDigest.getInstance("MD5").digest(held).joinToString("") { "%02x".format(it) })
        runBlocking { TransactionRepository(app).obtainTransactionList() }
        assertEquals(TransactionType.UPLOADED,
            runBlocking { db.transactionDao().queryByTransactionNo(DraraRaSDK.userId, no) }!!.transactionType)
    }

    @Test
    fun uploadsARecordedTransactionFromTheList() {
        val file = record("P2024050001", 40 * 1024 * 1024 + 77)
        val seen = tapUpload("P2024050001") { it == null && ShadowToast.shownToastCount() > 0 }
        // The states move forward only (UPLOAD_WAITING can pass between two looks), through the upload and the merge.
        val order = listOf(NOT_UPLOAD, UPLOAD_WAITING, UPLOADING, MERGE_WAITING)
        val states = seen.mapNotNull { it.first }.filter { it in order }.distinct()
        assertEquals(states.sortedBy { order.indexOf(it) }, states)
        assertTrue(states.containsAll(listOf(NOT_UPLOAD, UPLOADING, MERGE_WAITING)))
        assertTrue(progressShown.any { it != "0%" && it != "100%" })
        assertUploaded("P2024050001", file)
    }

    @Test
    fun resumesACutOffUploadFromTheCmsBlockState() {
        // P2024050002 also needs its confirmation book: the merge result asks for it (ConfirmBook) and the merge is redone.
        val file = record("P2024050002", 12 * 1024 * 1024)
        val uploadId = cutOff(file, damaged = false)
        DraraRaSDK.config = null
        tapUpload("P2024050002") { it == null && ShadowToast.shownToastCount() > 0 }
        assertUploaded("P2024050002", file)
        // The blocks were merged under the cut-off upload's id, not a new one.
        val config = DraraRaSDK.config!!
        val state = runBlocking {
            UploadRepository(app, config.cmsConfig.ipAddr).obtainBlockState(config.cmsToken, config.cmsConfig.videoBucket, file.id, uploadId)
        }
        assertEquals("yes", (state as ResponseResult.Success).data.mergeComplete)
    }

    @Test
    fun failuresLeaveAFailedStateThatTheNextTapRetries() {
        // The CMS drops the blocks when the joined file fails its MD5 (a block damaged in a cut-off upload).
        val file = record("P2024050001", 6 * 1024 * 1024)
        cutOff(file, damaged = true)
        tapUpload("P2024050001") { it?.transaction?.uploadState == MERGE_FAILED }
        tapUpload("P2024050001") { it == null && ShadowToast.shownToastCount() > 0 }
        assertUploaded("P2024050001", file)

        // The CMS refuses an empty recording.
        val empty = record("P2024050002", 0)
        tapUpload("P2024050002") { it?.transaction?.uploadState == UPLOAD_FAILED && ShadowToast.shownToastCount() > 0 }
        assertEquals("上传参数错误", ShadowToast.getTextOfLatestToast())

        // A submit cut off before (SUBMIT_FAILED after a restart) is retried alone; the VCS refuses it without a merged file.
        runBlocking { db.transactionDao().updateTransactionUploadStateById(empty.transactionId, SUBMIT_FAILED) }
        tapUpload("P2024050002") { it?.transaction?.uploadState == SUBMIT_FAILED && ShadowToast.shownToastCount() > 0 }
        assertEquals("视频文件尚未合并完成", ShadowToast.getTextOfLatestToast())
        assertNull(row(empty.transactionId)!!.file!!.uploadId)
    }
}
