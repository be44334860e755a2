/*
 * Checks the upgrade dialog the app shows when the server refuses a too-old client. Each test logs
 * in through AppSession, sets the package's longVersionCode to 0 in Robolectric's package manager,
 * starts the app and waits for UpgradeDialog. The tests cover a full download followed by an
 * install through the unknown-sources settings and a content URI, a single dialog after the
 * activity is recreated, and opening the browser when the server has no full file. Each test stops
 * the server at the end.
 */
package com.drarara.kit.ui.dialog

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import com.drarara.kit.R
import com.drarara.test.AppSession
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.LinearProgressIndicator
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The upgrade job: a server that finds the client too old asks it to upgrade. */
@RunWith(RobolectricTestRunner::class)
class UpgradeJobsTest {

    /**
     * single() makes each test fail if the dialog is missing or shown twice.
     */
    private fun dialogOf(activity: FragmentActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<UpgradeDialog>().single()

    @Test
    fun tooOldClientDownloadsAndInstallsTheNewVersion() {
        val server = AppSession.loggedIn()
        val app = RuntimeEnvironment.getApplication()
        // The installed client is older than the server's minimum, so its requests get code 402.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 0
        val activity = AppSession.startApp().requireActivity()
        AppSession.waitFor { activity.supportFragmentManager.fragments.any { it is UpgradeDialog } }
        val view = dialogOf(activity).requireView()
        // The version text comes from the server's client data.
        assertTrue(AppSession.texts(view).any { it.contains("新版本：1.1.0") })
        val confirm = view.findViewById<MaterialButton>(R.id.mbConfirm)
        assertEquals("开始下载", confirm.text)
        confirm.performClick()
        // The confirm label changes to install only when the download has finished.
        AppSession.waitFor { confirm.text == "安装" }
        // The APK is written to the cache directory under a name built from the new version.
        val apk = File(app.cacheDir, "DualRecord_1.1.0.apk")
        assertTrue(apk.length() > 0)
        assertEquals(100, view.findViewById<LinearProgressIndicator>(R.id.lpiDownloadProgress).progress)
        // Installing asks for the install permission first, on the system's settings page.
        confirm.performClick()
        val shadowActivity = shadowOf(activity)
        // The first activity started asks for permission to install unknown apps.
        val ask = shadowActivity.nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.intent.action)
        // The permission is granted before the result is delivered, so the dialog can go on to the
        // install.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        shadowActivity.receiveResult(ask.intent, Activity.RESULT_OK, null)
        // The next activity started is the installer itself.
        val install = shadowActivity.nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_VIEW to "application/vnd.android.package-archive", install.action to install.type)
        assertEquals("com.guohua.vcs.provider", install.data!!.authority)
        // The content URI serves exactly the downloaded bytes.
        assertEquals(apk.readBytes().toList(), app.contentResolver.openInputStream(install.data!!)!!.readBytes().toList())
        server.stop()
    }

    @Test
    fun afterRotatingOneUpgradeDialogShowsAndDownloads() {
        val server = AppSession.loggedIn()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 0
        AppSession.startApp()
        AppSession.waitFor { AppSession.launched.get().supportFragmentManager.fragments.any { it is UpgradeDialog } }
        // Recreating the activity must neither drop the dialog nor add a second one; dialogOf
        // below checks for exactly one.
        AppSession.launched.recreate()
        AppSession.waitFor { AppSession.launched.get().supportFragmentManager.fragments.any { it is UpgradeDialog } }
        val confirm = dialogOf(AppSession.launched.get()).requireView().findViewById<MaterialButton>(R.id.mbConfirm)
        confirm.performClick()
        AppSession.waitFor { confirm.text == "安装" }
        server.stop()
    }

    @Test
    fun packageOnlyOnAWebPageOpensTheBrowser() {
        val server = AppSession.loggedIn()
        // Marks the server's client package as having no full file.
        AppSession.data(server).getAsJsonObject("client").addProperty("fullFile", false)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 0
        val activity = AppSession.startApp().requireActivity()
        AppSession.waitFor { activity.supportFragmentManager.fragments.any { it is UpgradeDialog } }
        dialogOf(activity).requireView().findViewById<MaterialButton>(R.id.mbConfirm).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        // The browser gets the package URL under the server's base URL, not a download in the app.
        assertEquals(Intent.ACTION_VIEW to server.baseUrl() + "vcs/files/app/DualRecord_1.1.0.apk", opened.action to opened.dataString)
        server.stop()
    }
}
