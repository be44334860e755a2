/*
 * Drives the transaction list screens end to end under Robolectric, against a local BackendServer
 * that login() starts before each test and close() stops after it. Each test seeds Room rows or
 * server data, then builds a ListScreen through start() so that close() can release its database.
 * It then acts on rows, dialogs and navigation and polls with waitFor until the app settles. The
 * server's data decides which transaction numbers land in which list. The assertions check list
 * contents, row texts, navigation targets, local rows and files, and what the server still holds.
 */
package com.drarara.base.ui.list

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.drarara.base.data.datasource.TransactionDataSource
import com.drarara.base.ui.list.rebut.RebutItemView
import com.drarara.base.upload.UploadService
import com.drarara.data.datasource.BaseDataSource
import com.weltevo.base.retrofit.common.ResponseResult
import com.weltevo.base.view.dialog.SimpleDialog
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import com.drarara.base.R
import com.drarara.data.database.AppDatabase
import com.drarara.data.database.entity.TransactionEntity
import com.drarara.data.database.entity.TransactionFileEntity
import com.drarara.data.type.FileType
import com.drarara.data.type.AuditState
import com.drarara.data.type.TransactionType
import com.drarara.data.type.UploadState
import com.drarara.server.BackendServer
import com.drarara.test.AppSession
import com.drarara.test.FileImageDecoderShadow
import com.drarara.test.AppSession.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/**
 * The 1600 dp height gives each list room to lay out several rows at once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp", shadows = [FileImageDecoderShadow::class])
class TransactionListJobsTest {
    private lateinit var server: BackendServer
    /**
     * Stays null until a test calls start(), so close() only closes a database when a screen was
     * built; tests that seed Room first use their own DAO handles before this exists.
     */
    private var screen: ListScreen? = null

    @Before
    fun login() {
        server = AppSession.loggedIn()
    }

    @After
    fun close() {
        screen?.close()
        server.stop()
    }

    /**
     * Stores the screen before returning it, so close() can still reach its database when the test
     * fails later.
     */
    private fun start() = ListScreen().also { screen = it }

    @Test
    fun resumeAndPullToRefreshSyncRoomWithTheServer() {
        // Rows are put into Room before the app starts, so the first sync must reconcile them:
        // P-DROPPED is expected to vanish, and P2024030004 is expected to leave the to-do list
        // along with its file row.
        val dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).transactionDao()
        val files = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).transactionFileDao()
        fun row(no: String) = TransactionEntity(0, no, "寿险", "[]", TransactionType.TODO, "2024-01-01", "王五", "A0001",
            UploadState.NOT_UPLOAD, AuditState.TODO)
        runBlocking {
            // The file row needs the stored id of P2024030004, so that id is looked up only after
            // the transactions are inserted.
            dao.insertTransactions(listOf(row("P-DROPPED"), row("P2024030004")))
            // A recording kept for a row the server has since taken as uploaded goes with the change of list.
            files.insertTransactionFile(TransactionFileEntity("f1", dao.queryByTransactionNo("A0001", "P2024030004")!!.id,
                "v.mp4", "", FileType.VIDEO, 0, 1, 1, "", "", 0f, null, ""))
        }
        // Starting the screen runs the sync, and the disappearance of P-DROPPED marks that the
        // sync has been applied.
        val s = start()
        waitFor { s.local("P-DROPPED") == null }
        assertNull(files.queryTransactionFileByTransactionId(s.local("P2024030004")!!.id))
        assertEquals(TransactionType.TODO, s.local("P2024050001")!!.transactionType)
        assertEquals(TransactionType.REBUT, s.local("P2024040003")!!.transactionType)
        assertEquals(TransactionType.UPLOADED, s.local("P2023120005")!!.transactionType)
        assertNull(s.local("P2024050006")) // another agent's

        // Deleting the local row directly should drop it from the not-recorded list; only the
        // manual refresh below is expected to bring it back from the server.
        runBlocking { s.db.transactionDao().deleteTransactionById(s.local("P2024050001")!!.id) }
        waitFor { "P2024050001" !in s.shown(UploadState.NOT_RECORD) }
        // The list fragment's root view is cast to SwipeRefreshLayout, which is the view the
        // refresh is driven on.
        val refresh = s.list(UploadState.NOT_RECORD).view as SwipeRefreshLayout
        refresh.isRefreshing = true
        // Setting isRefreshing does not call the listener, so the private mListener field is read
        // by reflection and its onRefresh is called as a pull gesture would call it.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The spinner turning off is taken as the end of the refresh, and the row must be back by
        // then.
        waitFor { "P2024050001" in s.shown(UploadState.NOT_RECORD) && !refresh.isRefreshing }
    }

    @Test
    fun fiveListsShowTheirRowsAndStates() {
        val s = start()
        // A recording with the default NOT_UPLOAD state moves P2024050002 out of the not-recorded
        // list and into the not-uploaded one.
        s.record("P2024050002")
        waitFor { s.shown(UploadState.NOT_UPLOAD) == listOf("P2024050002") }
        // The to-do list holds both the not-uploaded and the not-recorded rows, and the rebutted
        // P2024040003 shows there as well; the order asserted is the adapter's order.
        assertEquals(listOf("P2024050002", "P2024050001", "P2024040003"), s.shown(TransactionType.TODO))
        assertEquals(listOf("P2024050001", "P2024040003"), s.shown(UploadState.NOT_RECORD))
        assertEquals(listOf("P2024040003"), s.shown(TransactionType.REBUT))
        assertEquals(listOf("P2024030004", "P2023120005"), s.shown(TransactionType.UPLOADED))

        // A recorded row offers upload on its record button and has editing disabled.
        val recorded = s.row(UploadState.NOT_UPLOAD, "P2024050002")
        assertEquals("刘芳", s.text(recorded, R.id.tvPolicyHolder))
        assertEquals("未上传", s.text(recorded, R.id.tvUploadState))
        assertEquals("上传", s.text(recorded, R.id.mbRecord))
        assertFalse(recorded.findViewById<android.view.View>(R.id.mbEdit).isEnabled)
        val rebut = s.row(TransactionType.REBUT, "P2024040003")
        assertEquals("安康终身寿险", s.text(rebut, R.id.tvTransactionTitle))
        assertEquals("驳回待重录", s.text(rebut, R.id.tvAuditState))
        val uploaded = s.row(TransactionType.UPLOADED, "P2024030004")
        assertEquals("孙强", s.text(uploaded, R.id.tvPolicyHolder))
        assertEquals("审核通过", s.text(uploaded, R.id.tvAuditState))
    }

    @Test
    fun openAndRecordGoToTheTransactionScreenOnlyWhenAllowed() {
        val s = start()
        // The id is read before navigating so that it can be compared with the argument passed to
        // the transaction screen.
        val id = s.local("P2024050001")!!.id
        // For a not-recorded row, a tap on the row and a tap on its record button both lead to the
        // transaction screen.
        s.row(UploadState.NOT_RECORD, "P2024050001").performClick()
        waitFor { s.nav.currentDestination?.id == R.id.transactionFragment }
        assertEquals(id, s.nav.currentBackStackEntry!!.arguments!!.getInt("transactionId"))
        s.nav.popBackStack()
        waitFor { s.nav.currentDestination?.id == R.id.mainFragment }
        s.row(UploadState.NOT_RECORD, "P2024050001").findViewById<View>(R.id.mbRecord).performClick()
        waitFor { s.nav.currentDestination?.id == R.id.transactionFragment }
        s.nav.popBackStack()

        // A recorded row whose upload failed must not open the transaction screen when tapped.
        s.record("P2024050002", UploadState.UPLOAD_FAILED)
        waitFor { "P2024050002" in s.shown(UploadState.NOT_UPLOAD) }
        s.row(UploadState.NOT_UPLOAD, "P2024050002").performClick()
        // The condition is already true, so the wait ends after its first check; the assertion
        // then expects the screen to have stayed on mainFragment.
        waitFor { true }
        assertEquals(R.id.mainFragment, s.nav.currentDestination?.id)
    }

    @Test
    fun deleteAsksThenDeletesOnTheServerAndLocally() {
        val s = start()
        // UPLOAD_FAILED puts the row into the not-uploaded list, where the delete button is used.
        val file = s.record("P2024050001", UploadState.UPLOAD_FAILED)
        waitFor { "P2024050001" in s.shown(UploadState.NOT_UPLOAD) }
        s.row(UploadState.NOT_UPLOAD, "P2024050001").findViewById<View>(R.id.mbDelete).performClick()
        // The delete button only opens a SimpleDialog among the list fragment's children; nothing
        // is deleted until its positive button is clicked.
        waitFor { dialog<SimpleDialog>(s.list(UploadState.NOT_UPLOAD)) != null }
        dialog<SimpleDialog>(s.list(UploadState.NOT_UPLOAD))!!.requireView().findViewById<View>(R.id.mbPositive).performClick()
        // Deletion is checked at every layer: the Room row, the three files on disk, the file row,
        // the snackbar text and the server's lists.
        waitFor { s.local("P2024050001") == null }
        waitFor { !File(file.path).exists() && snack(s.list(UploadState.NOT_UPLOAD).requireView()) == "删除成功" }
        assertFalse(File(file.videoThumbnail).exists() || File(file.tipsPath).exists())
        assertNull(s.db.transactionFileDao().queryTransactionFileByTransactionId(file.transactionId))
        assertFalse("P2024050001" in serverNumbers())
    }

    @Test
    fun placeholderNumberIsFixedBeforeUpload() {
        // The server gets the to-do before the app starts, so the first sync brings it into Room.
        saveOnServer("default_1714000000001")
        val s = start()
        waitFor { s.local("default_1714000000001") != null }
        val id = s.local("default_1714000000001")!!.id
        s.record("default_1714000000001")
        waitFor { "default_1714000000001" in s.shown(UploadState.NOT_UPLOAD) }
        val row = s.row(UploadState.NOT_UPLOAD, "default_1714000000001")
        // A placeholder number shows as empty text on its row.
        assertEquals("", s.text(row, R.id.tvTransactionNo))
        // Tapping record on a placeholder row asks for a real number before anything else happens.
        row.findViewById<View>(R.id.mbRecord).performClick()
        waitFor { dialog<TransactionNoDialog>(s.list(UploadState.NOT_UPLOAD)) != null }
        val view = dialog<TransactionNoDialog>(s.list(UploadState.NOT_UPLOAD))!!.requireView() as TransactionNoView
        fun enter(first: String, second: String) {
            view.firstInput.setText(first)
            view.secondInput.setText(second)
            view.positiveButton.performClick()
        }
        // Three attempts are made: two different numbers, then a matching pair rejected as
        // malformed, then a valid matching pair.
        enter("P2024050000000099", "P2024050000000098")
        waitFor { snack(view) == "两次输入的投保单号不一致" }
        enter("P20240500", "P20240500")
        waitFor { snack(view) == "请输入正确的投保单号" }
        enter("P2024050000000099", "P2024050000000099")
        // Once the number is accepted, the same local row keeps its id, takes the new number and
        // moves to UPLOAD_WAITING; the server knows the number, UploadService has been started and
        // the dialog has closed.
        waitFor { s.local("P2024050000000099")?.uploadState == UploadState.UPLOAD_WAITING }
        assertEquals(id, s.local("P2024050000000099")!!.id)
        assertNull(s.local("default_1714000000001"))
        assertTrue("P2024050000000099" in serverNumbers())
        assertEquals(UploadService::class.java.name, shadowOf(s.app).nextStartedService.component!!.className)
        assertNull(dialog<TransactionNoDialog>(s.list(UploadState.NOT_UPLOAD)))
    }

    @Test
    fun editAndRebutReasonOpenTheirWebPages() {
        val s = start()
        // The edit button opens webFragment with a url ending in the busiPage route and passes the
        // row's number.
        s.row(UploadState.NOT_RECORD, "P2024050001").findViewById<View>(R.id.mbEdit).performClick()
        waitFor { s.nav.currentDestination?.id == R.id.webFragment }
        var args = s.nav.currentBackStackEntry!!.arguments!!
        assertTrue(args.getString("url")!!.endsWith("vcs/client/index.html#/busiPage"))
        assertEquals("P2024050001", args.getString("transactionNo"))
        s.nav.popBackStack()
        waitFor { s.nav.currentDestination?.id == R.id.mainFragment }
        (s.row(TransactionType.REBUT, "P2024040003") as RebutItemView).container.performClick()
        waitFor { s.nav.currentDestination?.id == R.id.webFragment }
        args = s.nav.currentBackStackEntry!!.arguments!!
        assertTrue(args.getString("url")!!.endsWith("vcs/client/index.html#/waitDealVideo"))
        assertEquals("P2024040003", args.getString("transactionNo"))
    }

    @Test
    fun listStartRepairsInterruptedUploads() {
        val dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).transactionDao()
        // The seeded rows sit in the in-progress states UPLOADING, SUBMITTING and MERGING before
        // any upload runs.
        fun row(no: String, state: UploadState, type: TransactionType = TransactionType.TODO) = TransactionEntity(0, no, "寿险", "[]", type,
            "2024-05-01", "张伟", "A0001", state, AuditState.TODO)
        runBlocking {
            dao.insertTransactions(listOf(row("P2024050001", UploadState.UPLOADING),
                row("P2024050002", UploadState.SUBMITTING), row("P2024040003", UploadState.MERGING, TransactionType.REBUT)))
        }
        val s = start()
        // Starting the lists should move them to UPLOAD_FAILED, SUBMIT_FAILED and MERGE_WAITING
        // and start UploadService.
        waitFor { s.local("P2024040003")?.uploadState == UploadState.MERGE_WAITING }
        assertEquals(UploadState.UPLOAD_FAILED, s.local("P2024050001")!!.uploadState)
        assertEquals(UploadState.SUBMIT_FAILED, s.local("P2024050002")!!.uploadState)
        assertEquals(UploadService::class.java.name, shadowOf(s.app).nextStartedService.component!!.className)
    }

    /**
     * Returns the first dialog of type T among the list fragment's child fragments, or null while
     * none is shown.
     */
    private inline fun <reified T : Fragment> dialog(list: Fragment) = list.childFragmentManager.fragments.filterIsInstance<T>().firstOrNull()

    /**
     * Reads the Material snackbar text from the view's root, or null when no snackbar is up.
     */
    private fun snack(view: View): String? = view.rootView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    /**
     * Fetches the server's current lists through the app's own data source and merges the numbers
     * of all four; the cast fails the test if the call did not succeed.
     */
    private fun serverNumbers() = runBlocking {
        val lists = (TransactionDataSource(RuntimeEnvironment.getApplication()).obtainTransactionList() as ResponseResult.Success).data
        (lists.todoList + lists.rebutList + lists.uploadedList + lists.finishedList).map { it.transactionNo }
    }

    /** A to-do transaction made on the server, as its transaction page saves one. */
    private fun saveOnServer(no: String) {
        // The JSON body is a list of key/type/value entries for insuranceNo, productName and
        // appntName.
        val meta = """[{"key":"insuranceNo","type":"text","value":"$no"},{"key":"productName","type":"text","value":"安康终身寿险"},""" +
            """{"key":"appntName","type":"text","value":"钱七"}]"""
        // The app's headers interceptor is reused so that the request carries the logged-in
        // session's headers, and check fails the test unless the response succeeds.
        val client = OkHttpClient.Builder().addInterceptor(BaseDataSource(RuntimeEnvironment.getApplication()).headersInterceptor).build()
        client.newCall(Request.Builder().url(server.baseUrl() + "vcs/api/transaction-todo/save")
            .post(meta.toRequestBody("application/json".toMediaType())).build()).execute().use { check(it.isSuccessful) }
    }
}
