/*
 * Exercises the prompt screen that comes before recording, with a logged-in server, a faked
 * storage volume and the app started with its lists. prompt() opens the screen for a number found
 * in Room and waits until recording is allowed. Tests then pick a record type and follow the
 * dialogs to the record destination, whose arguments recordArgs() reads. Video-call tests pass
 * through an optional location choice, the share dialog showing the room number, and the invite
 * sheet. The sheet's SMS, copy and WeChat items are checked against the server, the clipboard and
 * the SDK log.
 */
package com.drarara.base.ui.prompt

import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.drarara.base.R
import com.drarara.data.DraraRaSDK
import com.drarara.data.database.AppDatabase
import com.drarara.data.type.LocationType
import com.drarara.kit.ui.MainActivity
import com.drarara.server.BackendServer
import com.drarara.test.AppSession
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowStatFs
import java.util.concurrent.TimeUnit

/** The pre-recording screen: storage, record type, local and video-call starts, invitations. */
@RunWith(RobolectricTestRunner::class)
class PromptJobsTest {
    private lateinit var server: BackendServer
    private lateinit var activity: MainActivity
    private lateinit var nav: NavController

    @Before
    fun start() {
        server = AppSession.loggedIn()
        // The volume recordings go to: 1,000,000 of 2,000,000 blocks of 4 KB free (3.81 GB).
        val files = RuntimeEnvironment.getApplication().getExternalFilesDir(null)!!.path
        ShadowStatFs.registerStats(files, 2_000_000, 1_000_000, 1_000_000)
        val host = AppSession.startAppWithLists()
        activity = host.requireActivity() as MainActivity
        nav = host.navController
    }

    @After
    fun stop() = server.stop()

    /**
     * The row is looked up by the logged-in user's id and the number; the !! fails the test if no
     * such row exists.
     */
    private fun prompt(transactionNo: String): PromptFragment {
        val id = runBlocking {
            AppDatabase.getInstance(activity).transactionDao().queryByTransactionNo(DraraRaSDK.userId, transactionNo)!!.id
        }
        nav.navigate(R.id.promptFragment, PromptFragmentArgs(id).toBundle())
        ShadowLooper.idleMainLooper()
        val prompt = current()
        // Waiting for the record button to be enabled keeps each test from clicking before the
        // screen is ready.
        AppSession.waitFor { prompt.promptView!!.mbRecord.isEnabled }
        return prompt
    }

    /**
     * The current prompt is the NavHostFragment's primary child; the cast fails if another
     * destination is on top.
     */
    private fun current() = (activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment as PromptFragment

    /**
     * Waits until a resumed child of type T exists, then returns the last one added, so a sheet
     * opened a second time yields the new instance.
     */
    private inline fun <reified T : Fragment> Fragment.shown(): T {
        AppSession.waitFor { childFragmentManager.fragments.any { it is T && it.isResumed } }
        return childFragmentManager.fragments.last { it is T } as T
    }

    /**
     * Waits for the record destination, then copies every argument into a map; the deep link
     * intent shows up there under the navigation library's key.
     */
    private fun recordArgs(): Map<String, Any?> {
        AppSession.waitFor { nav.currentDestination?.id == R.id.recordFragment }
        val args = nav.currentBackStackEntry!!.arguments!!
        return args.keySet().associateWith { args.get(it) }
    }

    /**
     * Flattens a view tree depth-first, with each parent listed before its children.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun videoCall(transactionNo: String): RTCShareView {
        val prompt = prompt(transactionNo)
        prompt.promptView!!.recordTypeGroup.check(R.id.rbVideoCallRecord)
        prompt.promptView!!.mbRecord.performClick()
        return prompt.shown<RTCShareDialog>().requireView() as RTCShareView
    }

    @Test
    fun showsStorageAndRecordTypes() {
        val view = prompt("P2024050001").promptView!!
        val texts = views(view).filterIsInstance<TextView>().map { it.text.toString() }
        // 1,000,000 free blocks × 4096 bytes = 4,096,000,000 bytes, which divided by 1024³ is 3.81
        // GB; 50 is the free share of the 2,000,000 blocks.
        assertTrue(texts.toString(), "剩余：3.81 GB" in texts)
        assertEquals(50, views(view).filterIsInstance<ProgressBar>().single { it.max == 100 }.progress)
        // The stand-in's config allows video calls.
        assertEquals(listOf("本地录制", "视频通话录制"), views(view.recordTypeGroup).filterIsInstance<RadioButton>().map { it.text.toString() })
        // Recording needs 2048 MB free.
        view.setStorage(2047L shl 20, 8192L shl 20)
        assertFalse(view.mbRecord.isEnabled)
        view.setStorage(2048L shl 20, 8192L shl 20)
        assertTrue(view.mbRecord.isEnabled)
    }

    @Test
    fun localRecordingFetchesStaleCloudConfigThenOpensRecord() {
        // The cloud config was fetched more than an hour ago.
        DraraRaSDK::class.java.getDeclaredField("lastCloudConfigUpdateTime").apply { isAccessible = true }
            .setLong(DraraRaSDK, System.currentTimeMillis() - 61 * 60 * 1000)
        val prompt = prompt("P2024050002")
        prompt.promptView!!.mbRecord.performClick()
        val link = recordArgs()["android-support-nav:controller:deepLinkIntent"] as Intent
        assertNotNull(DraraRaSDK.cloudTempConfig)
        val id = prompt.arguments!!.getInt("transactionId")
        // A local recording puts the transaction id, room 0 and ALL_TOGETHER into the deep link.
        assertEquals("drarara://dualrecord/record?transactionId=$id&roomId=0&locationType=ALL_TOGETHER", link.dataString)
    }

    @Test
    fun videoCallAsksLocationInvitesEachPartyThenOpensRecordInItsRoom() {
        val prompt = prompt("P2024050002") // the insured is not the policyholder
        prompt.promptView!!.recordTypeGroup.check(R.id.rbVideoCallRecord)
        prompt.promptView!!.mbRecord.performClick()
        val choose = prompt.shown<LocationChooseDialog>().requireView()
        // Choosing the separate option here is what later yields SEPARATE_EACH_OTHER.
        choose.findViewById<View>(R.id.llSeparateEachOther).findViewById<RadioButton>(R.id.rbChoose).isChecked = true
        choose.findViewById<View>(R.id.mbConfirm).performClick()
        val share = prompt.shown<RTCShareDialog>().requireView() as RTCShareView
        // The room number is the first run of ten digits in the share text.
        val room = Regex("\\d{10}").find(share.content.text)!!.value.toInt()
        assertEquals(listOf("视频通话", "通话编号：$room", "邀请投保人", "邀请被保人", "发起视频通话"), AppSession.texts(share))
        share.shareToInsured.performClick()
        assertEquals(listOf("微信好友", "短信", "复制链接"), AppSession.texts(prompt.shown<ShareSelectFragment>().requireView()))
        share.launchVideoCall.performClick()
        assertEquals(room, recordArgs()["roomId"])
        assertEquals(LocationType.SEPARATE_EACH_OTHER, recordArgs()["locationType"])
    }

    @Test
    fun videoCallSkipsLocationWhenPolicyholderIsInsured() {
        // With the policyholder as the insured, no location dialog appears, because videoCall goes
        // straight from the record button to the share dialog.
        videoCall("P2024050001").launchVideoCall.performClick()
        assertEquals(LocationType.POLICYHOLDER_WITH_INSURED, recordArgs()["locationType"])
    }

    @Test
    fun invitesRemotePartyBySmsLinkAndWeChat() {
        val share = videoCall("P2024050001")
        val room = Regex("\\d{10}").find(share.content.text)!!.value
        val prompt = current()
        // Each pick opens the sheet again, taps one item, and moves the clock past the sheet's
        // closing delay.
        fun pick(item: Int) {
            share.shareToPolicyholder.performClick()
            val sheet = prompt.shown<ShareSelectFragment>()
            sheet.requireView().findViewById<View>(item).performClick()
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS) // the sheet closes 200 ms later
            assertFalse(sheet.isAdded)
        }
        pick(R.id.sivSMS)
        AppSession.waitFor { server.lastMessage("13900000011") != null }
        // The copied text and the end of the SMS sent to the policyholder's number are both the
        // server URL with role HOLDER and the room.
        val link = server.baseUrl() + "?role=HOLDER&roomId=$room"
        assertTrue(server.lastMessage("13900000011")!!.endsWith(link))
        pick(R.id.sivCopy)
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        assertEquals(link, clipboard.primaryClip!!.getItemAt(0).text)
        // The real WeChat SDK builds the mini-program card and finds no WeChat app here.
        pick(R.id.sivWeChat)
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").any { "sendReq failed" in it.msg })
        // WeChat, where it is installed, comes up before the sheet's 200 ms are over.
        share.shareToPolicyholder.performClick()
        val sheet = prompt.shown<ShareSelectFragment>()
        sheet.requireView().findViewById<View>(R.id.sivWeChat).performClick()
        AppSession.coveredWhile { ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS) }
        // In either case the sheet has been removed once the delay has passed.
        assertFalse(sheet.isAdded)
    }
}
