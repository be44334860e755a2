/*
 * Drives the record screen through a video call in which RemoteParty plays the remote users. Each
 * test opens the call at a location, consents to screen capture, has parties join the room and the
 * IM, then trades JSON envelopes with the app and checks the texts, dialogs and view-model state
 * that follow. Most tests start through recording(), which also begins recording and waits until
 * the current tip's audio has played. A party reads the app through last(type), the data of the
 * newest envelope of that type. Most answers sent back echo the groupInfo the app gave, since that
 * is how the app matches an answer to its tip.
 */
package com.drarara.record

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import com.drarara.data.type.LocationType
import com.drarara.data.type.RoleType
import com.drarara.data.type.TemplateType
import com.drarara.media.screen.ScreenCapture
import com.drarara.record.data.model.AudioPlayState
import com.drarara.record.data.model.RecognitionState
import com.drarara.record.ui.RecordFragment
import com.github.barteksc.pdfviewer.PDFView
import com.google.gson.JsonParser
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
    /**
     * Assigned at the start of every test, either directly or through recording(). tearDown closes
     * it, so each test assigns it before anything that can fail.
     */
    private lateinit var session: RecordSession
    private val container get() = session.fragment.containerView
    private val vm get() = session.fragment.recordViewModel
    /**
     * The tip being handled: the item at handleIndex of the current second tips. Being a getter,
     * each read sees the view model's latest value. It throws while secondTips has no value, so
     * tests read it only after recording has started.
     */
    private val item get() = vm.secondTips.value!!.items[vm.secondTips.value!!.handleIndex]

    @After
    fun tearDown() {
        // Every party a test joined leaves here, including parties the test never made leave. This
        // happens before the session closes.
        RemoteParty.leaveAll()
        session.close()
    }

    @Test
    fun startUpLogsInCapturesAndLaysOutRemotePreviews() {
        session = RecordSession()
        // The returned room number builds each party's user id, so parties land in the room the
        // app opened.
        val room = session.openVideoCall(LocationType.SEPARATE_EACH_OTHER)
        // The IM login asks for screen capture; the TRTC room follows.
        session.consentToCapture()
        assertTrue(ScreenCapture.startCapturing)
        // Before any party joins, no remote preview carries the policyholder's label.
        assertFalse("投保人(远端)" in session.texts())
        // This party is not kept: tearDown makes it leave through leaveAll.
        RemoteParty(RoleType.POLICYHOLDER, room).join()
        val insured = RemoteParty(RoleType.INSURED, room).join()
        session.run(100)
        // With SEPARATE_EACH_OTHER, each of the three roles has its own preview, one local and two
        // remote.
        assertTrue(session.texts().containsAll(listOf("业务员(本地)", "投保人(远端)", "被保人(远端)")))
        insured.leave()
        session.run(100)
        assertFalse("被保人(远端)" in session.texts())
        // The insured's leaving removes only its preview and shows a notice, while the
        // policyholder's preview stays.
        assertTrue(session.texts().containsAll(listOf("投保人(远端)", "被保人已经退出房间")))
    }

    @Test
    fun tipsGoToRemoteParties() {
        // The filter holds only for TEXT, so the tip the recording starts on is a text tip.
        session = RecordSession { it == TemplateType.TEXT }
        val room = session.openVideoCall(LocationType.WITH_POLICYHOLDER)
        session.consentToCapture()
        val insured = RemoteParty(RoleType.INSURED, room).join()
        session.run(100)
        // With WITH_POLICYHOLDER, the salesman and policyholder share the local preview, and only
        // the insured is remote.
        assertTrue(session.texts().containsAll(listOf("业务员、投保人(本地)", "被保人(远端)")))
        // Not before the recording starts.
        assertNull(insured.last(12))
        container.bottomTool.nextStep.performClick()
        // Clicking next step starts the recording. The tip then reaches the remote insured as a
        // type-12 envelope.
        session.runUntil { insured.last(12) != null }
        val tip = insured.last(12)!!
        assertEquals("业务员与客户身份确认", tip["businessTitle"].asString)
        assertEquals("开场白", tip["speechTitle"].asString)
        assertTrue(tip["speechContent"].asString.startsWith("您好，我是王明"))
    }

    /** A recording of the second tips of [type] (only [sub], if given) in a video call at [location], with [role] joined. */
    private fun recording(type: TemplateType, location: LocationType, role: RoleType, sub: String? = null, transactionNo: String? = null): RemoteParty {
        // keep, transactionNo and sub are passed on unchanged. sub stays null unless a test
        // narrows the tips to one sub-item.
        session = RecordSession(keep = { it == type }, transactionNo = transactionNo, sub = sub)
        val room = session.openVideoCall(location)
        session.consentToCapture()
        val party = RemoteParty(role, room).join()
        session.run(100)
        container.bottomTool.nextStep.performClick()
        // Returns only once the tip's audio has played, so every caller starts where the tip waits
        // for the remote party.
        session.runUntil { item.audioPlayState == AudioPlayState.PLAYED }
        return party
    }

    @Test
    fun remoteVoiceCheckWaitsForTheResultAndRetries() {
        // The policyholder is the insured: the video call skips the location choice.
        val policyholder = recording(TemplateType.VOICE, LocationType.POLICYHOLDER_WITH_INSURED, RoleType.POLICYHOLDER, transactionNo = "P2024050001")
        assertTrue("投保人、被保人(远端)" in session.texts())
        // The type-1 envelope carries the phrase to say and the groupInfo naming this tip. Each of
        // the party's answers below echoes that groupInfo.
        session.runUntil { policyholder.last(1) != null }
        assertEquals("是的", policyholder.last(1)!!["speechText"].asString)
        val group = policyholder.last(1)!!["groupInfo"].asString
        assertEquals(RecognitionState.WAIT, item.recognize!!.state)
        // The speechResult values move the state in steps: start gives RECOGNIZING, fail gives
        // FAILED, and success gives SUCCEED.
        policyholder.send(21, "remotespeechRecord", mapOf("speechResult" to "start", "groupInfo" to group))
        session.run(100)
        assertEquals(RecognitionState.RECOGNIZING, item.recognize!!.state)
        policyholder.send(21, "remotespeechRecord", mapOf("speechResult" to "fail", "groupInfo" to group))
        session.run(100)
        assertEquals(RecognitionState.FAILED, item.recognize!!.state)
        // Clearing received lets the last(1) below see only the envelope the retry sends, not the
        // first one.
        policyholder.received.clear()
        session.clickText("重新识别")
        session.runUntil { policyholder.last(1) != null }
        // The retry asks again under the same groupInfo, so the party's later answer still matches
        // this tip.
        assertEquals(group, policyholder.last(1)!!["groupInfo"].asString)
        // A result for another tip is not this one's.
        policyholder.send(21, "remotespeechRecord", mapOf("speechResult" to "success", "groupInfo" to "签名确认"))
        session.run(100)
        // A success under another groupInfo is ignored: the item stays in the WAIT state the retry
        // put it in.
        assertEquals(RecognitionState.WAIT, item.recognize!!.state)
        policyholder.send(21, "remotespeechRecord", mapOf("speechResult" to "success", "groupInfo" to group))
        session.run(100)
        assertEquals(RecognitionState.SUCCEED, item.recognize!!.state)
        // retryTime counts the one retry clicked above.
        assertEquals(1, item.recognize!!.retryTime)
    }

    @Test
    fun remoteSignatureThenItsVoiceConfirmation() {
        val insured = recording(TemplateType.SIGNATURE_VOICE, LocationType.WITH_POLICYHOLDER, RoleType.INSURED)
        session.clickText("点击此处签名")
        // Clicking to sign sends the insured a type-3 envelope. The app then waits, showing a
        // notice.
        session.runUntil { insured.last(3) != null }
        assertTrue("请等待签字完成" in session.texts())
        val sign = insured.last(3)!!
        assertEquals("刘晨", sign["text"].asString)
        val group = sign["groupInfo"].asString
        // The signEnd messages report progress: start shows that the party is signing, and fail
        // shows a retry notice and leaves the item incomplete.
        insured.send(4, "signEnd", mapOf("groupInfo" to group, "message" to "start"))
        session.run(100)
        assertTrue("远端用户正在签字中..." in session.texts())
        insured.send(4, "signEnd", mapOf("groupInfo" to group, "message" to "fail"))
        session.run(100)
        assertTrue("远端用户签字失败，请重试！" in session.texts())
        assertFalse(item.isItemCompleted)
        // The image url is built on the test server's base url.
        val url = session.server.baseUrl() + "vcs/files/sign/abc.png"
        insured.send(4, "signEnd", mapOf("groupInfo" to group, "message" to "success", "url" to url))
        session.run(100)
        // Only a success carrying a url completes the signature, which is stored as
        // signatureResult.
        assertEquals(url, item.signatureResult)
        // The check confirms the signature. The voice confirmation that follows goes out as type
        // 17, with the signed image and the phrase to say.
        session.click(R.id.ivCheck)
        session.runUntil { insured.last(17) != null }
        assertEquals(url, insured.last(17)!!["signImg"].asString)
        assertEquals("同意", insured.last(17)!!["speechText"].asString)
        insured.send(21, "remotespeechRecord", mapOf("speechResult" to "success", "groupInfo" to group))
        session.run(100)
        // The voice item is read at index 1 directly. Its result arrives under the signature's
        // groupInfo.
        assertEquals(RecognitionState.SUCCEED, vm.secondTips.value!!.items[1].recognize!!.state)
    }

    @Test
    fun remoteIdCardCheckComparesTheCard() {
        val policyholder = recording(TemplateType.ID_CARD, LocationType.SEPARATE_EACH_OTHER, RoleType.POLICYHOLDER)
        session.runUntil { policyholder.last(5) != null }
        assertTrue("请等待远端用户完成证件识别" in session.texts())
        val group = policyholder.last(5)!!["groupInfo"].asString
        // The card fields the party's recognition reports. The app shows name and number from
        // them.
        val card = mapOf("name" to "刘芳", "idNumber" to "310104199205121528", "birthday" to "19920512",
            "address" to "上海市徐汇区漕溪北路2号", "nation" to "汉", "sex" to "女")
        // One success message both completes the check and fills the shown card texts.
        policyholder.send(6, "cardShotEnd", mapOf("groupInfo" to group, "message" to "success", "info" to card))
        session.run(100)
        assertEquals(RecognitionState.SUCCEED, item.recognize!!.state)
        assertTrue(session.texts().containsAll(listOf("姓名：刘芳", "身份证号：310104199205121528")))
    }

    @Test
    fun pdfPagesFollowTheRemoteReader() {
        val policyholder = recording(TemplateType.PDF, LocationType.SEPARATE_EACH_OTHER, RoleType.POLICYHOLDER, "风险提示要点")
        session.clickLink("《风险提示要点》")
        session.runUntil { policyholder.last(7) != null }
        val shown = policyholder.last(7)!!
        // linkJson is a JSON string inside the envelope's data, so it is parsed a second time to
        // read fileCode.
        assertEquals("F005", JsonParser.parseString(shown["linkJson"].asString).asJsonObject["fileCode"].asString)
        val pdf = session.views(container).filterIsInstance<PDFView>().single()
        // The document has two pages and opens on page 0.
        assertEquals(listOf(2, 0), listOf(pdf.pageCount, pdf.currentPage))
        // currentPage is zero-based here: the party's page 1 becomes the viewer's current page.
        policyholder.send(8, "clauseReading", mapOf("groupInfo" to shown["groupInfo"].asString, "currentPage" to 1))
        session.run(300)
        assertEquals(1, pdf.currentPage)
        // The end message marks the reading done and shows the finished notice.
        policyholder.send(9, "clauseReadingEnd", mapOf("groupInfo" to shown["groupInfo"].asString))
        session.run(0)
        assertTrue("客户已阅读完毕" in session.texts())
    }

    @Test
    fun credentialsShownToRemoteParties() {
        val policyholder = recording(TemplateType.CREDENTIALS, LocationType.SEPARATE_EACH_OTHER, RoleType.POLICYHOLDER)
        session.clickLink("执业证")
        session.runUntil { policyholder.last(10) != null }
        val shown = policyholder.last(10)!!
        // The shown card's path is built on the test server's base url.
        assertEquals(session.server.baseUrl() + "vcs/files/img/license-A0001.png", shown["cardPath"].asString)
        assertTrue("远端用户开始查看证件" in session.texts())
        // cardShowEnd under the same groupInfo ends the viewing and shows the end notice.
        policyholder.send(11, "cardShowEnd", mapOf("groupInfo" to shown["groupInfo"].asString))
        session.run(100)
        assertTrue("远端用户查看证件结束" in session.texts())
    }

    @Test
    fun webTipsShownToRemotePartiesUntilTheyCloseThem() {
        val policyholder = recording(TemplateType.PDF, LocationType.SEPARATE_EACH_OTHER, RoleType.POLICYHOLDER, "风险提示要点")
        session.clickLink("须知要点")
        session.runUntil { policyholder.last(22) != null }
        assertEquals(mapOf("groupInfo" to "条款说明", "contextToken" to "F004"),
            policyholder.last(22)!!.entrySet().associate { it.key to it.value.asString })
        assertTrue("已通知远端用户查看" in session.texts())
        // The item stays incomplete until the party closes the page.
        assertFalse(item.isItemCompleted)
        policyholder.send(23, "remoteWebClose", mapOf("groupInfo" to "条款说明"))
        session.run(100)
        assertTrue(item.isItemCompleted)
        assertTrue("客户已阅读完毕" in session.texts())
    }

    @Test
    fun locationsAreExchanged() {
        session = RecordSession()
        val room = session.openVideoCall(LocationType.WITH_INSURED)
        session.consentToCapture()
        val policyholder = RemoteParty(RoleType.POLICYHOLDER, room).join()
        session.run(100)
        // Right after joining, the party holds the salesman's address and user id,
        // salesman_<room>, without having asked for them.
        assertEquals("广东 深圳", policyholder.last(16)!!["address"].asString)
        assertEquals("salesman_$room", policyholder.last(16)!!["userId"].asString)
        // The party answers under the same type with its own address and user id. The app shows
        // that address under the party's preview.
        policyholder.send(16, "getRemoteLocation", mapOf("address" to "上海 上海", "userId" to policyholder.userId))
        session.run(100)
        assertEquals(listOf("投保人(远端)", "上海 上海"), session.texts(container.policyholderPreview))
        assertEquals(listOf("业务员、被保人(本地)", "广东 深圳"), session.texts(container.salesmanPreview))
    }

    @Test
    fun imInitFailureShowsTheErrorDialogAndExits() {
        session = RecordSession()
        val network = session.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the app's communication setup fails, and the error dialog below
        // reports it.
        shadowOf(network).setActiveNetworkInfo(null)
        session.openVideoCall(LocationType.WITH_INSURED)
        session.runUntil { session.dialogTexts() != null }
        // The dialog shows a title, the failure with its reason, and a single exit button.
        assertEquals(listOf("出错了", "通信建立失败，错误原因[network unavailable]", "退出"), session.dialogTexts())
        session.press()
        // Pressing the button leaves the record screen.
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
        // The party fetches a fresh signature and logs in again itself; the app's side renews
        // without help from the test.
        policyholder.logIn()
        session.run(100)
        // A message sent after both renewals still reaches the app and updates the policyholder's
        // preview.
        policyholder.send(16, "getRemoteLocation", mapOf("address" to "上海 上海", "userId" to policyholder.userId))
        session.run(100)
        assertTrue("上海 上海" in session.texts(container.policyholderPreview))
        // Capture goes on: no second consent is asked for.
        assertNull(shadowOf(session.activity).peekNextStartedActivityForResult())
        // No error dialog is shown either.
        assertNull(session.dialogTexts())
    }
}
