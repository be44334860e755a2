package com.drarara.test

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.drarara.base.data.repository.TransactionRepository
import com.drarara.data.DraraRaSDK
import com.drarara.data.database.AppDatabase
import com.drarara.kit.data.MMKVManager
import com.drarara.kit.data.repository.AccountRepository
import com.drarara.kit.ui.MainActivity
import com.drarara.server.BackendServer
import com.google.gson.JsonObject
import com.tencent.mmkv.MMKV
import com.weltevo.base.retrofit.common.ResponseResult
import kotlinx.coroutines.runBlocking
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/**
 * Test support: the backend stand-in on loopback, and an agent logged in through the app's own
 * login calls (account type, SMS code, verify, login), as the login screen makes them.
 */
object AppSession {
    const val AGENT_PHONE = "13800000001"

    /** Starts the stand-in on a process as new as a fresh install's: empty storage, no SDK settings left by an earlier test. */
    fun startBackend(): BackendServer {
        MMKVManager.destroyInstance()
        AppDatabase.destroyInstance()
        MMKV.initialize(RuntimeEnvironment.getApplication())
        DraraRaSDK.config = null
        DraraRaSDK.setPre(false)
        return BackendServer.start()
    }

    /** The code of the last SMS the stand-in sent to [phone]. */
    fun smsCode(server: BackendServer, phone: String = AGENT_PHONE): String =
        Regex("\\d{4,}").find(server.lastMessage(phone)!!)!!.value

    /** The VCS stand-in's data (agents, tips, ...), which a test may change while the server runs. */
    fun data(server: BackendServer): JsonObject {
        val vcs = BackendServer::class.java.getDeclaredField("vcs").apply { isAccessible = true }.get(server)
        return vcs.javaClass.getDeclaredField("data").apply { isAccessible = true }.get(vcs) as JsonObject
    }

    /** Starts the stand-in, logs the agent in and initialises the SDK as a start with a stored user does. */
    fun loggedIn(phone: String = AGENT_PHONE): BackendServer {
        val server = startBackend()
        logIn(server, phone)
        MainActivity.initSDK()
        return server
    }

    /** Logs the agent of [phone] in through the app's login calls; the user is then stored. */
    fun logIn(server: BackendServer, phone: String = AGENT_PHONE) {
        val repository = AccountRepository(RuntimeEnvironment.getApplication())
        runBlocking {
            val type = (repository.getType(phone) as ResponseResult.Success).data
            val sent = (repository.sendSMSCode(null, null, null, phone) as ResponseResult.Success).data
            val verified = (repository.verifySMSCode(
                phone, sent.smsId, smsCode(server, phone), null, null, type.type, type.system
            ) as ResponseResult.Success).data
            check(repository.smsLogin(phone, verified.token) is ResponseResult.Success)
        }
    }

    /** The texts of the shown text views under [view], in drawing order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Runs the main looper until [done] holds: work on Dispatchers.IO and the stand-ins' threads ends on it. */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** The app that [startApp] launched last, to cover or rotate as Android would. */
    lateinit var launched: ActivityController<MainActivity>

    /** Starts the app as a launch does and waits out the splash; returns the nav host. */
    fun startApp(): NavHostFragment {
        launched = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = launched.get()
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        return activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment
    }

    /** Another app covers the launched app (it is stopped) while [during] runs; then the user comes back. */
    fun coveredWhile(during: () -> Unit) {
        launched.pause().stop()
        during()
        launched.restart().resume()
    }

    /** Waits until [host] shows the web page; returns the title and url it was opened with. */
    fun openedWebPage(host: NavHostFragment): Pair<String?, String?> {
        waitFor { host.navController.currentDestination?.id == com.drarara.base.R.id.webFragment }
        val args = host.navController.currentBackStackEntry!!.arguments!!
        return args.getString("title") to args.getString("url")
    }

    /** [startApp] with the config loaded and the transaction lists synced, as the main screen does them. */
    fun startAppWithLists(): NavHostFragment {
        val host = startApp()
        waitFor { DraraRaSDK.config != null }
        runBlocking { check(TransactionRepository(host.requireContext()).obtainTransactionList() is ResponseResult.Success) }
        return host
    }
}
