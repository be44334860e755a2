/*
 * Drives RecordFragment through RecordSession, which starts the app, reaches the record screen
 * from the prompt or by a deep link, and advances time with run and runUntil. The session's edit
 * lambda rewrites template items, here making the [also] type skippable, and its trailing
 * predicate names the template types taken in. recording() builds the shared path: open, consent
 * to capture, show three faces, press next and wait until the first tip has been read aloud. Tests
 * then move through tips with the next and previous buttons and the check and audio icons, answer
 * dialogs with press, and assert on view-model state, files under DCIM, database rows and the
 * saved tips JSON. tearDown closes the session, closing the app unless a test cleared closeApp.
 */
package com.drarara.record

import android.content.pm.PackageManager
import com.drarara.data.database.AppDatabase
import com.drarara.data.type.TemplateType
import com.drarara.data.type.UploadState
import com.drarara.media.screen.ScreenCapture
import com.drarara.record.data.model.AudioPlayState
import com.drarara.record.data.model.CheckState
import com.drarara.record.data.model.RecordState
import com.drarara.record.service.LocationService
import com.drarara.record.ui.RecordFragment
import com.drarara.test.FileImageDecoderShadow
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * The record screen's jobs in a local session (ALL_TOGETHER), from the app's start through the
 * prompt screen, against the backend and media stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FileImageDecoderShadow::class])
class RecordJobsTest {
    private lateinit var session: RecordSession
    /**
     * Getters, so they always read the current fragment's view model.
     */
    private val vm get() = session.fragment.recordViewModel
    /**
     * The first item of the current second-level tip; !! fails if no tips are loaded.
     */
    private val item get() = vm.secondTips.value!!.items[0]

    /**
     * Most tests close the app in tearDown; a test sets this to false when closing would run into
     * a state it leaves behind.
     */
    private var closeApp = true

    @After
    fun tearDown() = session.close(closeApp)

    /** The opening tip and the skippable licence tip (the stand-in's first node), and the [also] items made skippable. */
    private fun recording(also: TemplateType? = null): RecordSession {
        // Items whose type equals also become skippable; all others are returned unchanged.
        session = RecordSession(edit = { if (it.templateType == also) it.copy(canSkip = true) else it }) {
            it == TemplateType.TEXT || it == TemplateType.CREDENTIALS || it == also
        }
        session.openFromPrompt()
        session.consentToCapture()
        // Three faces are put in front of the camera before next is pressed to start recording.
        session.facesInFront(3)
        session.fragment.containerView.bottomTool.nextStep.performClick()
        // Reading the first tip aloud starts with recording; the helper returns only after it
        // finishes.
        session.runUntil { item.audioPlayState == AudioPlayState.PLAYED }
        return session
    }

    /** Checks the opening tip, moves on and skips the licence tip: the audit (or the next tip) follows. */
    private fun checkFirstAndSkipSecond() {
        // Checking the opening tip's item lets next move on without a prompt.
        session.click(R.id.ivCheck)
        session.fragment.containerView.bottomTool.nextStep.performClick()
        // Waits until the second tip is showing and its item has been read aloud.
        session.runUntil { vm.secondTipIndex == 1 && item.audioPlayState == AudioPlayState.PLAYED }
        skip()
    }

    private fun skip() {
        // Pressing next with the current item unfinished opens the skip confirmation.
        session.fragment.containerView.bottomTool.nextStep.performClick()
        // 100 ms lets the dialog appear before it is confirmed.
        session.run(100)
        session.press()
    }

    /**
     * !! fails if the DCIM directory is missing or cannot be listed.
     */
    private fun dcim() = session.activity.getExternalFilesDir("DCIM")!!.listFiles()!!.map { it.name }

    @Test
    fun startUpAsksPermissionsLocatesFetchesSignatureAndStartsRecorder() {
        session = RecordSession()
        session.openFromPrompt()
        // Four tabs, in order.
        assertEquals(listOf("开场", "告知", "签署", "预检"), session.texts(session.fragment.containerView.tabPager))
        assertTrue(session.texts().containsAll(listOf("广东 深圳", "开场白", "开始录制", "退出")))
        // The location service has already been stopped by the time the screen shows the city.
        assertEquals(LocationService::class.java.name, shadowOf(session.app).nextStoppedService.component!!.className)
        session.consentToCapture()
        // Consent starts screen capture straight away, before any tip.
        assertTrue(ScreenCapture.startCapturing)
        session.run(1000)
        // After one second the recording file under DCIM, named from fileName, holds data.
        assertTrue(File(session.activity.getExternalFilesDir("DCIM"), session.fragment.fileName + ".mp4").length() > 0)
    }

    @Test
    fun deniedPermissionsShowTheToast() {
        session = RecordSession(grant = false)
        session.openByDeepLink()
        val request = shadowOf(session.activity).lastRequestedPermission
        // Answers the latest permission request with all four permissions denied.
        session.activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, IntArray(4) { PackageManager.PERMISSION_DENIED }
        )
        session.run(0)
        assertTrue(session.texts().contains("双录需要麦克风、定位和相机权限才能正常运行"))
        // The first call takes one queued activity start; the second returning null shows that at
        // most one start happened.
        shadowOf(session.activity).nextStartedActivityForResult
        assertNull(shadowOf(session.activity).nextStartedActivityForResult)
        // Leaving the screen now stops the speech that was never set up (first commit): it stays.
        closeApp = false
    }

    @Test
    fun signatureFailureOffersRetryAndCancelCloses() {
        session = RecordSession()
        // With the server stopped before the screen opens, fetching the signature fails.
        session.server.stop()
        session.openByDeepLink()
        session.runUntil { session.dialogTexts() != null }
        // Index 1 of the dialog's texts is its message.
        assertTrue(session.dialogTexts()!![1].startsWith("获取签名失败"))
        // Cancelling the retry dialog leaves the record screen.
        session.press(positive = false)
        session.runUntil { session.current() !is RecordFragment }
    }

    @Test
    fun startRecordingSavesThumbnailRunsChronometerAndShowsFirstTip() {
        recording()
        assertEquals(RecordState.RECORD, vm.recordState)
        // The thumbnail is written in the background after recording starts.
        session.runUntil { File(vm.thumbnailPath).length() > 0 }
        assertTrue(session.texts().containsAll(listOf("开场白", "下一步", "上一步")))
        // The chronometer has run between one and nine seconds.
        assertTrue(session.texts().any { it.matches(Regex("00:0[1-9]")) })
    }

    @Test
    fun tipIsReadAloudAndTheAudioIconPausesResumesAndReplays() {
        recording()
        val states = mutableListOf<AudioPlayState>()
        // Records a state only when it differs from the last one, so repeated LiveData updates
        // with the same state are dropped.
        vm.secondTips.observeForever { if (states.lastOrNull() != it.items[0].audioPlayState) states.add(it.items[0].audioPlayState) }
        // The audio icon cycles: replay from PLAYED, pause while playing, resume while paused.
        session.click(R.id.ivAudio)
        session.runUntil { item.audioPlayState == AudioPlayState.PLAYING }
        session.click(R.id.ivAudio)
        session.runUntil { item.audioPlayState == AudioPlayState.PAUSE }
        session.click(R.id.ivAudio)
        session.runUntil { item.audioPlayState == AudioPlayState.PLAYED }
        session.run(100)
        // The list starts at PLAYED because the tip was already read aloud when recording began.
        assertEquals(
            listOf(AudioPlayState.PLAYED, AudioPlayState.PLAYING, AudioPlayState.PAUSE, AudioPlayState.RESUME, AudioPlayState.PLAYED),
            states
        )
    }

    @Test
    fun checkNextSkipPreviousAndExit() {
        recording()
        // Previous on the first tip offers to leave the recording.
        session.fragment.containerView.bottomTool.previousStep.performClick()
        session.run(100)
        assertEquals("确定要退出录制吗？本次录制的内容不会保存。", session.dialogTexts()!![1])
        // Cancelling keeps the session on the first tip.
        session.press(positive = false)
        session.fragment.containerView.bottomTool.nextStep.performClick()
        session.run(100)
        // Next is refused while the current item is unchecked.
        assertTrue(session.texts().contains("当前话术环节未完成，不允许点击下一步"))
        session.click(R.id.ivCheck)
        assertEquals(CheckState.CHECKED, item.checkState)
        session.fragment.containerView.bottomTool.nextStep.performClick()
        session.runUntil { vm.secondTipIndex == 1 && item.audioPlayState == AudioPlayState.PLAYED }
        // Next on the licence tip, whose item is skippable but unfinished, asks whether to skip
        // it.
        session.fragment.containerView.bottomTool.nextStep.performClick()
        session.run(100)
        assertEquals("当前环节还有未完成的项目，确定跳过吗？", session.dialogTexts()!![1])
        session.press()
        // Confirming the skip after the last tip moves the session to the audit.
        session.runUntil { vm.recordState == RecordState.AUDIT }
    }

    @Test
    fun cautionsPanelListsTheCautions() {
        session = RecordSession()
        session.openByDeepLink()
        val cautions = session.app.resources.getStringArray(R.array.drarara_fragment_record_cautions).toList()
        // drop(1) leaves out the panel's first text, its heading, before comparing with the
        // cautions array.
        assertEquals(cautions, session.texts(session.fragment.containerView.cautions).drop(1))
    }

    @Test
    fun auditShowsScoreAndItemsAndRerecordsOneTip() {
        recording()
        checkFirstAndSkipSecond()
        // The audit screen is ready once its rerecord button is shown.
        session.runUntil { "重录" in session.texts() }
        assertTrue(session.texts().containsAll(listOf("录制质量良好", "业务员与客户身份确认", "开场白", "出示执业证", "保存视频")))
        // Rerecording reopens the tip in question, with its item being handled again and read
        // aloud.
        session.click(R.id.mbRerecord)
        session.runUntil { item.checkState == CheckState.HANDLING && item.audioPlayState == AudioPlayState.PLAYED }
        assertEquals(RecordState.RERECORD, vm.recordState)
        session.click(R.id.ivCheck)
        session.fragment.containerView.bottomTool.nextStep.performClick()
        // Checking the item and pressing next returns straight to the audit.
        session.runUntil { "重录" in session.texts() }
        assertTrue(session.texts().containsAll(listOf("录制质量良好", "保存视频")))
    }

    @Test
    fun finishSavesVideoTipsAndFileRowThenCloses() {
        // Web tips are also made skippable, so the session's third tip can be skipped.
        recording(TemplateType.WEB)
        checkFirstAndSkipSecond()
        // Back from the next tip (a web page) to the licence tip, then on through both.
        session.runUntil { vm.tipIndex == 1 && item.audioPlayState == AudioPlayState.PLAYED }
        session.fragment.containerView.bottomTool.previousStep.performClick()
        session.runUntil { vm.tipIndex == 0 && item.audioPlayState == AudioPlayState.PLAYED }
        // Skips the licence tip and then the web tip.
        repeat(2) { skip() }
        session.runUntil { vm.recordState == RecordState.AUDIT }
        val name = session.fragment.fileName
        // Next on the audit saves the video and closes the screen.
        session.fragment.containerView.bottomTool.nextStep.performClick()
        // Saving the files and the database row can take longer than the default wait.
        session.runUntil(20_000) { session.current() !is RecordFragment }
        // The video and its tips timeline are saved side by side, under the same name.
        assertTrue(dcim().containsAll(listOf("$name.mp4", "$name.json")))
        val db = AppDatabase.getInstance(session.app)
        runBlocking {
            val row = db.transactionFileDao().queryTransactionFileByTransactionId(session.transactionId)!!
            assertTrue(row.path.endsWith("$name.mp4") && row.tipsPath.endsWith("$name.json"))
            // The saved transaction is marked as not yet uploaded.
            assertEquals(UploadState.NOT_UPLOAD, db.transactionDao().queryTransactionById(session.transactionId)!!.uploadState)
        }
        // The tips' timeline: the checked opening tip passed, the skipped licence tip did not; each entry has its end.
        val entries = JsonParser.parseString(File(session.activity.getExternalFilesDir("DCIM"), "$name.json").readText())
            .asJsonArray.map { it.asJsonObject }
        assertEquals(listOf(true, false), entries[0]["tipsList"].asJsonArray.map { it.asJsonObject["isPass"].asBoolean })
        assertEquals(4, entries.size)
        // No entry ends before it starts.
        assertTrue(entries.all { it["endTime"].asInt >= it["startTime"].asInt })
    }

    @Test
    fun exitDialogStopsTheSessionDeletesItsFilesAndCloses() {
        recording()
        val name = session.fragment.fileName
        session.fragment.containerView.bottomTool.previousStep.performClick()
        session.run(100)
        // Confirming the exit leaves the screen at once.
        session.press()
        assertFalse(session.current() is RecordFragment)
        // The recording file is deleted asynchronously after the screen has gone.
        session.runUntil { "$name.mp4" !in dcim() }
    }

    @Test
    fun goingToTheBackgroundInterruptsTheSession() {
        recording()
        val name = session.fragment.fileName
        // Pausing and stopping the activity, then restarting and resuming it, acts as a trip to
        // the background and back.
        session.controller.pause().stop()
        session.controller.restart().resume()
        session.run(100)
        // On return a dialog says the session was cancelled because the app went to the
        // background.
        assertEquals("程序进入后台， 取消录制", session.dialogTexts()!![1])
        session.press()
        assertFalse(session.current() is RecordFragment)
        // As with the exit dialog, the recording file is deleted after the screen closes.
        session.runUntil { "$name.mp4" !in dcim() }
    }
}
