package com.drarara.record

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import com.drarara.data.type.LocationType
import com.drarara.data.type.RoleType
import com.drarara.data.type.TemplateType
import com.drarara.media.screen.ScreenCapture
import com.drarara.record.ui.RecordFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The record screen's jobs in a video call: prompt → video call → room dialog → record, with the
 * remote parties joining through the TRTC and IM stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteRecordJobsTest {
    private lateinit var session: RecordSession
    private val container get() = session.fragment.containerView

    @After
    fun tearDown() = session.close()

    @Test
    fun startUpLogsInCapturesAndLaysOutRemotePreviews() {
        session = RecordSession()
        val room = session.openVideoCall(LocationType.SEPARATE_EACH_OTHER)
        // The IM login asks for screen capture; the TRTC room follows.
        session.consentToCapture()
        assertTrue(ScreenCapture.startCapturing)
        assertFalse("投保人(远端)" in session.texts())
        RemoteParty(RoleType.POLICYHOLDER, room).join()
        val insured = RemoteParty(RoleType.INSURED, room).join()
        session.run(100)
        assertTrue(session.texts().containsAll(listOf("业务员(本地)", "投保人(远端)", "被保人(远端)")))
        insured.leave()
        session.run(100)
        assertFalse("被保人(远端)" in session.texts())
        assertTrue(session.texts().containsAll(listOf("投保人(远端)", "被保人已经退出房间")))
    }

    @Test
    fun tipsGoToRemoteParties() {
        session = RecordSession { it == TemplateType.TEXT }
        val room = session.openVideoCall(LocationType.WITH_POLICYHOLDER)
        session.consentToCapture()
        val insured = RemoteParty(RoleType.INSURED, room).join()
        session.run(100)
        assertTrue(session.texts().containsAll(listOf("业务员、投保人(本地)", "被保人(远端)")))
        // Not before the recording starts.
        assertNull(insured.last(12))
        container.bottomTool.nextStep.performClick()
        session.runUntil { insured.last(12) != null }
        val tip = insured.last(12)!!
        assertEquals("业务员与客户身份确认", tip["businessTitle"].asString)
        assertEquals("开场白", tip["speechTitle"].asString)
        assertTrue(tip["speechContent"].asString.startsWith("您好，我是王明"))
    }

    @Test
    fun locationsAreExchanged() {
        session = RecordSession()
        val room = session.openVideoCall(LocationType.WITH_INSURED)
        session.consentToCapture()
        val policyholder = RemoteParty(RoleType.POLICYHOLDER, room).join()
        session.run(100)
        assertEquals("广东 深圳", policyholder.last(16)!!["address"].asString)
        assertEquals("salesman_$room", policyholder.last(16)!!["userId"].asString)
        policyholder.send(16, "getRemoteLocation", mapOf("address" to "上海 上海", "userId" to policyholder.userId))
        session.run(100)
        assertEquals(listOf("投保人(远端)", "上海 上海"), session.texts(container.policyholderPreview))
        assertEquals(listOf("业务员、被保人(本地)", "广东 深圳"), session.texts(container.salesmanPreview))
    }

    @Test
    fun imInitFailureShowsTheErrorDialogAndExits() {
        session = RecordSession()
        val network = session.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(network).setActiveNetworkInfo(null)
        session.openVideoCall(LocationType.WITH_INSURED)
        session.runUntil { session.dialogTexts() != null }
        assertEquals(listOf("出错了", "通信建立失败，错误原因[network unavailable]", "退出"), session.dialogTexts())
        session.press()
        session.runUntil { session.current() !is RecordFragment }
    }

    @Test
    fun expiredSignatureIsFetchedAgainAndTheImGoesOn() {
        session = RecordSession()
        val room = session.openVideoCall(LocationType.WITH_INSURED)
        session.consentToCapture()
        val policyholder = RemoteParty(RoleType.POLICYHOLDER, room).join()
        session.run(100)
        // A day later both signatures have expired: each side fetches a new one and logs in again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1))
        policyholder.logIn()
        session.run(100)
        policyholder.send(16, "getRemoteLocation", mapOf("address" to "上海 上海", "userId" to policyholder.userId))
        session.run(100)
        assertTrue("上海 上海" in session.texts(container.policyholderPreview))
        // Capture goes on: no second consent is asked for.
        assertNull(shadowOf(session.activity).peekNextStartedActivityForResult())
        assertNull(session.dialogTexts())
    }
}
