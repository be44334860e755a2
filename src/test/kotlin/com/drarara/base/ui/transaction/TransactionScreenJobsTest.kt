/*
 * Tests the transaction screen opened from the to-do list. It covers starting a recording, which
 * needs script tips from the server, and the card of a recorded video, which plays the video and
 * deletes it. Each test logs in, builds a ListScreen, and closes both afterwards. open() taps a
 * row and waits for TransactionFragment, and find() searches its views for whichever of RecordView
 * or VideoView the state shows.
 */
package com.drarara.base.ui.transaction

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.drarara.base.R
import com.drarara.base.ui.list.ListScreen
import com.drarara.data.type.UploadState
import com.drarara.server.BackendServer
import com.drarara.test.AppSession
import com.drarara.test.FileImageDecoderShadow
import com.drarara.test.AppSession.waitFor
import com.google.gson.JsonArray
import com.weltevo.base.view.dialog.SimpleDialog
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp", shadows = [FileImageDecoderShadow::class])
class TransactionScreenJobsTest {
    private lateinit var server: BackendServer
    private lateinit var s: ListScreen

    @Before
    fun start() {
        server = AppSession.loggedIn()
        // ListScreen is built after login because its constructor starts the app and waits for the
        // server's lists.
        s = ListScreen()
    }

    @After
    fun close() {
        s.close()
        server.stop()
    }

    /** Opens transaction [no] from the to-do list, as a tap on its row does; returns the screen. */
    private fun open(no: String): TransactionFragment {
        s.row(com.drarara.data.type.TransactionType.TODO, no).performClick()
        // The wait covers both the destination and the fragment's view, since the destination can
        // change before the view exists.
        waitFor { s.nav.currentDestination?.id == R.id.transactionFragment && screen()?.view != null }
        return screen()!!
    }

    /**
     * Looks up the transaction fragment among the nav host's children, and returns null while it
     * is not yet added.
     */
    private fun screen() = s.activity.supportFragmentManager.primaryNavigationFragment!!
        .childFragmentManager.fragments.filterIsInstance<TransactionFragment>().firstOrNull()

    /**
     * A depth-first search that returns the first view of the given class, the root included, or
     * null.
     */
    private fun <T : View> find(root: View, type: Class<T>): T? = when {
        type.isInstance(root) -> type.cast(root)
        root is android.view.ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), type) }
        else -> null
    }

    @Test
    fun recordFetchesTipsAndOpensThePrompt() {
        val id = s.local("P2024050001")!!.id
        // A server that rejected no script node answers with no tips: recording can't start.
        val data = AppSession.data(server)
        // The server's live data is changed in place, so restoring the array below makes the
        // second tap see the original templates.
        val templates = data.remove("tips") as JsonArray
        data.add("tips", JsonArray())
        var screen = open("P2024050001")
        find(screen.requireView(), RecordView::class.java)!!.record.performClick()
        waitFor { snack(screen.requireView()) == "未驳回任何话术节点，无法进行录制。请联系管理员进行处理！" }
        // The failed start leaves the screen where it was.
        assertEquals(R.id.transactionFragment, s.nav.currentDestination?.id)

        data.add("tips", templates)
        find(screen.requireView(), RecordView::class.java)!!.record.performClick()
        waitFor { s.nav.currentDestination?.id == R.id.promptFragment }
        assertEquals(id, s.nav.currentBackStackEntry!!.arguments!!.getInt("transactionId"))
        // Room should hold one tip per template, with each template's items stored as its second
        // tips.
        val tips = runBlocking { s.db.tipDao().queryTipAndSecondTips(id) }
        assertEquals(templates.size(), tips.size)
        assertEquals(templates.sumOf { it.asJsonObject.getAsJsonArray("items").size() }, tips.sumOf { it.secondTips.size })
    }

    @Test
    fun recordedVideoCardPlaysAndDeletes() {
        // The recording is saved with NOT_RECORD so the screen itself has to correct the state.
        val file = s.record("P2024050002", UploadState.NOT_RECORD)
        val screen = open("P2024050002")
        // A recording on disk moves a row still marked unrecorded on to "not uploaded".
        waitFor { s.local("P2024050002")!!.uploadState == UploadState.NOT_UPLOAD }
        waitFor { find(screen.requireView(), VideoView::class.java) != null }
        val card = find(screen.requireView(), VideoView::class.java)!!
        assertNull(find(screen.requireView(), RecordView::class.java))
        // 00:42 comes from the file row's 42, and 2.00 KB from its 2048 bytes divided by 1024.
        assertEquals(listOf("00:42", "2.00 KB"), listOf(R.id.tvDuration, R.id.tvFileSize).map { card.findViewById<TextView>(it).text.toString() })
        // Only a prefix of the record time is checked, so the last digit of the day is left free.
        assertTrue(card.findViewById<TextView>(R.id.tvRecordTime).text.startsWith("2024-04-2"))
        assertNotNull(card.videoImage.drawable)

        card.videoImage.performClick()
        waitFor { s.nav.currentDestination?.id == R.id.videoPlayFragment }
        assertEquals(file.path, s.nav.currentBackStackEntry!!.arguments!!.getString("videoPath"))
        s.nav.popBackStack()
        // Returning from playback gives a new view, so the screen and its card are looked up
        // again.
        waitFor { screen()?.view != null }

        val again = screen()!!
        find(again.requireView(), VideoView::class.java)!!.delete.performClick()
        waitFor { dialog(again) != null }
        dialog(again)!!.requireView().findViewById<View>(R.id.mbPositive).performClick()
        // Confirming the deletion resets the state to NOT_RECORD; after that the record card
        // returns, and the file row and all three files are gone.
        waitFor { s.local("P2024050002")!!.uploadState == UploadState.NOT_RECORD }
        waitFor { find(again.requireView(), RecordView::class.java) != null }
        assertNull(s.db.transactionFileDao().queryTransactionFileByTransactionId(file.transactionId))
        assertFalse(File(file.path).exists() || File(file.videoThumbnail).exists() || File(file.tipsPath).exists())
    }

    private fun dialog(fragment: Fragment) = fragment.childFragmentManager.fragments.filterIsInstance<SimpleDialog>().firstOrNull()

    private fun snack(view: View): String? =
        view.rootView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
}
