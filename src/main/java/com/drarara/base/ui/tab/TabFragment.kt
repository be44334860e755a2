/*
 * Hosts the transaction lists in a ViewPager2 under a toolbar. It shows either one rebut list, or
 * two tabs for not-uploaded and uploaded, chosen by the isRebut navigation argument. onCreateView
 * builds a TabView and keeps it in tabView. onViewCreated wires the pager, tabs and toolbar, and
 * onDestroyView drops those references. The toolbar becomes the activity's action bar in
 * onViewCreated and in each onStart, and is removed in each onStop.
 */
package com.drarara.base.ui.tab

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.tabs.TabLayoutMediator
import com.drarara.base.R
import com.drarara.base.viewmodel.ListViewModel
import com.weltevo.base.extension.colorInt

class TabFragment : Fragment() {

    /**
     * Set only in the two-tab case. It is detached and cleared in onDestroyView, so a recreated
     * view builds a fresh mediator.
     */
    private var tabLayoutMediator: TabLayoutMediator? = null

    /**
     * Non-null only between onCreateView and onDestroyView. Every access goes through ?., so calls
     * outside that window do nothing.
     */
    private var tabView: TabView? = null

    /**
     * Read lazily from the fragment arguments. If isRebut is missing, the first access throws; see
     * TabFragmentArgs.fromBundle.
     */
    private val args: TabFragmentArgs by navArgs()

    private val viewModel: ListViewModel by viewModels()

    /**
     * Lazy, so one adapter instance outlives view recreation and is set on each new ViewPager2. It
     * is first built in onViewCreated, when args can be read.
     */
    private val tabListAdapter: TabListAdapter by lazy {
        TabListAdapter(args.isRebut, this)
    }

    private fun setSystemBar() {
        val activity = requireActivity()
        tabView?.apply {
            // A light status bar appearance draws dark icons, which stay readable on the white
            // status bar color set next.
            WindowInsetsControllerCompat(activity.window, this)
                .isAppearanceLightStatusBars = true
            // 设置状态栏颜色
            activity.window.statusBarColor = requireContext().colorInt(R.color.drarara_white)
            // 设置标题
            if (activity is AppCompatActivity) {
                setHasOptionsMenu(true)
                // The title depends on isRebut. The toolbar then becomes the action bar with an up
                // arrow, whose clicks arrive in onOptionsItemSelected as android.R.id.home.
                if (args.isRebut) {
                    titleView.setCenterTitle(R.string.drarara_fragment_tab_title_rebut)
                } else {
                    titleView.setCenterTitle(R.string.drarara_fragment_tab_title)
                }
                activity.setSupportActionBar(titleView.toolbar)
                activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return TabView(requireContext()).also {
            tabView = it
        }
    }

    /**
     * Detaches the mediator and unsets the pager adapter, so neither the reused tabListAdapter nor
     * the tab callbacks stay wired to the destroyed TabView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        tabLayoutMediator?.detach()
        tabLayoutMediator = null

        tabView?.viewPager?.let { viewPager ->
            viewPager.adapter = null
        }
        tabView = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            // Up pops the NavController back stack. When nothing can be popped, it falls back to
            // the activity's back handling. The inner return true exits the function directly.
            if (!findNavController().popBackStack()) {
                requireActivity().onBackPressed()
            }
            return true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Reinstalls the toolbar on every start because onStop removes it. On the first start this
     * repeats what setSystemBar did.
     */
    override fun onStart() {
        super.onStart()
        val activity = requireActivity()
        val titleView = tabView?.titleView
        if (activity is AppCompatActivity) {
            setHasOptionsMenu(true)
            activity.setSupportActionBar(titleView?.toolbar)
            activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onStop() {
        super.onStop()
        val activity = requireActivity()
        if (activity is AppCompatActivity) {
            setHasOptionsMenu(false)
            // Passing null releases the toolbar, so the activity's action bar no longer points
            // into this fragment's view while it is stopped.
            activity.setSupportActionBar(null)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val appContext = view.context.applicationContext
        // Gets the application context, not the view's, and runs before any view wiring.
        viewModel.init(appContext)
        setSystemBar()
        tabView?.apply {
            // 绑定 viewPager 和 listAdapter
            viewPager.adapter = tabListAdapter
            // Rebut mode has a single page, so the tab strip is hidden and no mediator is created.
            if (args.isRebut) {
                // 退件只显示一个tab
                tabLayout.visibility = View.GONE
            } else {
                // 未上传和已上传显示两个tab
                tabLayout.apply {
                    visibility = View.VISIBLE
                    newTab().apply {
                        setText(R.string.drarara_fragment_tab_title_not_upload)
                        // tabCount == 0 is true only for the first tab added, so "not uploaded"
                        // starts selected.
                        addTab(
                            this,
                            tabCount == 0
                        )
                    }

                    newTab().apply {
                        setText(R.string.drarara_fragment_tab_title_uploaded)
                        addTab(
                            this,
                            tabCount == 0
                        )
                    }
                }

                // 用 TabLayoutMediator 将 tab 和 vp2 绑定起来
                tabLayoutMediator =
                    TabLayoutMediator(tabLayout, viewPager, true, true) { tab, position ->
                        if (position == 0) {
                            // Titles follow adapter position: 0 is not uploaded, and any other
                            // position (only 1, with two items) is uploaded.
                            tab.setText(R.string.drarara_fragment_tab_title_not_upload)
                        } else {
                            tab.setText(R.string.drarara_fragment_tab_title_uploaded)
                        }
                    }.also {
                        // After attach, the mediator builds tabs from the adapter and keeps the
                        // selected tab and the current page in step. The two true flags turn on
                        // refresh after adapter changes and smooth scrolling on tab clicks.
                        it.attach()
                    }
            }
        }
    }
}
