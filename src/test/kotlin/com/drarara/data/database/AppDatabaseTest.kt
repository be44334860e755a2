package com.drarara.data.database

import android.os.Looper
import androidx.paging.PagingSource
import com.drarara.data.database.entity.TransactionAndFileEntity
import com.drarara.data.database.entity.TransactionFileEntity
import com.drarara.data.model.Template
import com.drarara.data.model.TipModel
import com.drarara.data.model.Transaction
import com.drarara.data.type.AuditState
import com.drarara.data.type.FileType
import com.drarara.data.type.RoleType
import com.drarara.data.type.TransactionType
import com.drarara.data.type.UploadState
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    /**
     * destroyInstance must run first, or getInstance could hand back the database a previous test
     * closed.
     */
    private val db = AppDatabase.run { destroyInstance(); getInstance(RuntimeEnvironment.getApplication()) }
    private val transactions = db.transactionDao()

    @After
    fun tearDown() {
        db.close()
        AppDatabase.destroyInstance()
    }

    /**
     * Id 0 lets each insert take a new row id; the five inserts in the paging test all survive
     * this way.
     */
    private fun todo(no: String, state: UploadState = UploadState.NOT_RECORD, time: String = "2024-01-01") =
        Transaction.Todo(0, "张三", AuditState.WAITING, no, time, "寿险", "{}", state, 0)

    /**
     * A null key sends a Refresh from offset 0, and any other key sends an Append at that offset.
     * The cast throws if load returns Error or Invalid instead of a Page.
     */
    private fun <T : Any> PagingSource<Int, T>.page(key: Int? = null, size: Int = 10) = runBlocking {
        val params: PagingSource.LoadParams<Int> = if (key == null) PagingSource.LoadParams.Refresh(null, size, false)
        else PagingSource.LoadParams.Append(key, size, false)
        load(params) as PagingSource.LoadResult.Page<Int, T>
    }

    /**
     * Every call builds an equal entity, so updated rows can be compared against
     * file(id).copy(...).
     */
    private fun file(transactionId: Int) = TransactionFileEntity(
        "f1", transactionId, "rec", "thumb.jpeg", FileType.VIDEO, 1L, 60L, 1024L, "rec.mp4", "rec.json", 0f, null, "md5"
    )

    @Test
    fun listsSelectRowsByTypeAndUploadState() = runBlocking {
        // A todo as the server lists it: Gson leaves the upload state out, so it starts unrecorded.
        val fromServer = Gson().fromJson(
            """[{"policyHolderName":"李四","auditState":"WAITING","transactionNo":"T1","makeTime":"2024-01-02",
               "transactionTitle":"车险","transactionMeta":"{}","updateTime":0}]""",
            Array<Transaction.Todo>::class.java
        )
        // Four rows belong to u1 and one to u2. The u2 row must not show up in any u1 query below.
        transactions.insertTransactions(
            listOf(
                fromServer[0].toEntity(userId = "u1"),
                todo("T2", UploadState.NOT_UPLOAD).toEntity(userId = "u1"),
                Transaction.Rebut(0, "王五", AuditState.REBUT, "R1", "2024-01-03", "驳回", "{}", UploadState.NOT_UPLOAD)
                    .toEntity(userId = "u1"),
                Transaction.Uploaded(0, "赵六", AuditState.PASS, "U1", "2024-01-04", "已传").toEntity(userId = "u1"),
                todo("X1").toEntity(userId = "u2")
            )
        )
        fun List<TransactionAndFileEntity>.nos() = map { it.transaction.transactionNo }
        assertEquals(setOf("T1", "T2"), transactions.queryToDoList("u1").map { it.transactionNo }.toSet())
        // Only T1 is unrecorded: its state came from the Gson default, while T2 is NOT_UPLOAD.
        assertEquals(listOf("T1"), transactions.queryNotRecordList("u1").page().data.nos())
        assertEquals(listOf("R1", "T2"), transactions.queryRecordedList("u1").page().data.nos())
        assertEquals(listOf("R1"), transactions.queryRebutList("u1").map { it.transactionNo })
        assertEquals(listOf("R1"), transactions.queryRebutListByTime("u1").page().data.map { it.transactionNo })
        val uploaded = transactions.queryUploadedList("u1").single()
        // An Uploaded model carries no upload state, so the column reads null.
        assertEquals("U1" to null, uploaded.transactionNo to uploaded.uploadState)
        assertEquals(listOf("U1"), transactions.queryUploadedListByTime("u1").page().data.map { it.transactionNo })
        // Entity to model to entity keeps the UPLOADED type.
        assertEquals(TransactionType.UPLOADED, uploaded.toUploadedModel().toEntity(userId = "u1").transactionType)
    }

    @Test
    fun insertsReplaceRowsWithExistingIdsAndLookupsMissRows() = runBlocking {
        transactions.insertTransaction(todo("T1").toEntity(userId = "u1"))
        val stored = transactions.queryByTransactionNo("u1", "T1")!!
        // base re-inserts server rows under the local id when it refreshes the lists
        transactions.insertTransactions(listOf(todo("T1", UploadState.UPLOADING).toEntity(stored.id, "u1")))
        assertEquals(UploadState.UPLOADING, transactions.queryTransactionById(stored.id)!!.uploadState)
        assertEquals(1, transactions.queryToDoList("u1").size)
        // Lookups are scoped by user, so u2 misses u1's row.
        assertNull(transactions.queryByTransactionNo("u2", "T1"))
        assertNull(transactions.queryTransactionById(stored.id + 1))
        // Deletion takes the type's numeric code, not the enum.
        transactions.deleteTransactionByType("u1", TransactionType.TODO.code)
        assertNull(transactions.queryTransactionById(stored.id))
    }

    @Test
    fun pagingSourcePagesWithLimitOffsetAndInvalidatesOnChange() = runBlocking {
        // Make times rise from T1 to T5.
        transactions.insertTransactions((1..5).map { todo("T$it", time = "2024-01-0$it").toEntity(userId = "u1") })
        val source = transactions.queryNotUploadByTime("u1")
        val first = source.page(size = 2)
        // The first page of two is T5 then T4, so this query orders by make time, newest first.
        assertEquals(listOf("T5", "T4"), first.data.map { it.transaction.transactionNo })
        // nextKey is the offset of the next page: 0 + 2 rows = 2.
        assertEquals(null to 2, first.prevKey to first.nextKey)
        val last = source.page(4, 2)
        assertEquals(listOf("T1"), last.data.map { it.transaction.transactionNo })
        // Offset 4 with size 2 finds only T1, since there are 5 rows. prevKey is that page's
        // offset, 4, and nextKey is null because 4 + 1 reaches the end.
        assertEquals(4 to null, last.prevKey to last.nextKey)
        transactions.updateTransactionUploadStateById(first.data[0].transaction.id, UploadState.NOT_UPLOAD)
        val deadline = System.currentTimeMillis() + 5000
        // Invalidation arrives asynchronously after the write, so the test polls for up to 5
        // seconds.
        while (!source.invalid && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertTrue(source.invalid)
    }

    @Test
    fun fileRowAndTipsRoundTripAndJoin() = runBlocking {
        transactions.insertTransaction(todo("T1").toEntity(userId = "u1"))
        val id = transactions.queryByTransactionNo("u1", "T1")!!.id
        val files = db.transactionFileDao()
        files.insertTransactionFile(file(id))
        files.updateUploadedProgressById("f1", 0.5f)
        files.updateUploadIdById("f1", "up1")
        // Both updates land on the same row, and the other columns stay as inserted.
        assertEquals(file(id).copy(uploadedProgress = 0.5f, uploadId = "up1"), files.queryTransactionFileByTransactionId(id))
        // The join attaches the file row to its transaction.
        assertEquals("f1", transactions.queryTransactionAndFileById(id)!!.file!!.id)

        // Tips as the tips API sends them, stored as base stores them.
        val tipModels: List<TipModel> = Gson().fromJson(
            """[{"mainNode":"告知","mainName":"一","mainTitle":"风险告知","tipsList":[
               {"subTitle":"朗读","groupInfo":"g","canPlayVoice":true,"canSkip":false,"isAutoChoose":true,
                "amendmentCausePreset":"","auditCausePreset":"","templateDesc":"声纹","templateType":"VOICE",
                "face":{"isOpen":true,"buckleScore":"5","localFaceNumber":"1"},
                "template":{"speechContent":"请读","voiceContent":"本人已知晓","voiceParam":"p","executeRole":"INSURED",
                            "executeName":"赵六","buckleScore":"10"}}]}]""",
            object : TypeToken<List<TipModel>>() {}.type
        )
        val tips = db.tipDao()
        // Each tip is stored under the transaction id with its list index as position.
        tips.insertTips(tipModels.mapIndexed { index, tip -> tip.toEntity(id, index) })
        val tipId = tips.queryTips(id).single().id
        // Second tips link to the generated id of their parent tip, not to the transaction.
        tips.insertSecondTips(tipModels[0].tipsList.mapIndexed { index, second -> second.toEntity(tipId, index) })

        val joined = tips.queryTipAndSecondTips(id).single()
        assertEquals(tipId to tipId, joined.tip.id to joined.secondTips.single().tipId)
        val template = joined.toTemplate()
        assertEquals("告知" to "风险告知", template.node to template.title)
        val second = template.tipsList.single()
        assertEquals(Template.Voice(speechContent = "请读", voiceContent = "本人已知晓", voiceParam = "p",
            executeRole = RoleType.INSURED, executeName = "赵六", buckleScore = 10), second.template)
        // The face fields arrive as strings "5" and "1" and come out as Ints, next to the boolean
        // isOpen.
        assertEquals(listOf(true, 5, 1), listOf(second.faceIsOpen, second.faceBuckleScore, second.salesmanFaceCount))

        // The recording's tip file is read back for the upload: one result per second tip.
        val recorded = template.copy(tipsList = arrayListOf(second.copy(startTime = 3, endTime = 9, score = 0, isPass = true)))
        // The template goes back to a model and through JSON, the way a recording's tip file is
        // written and read.
        val json = Gson().toJson(listOf(recorded.toModel()))
        val read: List<TipModel> = Gson().fromJson(json, object : TypeToken<List<TipModel>>() {}.type)
        // The result model keeps the main node and title, the sub-title, the type and the recorded
        // fields. It drops mainName, the face data and the template.
        assertEquals(
            """[{"mainNode":"告知","mainTitle":"风险告知","subTitle":"朗读","templateType":"VOICE","startTime":3,"endTime":9,"score":0,"isPass":true}]""",
            Gson().toJson(read.single().toResultModel())
        )
        // The source model leaves out the recorded timing.
        assertTrue("startTime" !in Gson().toJson(read.single().toSourceModel()))

        tips.deleteTipAndSecondTipByTransactionId(id)
        files.deleteTransactionFilesByTransactionId(id)
        assertEquals(0, tips.queryTipAndSecondTips(id).size)
        // Both deletes are keyed by transaction id, and both lookups then come back empty.
        assertNull(files.queryTransactionFileByTransactionId(id))
    }

    @Test
    fun observedTransactionUpdatesWhenItsFileChanges() = runBlocking {
        transactions.insertTransaction(todo("T1").toEntity(userId = "u1"))
        val id = transactions.queryByTransactionNo("u1", "T1")!!.id
        // Collects every emission in order, including null ones.
        val seen = mutableListOf<TransactionAndFileEntity?>()
        transactions.observeTransactionById(id).observeForever { seen.add(it) }
        // LiveData delivers on the main looper, which Robolectric runs only when idled. This loop
        // idles it and polls for up to 5 seconds.
        fun awaitValues(n: Int) {
            val deadline = System.currentTimeMillis() + 5000
            while (seen.size < n && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        awaitValues(1)
        assertEquals("T1" to null, seen.last()!!.transaction.transactionNo to seen.last()!!.file)
        // Inserting only a file row must still re-emit the joined transaction.
        db.transactionFileDao().insertTransactionFile(file(id))
        awaitValues(2)
        assertEquals("f1", seen.last()!!.file!!.id)
    }
}
