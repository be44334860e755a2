/*
 * Drives the settings tab end to end under Robolectric. Each test starts the app through
 * AppSession with a logged-in user, switches the bottom navigation to the settings tab, then finds
 * menu rows by their titles and clicks them. openSettings must run first, because it fills host
 * and settings, and list, items and row read them again on every access. The tests cover the
 * header and the server menus, the voice-speed sheet saved in the per-user MMKV store, the timing
 * of the audition dialog, logout with data deletion, and restoring the screen after the activity
 * is recreated. tearDown clears the saved speed and stops the server after every test.
 */
package com.drarara.kit.ui.settings

import android.view.View
import android.widget.CompoundButton
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.drarara.data.DraraRaSDK
import com.drarara.data.database.AppDatabase
import com.drarara.data.database.entity.TipEntity
import com.drarara.data.database.entity.TransactionFileEntity
import com.drarara.data.type.FileType
import com.drarara.data.type.VoiceSpeed
import com.drarara.kit.R
import com.drarara.kit.data.HISTORY_USER_SET
import com.drarara.kit.data.USER_ACCOUNT
import com.drarara.kit.data.USER_SETTINGS_VOICE_SPEED
import com.drarara.kit.ui.MainActivity
import com.drarara.kit.ui.dialog.LogoutDialog
import com.drarara.kit.ui.dialog.LogoutView
import com.drarara.kit.ui.main.MainView
import com.drarara.kit.ui.settings.item.MenuModel
import com.drarara.kit.ui.settings.voice.VoiceAuditionFragment
import com.drarara.kit.ui.settings.voice.VoiceAuditionView
import com.drarara.kit.ui.settings.voice.VoiceDialogFragment
import com.drarara.test.AppSession
import com.tencent.mmkv.MMKV
import java.io.File
import java.util.TreeSet
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer

/** The settings page's jobs, from the app's start with a logged-in agent, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own logged-in session, and
     * tearDown stops it.
     */
    private val server = AppSession.loggedIn()
    /**
     * Set by openSettings. Reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var host: NavHostFragment
    private lateinit var settings: SettingsFragment

    @After
    fun tearDown() {
        // MMKV's stand-in keeps its stores for the whole run: later tests get the default speed.
        MMKV.mmkvWithID("A0001").removeValueForKey(USER_SETTINGS_VOICE_SPEED)
        // Runs after the MMKV key is cleared, so the next test starts with neither the saved speed
        // nor a running server.
        server.stop()
    }

    /** Starts the app, passes the splash and picks the settings tab. */
    private fun openSettings(shown: NavHostFragment = AppSession.startApp()) {
        host = shown
        // The NavHost's primary navigation fragment is the main screen once the splash has passed;
        // !! fails at once if navigation has not reached it.
        val main = host.childFragmentManager.primaryNavigationFragment!!
        (main.requireView() as MainView).bottomNavigationView.selectedItemId = R.id.nav_home_tab_settings
        // Runs the pending fragment transactions, so the settings fragment exists before the
        // lookup by tag.
        ShadowLooper.idleMainLooper()
        // FragmentStateAdapter tags its pages "f" plus the item id, so with default ids "f3" is
        // page 3, the same index the rotation test reads from viewPager.currentItem.
        settings = main.childFragmentManager.findFragmentByTag("f3") as SettingsFragment
    }

    /**
     * A getter instead of a stored value, so after settings is reassigned (as in the rotation
     * test) list and items follow the new fragment.
     */
    private val list get() = settings.requireView() as RecyclerView
    private val items get() = (list.adapter as MultiTypeAdapter).items

    /** The shown row of the menu entry titled [text]. */
    private fun row(text: String): View {
        // A title with no entry gives -1, and the view-holder lookup below then fails on !!.
        val index = items.indexOfFirst { it is MenuModel && it.text == text }
        // findViewHolderForAdapterPosition only returns attached holders, so the row is scrolled
        // into view and laid out before the lookup.
        list.scrollToPosition(index)
        ShadowLooper.idleMainLooper()
        return list.findViewHolderForAdapterPosition(index)!!.itemView
    }

    /**
     * Resolved through the fragment, so expected titles match the strings the rows display.
     */
    private fun string(id: Int) = settings.getString(id)

    @Test
    fun settingsShowTheUserTheServerMenusAndTheVersion() {
        openSettings()
        // The menus come from the server asynchronously; more than 12 items means the list holds
        // them as well as the local rows.
        AppSession.waitFor { items.size > 12 }
        // Position 0 is the header row, which shows the user's name and account id.
        val header = AppSession.texts(list.findViewHolderForAdapterPosition(0)!!.itemView)
        assertTrue(header.toString(), header.containsAll(listOf("王明", "A0001")))
        // The server's entries come right after the header, each with a divider.
        assertEquals(
            listOf("使用帮助", "隐私政策", "关于", string(R.string.app_fragment_settings_voice_type_title)),
            items.filterIsInstance<MenuModel>().take(4).map { it.text }
        )
        // The header sits at 0, a divider at 1 and the first menu entry at 2.
        assertTrue(items[2] is MenuModel && items[1] !is MenuModel)
        assertTrue(AppSession.texts(row(string(R.string.app_fragment_settings_version_name_title))).contains("1.0.0"))
        row("隐私政策").performClick()
        // openedWebPage yields the title and URL of the page that was opened; the URL is built on
        // the server's base URL plus the menu's page path.
        assertEquals("隐私政策" to "${server.baseUrl()}vcs/pages/menu-1.html", AppSession.openedWebPage(host))
    }

    @Test
    fun voiceSpeedChoiceIsSavedForTheUserAndShown() {
        openSettings()
        val title = string(R.string.app_fragment_settings_voice_speed_title)
        // Before any choice, the speed row shows the faster speed as its value.
        assertTrue(AppSession.texts(row(title)).contains("加快"))
        row(title).performClick()
        ShadowLooper.idleMainLooper()
        // single() also asserts that exactly one sheet was opened.
        val sheet = settings.childFragmentManager.fragments.filterIsInstance<VoiceDialogFragment>().single()
        val choices = sheet.requireView() as RecyclerView
        // RecyclerView children are only the laid-out rows; here they are the two speed options in
        // order.
        val rows = (0 until choices.childCount).map { choices.getChildAt(it) }
        assertEquals(listOf(listOf("正常"), listOf("加快")), rows.map { AppSession.texts(it) })
        rows[0].performClick()
        ShadowLooper.idleMainLooper()
        // The default of -1 tells a missing key apart from the stored 0, which is the index of the
        // first option.
        assertEquals(0, MMKV.mmkvWithID("A0001").decodeInt(USER_SETTINGS_VOICE_SPEED, -1))
        // The choice also reaches the SDK's settings, not just the stored value.
        assertEquals(VoiceSpeed.VOICE_SPEED_NORMAL, DraraRaSDK.settings.voiceSpeed)
        assertTrue(AppSession.texts(row(title)).contains("正常"))
        // Picking an option dismisses the sheet.
        assertTrue(settings.childFragmentManager.fragments.none { it is VoiceDialogFragment })
    }

    @Test
    fun auditionSpeaksASampleAndCloses() {
        // Every MediaPlayer reports a 2000 ms duration with no preparation delay, so the sample
        // ends after 2 s of looper time.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        openSettings()
        val title = string(R.string.app_fragment_settings_voice_audition_title)
        // Opens the audition dialog and returns its view; used twice so the second run can check
        // that credentials are reused.
        fun audition(): VoiceAuditionView {
            row(title).performClick()
            ShadowLooper.idleMainLooper()
            val dialog = settings.childFragmentManager.fragments.filterIsInstance<VoiceAuditionFragment>().single()
            return dialog.requireView() as VoiceAuditionView
        }
        val view = audition()
        AppSession.waitFor { view.tvState.text == "播放中..." }
        // Cloud credentials are set by the time playback starts.
        val credentials = DraraRaSDK.cloudTempConfig
        assertNotNull(credentials)
        // Advancing 2 s reaches the end of the 2000 ms sample.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals("播放结束", view.tvState.text)
        // One more second lets the dialog close itself.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(settings.childFragmentManager.fragments.none { it is VoiceAuditionFragment })
        // Credentials younger than an hour are used again.
        val again = audition()
        AppSession.waitFor { again.tvState.text == "播放中..." }
        // assertSame checks identity: the second audition reused the same credentials object
        // rather than fetching new ones.
        assertSame(credentials, DraraRaSDK.cloudTempConfig)
        // The user leaves the app as the sample ends: the dialog is gone on the way back.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // The last second, in which the dialog would close, passes while the app is covered.
        AppSession.coveredWhile { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) }
        assertTrue(settings.childFragmentManager.fragments.none { it is VoiceAuditionFragment })
    }

    @Test
    fun logoutWithDeleteRemovesTheUsersDataAndGoesToLogin() {
        openSettings()
        // The same database instance the app writes to, read here to check what logout removes.
        val database = AppDatabase.getInstance(RuntimeEnvironment.getApplication())
        // The user's pending transactions are loaded in the background after the app starts, so
        // the test waits until one exists.
        AppSession.waitFor { database.transactionDao().queryNotUploadList("A0001").isNotEmpty() }
        val todo = database.transactionDao().queryNotUploadList("A0001").first().transaction
        val dir = RuntimeEnvironment.getApplication().filesDir
        // Each file gets content so it exists on disk, and its removal by logout can be seen.
        val files = listOf("v.mp4", "v.jpg", "v.json").map { File(dir, it).apply { writeText("x") } }
        // runBlocking makes both inserts finish before logout starts.
        runBlocking {
            // The file row belongs to the pending transaction and refers to all three files'
            // paths, so logout has files to delete.
            database.transactionFileDao().insertTransactionFile(TransactionFileEntity(
                "f1", todo.id, "v.mp4", files[1].path, FileType.VIDEO, 0, 1, 1, files[0].path, files[2].path, 0f, null, ""
            ))
            // A tip row on the same transaction, which logout must remove as well.
            database.tipDao().insertTip(TipEntity(transactionId = todo.id, sequenceNumber = 1, mainNode = "n", mainName = "m", mainTitle = "t"))
        }
        row(string(R.string.app_fragment_settings_logout)).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = settings.childFragmentManager.fragments.filterIsInstance<LogoutDialog>().single()
        val texts = AppSession.texts(dialog.requireView())
        assertTrue(texts.toString(), texts.contains(string(R.string.app_fragment_logout_manually_content)))
        val logoutView = dialog.requireView() as LogoutView
        // Ticking the delete option before confirming selects the logout that also erases the
        // user's data.
        logoutView.deleteUserInfo.isChecked = true
        logoutView.positiveButton.performClick()
        // Navigation to login happens asynchronously after the dialog is confirmed.
        AppSession.waitFor { host.navController.currentDestination?.id == R.id.loginFragment }
        val dao = database.transactionDao()
        // All three transaction lists for the user (pending, rejected, uploaded) must be empty.
        assertEquals(listOf(0, 0, 0), listOf(dao.queryNotUploadList("A0001").size, dao.queryRebutList("A0001").size, dao.queryUploadedList("A0001").size))
        assertTrue(database.tipDao().queryTips(todo.id).isEmpty())
        assertTrue(files.none { it.exists() })
        // The default store's logged-in id and the per-user account are both cleared.
        assertNull(MMKV.defaultMMKV().decodeString("login_user_id"))
        assertNull(MMKV.mmkvWithID("A0001").decodeString(USER_ACCOUNT))
        // Passing an empty TreeSet as the default means a missing key also reads as "not
        // contained".
        assertFalse(MMKV.defaultMMKV().decodeStringSet(HISTORY_USER_SET, TreeSet())!!.contains("A0001"))
    }

    @Test
    fun rotatingWithAVoiceSheetOpenShowsSettingsAgain() {
        // Built directly instead of through AppSession.startApp, so the controller stays available
        // for recreate().
        val app = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Five seconds of looper time get past the splash.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        openSettings(app.get().supportFragmentManager.primaryNavigationFragment as NavHostFragment)
        val title = string(R.string.app_fragment_settings_voice_type_title)
        row(title).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(settings.childFragmentManager.fragments.any { it is VoiceDialogFragment })
        // Rotating recreates the activity: the screens come back from the saved state.
        app.recreate()
        ShadowLooper.idleMainLooper()
        // After recreation the fragments are new instances, so the main screen is looked up again
        // from the new activity.
        val main = app.get().supportFragmentManager.fragments.filterIsInstance<NavHostFragment>().first()
            .childFragmentManager.primaryNavigationFragment!!
        // The pager comes back on the settings page, index 3.
        assertEquals(3, (main.requireView() as MainView).viewPager.currentItem)
        // Reassigned so that list, items and row read the restored fragment.
        settings = main.childFragmentManager.findFragmentByTag("f3") as SettingsFragment
        assertTrue(AppSession.texts(list.findViewHolderForAdapterPosition(0)!!.itemView).contains("王明"))
        // The restored list binds its rows again with their titles.
        assertTrue(AppSession.texts(row(title)).contains(title))
    }
}
