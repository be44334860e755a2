package com.drarara.kit.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.drarara.data.DraraRaSDK
import com.drarara.kit.R
import com.drarara.kit.data.model.BannerModel
import com.drarara.kit.viewmodel.HomeViewModel
import com.weltevo.base.extension.colorFromAttr
import com.weltevo.base.extension.snackBar
import com.weltevo.base.view.HideBottomViewOnScrollBehavior

class HomeFragment : Fragment() {
    companion object {
        @JvmStatic
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    private var appBarLayout: AppBarLayout? = null
    private var banner: Banner<BannerModel, HomeBannerAdapter>? = null
    private var behavior: HideBottomViewOnScrollBehavior? = null
    private val viewModel by viewModels<HomeViewModel>()
    /**
     * Lazy, so the same listener instance that is added in onViewCreated can be removed in
     * onDestroyView. The app bar's vertical offset is forwarded to the behavior wrapping the
     * floating button.
     */
    private val offsetChangedListener by lazy {
        AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            behavior?.onVerticalScroll(verticalOffset)
        }
    }

    /**
     * Every step is chained with ?., so nothing is configured if the banner view is absent.
     */
    private fun initBanner() {
        banner?.setAdapter(
            HomeBannerAdapter(
                object : OnBannerClickListener {
                    override fun onClick(title: String, url: String) {
                        // The destination is built by DraraRaSDK from the banner's title and skip
                        // URL.
                        findNavController().navigate(DraraRaSDK.getWebLink(title, url))
                    }
                }
            )
        )?.setIndicator(CircleIndicator(requireContext()))
            ?.setIndicatorSelectedColor(requireContext().colorFromAttr(R.attr.colorPrimary))
    }


    private fun observeViewModel() {
        viewModel.uiInfo.observe(viewLifecycleOwner) {
            // A snackbar is shown only when getContentIfNotHandled yields content whose message is
            // not null.
            val message = it.getContentIfNotHandled()?.message
            if (message != null) {
                requireView().snackBar(message)
            }
        }

        viewModel.banner.observe(viewLifecycleOwner) {
            setBannerDatas(it)
        }
    }

    private fun setBannerDatas(datas: ArrayList<BannerModel>) {
        banner?.setDatas(datas)
    }

    private fun setTabTitle(tab: TabLayout.Tab, position: Int) {
        tab.text = when (position) {
            1 -> "未录制"
            2 -> "已录制"
            else -> "全部"
        }
    }

    private fun openCreateWebLink(view: View) {
        findNavController().navigate(DraraRaSDK.getCreateWebLink(null))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The application context is passed rather than the fragment's context. Loading here
        // instead of in onViewCreated runs the requests once per fragment instance, not on every
        // view recreation.
        viewModel.init(requireContext().applicationContext)
        viewModel.obtainBanner()
        viewModel.obtainConfig()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val fragmentView = inflater.inflate(R.layout.app_fragment_home, container, false)
        banner = fragmentView.findViewById(R.id.banner)
        appBarLayout = fragmentView.findViewById(R.id.appBarLayout)
        val fab = fragmentView.findViewById<FloatingActionButton>(R.id.fab)
        // A new behavior is built for each view, because the previous one is nulled in
        // onDestroyView.
        behavior = HideBottomViewOnScrollBehavior(fab)
        return fragmentView
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // The banner is destroyed before its reference is dropped, so its playback is released
        // along with the view.
        banner?.destroy()
        banner = null
        // The listener is detached before the app bar reference is cleared, because the same lazy
        // instance is added again for the next view.
        appBarLayout?.removeOnOffsetChangedListener(offsetChangedListener)
        appBarLayout = null
        behavior = null
    }

    override fun onStart() {
        super.onStart()
        banner?.start()
    }

    override fun onStop() {
        super.onStop()
        banner?.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        appBarLayout?.addOnOffsetChangedListener(offsetChangedListener)
        view.findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            this.openCreateWebLink(it)
        }

        val viewPager: ViewPager2 = view.findViewById(R.id.viewPager)
        val pageAdapter = TodoFragmentAdapter(this)
        // With three pages, a limit of 3 keeps every tab's fragment alive instead of recreating it
        // when swiping away.
        viewPager.offscreenPageLimit = pageAdapter.itemCount
        viewPager.adapter = pageAdapter
        TabLayoutMediator(view.findViewById(R.id.tabLayout), viewPager) { tab, position ->
            setTabTitle(tab, position)
        }.attach()
        // LiveData observers deliver only once the view lifecycle reaches STARTED, which is after
        // this method returns. So initBanner still sets the adapter before any banner data
        // arrives.
        observeViewModel()
        initBanner()
    }

}
