package com.drarara.base.ui.web

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Camera
import android.net.Uri
import android.provider.MediaStore
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.NavDeepLinkRequest
import androidx.navigation.fragment.NavHostFragment
import com.drarara.base.R
import com.drarara.base.ui.scan.QrCodeActivity
import com.drarara.data.DraraRaSDK
import com.drarara.data.database.AppDatabase
import com.drarara.kit.ui.MainActivity
import com.drarara.server.BackendServer
import com.drarara.test.AppSession
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import scanner.CameraScanner

/**
 * The web pages in WebFragment. Robolectric runs no JavaScript, so the test plays the stand-in's
 * pages: their calls to the stand-in's API, and their bridge messages over the yy:// URLs.
 */
@RunWith(RobolectricTestRunner::class)
class WebJobsTest {
    private lateinit var server: BackendServer
    private lateinit var activity: MainActivity
    private lateinit var nav: NavController

    /**
     * Runs before every test, so each test starts logged in, with the app and its lists up. The
     * server it returns is stopped in stop().
     */
    @Before
    fun start() {
        server = AppSession.loggedIn()
        val host = AppSession.startAppWithLists()
        activity = host.requireActivity() as MainActivity
        nav = host.navController
    }

    @After
    fun stop() = server.stop()

    /**
     * The casts throw ClassCastException unless WebFragment is the current destination, so call
     * this only after navigating to a web page.
     */
    private fun fragment() = (activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment as WebFragment

    /**
     * The fragment's root is the app's WebView wrapper. Its web.view is the platform WebView whose
     * shadow records loaded URLs and evaluated scripts.
     */
    private fun page() = (fragment().requireView() as WebView).web.view as android.webkit.WebView

    /** Opens the app's link to a web page in WebFragment, and the page finishes loading. */
    private fun open(link: NavDeepLinkRequest): android.webkit.WebView {
        nav.navigate(link)
        // Polls until the web destination is current, so page() below finds WebFragment rather
        // than the previous screen.
        AppSession.waitFor { nav.currentDestination?.id == R.id.webFragment }
        val page = page()
        // Robolectric never finishes loading a page, so the test calls onPageFinished itself with
        // the URL the fragment loaded.
        shadowOf(page).webViewClient.onPageFinished(page, shadowOf(page).lastLoadedUrl)
        // Runs the main-thread work posted from onPageFinished before the page is handed to the
        // test.
        ShadowLooper.idleMainLooper()
        return page
    }

    /** The page calls the app's [handler] as the bridge script does: it queues, the app fetches the queue. */
    private fun pageCalls(page: android.webkit.WebView, handler: String, data: String) {
        val client = shadowOf(page).webViewClient
        // The first URL only says a message is waiting. The app must answer by evaluating
        // _fetchQueue, which the next line asserts.
        client.shouldOverrideUrlLoading(page, "yy://__QUEUE_MESSAGE__/")
        assertEquals("WebViewJavascriptBridge._fetchQueue();", shadowOf(page).lastEvaluatedJavascript)
        // The queue holds one message with callbackId "cb_1". The app's reply to it carries that
        // id as responseId, as pageTakesPhoto checks.
        val queue = JSONArray().put(JSONObject().put("handlerName", handler).put("data", data).put("callbackId", "cb_1"))
        // The queue JSON is URL-encoded into the return URL, so its quotes and brackets reach the
        // client intact.
        client.shouldOverrideUrlLoading(page, "yy://return/_fetchQueue/" + Uri.encode(queue.toString()))
    }

    /** The last bridge message the app sent the page, as the page's JSON.parse reads it. */
    private fun sent(page: android.webkit.WebView): JSONObject {
        // Assumes the last script passes one single-quoted string, as in f('...'). Everything
        // between the first "('" and the last "')" is that literal.
        val literal = shadowOf(page).lastEvaluatedJavascript.substringAfter("('").substringBeforeLast("')")
        // Drops each backslash escape and keeps the escaped character, so
        // {\"responseId\":\"cb_1\"} becomes {"responseId":"cb_1"}, which JSONObject can parse.
        return JSONObject(Regex("\\\\(.)").replace(literal, "$1"))
    }

    /** The page's request to the stand-in, with the user token the app hands it (webCallToken). */
    private fun api(method: String, path: String, body: String? = null): JSONObject {
        // baseUrl is joined with no separator, so every path passed here starts without a slash.
        val connection = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.setRequestProperty("x-ycore-auth-user-token", DraraRaSDK.token)
        if (body != null) {
            connection.doOutput = true
            // Only a request with a body switches to output, so GET calls send nothing.
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        // Reading inputStream throws for an error status, so any non-2xx reply fails the test, and
        // every reply must be a JSON object.
        return JSONObject(connection.inputStream.reader().readText())
    }

    /** The form page's "next": the meta is saved to the stand-in and handed to the app. */
    private fun next(page: android.webkit.WebView, meta: JSONArray) {
        // The save must return code 0 before nextStep is sent, so the server already holds the
        // meta when the app handles it.
        assertEquals(0, api("POST", "vcs/api/transaction-todo/save", meta.toString()).getInt("code"))
        pageCalls(page, "nextStep", meta.toString())
    }

    /**
     * Uses the key as the name too. Fields default to type "text", while "enums" fields carry a
     * JSONArray as their value.
     */
    private fun item(key: String, value: Any, type: String = "text") =
        JSONObject().put("key", key).put("name", key).put("type", type).put("value", value)

    /**
     * Blocks the test thread on the Room query for the logged-in user. Returns null when that
     * number has no row.
     */
    private fun local(transactionNo: String) = runBlocking {
        AppDatabase.getInstance(activity).transactionDao().queryByTransactionNo(DraraRaSDK.userId, transactionNo)
    }

    private fun transactionShown(): Int {
        AppSession.waitFor { nav.currentDestination?.id == R.id.transactionFragment }
        // Reads transactionId from the arguments of the destination that opened; the !! throws if
        // they are missing.
        return nav.currentBackStackEntry!!.arguments!!.getInt("transactionId")
    }

    private fun message(): String {
        // Polls until a Material snackbar's text view is attached under the page's root view, then
        // reads that text.
        AppSession.waitFor { page().rootView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) != null }
        return page().rootView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString()
    }

    @Test
    fun formCreatesTransactionAndOpensIt() {
        val page = open(DraraRaSDK.getCreateWebLink(null))
        val meta = JSONArray().put(item("insuranceNo", "P2024060001")).put(item("appntName", "陈静"))
            .put(item("sameToAppnt", JSONArray().put("是"), "enums"))
        next(page, meta)
        // The opened transaction must be the Room row stored under the submitted number, and its
        // stored meta must equal the submitted array exactly.
        val id = transactionShown()
        assertEquals(id, local("P2024060001")!!.id)
        assertEquals(meta.toString(), JSONArray(local("P2024060001")!!.transactionMeta).toString())
    }

    @Test
    fun formEditsTransactionWithItsMeta() {
        val page = open(DraraRaSDK.getEditWebLink("P2024050001"))
        // The app hands the page the transaction's meta to fill the form.
        AppSession.waitFor { "transactionInfo" in shadowOf(page).lastEvaluatedJavascript }
        // JSONArray.put with index 3 replaces the fourth field; if the array had exactly three,
        // the field is appended instead.
        val meta = JSONArray(sent(page).getString("data"))
        meta.put(3, item("appntIdNo", "110101198003079999"))
        next(page, meta)
        assertEquals(local("P2024050001")!!.id, transactionShown())
        assertTrue("110101198003079999" in local("P2024050001")!!.transactionMeta!!)
    }

    @Test
    fun formRefusesRebutAndUploadedNumbers() {
        // The save to the server succeeds here (next asserts code 0), so the rebut message comes
        // from the app's own check.
        next(open(DraraRaSDK.getCreateWebLink(null)), JSONArray().put(item("insuranceNo", "P2024040003")).put(item("appntName", "赵敏")))
        assertEquals("该业务单已驳回，无法新建", message())
        // The stand-in refuses to save an uploaded one; were it saved, the app refuses it too.
        nav.popBackStack()
        // pageCalls is used instead of next, because next would fail its assertion when the server
        // refuses the save.
        pageCalls(open(DraraRaSDK.getEditWebLink("P2024030004")), "nextStep", JSONArray().put(item("insuranceNo", "P2024030004")).toString())
        assertEquals("该业务单已上传，无法新建或编辑", message())
        // A refused step leaves the web page current instead of opening a transaction.
        assertEquals(R.id.webFragment, nav.currentDestination?.id)
    }

    @Test
    fun rebutPageRerecordsTransaction() {
        val page = open(DraraRaSDK.getRebutWebLink("P2024040003"))
        AppSession.waitFor { "transactionInfo" in shadowOf(page).lastEvaluatedJavascript }
        // The page reads the number from the meta the app pushed, and shows the reason.
        assertEquals("P2024040003", JSONArray(sent(page).getString("data")).getJSONObject(0).getString("value"))
        // The rebut page's own request for the reason, made as the page would make it.
        assertEquals(0, api("GET", "vcs/api/transaction/rebut/P2024040003").getInt("code"))
        // Sending the number through waitDealsInfo makes the app open that transaction's screen.
        pageCalls(page, "waitDealsInfo", "P2024040003")
        assertEquals(local("P2024040003")!!.id, transactionShown())
    }

    @Test
    fun bannerAndSettingsPagesOpenAndNavigateToThemselves() {
        val banner = server.baseUrl() + "vcs/pages/banner-0.html"
        // The link's URL must reach the WebView unchanged, and its title must appear in the title
        // bar.
        assertEquals(banner, shadowOf(open(DraraRaSDK.getWebLink("双录上线", banner))).lastLoadedUrl)
        assertEquals("双录上线", (fragment().requireView() as WebView).titleView.centerTitle.text.toString())
        val first = fragment()
        val menu = server.baseUrl() + "vcs/pages/menu-0.html"
        // The self action builds a new WebFragment; the identity check shows the old instance is
        // replaced rather than reloaded.
        nav.navigate(WebFragmentDirections.actionWebFragmentSelf(menu, "使用帮助", null, null))
        ShadowLooper.idleMainLooper()
        assertTrue(fragment() !== first)
        assertEquals(menu, shadowOf(page()).lastLoadedUrl)
    }

    @Test
    fun pageTakesPhoto() {
        val page = open(DraraRaSDK.getCreateWebLink(null))
        // An empty imagePicker request must start the system camera for a result.
        pageCalls(page, "imagePicker", "")
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        // With no output URI, ACTION_IMAGE_CAPTURE returns a small Bitmap in the "data" extra,
        // which is what this result mimics.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", photo))
        ShadowLooper.idleMainLooper()
        assertEquals("cb_1", sent(page).getString("responseId"))
        // The photo comes back to the page as a JPEG data URL answering callback cb_1.
        assertTrue(sent(page).getString("responseData").startsWith("data:image/jpeg;base64,"))
    }

    @Test
    fun pageScansQrCodeWithCamera() {
        val page = open(DraraRaSDK.getCreateWebLink(null))
        pageCalls(page, "scanQrCode", "")
        val started = shadowOf(activity).nextStartedActivityForResult
        // Camera permission is granted before the scan activity is set up, so setup can open the
        // camera.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        val scan = Robolectric.buildActivity(QrCodeActivity::class.java, started.intent).setup().get()
        // Reads CameraScanner's private camera field by reflection; renaming that field breaks
        // this test.
        val camera = CameraScanner::class.java.getDeclaredField("camera").apply { isAccessible = true }
            .get(scan.cameraScan) as Camera
        val size = camera.parameters.previewSize
        // A preview frame (NV21) without a code leaves the scanner waiting for the next one.
        val analyzing = CameraScanner::class.java.getDeclaredField("analyzing").apply { isAccessible = true }
        // An NV21 frame holds width×height luminance bytes plus half as many chroma bytes. A
        // 640×480 preview gives 307200 + 153600 = 460800 bytes. All 128 makes a flat grey frame
        // with no code.
        shadowOf(camera).invokePreviewCallback(ByteArray(size.width * size.height * 3 / 2) { 128.toByte() })
        // The analyzing flag going false shows the empty frame was processed, so the isFinishing
        // check cannot pass too early.
        AppSession.waitFor { !analyzing.getBoolean(scan.cameraScan) }
        assertFalse(scan.isFinishing)
        // The next one shows a QR code.
        val code = QRCodeWriter().encode("P2024069999", BarcodeFormat.QR_CODE, size.width, size.height)
        val frame = ByteArray(size.width * size.height * 3 / 2) { 128.toByte() }
        // Only the luminance plane, the first width×height bytes, is written: 0 for dark modules
        // and 255 for light. Chroma stays at the neutral 128. BitMatrix is indexed [column, row].
        for (y in 0 until size.height) for (x in 0 until size.width) {
            frame[y * size.width + x] = if (code[x, y]) 0 else 255.toByte()
        }
        shadowOf(camera).invokePreviewCallback(frame)
        AppSession.waitFor { scan.isFinishing }
        // Hands the scanner's result back to MainActivity as Android would, so the app can answer
        // the page's scanQrCode call.
        shadowOf(activity).receiveResult(started.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        ShadowLooper.idleMainLooper()
        assertEquals("P2024069999", sent(page).getString("responseData"))
    }

    @Test
    fun scanReadsQrCodeFromPickedPicture() {
        val scan = Robolectric.buildActivity(QrCodeActivity::class.java).setup().get()
        val code = QRCodeWriter().encode("P2024068888", BarcodeFormat.QR_CODE, 200, 200)
        val picture = File(scan.cacheDir, "code.png")
        val bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        // Draws the code as pure black and white pixels at full size, then saves it as lossless
        // PNG so decoding sees exact edges.
        for (y in 0 until 200) for (x in 0 until 200) bitmap.setPixel(x, y, if (code[x, y]) Color.BLACK else Color.WHITE)
        picture.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(scan).clickMenuItem(R.id.menuGallery)
        val pick = shadowOf(scan).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // Returns the saved picture as a file URI, as a gallery pick would.
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        AppSession.waitFor { scan.isFinishing }
        // The decoded text leaves QrCodeActivity in the SCAN_RESULT extra.
        assertEquals("P2024068888", shadowOf(scan).resultIntent.getStringExtra("SCAN_RESULT"))
    }

    /** Real decoding (the default fake one makes a picture of any file). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun scanShowsErrorForPickedFileThatIsNoPicture() {
        val scan = Robolectric.buildActivity(QrCodeActivity::class.java).setup().get()
        val notes = File(scan.cacheDir, "notes.txt").apply { writeText("not a picture") }
        // Reset so the toast count below counts only the toast from this pick.
        ShadowToast.reset()
        shadowOf(scan).clickMenuItem(R.id.menuGallery)
        val pick = shadowOf(scan).nextStartedActivityForResult
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(notes)))
        AppSession.waitFor { ShadowToast.shownToastCount() > 0 }
        assertEquals("图片解析失败", ShadowToast.getTextOfLatestToast())
        // A failed decode keeps the scanner open for another try.
        assertFalse(scan.isFinishing)
    }
}
