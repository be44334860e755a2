/*
 * Exercises MediaManager the way the record screen uses it, on a plain activity with two 400×300
 * TXCloudVideoViews: the first is the local camera preview, the second a remote user's view. setUp
 * makes ShadowAudioRecord produce a 440 Hz sine wave whose amplitude the tests change through
 * micAmplitude, and wires a MediaManager to the local view. Tests enter a TRTC room, start audio
 * capture, screen capture through the consent intent and CaptureScreenService, speech recognition,
 * face counting and TTS playback. They wait with waitFor, which polls on the test thread and idles
 * the main looper between polls. tearDown releases the manager and makes the remote user leave, so
 * room state from one test does not reach the next.
 */
package com.drarara.media

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.media.projection.MediaProjectionManager
import android.os.Looper
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.drarara.media.camera.TRTCCameraManager
import com.drarara.media.data.PreviewAndUserModel
import com.drarara.media.data.UserType
import com.drarara.media.face.FrameType
import com.drarara.media.face.graphic.GraphicOverlay
import com.drarara.media.screen.CaptureScreenService
import com.drarara.media.screen.ScreenCapture
import com.drarara.media.trtc.TRTCParamBean
import com.drarara.media.tts.LongTextTtsController
import com.drarara.media.util.VoiceVolumeUtil
import com.drarara.media.voice.OnVoiceASRListener
import com.drarara.media.voice.VoiceManager
import com.huawei.hms.mlsdk.face.MLFaceAnalyzer
import com.tencent.aai.AAIClient
import com.tencent.qcloudtts.callback.QCloudPlayerCallback
import com.tencent.qcloudtts.callback.TtsExceptionHandler
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaPlayer
import standin.tts.TtsServer
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.PI
import kotlin.math.sin

/**
 * The media jobs as RecordFragment drives them, over the stand-in SDKs. Robolectric has no GL and
 * no codecs: EGL/GLES calls do nothing there, so the renderer's loop, callbacks and read-back run
 * but draw no pixels; the codecs are Robolectric's fake MediaCodec (the audio one copies PCM
 * through), and its MediaMuxer writes the samples it is given to the file.
 */
@RunWith(RobolectricTestRunner::class)
class MediaManagerTest {
    private lateinit var activity: AppCompatActivity
    private lateinit var salesman: TXCloudVideoView
    private lateinit var remote: TXCloudVideoView
    private lateinit var media: MediaManager

    /** Amplitude of the tone the microphone hears. */
    @Volatile
    private var micAmplitude = 0

    @Before
    fun setUp() {
        // These fields hold a running sample count and average, so they are reset before each
        // test, before any audio is read.
        VoiceVolumeUtil.count = 0
        VoiceVolumeUtil.mAverageVolume = 0.0
        // The sample counter keeps running across reads, so the sine continues smoothly from one
        // buffer to the next.
        var t = 0L
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                // Each sample is A·sin(2π·440·t/16000): a 440 Hz tone sampled at 16 kHz. With A =
                // 3000 it swings between −3000 and 3000.
                for (i in 0 until size) data[offset + i] = (micAmplitude * sin(2 * PI * 440 * t++ / 16000)).toInt().toShort()
                // Every read is filled completely.
                return size
            }
        })
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        activity = controller.get()
        // The theme is set between get() and setup(), so it is in place before the activity is
        // created and its views are inflated.
        activity.setTheme(com.drarara.kit.R.style.AppTheme)
        controller.setup()
        salesman = TXCloudVideoView(activity)
        remote = TXCloudVideoView(activity)
        activity.setContentView(LinearLayout(activity).apply {
            // Both views are 400 px wide; the snapshot test expects this width.
            addView(salesman, LinearLayout.LayoutParams(400, 300))
            addView(remote, LinearLayout.LayoutParams(400, 300))
        })
        // Lays out the views before MediaManager and the camera attach to them.
        idle()
        // The local view is both the camera's preview and the local user's preview with its face
        // overlay.
        media = MediaManager(
            context = activity.applicationContext,
            cameraManager = TRTCCameraManager(cameraPreviewView = salesman),
            previewAndUserModel = PreviewAndUserModel(
                preview = salesman,
                faceGraphicOverlay = GraphicOverlay(activity),
                userType = UserType.LOCAL,
                userId = "salesman_1"
            )
        )
    }

    @After
    fun tearDown() {
        media.release()
        // Ensures the policyholder is not left in the room for the next test, even if the test
        // body did not remove them.
        TRTCCloud.remoteUserLeave("policyholder_1")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls every 20 ms for up to 10 s. Idling the main looper between polls lets posted callbacks
     * and LiveData updates run; on timeout the assertion names what was awaited.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
            idle()
        }
    }

    /** RecordFragment.startTRTC with the policyholder as remote user; returns "userId:isAdd" events. */
    private fun enterRoomWithPolicyholder(): List<String> {
        // A thread-safe list, because join and leave events may arrive off the test thread.
        val events = CopyOnWriteArrayList<String>()
        media.startTrtc(
            listOf(PreviewAndUserModel(remote, GraphicOverlay(activity), UserType.REMOTE1, "policyholder_1")),
            TRTCParamBean(1400000001, "salesman_1", 1, "sig")
        ) { userId, isAdd -> events.add("$userId:$isAdd") }
        return events
    }

    /** RecordFragment.startScreenCapture, the user's consent, and the service Android starts. */
    private fun startScreenCapture(file: File, onFinish: () -> Unit) {
        // The video encoder's callback produces nothing, while the audio encoder copies its input
        // to its output, so only PCM audio reaches the muxer.
        ShadowMediaCodec.addEncoder("video/avc", ShadowMediaCodec.CodecConfig(1024, 1024) { _, _ -> })
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", ShadowMediaCodec.CodecConfig(4096, 4096) { input, output -> output.put(input) })
        val consent = (activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager).createScreenCaptureIntent()
        // Registers an activity for the consent intent's component, so starting it for a result
        // resolves under Robolectric.
        shadowOf(activity.packageManager).addActivityIfNotPresent(consent.component!!)
        media.cameraManager.startPreview()
        // Preview and microphone capture run before screen capture starts, as on the record
        // screen.
        media.startAudioCapture(activity.applicationContext)
        media.startScreenCapture(
            activity = activity, width = 1280, height = 720, dpi = 320, destinationFile = file.path,
            listener = object : ScreenCapture.ScreenCaptureListener {
                // Recording begins only once capture reports it has started.
                override fun onStart() = media.startRecord()
                override fun onUserRefuse() = throw AssertionError("refused")
                override fun onError(error: String) = throw AssertionError(error)
            }
        )
        // The consent screen must have been started for a result with request code 0x400, the code
        // the result is then delivered with.
        assertEquals(0x400, shadowOf(activity).nextStartedActivityForResult.requestCode)
        // Delivers the user's consent with RESULT_OK. The trailing callback reports onFinish,
        // which the first test takes as the file having been closed.
        media.onActivityResult(0x400, Activity.RESULT_OK, Intent()) { onFinish() }
        val service = shadowOf(activity.application).nextStartedService
        assertEquals(CaptureScreenService::class.java.name, service.component!!.className)
        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent and given onStartCommand.
        Robolectric.buildService(CaptureScreenService::class.java, service).create().startCommand(0, 1)
    }

    @Test
    fun screenCaptureRecordsToFileClosedOnStop() {
        val file = File.createTempFile("record", ".mp4")
        var finished = false
        micAmplitude = 3000
        startScreenCapture(file) { finished = true }
        // startCapturing is a static flag, raised once the capture service is running.
        waitFor("capture to start") { ScreenCapture.startCapturing }
        // One second of real time, during which the microphone's tone is encoded and muxed.
        Thread.sleep(1000)
        media.stopRecord()
        waitFor("the file to be closed") { finished }
        // The fake audio codec passes PCM through, so the file holds the microphone's samples
        // (16 kHz mono: 32000 bytes a second).
        assertTrue("file holds ${file.length()} bytes", file.length() > 16000)
    }

    @Test
    fun trtcRoomEnterRemoteUsersCameraAndSnapshot() {
        val events = enterRoomWithPolicyholder()
        // The stranger has no preview, so joining produces no event.
        TRTCCloud.remoteUserJoin("stranger_1")
        TRTCCloud.remoteUserJoin("policyholder_1")
        idle()
        // Only the policyholder's join was reported.
        assertEquals(listOf("policyholder_1:true"), events)

        var shot: Bitmap? = null
        // The snapshot of the remote user's view arrives through a callback posted to the main
        // looper.
        media.cameraManager.onSnapshot("policyholder_1") { shot = it }
        idle()
        // The snapshot has the remote view's 400 px width.
        assertEquals(400, shot!!.width)

        TRTCCloud.remoteUserLeave("policyholder_1")
        TRTCCloud.remoteUserLeave("stranger_1")
        idle()
        // The stranger's departure is not reported either.
        assertEquals(listOf("policyholder_1:true", "policyholder_1:false"), events)

        val front = media.cameraManager.isFrontCamera
        // Switching to the opposite facing works from either starting camera.
        media.cameraManager.switchCamera(!front)
        assertEquals(!front, media.cameraManager.isFrontCamera)
    }

    @Test
    fun volumeLevelFollowsAudioFrames() {
        micAmplitude = 3000
        media.startAudioCapture(activity.applicationContext)
        // The first level is posted once enough frames have been read.
        waitFor("a volume level") { media.volume.value != null }
        // rms 3000/√2 is 66.5 dB; the level posted is 10 below
        assertEquals(56.5, media.volume.value!!, 0.5)
    }

    @Test
    fun speechRecognitionReturnsWhatWasSaid() {
        val results = CopyOnWriteArrayList<String?>()
        var stopped = false
        media.startAudioCapture(activity.applicationContext)
        // Queues the phrase the recognizer returns once it hears speech.
        AAIClient.speakerSays("本人已知晓")
        media.startAudioRecognize(
            context = activity.applicationContext, appId = 1, projectId = 0, secretId = "id", secretKey = "key",
            token = "token", originUserId = null,
            onVoiceASRListener = object : OnVoiceASRListener {
                override fun onASRStart() {}
                override fun onResultBack(result: String?) { results.add(result) }
                override fun onASRStop() { stopped = true }
            }
        )
        Thread.sleep(300)
        // 300 ms of silence gives no result.
        assertTrue(results.isEmpty())
        micAmplitude = 3000
        // 800 ms of tone act as speech; the silence that follows ends the utterance.
        Thread.sleep(800)
        micAmplitude = 0
        waitFor("a result") { results.isNotEmpty() }
        assertEquals(listOf<String?>("本人已知晓"), results)
        media.stopAudioRecognize()
        // Stopping is reported through onASRStop, asynchronously.
        waitFor("the stop") { stopped }
    }

    @Test
    fun speechRecognitionHears44100HzAudioAtItsRealLength() {
        val results = CopyOnWriteArrayList<String?>()
        // Built directly, without MediaManager, so the test can feed frames at 44100 Hz through
        // writeAudioData.
        val voice = VoiceManager(activity.applicationContext, 1, 0, "id", "key", "token")
        AAIClient.speakerSays("本人已知晓")
        voice.startVoiceASR(null, object : OnVoiceASRListener {
            override fun onASRStart() {}
            override fun onResultBack(result: String?) { results.add(result) }
            override fun onASRStop() {}
        })
        Thread.sleep(300)
        // 100 ms frames of 44100 Hz 16-bit mono (4410 samples, 1600 once at 16 kHz)
        fun frames(count: Int, level: Int) = repeat(count) {
            val frame = ByteBuffer.allocate(4410 * 2).order(ByteOrder.LITTLE_ENDIAN)
            repeat(4410) { frame.putShort(level.toShort()) }
            // Passes the sample rate and channel count with each frame, so the recognizer can
            // resample it to 16 kHz.
            voice.writeAudioData(null, 44100, 1, frame.array())
        }
        // 2.8 s of silence stays under the recognizer's 3 s silence timeout, then the speech is heard.
        frames(28, 0)
        frames(6, 3000)
        // Half a second of trailing silence ends the utterance, so the result is produced.
        frames(5, 0)
        waitFor("a result") { results.isNotEmpty() }
        assertEquals(listOf<String?>("本人已知晓"), results)
        // Releases the recognizer, which is not owned by the MediaManager that tearDown releases.
        voice.release()
    }

    @Test
    fun facesAreCountedPerPreviewOnScreenFrames() {
        // Entering the room gives the remote view to the face counter as a second preview.
        enterRoomWithPolicyholder()
        // Screen capture supplies the screen frames that face recognition reads.
        startScreenCapture(File.createTempFile("record", ".mp4")) {}
        val at = IntArray(2)
        // The remote view's on-screen origin, so its face rectangle can be placed inside it.
        remote.getLocationOnScreen(at)
        // The first face lies near the screen's top-left, in the local view; the second lies 100
        // px inside the remote view.
        MLFaceAnalyzer.putFaces(Rect(50, 50, 150, 150), Rect(at[0] + 100, at[1] + 100, at[0] + 200, at[1] + 200))

        val first = CopyOnWriteArrayList<List<Int?>>()
        media.startFaceRecognize(FrameType.SCREEN_FRAME) { l, r1, r2 -> first.add(listOf(l, r1, r2)) }
        waitFor("a count") { first.isNotEmpty() }
        // The counts are local, first remote and second remote: one face in each shown view and
        // none for the missing second remote preview.
        assertEquals(listOf(1, 1, 0), first[0])
        // Stopping must detach the first callback, which the second start then checks.
        media.stopFaceRecognize()

        // A later start reports to its own callback, not the first one.
        val second = CopyOnWriteArrayList<List<Int?>>()
        media.startFaceRecognize(FrameType.SCREEN_FRAME) { l, r1, r2 -> second.add(listOf(l, r1, r2)) }
        waitFor("a count") { second.isNotEmpty() }
        assertEquals(listOf(1, 1, 0), second[0])
    }

    @Test
    fun ttsAudioIsPlayedThroughTrtc() {
        // Every MediaPlayer reports a 3000 ms duration, so each TTS line plays for 3 s of looper
        // time.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        val server = TtsServer()
        server.addKey("AKID", "secret")
        // Sends the TTS client's requests to the local server, which accepts the key pair
        // registered just above.
        System.setProperty("drarara.ttsHost", server.url())
        // The finally block stops the server even if the wait times out.
        try {
            media.startAudioCapture(activity.applicationContext)
            val paths = CopyOnWriteArrayList<String>()
            val tts = LongTextTtsController().apply {
                init(activity, 1, "AKID", "secret", "token")
                // Local playback is set to volume 0. With micAmplitude left at 0 the microphone is
                // silent too, so the level can pass 40 only through speech played into TRTC.
                setPlayVolume(0)
            }
            // As TTSController does: each cached line is played through TRTC when the player starts it.
            tts.startTts("请您确认。", TtsExceptionHandler { throw AssertionError(it.errMsg) }, object : QCloudPlayerCallback {
                override fun onTTSPlayAudioCachePath(audioCachePath: String?) { paths.add(audioCachePath) }
                // Each start takes the oldest cached path, pairing starts and cached lines in the
                // order they came.
                override fun onTTSPlayStart() { media.trtcManager.playTTS(paths.removeAt(0)) }
                override fun onTTSPlayWait() {}
                override fun onTTSPlayResume() {}
                override fun onTTSPlayNext() {}
                override fun onTTSPlayStop() {}
                override fun onTTSPlayEnd() {}
                override fun onTTSPlayProgress(text: String?, utteranceId: Int) {}
            })
            // A missing level counts as 0 until the first value is posted.
            waitFor("the mixed audio to carry the speech") { (media.volume.value ?: 0.0) > 40 }
            tts.stop()
        } finally {
            server.stop()
        }
    }

    @Test
    fun finishingTeardownLeavesTheRoomBeforeReleasing() {
        val events = enterRoomWithPolicyholder()
        // RecordAction.FINISHING, then onDestroyView
        media.stopRecord()
        media.stopTrtc()
        media.release()
        // A second release must be tolerated; tearDown releases a third time.
        media.release()
        // After leaving the room and releasing, a join by the policyholder must produce no event.
        TRTCCloud.remoteUserJoin("policyholder_1")
        idle()
        assertTrue(events.isEmpty())
    }
}
