package com.drarara.test

import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.drarara.base.data.repository.TransactionRepository
import com.drarara.data.DraraRaSDK
import com.drarara.kit.R
import com.drarara.kit.data.MMKVManager
import com.drarara.kit.data.repository.AccountRepository
import com.drarara.kit.ui.MainActivity
import com.drarara.server.BackendServer
import com.weltevo.base.retrofit.common.ResponseResult
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Test support: the backend stand-in on loopback, and an agent logged in through the app's own
 * login calls (account type, SMS code, verify, login), as the login screen makes them.
 */
object AppSession {
    const val AGENT_PHONE = "13800000001"

    fun startBackend(): BackendServer = BackendServer.start()

    /** The code of the last SMS the stand-in sent to [phone]. */
    fun smsCode(server: BackendServer, phone: String = AGENT_PHONE): String =
        Regex("\\d{4,}").find(server.lastMessage(phone)!!)!!.value

    /** Starts the stand-in, logs the agent in and initialises the SDK as a start with a stored user does. */
    fun loggedIn(phone: String = AGENT_PHONE): BackendServer {
        val server = startBackend()
        val app = RuntimeEnvironment.getApplication()
        MMKVManager.getInstance().init(app)
        val repository = AccountRepository(app)
        runBlocking {
            val type = (repository.getType(phone) as ResponseResult.Success).data
            val sent = (repository.sendSMSCode(null, null, null, phone) as ResponseResult.Success).data
            val verified = (repository.verifySMSCode(
                phone, sent.smsId, smsCode(server, phone), null, null, type.type, type.system
            ) as ResponseResult.Success).data
            check(repository.smsLogin(phone, verified.token) is ResponseResult.Success)
        }
        MainActivity.initSDK()
        return server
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

    /**
     * Starts the app for the logged-in agent, past the splash's countdown to the main screen with
     * the config loaded, and with the transaction lists synced as a list screen syncs them.
     */
    fun startApp(): Pair<MainActivity, NavController> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        waitFor { DraraRaSDK.config != null }
        runBlocking { check(TransactionRepository(activity).obtainTransactionList() is ResponseResult.Success) }
        return activity to Navigation.findNavController(activity, R.id.fragmentContainerView)
    }
}
