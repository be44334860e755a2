/*
 * Drives the record screen through one tip template at a time using RecordSession. Each test
 * builds a session whose backend serves only that template type's second tips, starts a local
 * recording, then acts as the user by speaking, tapping, signing or scrolling, and waits until the
 * handled item reaches the expected state. The vm, tip and item getters read the live view model
 * on every use, so they follow the screen as it moves on. recording must run before any of them,
 * and tearDown closes the session after each test.
 */
package com.drarara.record

import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatImageButton
import com.drarara.data.database.entity.SecondTipEntity
import com.drarara.data.type.TemplateType
import com.drarara.record.data.model.AudioPlayState
import com.drarara.record.data.model.CheckState
import com.drarara.record.data.model.RecognitionState
import com.drarara.record.data.model.RecordState
import com.drarara.record.ui.dialog.DisplayPictureView
import com.drarara.record.ui.dialog.QrCodeView
import com.drarara.record.ui.dialog.WebDialogView
import com.drarara.record.ui.type.audit.AuditScoreModel
import com.drarara.record.ui.type.view.FaceResultView
import com.github.barteksc.pdfviewer.PDFView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.weltevo.base.view.LoadingView
import com.weltevo.jsbridge.tencent.X5BridgeWebView
import org.json.JSONObject
import com.drarara.test.AppSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.util.Base64

/**
 * The record screen's tip templates and their checks in a local session (ALL_TOGETHER), the
 * stand-in serving the tips of one template type, through to the item state and the audit score.
 */
@RunWith(RobolectricTestRunner::class)
class RecordTemplateJobsTest {
    private lateinit var session: RecordSession
    /**
     * Getters rather than stored values: the fragment exists only once recording has opened the
     * screen, and handleIndex moves as items complete, so item is read afresh each time.
     */
    private val vm get() = session.fragment.recordViewModel
    private val tip get() = vm.secondTips.value!!
    private val item get() = tip.items[tip.handleIndex]

    /**
     * Runs after every test, failed ones included, closing the app and stopping the backend server
     * that the session started.
     */
    @After
    fun tearDown() = session.close()

    /** Starts recording the [type] tips (only [sub], if given; as [edit] changes them); the first one's audio has played. */
    private fun recording(type: TemplateType, sub: String? = null, edit: (SecondTipEntity) -> SecondTipEntity = { it }) {
        // keep = { it == type } drops every second tip of another type, and a tip left with none
        // is deleted, so the first tip handled is of [type].
        session = RecordSession(edit = edit, keep = { it == type }, sub = sub)
        session.openFromPrompt()
        session.consentToCapture()
        // Three faces are placed in the salesman's preview before the first step;
        // tooFewFacesAddFaceErrorsAndLowerTheScore later sets zero to make the count fail.
        session.facesInFront(3)
        session.fragment.containerView.bottomTool.nextStep.performClick()
        // Waits until the view model has a second tip and the handled item's audio is PLAYED; the
        // extra 100 ms lets follow-up work on other threads land.
        session.runUntil { vm.secondTips.value != null && item.audioPlayState == AudioPlayState.PLAYED }
        session.run(100)
    }

    /** Checks the item (when not yet checked) and moves on to the audit: its score. */
    private fun auditScore(): Int {
        // Some items, voice ones for example, are already checked on success, so the check box is
        // clicked only when the item is not yet checked.
        if (item.checkState != CheckState.CHECKED) session.click(R.id.ivCheck)
        assertEquals(CheckState.CHECKED, item.checkState)
        session.fragment.containerView.bottomTool.nextStep.performClick()
        // The "重录" text is taken as the sign that the audit is shown; the first audit model
        // carries the score.
        session.runUntil { "重录" in session.texts() }
        return (vm.audit.value!![0] as AuditScoreModel).score
    }

    /** A page of the stand-in stores a signature picture under [id]. */
    private fun signs(id: String) {
        // A blank 40×20 bitmap is sent as a PNG data URL, as a signing page would send it, and the
        // server's content answer confirms the store.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val image = "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray())
        assertEquals("签名已保存", session.api("POST", "vcs/api/sign/upload/$id", JSONObject().put("image", image)))
    }

    @Test
    fun voiceCheckFailsWithoutTheKeywordPassesWithItOnRetryAndAutoChecks() {
        recording(TemplateType.VOICE)
        assertEquals(RecognitionState.RECOGNIZING, item.recognize!!.state)
        // says holds the tone for 500 ms and then 500 ms of silence, so the recognizer closes one
        // sentence; this text lacks the keyword, so recognition fails and the heard text is shown.
        session.says("不知道")
        session.runUntil { item.recognize!!.state == RecognitionState.FAILED }
        assertTrue("识别失败：不知道" in session.texts())
        assertFalse(item.isItemCompleted)
        // Retrying raises retryTime from 0 to 1 before the second sentence is heard.
        session.clickText("重新识别")
        assertEquals(1, item.recognize!!.retryTime)
        session.says("好的，是的")
        session.runUntil { item.recognize!!.state == RecognitionState.SUCCEED }
        assertTrue("识别成功：是的" in session.texts())
        // A successful recognition checks the item by itself, which is why auditScore does not
        // need to click.
        assertEquals(CheckState.CHECKED, item.checkState)
        assertEquals(100, auditScore())
    }

    @Test
    fun idCardCaptureUsesTheRearCameraAndMatchesTheHolder() {
        recording(TemplateType.ID_CARD)
        // The ID card step switches away from the front camera before any capture.
        assertFalse(session.fragment.mediaManager.cameraManager.isFrontCamera)
        assertTrue("请将身份证放入框内" in session.texts())
        session.clickText("拍摄")
        session.runUntil { item.recognize!!.state == RecognitionState.SUCCEED }
        assertTrue(item.isItemCompleted)
        // The recognized name and number come from the server's data and must match the card
        // holder in the template.
        assertTrue(session.texts().containsAll(listOf("识别成功", "姓名：刘芳", "身份证号：310104199205121528")))
        assertEquals(100, auditScore())
    }

    @Test
    fun idCardOfAnotherPersonFailsCountsTheRetryAndCostsTheScore() {
        // edit rewrites cardName inside the template JSON, so the recognized card no longer
        // matches its holder.
        recording(TemplateType.ID_CARD) { it.copy(template = it.template.replace(Regex("\"cardName\":\"[^\"]*\""), "\"cardName\":\"张三\"")) }
        session.clickText("拍摄")
        session.runUntil { item.recognize!!.state == RecognitionState.FAILED }
        assertTrue("身份证信息不一致" in session.texts())
        session.clickText("重新识别")
        session.clickText("重新拍摄")
        // The second failure counts as retryTime 1, and the item is still not complete.
        session.runUntil { item.recognize!!.state == RecognitionState.FAILED && item.recognize!!.retryTime == 1 }
        assertFalse(item.isItemCompleted)
        // A third failure lets the item be checked.
        session.clickText("重新识别")
        session.clickText("重新拍摄")
        session.runUntil { item.recognize!!.state == RecognitionState.FAILED && item.recognize!!.retryTime == 2 }
        // The failed retries bring the score down to 40, against the 100 of a clean pass.
        assertEquals(40, auditScore())
    }

    @Test
    fun faceIdCaptureIsCheckedByTheServerAndShown() {
        recording(TemplateType.FACE_ID)
        session.clickText("拍摄")
        session.runUntil { item.recognize!!.state == RecognitionState.SUCCEED }
        assertTrue(item.isItemCompleted)
        assertTrue("拍摄成功" in session.texts(session.find<FaceResultView>()))
    }

    @Test
    fun tooFewFacesAddFaceErrorsAndLowerTheScore() {
        recording(TemplateType.TEXT)
        // With no faces in the preview the tip's face error count rises, and the audit score falls
        // to 30.
        session.facesInFront(0)
        session.runUntil { tip.faceRecognizeErrorCount > 0 }
        assertEquals(30, auditScore())
    }

    @Test
    fun localBoardSignatureOpensTheSigningPageAndShowsTheSignature() {
        recording(TemplateType.SIGNATURE)
        // The link opens a bridge web view; its last loaded URL carries the signing page's path
        // and the id under which the signature is stored.
        session.clickText("点击此处签名")
        val web = session.find<X5BridgeWebView>()
        val page = Uri.parse(session.pageUrl(web))
        assertEquals("/vcs/signaturer/signature.html", page.path)
        val id = page.getQueryParameter("id")!!
        signs(id)
        // _commitSign tells the app that the picture under id is stored; the app hides the web
        // view and records the file's URL.
        session.pageCalls(web, "_commitSign", id)
        session.runUntil { item.isItemCompleted }
        assertFalse(web.isShown)
        assertTrue(item.signatureResult!!.endsWith("vcs/files/sign/$id.png"))
    }

    @Test
    fun qrCodeSignatureShowsTheSigningLinkWithItsCountdownAndFetchesTheResult() {
        // sub keeps only the second tip with this title, so the QR code signing flow is the one
        // handled.
        recording(TemplateType.SIGNATURE, "被保人扫码签名")
        session.clickText("扫码签名")
        // Just over a second passes so the countdown has ticked, which is why the label may show a
        // minute of 04 or 05.
        session.run(1100)
        val dialog = session.find<QrCodeView>()
        assertTrue(session.texts(dialog).any { it.matches(Regex("扫码签名（0[45]:\\d\\d）")) })
        val qr = session.views(dialog).filterIsInstance<ImageView>().first { it.id == R.id.ivQrCode }.drawable
        val bitmap = (qr as android.graphics.drawable.BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // The QR bitmap's pixels are decoded with ZXing to read the signing URL, whose id query
        // parameter names the signature.
        val url = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        val id = Uri.parse(url).getQueryParameter("id")!!
        // Fetching before anything is stored shows the not-yet-signed message, and the item stays
        // incomplete.
        session.clickText("获取签名结果")
        assertTrue("客户尚未完成签名" in session.texts())
        signs(id)
        session.clickText("获取签名结果")
        session.runUntil { item.isItemCompleted }
        assertTrue(item.signatureResult!!.endsWith("vcs/files/sign/$id.png"))
    }

    @Test
    fun agentLicenceIsFetchedShownAndItsLinkDoneOnCloseAndAnEmptyAnswerShowsTheError() {
        recording(TemplateType.CREDENTIALS)
        // An agent without a licence: the empty answer shows the error, and no picture.
        val data = AppSession.data(session.server)
        // The server's data object is edited in place: removing license makes the answer empty,
        // and adding it back restores the picture for the next request.
        val agent = data.getAsJsonArray("agents")[0].asJsonObject
        val licence = agent.remove("license")
        session.clickLink("执业证")
        session.runUntil { "未获取到执业证信息" in session.texts() }
        assertFalse(session.views(session.fragment.requireView()).any { it is DisplayPictureView })
        agent.add("license", licence)
        session.clickLink("执业证")
        session.runUntil { session.views(session.fragment.requireView()).any { it is DisplayPictureView } }
        val dialog = session.find<DisplayPictureView>()
        assertTrue("执业证" in session.texts(dialog))
        session.runUntil { session.views(dialog).filterIsInstance<ImageView>().any { it.id == R.id.ivImage && it.drawable != null } }
        // The dialog's first AppCompatImageButton closes it, and closing is what marks the link,
        // and so the item, done.
        session.views(dialog).first { it is AppCompatImageButton }.performClick()
        session.run(100)
        assertTrue(item.isLinkCompleted && item.isItemCompleted)
    }

    @Test
    fun agentLicenceErrorHidesTheLoadingViewAgain() {
        recording(TemplateType.CREDENTIALS)
        AppSession.data(session.server).getAsJsonArray("agents")[0].asJsonObject.remove("license")
        session.clickLink("执业证")
        session.runUntil { "未获取到执业证信息" in session.texts() }
        // The extra 100 ms gives the error path time to hide the loading view before the check.
        session.run(100)
        assertFalse(session.views(session.fragment.requireView()).any { it is LoadingView })
    }

    @Test
    fun webLinksOpenTheirPagesWhichCloseThemAndGoOnToTheAudit() {
        recording(TemplateType.WEB)
        session.clickLink("投保须知")
        var web = session.find<X5BridgeWebView> { it.isShown }
        // The first page's URL carries the user token as a query parameter, while the second
        // link's URL below ends without one.
        assertTrue(session.pageUrl(web).endsWith("vcs/pages/doc/F004.html?token=" + com.drarara.data.DraraRaSDK.token))
        session.pageCalls(web, "closeDialog", "")
        assertFalse(session.views(session.fragment.requireView()).any { it is WebDialogView && it.isShown })
        session.clickLink("要点")
        web = session.find<X5BridgeWebView> { it.isShown }
        assertTrue(session.pageUrl(web).endsWith("vcs/pages/doc/F004.html"))
        // switchToNext both closes the page and moves the screen on to the audit, leaving the
        // first item linked and checked.
        session.pageCalls(web, "switchToNext", "")
        session.runUntil { vm.recordState == RecordState.AUDIT }
        assertTrue(vm.tipModels[0][0].items[0].let { it.isLinkCompleted && it.checkState == CheckState.CHECKED })
        assertFalse(session.views(session.fragment.requireView()).any { it is WebDialogView && it.isShown })
    }

    @Test
    fun pdfWarnsOnAnEarlyCloseAndMarksItsLinkDoneWhenReadToTheEnd() {
        // Without the close countdown (Robolectric's frames run away while it ticks on this dialog).
        recording(TemplateType.PDF) { it.copy(template = it.template.replace("\\\"cutdown\\\":5", "\\\"cutdown\\\":0")) }
        // Scrolling is checked below: closing before the page is read to its end only warns and
        // keeps the PDF open.
        session.clickLink("保险条款")
        session.runUntil { session.views(session.fragment.requireView()).any { it is PDFView && it.isShown } }
        assertTrue(session.texts().containsAll(listOf("请仔细阅读以下文件", "保险条款.pdf")))
        session.click(R.id.ibClose)
        assertTrue("请浏览完全部页面" in session.texts())
        assertTrue(session.find<PDFView>().isShown)
        // Scrolling to 100000, past the end of the content, counts as reading the file to the end.
        session.find<ScrollView>().scrollTo(0, 100_000)
        session.run(0)
        session.click(R.id.ibClose)
        assertTrue(item.isLinkCompleted && item.isItemCompleted)
        assertFalse(session.views(session.fragment.requireView()).any { it is PDFView && it.isShown })
    }

    @Test
    fun pdfWithAudioWarnsOnceWhenClosedWithTheAudioPausedThenCloses() {
        // The cutdown value sits as escaped JSON inside the template string, hence the backslashes
        // in the match.
        recording(TemplateType.PDF_VOICE) { it.copy(template = it.template.replace("\\\"cutdown\\\":5", "\\\"cutdown\\\":0")) }
        session.clickLink("产品说明书")
        session.runUntil { session.views(session.fragment.requireView()).any { it is PDFView && it.isShown } }
        session.runUntil { vm.pdfDialog.value!!.audioPlayState == AudioPlayState.PLAYING }
        // The audio is paused before reading to the end, so the first close still warns, and only
        // the second close shuts the dialog.
        session.click(R.id.ibPlayState)
        session.run(100)
        assertEquals(AudioPlayState.PAUSE, vm.pdfDialog.value!!.audioPlayState)
        session.find<ScrollView>().scrollTo(0, 100_000)
        session.run(0)
        session.click(R.id.ibClose)
        assertTrue("文件还未读完，请继续收听" in session.texts())
        assertTrue(session.find<PDFView>().isShown)
        session.click(R.id.ibClose)
        assertFalse(session.views(session.fragment.requireView()).any { it is PDFView && it.isShown })
    }
}
