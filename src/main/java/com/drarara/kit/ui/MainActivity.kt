/*
 * Hosts a NavHostFragment that is added in code to a FragmentContainerView. onCreate runs its
 * setup in a fixed order: crash reporting, MMKV storage, the SDK (only when a login user ID is
 * stored), the upgrade observer, and then navigation. initMMKV has to run before initSDKInfo
 * because initSDK reads the stored user and settings through MMKVManager. While the activity is
 * started, EventBus delivers two events. A logout event opens a dialog that leads to the login
 * screen. A version event reads this app's version code and passes it to the view model, whose
 * upgrade LiveData shows at most one upgrade dialog.
 */
package com.drarara.kit.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mmkv.MMKV
import com.drarara.base.upload.UploadTaskManager
import com.drarara.data.DraraRaSDK
import com.drarara.data.entry.AgentInfo
import com.drarara.data.entry.MiniProgramType
import com.drarara.data.entry.WeChat
import com.drarara.data.eventbus.LogoutEvent
import com.drarara.data.eventbus.VersionEvent
import com.drarara.kit.R
import com.drarara.kit.data.LOGIN_USER_ID
import com.drarara.kit.data.MMKVManager
import com.drarara.kit.data.model.UpgradeModel
import com.drarara.kit.ui.dialog.LogoutDialog
import com.drarara.kit.ui.dialog.UpgradeDialog
import com.drarara.kit.viewmodel.MainViewModel
import com.drarara.record.ui.RecordFragment
import log.LogUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : AppCompatActivity() {
    companion object {
        /**
         * Sets up the SDK with two hosts taken from system properties, falling back to fixed
         * defaults. It then pushes the stored user and TTS voice settings, so it needs MMKVManager
         * to be initialised first.
         */
        fun initSDK() {
            DraraRaSDK.init(
                System.getProperty("drarara.vcsHost", "https://vcs.example/"),
                System.getProperty("drarara.guohuaHost", "https://sale.example/"),
                WeChat(
                    "YOUR_WECHAT_APP_ID", "YOUR_MINI_PROGRAM_ID",
                    if ("prd" == "prd") MiniProgramType.RELEASE else MiniProgramType.PREVIEW,
                    "www.bing.com"
                )
            )
            val userModel = MMKVManager.getInstance().readLoginUserModel()
            DraraRaSDK.updateUser(
                AgentInfo(
                    userModel.account,
                    userModel.username,
                    userModel.channelId,
                    userModel.orgId
                )
            )
            val settingsModel = MMKVManager.getInstance().readSettingsModel()
            DraraRaSDK.setTTSVoiceType(settingsModel.voiceType)
            DraraRaSDK.setTTSVoiceSpeed(settingsModel.voiceSpeed)
        }
    }

    /**
     * The id is given before the view is attached, so that the NavHostFragment transaction and
     * Navigation.findNavController can both find this container by R.id.fragmentContainerView.
     */
    private val fragmentContainerView by lazy {
        FragmentContainerView(this).also { it.id = R.id.fragmentContainerView }
    }
    private val viewModel: MainViewModel by viewModels()
    /**
     * Becomes true once an upgrade dialog is shown. While it is true, showUpgradeDialog ignores
     * later upgrade results.
     */
    private var isDialogShowing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(fragmentContainerView)
        initBugly()
        initMMKV()
        initSDKInfo()
        initViewModel()
        initNavigation()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The upload manager and MMKV singletons are released only when no upload tasks remain, so
        // pending uploads keep their state after this activity is gone.
        if (UploadTaskManager.getInstance().hasTasks().not()) {
            UploadTaskManager.destroyInstance()
            MMKVManager.destroyInstance()
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering in onStart and unregistering in onStop means the @Subscribe handlers get
        // events only while the activity is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded only to children of the NavHostFragment whose class is exactly
        // RecordFragment; subclasses do not receive them.
        val navHostFragment =
            supportFragmentManager.fragments.firstOrNull() { it is NavHostFragment }
        navHostFragment?.run {
            childFragmentManager.fragments.forEach {
                if (it.javaClass.equals(RecordFragment::class.java)) {
                    it.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }

    private fun initBugly() {
        CrashReport.setIsDevelopmentDevice(applicationContext, false)
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
        CrashReport.setAppChannel(applicationContext, "prd")
    }

    private fun initMMKV() {
        MMKVManager.getInstance().init(applicationContext)
    }

    private fun initNavigation() {
        val bundle = Bundle()
        // NavHostFragment reads its graph resource from this argument key, which lets the graph be
        // set without declaring it in a layout.
        bundle.putInt("android-support-nav:fragment:graphId", R.navigation.app_nav_fragment)
        val navHostFragment = NavHostFragment()
        navHostFragment.arguments = bundle
        supportFragmentManager.beginTransaction().apply {
            add(R.id.fragmentContainerView, navHostFragment)
            show(navHostFragment)
            // System Back reaches the NavController only through the primary navigation fragment.
            setPrimaryNavigationFragment(navHostFragment)
            commit()
        }
    }

    private fun initSDKInfo() {
        // If no login user ID is stored, the SDK is not initialised here.
        MMKV.defaultMMKV()?.apply {
            decodeString(LOGIN_USER_ID)?.run {
                initSDK()
            }
        }
    }

    private fun initViewModel() {
        viewModel.init(applicationContext)
        viewModel.upgrade.observe(this@MainActivity, {
            showUpgradeDialog(it)
        })
    }

    private fun showUpgradeDialog(model: UpgradeModel) {
        if (isDialogShowing) {
            return
        }
        val dialog = UpgradeDialog.newInstance().apply {
            setUpgradeInfo(model)
        }
        dialog.show(supportFragmentManager, null)
        isDialogShowing = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LogoutEvent) {
        val dialog = LogoutDialog.newInstance(false)
        // Runs the global action to the login screen on the NavController found through the
        // container id.
        dialog.positiveCallback = {
            Navigation.findNavController(this, R.id.fragmentContainerView).navigate(
                R.id.action_global_to_loginFragment,
                null,
                null
            )
        }
        dialog.show(supportFragmentManager, null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: VersionEvent) {
        val info =
            packageManager.getPackageInfo(packageName, 0)
        // On API 28 and above the long version code is used. Older versions widen the int code, so
        // versionCode 42 becomes 42L.
        val versionCode =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                info.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                info.versionCode.toLong()
            }
        LogUtil.log("应用版本：${versionCode}")
        viewModel.upgradeInfo(versionCode)
    }
}
