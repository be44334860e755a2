package com.drarara.base.ui.list

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.drarara.base.R
import com.drarara.data.database.AppDatabase
import com.drarara.data.database.entity.TransactionEntity
import com.drarara.data.type.AuditState
import com.drarara.data.type.TransactionType
import com.drarara.data.type.UploadState
import com.drarara.server.BackendServer
import com.drarara.test.AppSession
import com.drarara.test.AppSession.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the thumbnails
class TransactionListJobsTest {
    private lateinit var server: BackendServer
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

    private fun start() = ListScreen().also { screen = it }

    @Test
    fun resumeAndPullToRefreshSyncRoomWithTheServer() {
        val dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).transactionDao()
        runBlocking {
            dao.insertTransaction(
                TransactionEntity(0, "P-DROPPED", "寿险", "[]", TransactionType.TODO, "2024-01-01", "王五", "A0001",
                    UploadState.NOT_RECORD, AuditState.TODO)
            )
        }
        val s = start()
        waitFor { s.local("P-DROPPED") == null }
        assertEquals(TransactionType.TODO, s.local("P2024050001")!!.transactionType)
        assertEquals(TransactionType.REBUT, s.local("P2024040003")!!.transactionType)
        assertEquals(TransactionType.UPLOADED, s.local("P2023120005")!!.transactionType)
        assertNull(s.local("P2024050006")) // another agent's

        runBlocking { s.db.transactionDao().deleteTransactionById(s.local("P2024050001")!!.id) }
        waitFor { "P2024050001" !in s.shown(UploadState.NOT_RECORD) }
        val refresh = s.list(UploadState.NOT_RECORD).view as SwipeRefreshLayout
        refresh.isRefreshing = true
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor { "P2024050001" in s.shown(UploadState.NOT_RECORD) && !refresh.isRefreshing }
    }

    @Test
    fun fiveListsShowTheirRowsAndStates() {
        val s = start()
        s.record("P2024050002")
        waitFor { s.shown(UploadState.NOT_UPLOAD) == listOf("P2024050002") }
        assertEquals(listOf("P2024050002", "P2024050001", "P2024040003"), s.shown(TransactionType.TODO))
        assertEquals(listOf("P2024050001", "P2024040003"), s.shown(UploadState.NOT_RECORD))
        assertEquals(listOf("P2024040003"), s.shown(TransactionType.REBUT))
        assertEquals(listOf("P2024030004", "P2023120005"), s.shown(TransactionType.UPLOADED))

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
}
