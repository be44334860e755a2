/*
 * Runs MainActivity under Robolectric against the AppSession backend. It follows the start screens
 * through the nav host's current destination and the visible texts. Time moves only when the main
 * looper is idled: idle(seconds) advances the clock for the splash and resend countdowns, and
 * waitFor polls for work finishing off the main thread. The tests cover the splash countdown and
 * pausing, SMS and voice code login, the picture captcha on a repeat request, the hidden
 * environment switch, the main tabs and Back, and a refused token leading to logout.
 */
package com.drarara.kit.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.drarara.data.DraraRaSDK
import com.drarara.data.model.UserModel
import com.drarara.kit.R
import com.drarara.kit.data.MMKVManager
import com.drarara.kit.ui.login.GraphView
import com.drarara.kit.ui.login.LoginView
import com.drarara.kit.ui.main.MainView
import com.drarara.kit.ui.splash.SplashView
import com.drarara.test.AppSession
import com.drarara.test.AppSession.AGENT_PHONE
import com.drarara.test.AppSession.waitFor
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The app's start, as a user runs it from MainActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AppStartJobsTest {
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private val MainActivity.host get() = supportFragmentManager.primaryNavigationFragment as NavHostFragment
    private val MainActivity.destination get() = host.navController.currentDestination?.id
    /**
     * The fragment the nav host is showing now; its view is cast to each screen's View class.
     */
    private val MainActivity.screen: Fragment get() = host.childFragmentManager.primaryNavigationFragment!!
    private val MainActivity.texts get() = AppSession.texts(window.decorView)
    /**
     * single() fails if the screen shows no dialog or more than one.
     */
    private fun Fragment.dialog() = childFragmentManager.fragments.filterIsInstance<DialogFragment>().single()

    /**
     * With 0 seconds, this runs only tasks already due.
     */
    private fun idle(seconds: Long = 0) = ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)

    /** Starts the app with no stored user and waits out the splash: the login screen. */
    private fun loginScreen(): Pair<MainActivity, LoginView> {
        val activity = start()
        assertEquals(R.id.splashFragment, activity.destination)
        // Four seconds is past the end of the splash countdown.
        idle(4)
        assertEquals(R.id.loginFragment, activity.destination)
        return activity to activity.screen.requireView() as LoginView
    }

    @Test
    fun splashCountsDownToLoginWithoutStoredUser() {
        AppSession.startBackend()
        val activity = start()
        val skip = (activity.screen.requireView() as SplashView).mbSkip
        idle(1)
        // After one second the skip label counts 2 s left; three more seconds reach login.
        assertEquals("跳过 2s", skip.text.toString())
        idle(3)
        assertEquals(R.id.loginFragment, activity.destination)
    }

    @Test
    fun loginBySmsCodeGoesToMainAndWrongCodeShowsServerMessage() {
        val server = AppSession.startBackend()
        val (activity, login) = loginScreen()
        login.etPhoneNum.setText("1380000")
        idle()
        // Seven digits keep the send button disabled; a full number enables it.
        assertFalse(login.sendSMSCode.isEnabled)
        login.etPhoneNum.setText(AGENT_PHONE)
        idle()
        assertTrue(login.sendSMSCode.isEnabled)
        assertFalse(login.mbLogin.isEnabled)

        login.sendSMSCode.performClick()
        // Sending starts the resend countdown on the button.
        waitFor { "重新获取 59s" == login.sendSMSCode.text.toString() }
        assertFalse(login.sendSMSCode.isEnabled)
        login.etSMSCode.setText("00000")
        idle()
        // Login turns on once both phone and code are entered, right or wrong.
        assertTrue(login.mbLogin.isEnabled)
        login.mbLogin.performClick()
        waitFor { "验证码错误" in activity.texts }
        // Sixty seconds end the countdown and restore the button's label.
        idle(60)
        assertTrue(login.sendSMSCode.isEnabled)
        assertEquals("获取", login.sendSMSCode.text.toString())

        login.etSMSCode.setText(AppSession.smsCode(server))
        login.mbLogin.performClick()
        waitFor { "登录成功" in activity.texts }
        val user = MMKVManager.getInstance().readLoginUserModel()
        assertTrue(user.token.isNotEmpty())
        // One more second lets the navigation after the success message happen before the checks.
        idle(1)
        assertEquals(user.id, DraraRaSDK.userId)
        assertEquals(R.id.mainFragment, activity.destination)
    }

    @Test
    fun secondCodeWithinIntervalAsksPictureCaptchaAndResends() {
        val server = AppSession.startBackend()
        loginScreen().second.apply {
            etPhoneNum.setText(AGENT_PHONE)
            sendSMSCode.performClick()
        }
        waitFor { server.lastMessage(AGENT_PHONE) != null }
        val first = server.lastMessage(AGENT_PHONE)
        // The app starts again (its countdown is gone) and asks for a voice code within the minute.
        val (activity, login) = loginScreen()
        login.etPhoneNum.setText(AGENT_PHONE)
        login.sendVoiceCode.performClick()
        idle()
        activity.screen.dialog().requireView().findViewById<View>(R.id.tvConfirm).performClick()
        waitFor { activity.screen.childFragmentManager.fragments.any { it.view is GraphView } }
        val graph = activity.screen.dialog().requireView() as GraphView
        // The captcha image loads asynchronously; confirm stays disabled until text is entered.
        waitFor { graph.graph.drawable != null }
        assertFalse(graph.positiveButton.isEnabled)
        // lastCaptcha gives the text behind the image the server made.
        graph.smsCodeEdit.setText(server.lastCaptcha())
        graph.positiveButton.performClick()
        waitFor { server.lastMessage(AGENT_PHONE) != first }
        assertTrue(server.lastMessage(AGENT_PHONE)!!.startsWith("[语音]"))
        waitFor { login.sendVoiceCode.text.endsWith("后重新获取语音验证码") }
    }

    @Test
    fun voiceCodeAfterConfirmation() {
        val server = AppSession.startBackend()
        val (activity, login) = loginScreen()
        login.etPhoneNum.setText(AGENT_PHONE)
        login.sendVoiceCode.performClick()
        idle()
        val dialog = activity.screen.dialog().requireView()
        // Nothing is sent until the confirm dialog is accepted.
        assertNull(server.lastMessage(AGENT_PHONE))
        dialog.findViewById<View>(R.id.tvConfirm).performClick()
        waitFor { login.sendVoiceCode.text.toString() == "59s 后重新获取语音验证码" }
        assertTrue(server.lastMessage(AGENT_PHONE)!!.startsWith("[语音]"))
    }

    @Test
    fun hiddenEnvironmentSwitch() {
        AppSession.startBackend()
        val (activity, login) = loginScreen()
        // This number is a switch, not a phone: it moves the SDK to pre-release, clears the field
        // and shows a notice.
        login.etPhoneNum.setText("654321")
        idle()
        assertTrue(DraraRaSDK.isPre())
        assertEquals("", login.etPhoneNum.text.toString())
        assertTrue("设置到预发布环境" in activity.texts)
        login.etPhoneNum.setText("123456")
        // No idle is needed here: the switch back takes effect during setText.
        assertFalse(DraraRaSDK.isPre())
    }

    @Test
    fun mainScreenSwitchesPagesAndBackReturnsToIt() {
        AppSession.loggedIn()
        val activity = start()
        (activity.screen.requireView() as SplashView).mbSkip.performClick()
        idle()
        assertEquals(R.id.mainFragment, activity.destination)
        val main = activity.screen.requireView() as MainView
        // Each bottom item maps to a pager index: settings 3, uploaded 2, rebut 1, home 0.
        for ((item, page) in listOf(R.id.nav_home_tab_settings to 3, R.id.nav_home_tab_uploaded to 2,
            R.id.nav_home_tab_rebut to 1, R.id.nav_home_tab_home to 0)) {
            main.bottomNavigationView.selectedItemId = item
            idle()
            assertEquals(page, main.viewPager.currentItem)
        }
        // A todo's record button opens the transaction; Back returns to the main screen.
        waitFor { main.find("录制") != null }
        main.find("录制")!!.performClick()
        waitFor { activity.destination == R.id.transactionFragment }
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(R.id.mainFragment, activity.destination)
    }

    @Test
    fun tokenRefusedByServerOpensLogoutDialogThenLogin() {
        AppSession.startBackend()
        // A stored user whose account the server no longer knows: it refuses the token.
        MMKVManager.getInstance().saveLoginUserModel(
            UserModel("", "13899990000", "13899990000", "离职", "", null, "", "", "")
        )
        val activity = start()
        idle(4)
        waitFor { activity.supportFragmentManager.fragments.any { it is DialogFragment } }
        // Each refused request opens its dialog; the first one confirmed leads to login.
        val logout = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().first().requireView()
        assertEquals(listOf("登录已失效，请重新登录", "取消", "确定"), AppSession.texts(logout))
        logout.find("确定")!!.performClick()
        waitFor { activity.destination == R.id.loginFragment }
        // Confirming clears the stored login id.
        assertNull(MMKV.defaultMMKV().decodeString("login_user_id"))
    }

    @Test
    fun splashWaitsWhileTheAppIsCoveredAndCountsAgainOnReturn() {
        AppSession.startBackend()
        // The controller is kept so the activity can be paused and resumed.
        val app = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = app.get()
        idle(1)
        // Something covers the app (paused, not stopped) past the end of the countdown: nothing moves.
        app.pause()
        // Five seconds is past where the countdown would end, yet the destination stays on splash.
        idle(5)
        assertEquals(R.id.splashFragment, activity.destination)
        // Back in the app, the countdown starts again and leads to login.
        app.resume()
        idle()
        // On return the label shows 4s, so the countdown is a new one, not the one left from
        // before the pause.
        assertEquals("跳过 4s", (activity.screen.requireView() as SplashView).mbSkip.text.toString())
        idle(4)
        assertEquals(R.id.loginFragment, activity.destination)
    }

    /**
     * Depth-first search for the first shown TextView, buttons included, whose text equals the
     * given text exactly.
     */
    private fun View.find(text: String): View? = when {
        this is TextView -> takeIf { isShown && this.text.toString() == text }
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
        else -> null
    }
}
