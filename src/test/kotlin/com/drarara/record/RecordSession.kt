package com.drarara.record

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.location.LocationManager
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.navigation.NavDeepLinkRequest
import androidx.navigation.Navigation
import com.drarara.base.data.repository.TransactionRepository
import com.drarara.base.ui.prompt.LocationChooseDialog
import com.drarara.base.ui.prompt.PromptFragment
import com.drarara.base.ui.prompt.RTCShareDialog
import com.drarara.base.ui.prompt.RTCShareView
import com.drarara.data.DraraRaSDK
import com.drarara.data.database.AppDatabase
import com.drarara.data.database.entity.SecondTipEntity
import com.drarara.data.type.LocationType
import com.drarara.data.type.TemplateType
import com.drarara.kit.R
import com.drarara.kit.ui.MainActivity
import com.drarara.kit.ui.splash.SplashView
import com.drarara.media.screen.CaptureScreenService
import com.drarara.media.screen.ScreenCapture
import com.drarara.record.ui.RecordFragment
import com.drarara.server.BackendServer
import com.drarara.test.AppSession
import com.huawei.hms.mlsdk.face.MLFaceAnalyzer
import com.tencent.aai.AAIClient
import com.weltevo.base.view.dialog.SimpleDialog
import com.weltevo.jsbridge.tencent.X5BridgeWebView
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlin.math.PI
import kotlin.math.sin
import com.drarara.base.R as BaseR

/**
 * Test support for the record screen. Starting it: the backend stand-in with the agent logged in;
 * the devices a session uses (a microphone hearing a tone, Robolectric's codecs, a TTS player whose
 * lines last [TTS_LINE_MS], the location fix 广东省,深圳市, the screen-capture consent screen, 3.81 GB
 * free for recordings, and,
 * with [grant], the permissions that the record screen asks for); the tips of the agent's first
 * to-do transaction (or of [transactionNo]) as the transaction screen fetches them, less the second tips whose type [keep]
 * refuses or, given [sub], whose title is another (a tip left empty goes too), the others as [edit] changes them; the app started past its splash screen.
 */
internal class RecordSession(
    grant: Boolean = true,
    transactionNo: String? = null,
    edit: (SecondTipEntity) -> SecondTipEntity = { it },
    sub: String? = null,
    keep: (TemplateType) -> Boolean = { true },
) {
    val server: BackendServer = AppSession.loggedIn()
    val app = RuntimeEnvironment.getApplication()
    val transactionId: Int
    val controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    lateinit var fragment: RecordFragment

    /** Whether the microphone hears someone speak (a tone) or silence. */
    @Volatile var speaking = true

    init {
        var t = 0L
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                for (i in 0 until size) data[offset + i] = (if (speaking) 3000 * sin(2 * PI * 440 * t++ / 16000) else 0.0).toInt().toShort()
                return size
            }
        })
        ShadowMediaCodec.addEncoder("video/avc", ShadowMediaCodec.CodecConfig(1024, 1024) { _, _ -> })
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", ShadowMediaCodec.CodecConfig(4096, 4096) { input, output -> output.put(input) })
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(TTS_LINE_MS, 0) }
        System.setProperty("drarara.location", "广东省,深圳市")
        ShadowStatFs.registerStats(app.getExternalFilesDir(null)!!.path, 2_000_000, 1_000_000, 1_000_000)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val consent = (app.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager).createScreenCaptureIntent()
        shadowOf(app.packageManager).addActivityIfNotPresent(consent.component!!)
        if (grant) {
            shadowOf(app).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
            )
        }
        transactionId = runBlocking {
            val repository = TransactionRepository(app)
            repository.obtainTransactionList()
            val dao = AppDatabase.getInstance(app).tipDao()
            val transaction = AppDatabase.getInstance(app).transactionDao().queryToDoList(DraraRaSDK.userId)
                .first { transactionNo == null || it.transactionNo == transactionNo }
            repository.obtainTips(transaction.id, transaction.transactionMeta!!)
            for (tip in dao.queryTipAndSecondTips(transaction.id)) {
                val dropped = tip.secondTips.filterNot { keep(it.templateType) && (sub == null || it.subTitle == sub) }
                dao.deleteSecondTips(dropped)
                dao.insertSecondTips((tip.secondTips - dropped.toSet()).map(edit))
                if (dropped.size == tip.secondTips.size) dao.deleteTip(tip.tip)
            }
            transaction.id
        }
        // The device is held in landscape, as the record screen asks.
        RuntimeEnvironment.setQualifiers("+land")
        // Robolectric leaves the window hidden; it is shown, as the window manager would, so that
        // views that run only while shown (the chronometer) run.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val root = ReflectionHelpers.callInstanceMethod<Any>(activity.window.decorView, "getViewRootImpl")
        ReflectionHelpers.callInstanceMethod<Any>(root, "handleAppVisibility", ClassParameter.from(Boolean::class.javaPrimitiveType, true))
        AppSession.waitFor { true }
        (current()!!.requireView() as SplashView).mbSkip.performClick()
    }

    /** Opens the prompt screen of the transaction and presses "开始录制" (local recording). */
    fun openFromPrompt(): RecordFragment {
        Navigation.findNavController(activity, R.id.fragmentContainerView)
            .navigate(BaseR.id.promptFragment, Bundle().apply { putInt("transactionId", transactionId) })
        AppSession.waitFor { (current() as? PromptFragment)?.promptView?.mbRecord?.isEnabled == true }
        (current() as PromptFragment).promptView!!.mbRecord.performClick()
        AppSession.waitFor { current() is RecordFragment }
        fragment = current() as RecordFragment
        return fragment
    }

    /**
     * Opens the prompt screen, chooses a video call at [locationType] (where the transaction asks
     * for one) and launches it from the room dialog; returns the room id.
     */
    fun openVideoCall(locationType: LocationType): Int {
        Navigation.findNavController(activity, R.id.fragmentContainerView)
            .navigate(BaseR.id.promptFragment, Bundle().apply { putInt("transactionId", transactionId) })
        AppSession.waitFor { (current() as? PromptFragment)?.promptView?.mbRecord?.isEnabled == true }
        val prompt = current() as PromptFragment
        prompt.promptView!!.recordTypeGroup.check(BaseR.id.rbVideoCallRecord)
        prompt.promptView!!.mbRecord.performClick()
        AppSession.waitFor { prompt.childFragmentManager.fragments.any { it is RTCShareDialog || it is LocationChooseDialog } }
        prompt.childFragmentManager.fragments.filterIsInstance<LocationChooseDialog>().firstOrNull()?.requireView()?.let {
            val row = mapOf(LocationType.WITH_POLICYHOLDER to BaseR.id.llWithPolicyholder,
                LocationType.WITH_INSURED to BaseR.id.llWithInsured, LocationType.SEPARATE_EACH_OTHER to BaseR.id.llSeparateEachOther)
            it.findViewById<View>(row.getValue(locationType)).findViewById<RadioButton>(BaseR.id.rbChoose).isChecked = true
            it.findViewById<View>(BaseR.id.mbConfirm).performClick()
        }
        AppSession.waitFor { prompt.childFragmentManager.fragments.any { it is RTCShareDialog && it.isResumed } }
        val share = prompt.childFragmentManager.fragments.filterIsInstance<RTCShareDialog>().single().requireView() as RTCShareView
        val room = Regex("\\d{10}").find(share.content.text)!!.value.toInt()
        share.launchVideoCall.performClick()
        AppSession.waitFor { current() is RecordFragment }
        fragment = current() as RecordFragment
        return room
    }

    /** Opens the record screen through the deep link that the prompt screen navigates to. */
    fun openByDeepLink(roomId: Int = 0, locationType: LocationType = LocationType.ALL_TOGETHER): RecordFragment {
        Navigation.findNavController(activity, R.id.fragmentContainerView).navigate(
            NavDeepLinkRequest.Builder.fromUri(
                Uri.parse("drarara://dualrecord/record?transactionId=$transactionId&roomId=$roomId&locationType=$locationType")
            ).build()
        )
        AppSession.waitFor { current() is RecordFragment }
        fragment = current() as RecordFragment
        return fragment
    }

    fun current(): Fragment? =
        activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.firstOrNull()

    /** The user consents to screen capture; Android starts the capture service; the recorder starts. */
    fun consentToCapture() {
        runUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent())
        val service = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == CaptureScreenService::class.java.name }
        Robolectric.buildService(CaptureScreenService::class.java, service).create().startCommand(0, 1)
        AppSession.waitFor { ScreenCapture.startCapturing }
        run(0)
    }

    /** Someone says [text] and falls silent: the speech recognizer hears it as one sentence. */
    fun says(text: String) {
        AAIClient.speakerSays(text)
        speaking = true
        run(500)
        speaking = false
        run(500)
    }

    /** [count] people sit in front of the camera (faces inside the salesman's preview). */
    fun facesInFront(count: Int) {
        val at = IntArray(2).also { fragment.containerView.salesmanPreview.getLocationOnScreen(it) }
        MLFaceAnalyzer.putFaces(*Array(count) { Rect(at[0] + 1, at[1] + 1, at[0] + 3, at[1] + 3) })
    }

    /** Closes the app (releasing the media a session holds process-wide), unless not [app], and stops the backend. */
    fun close(app: Boolean = true) {
        MLFaceAnalyzer.putFaces()
        if (app) controller.pause().stop().destroy()
        AppSession.waitFor { true }
        server.stop()
    }

    /** Lets [ms] of main-looper time pass, in steps, while work on other threads lands. */
    fun run(ms: Long) {
        var left = ms
        do {
            AppSession.waitFor { true }
            Thread.sleep(30)
            val step = minOf(left, 100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            left -= step
        } while (left > 0)
        AppSession.waitFor { true }
    }

    /** Lets main-looper time pass until [done] holds. */
    fun runUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            run(100)
        }
    }

    /** Clicks the view with [id] in the record screen (the first one, e.g. in the tip pager). */
    fun click(id: Int) {
        fragment.requireView().findViewById<View>(id).performClick()
        run(0)
    }

    /** Taps the view that shows [text] on the record screen (the first one): the tap goes to it or its clickable parent. */
    fun clickText(text: String) {
        var view: View = find<TextView> { it.text.toString() == text }
        while (!view.isClickable) view = view.parent as View
        view.performClick()
        run(0)
    }

    /**
     * Taps the link that shows [text] in a tip's text. Robolectric's text layout does not place
     * these glyphs where a touch finds them, so the link's movement method is handed the span as
     * its touch handling does.
     */
    fun clickLink(text: String) {
        val view = find<TextView> { it.text is Spanned && it.text.contains(text) }
        val at = view.text.indexOf(text)
        val span = (view.text as Spanned).getSpans(at, at + text.length, ClickableSpan::class.java).single()
        ReflectionHelpers.callInstanceMethod<Any>(
            view.movementMethod, "dispatchUrlClick",
            ClassParameter.from(TextView::class.java, view), ClassParameter.from(ClickableSpan::class.java, span)
        )
        run(0)
    }

    /** The first view of type [T] on the record screen that [test] accepts. */
    inline fun <reified T : View> find(crossinline test: (T) -> Boolean = { true }): T =
        views(fragment.requireView()).first { it is T && test(it) } as T

    fun views(view: View): Sequence<View> =
        sequenceOf(view) + ((view as? ViewGroup)?.children?.flatMap { views(it) } ?: emptySequence())

    /** The page in [web] calls the app's bridge [handler], as the bridge script does: it queues, the app fetches the queue. */
    fun pageCalls(web: X5BridgeWebView, handler: String, data: String) {
        val page = web.view as WebView
        val client = shadowOf(page).webViewClient
        client.shouldOverrideUrlLoading(page, "yy://__QUEUE_MESSAGE__/")
        val queue = JSONArray().put(JSONObject().put("handlerName", handler).put("data", data).put("callbackId", "cb_1"))
        client.shouldOverrideUrlLoading(page, "yy://return/_fetchQueue/" + Uri.encode(queue.toString()))
        run(0)
    }

    /** The page that [web] loaded last. */
    fun pageUrl(web: X5BridgeWebView): String = shadowOf(web.view as WebView).lastLoadedUrl

    /** A call of a web page to the backend stand-in, with the user token: the answer's content. */
    fun api(method: String, path: String, body: JSONObject? = null): Any? {
        val connection = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.setRequestProperty("x-ycore-auth-user-token", DraraRaSDK.token)
        if (body != null) {
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        return JSONObject(connection.inputStream.reader().readText()).opt("content")
    }

    /** Every text shown on the record screen. */
    fun texts(): List<String> = texts(fragment.requireView())

    /** Every text shown under [view]. */
    fun texts(view: View): List<String> = AppSession.texts(view).filter { it.isNotEmpty() }

    /** The texts of the dialog that the record screen shows, if any. */
    fun dialogTexts(): List<String>? =
        fragment.childFragmentManager.fragments.filterIsInstance<SimpleDialog>().lastOrNull()?.let { texts(it.requireView()) }

    /** Presses the positive (or negative) button of the dialog that the record screen shows. */
    fun press(positive: Boolean = true) {
        val dialog = fragment.childFragmentManager.fragments.filterIsInstance<SimpleDialog>().last()
        dialog.requireView().findViewById<View>(if (positive) BaseR.id.mbPositive else BaseR.id.mbNegative).performClick()
        run(0)
    }

    companion object {
        const val TTS_LINE_MS = 500
    }
}
