package com.drarara.kit.ui.home

import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.drarara.base.ui.list.ListFragment
import com.drarara.data.DraraRaSDK
import com.drarara.data.network.WebApi
import com.drarara.kit.R
import com.drarara.test.AppSession
import com.google.android.material.tabs.TabLayout
import com.youth.banner.Banner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The home page's jobs, from the app's start with a logged-in agent, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    private val server = AppSession.loggedIn()
    private lateinit var host: NavHostFragment

    @After
    fun tearDown() {
        // Cleared so the next test starts with no config and has to fetch it.
        DraraRaSDK.config = null
        server.stop()
    }

    /** Starts the app and passes the splash; returns the home page. */
    private fun startHome(): HomeFragment {
        host = AppSession.startApp()
        val main = host.childFragmentManager.primaryNavigationFragment!!
        // "f0" is the tag a ViewPager2 fragment adapter gives the page with item id 0.
        return main.childFragmentManager.findFragmentByTag("f0") as HomeFragment
    }

    @Test
    fun bannersShowAndOpenTheirPage() {
        val home = startHome()
        val banner = home.requireView().findViewById<Banner<*, *>>(R.id.banner)
        // The banners load asynchronously; two come from the server.
        AppSession.waitFor { banner.realCount == 2 }
        ShadowLooper.idleMainLooper()
        // ViewPager2 keeps its pages in a RecyclerView, its first child.
        val pages = banner.viewPager2.getChildAt(0) as RecyclerView
        val item = (0 until pages.childCount).map { pages.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvTitle).text == "双录上线" }
        assertEquals("远程双录，随时随地完成投保确认", item.findViewById<TextView>(R.id.tvContent).text)
        item.performClick()
        // openedWebPage returns the title and URL that the page was opened with.
        assertEquals("双录上线" to "${server.baseUrl()}vcs/pages/banner-0.html", AppSession.openedWebPage(host))
    }

    @Test
    fun configIsFetchedOnceIntoTheSdk() {
        startHome()
        AppSession.waitFor { DraraRaSDK.config != null }
        val config = DraraRaSDK.config!!
        assertEquals(server.baseUrl(), config.cmsConfig.ipAddr)
        // A second home page keeps the config it finds.
        startHome()
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        // assertSame proves the second home page kept the same config object and did not swap in a
        // newly fetched one.
        assertSame(config, DraraRaSDK.config)
    }

    @Test
    fun todoTabsShowTheListOfEachState() {
        val home = startHome()
        val tabs = home.requireView().findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("全部", "未录制", "已录制"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        // Each tab page holds a single ListFragment.
        val lists = (0..2).map {
            val page = home.childFragmentManager.findFragmentByTag("f$it")!!
            page.childFragmentManager.fragments.single() as ListFragment
        }
        assertEquals(
            listOf("TODO", null, null) to listOf(null, "NOT_RECORD", "NOT_UPLOAD"),
            lists.map { it.requireArguments().getSerializable("key_transaction_type")?.toString() } to
                lists.map { it.requireArguments().getSerializable("key_upload_state")?.toString() }
        )
        // The agent's to-do transactions reach the 全部 page.
        AppSession.waitFor { AppSession.texts(lists[0].requireView()).any { it.contains("刘芳") } }
    }

    @Test
    fun fabOpensTheNewOrderPage() {
        val home = startHome()
        home.requireView().findViewById<View>(R.id.fab).performClick()
        // The add button opens the transaction page with an empty title.
        assertEquals("" to WebApi.TRANSACTION, AppSession.openedWebPage(host))
    }
}
