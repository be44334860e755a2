/*
 * Hosts a four-page ViewPager2 under a bottom navigation bar, and keeps the two selections in step
 * in both directions. onCreateView builds a MainView and stores it in mainView. onViewCreated
 * wires the menu listener, the adapter and the page callback. onDestroyView detaches them and
 * clears mainView, so the fragment keeps no view after its view is destroyed.
 */
package com.drarara.kit.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.drarara.kit.R

class MainFragment : Fragment() {

    private var mainView: MainView? = null

    /**
     * This one instance is created lazily and reused, so the callback registered in onViewCreated
     * is the same object unregistered in onDestroyView.
     */
    private val callback by lazy {
        object : ViewPager2.OnPageChangeCallback() {
            // Keeps the bottom navigation selection in step with the shown page
            override fun onPageSelected(position: Int) {
                mainView?.bottomNavigationView?.menu?.getItem(position)?.isChecked = true
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return MainView(requireContext()).also {
            mainView = it
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mainView?.also { view ->
            view.viewPager.unregisterOnPageChangeCallback(callback)
            // Detaching the adapter removes the pager's link to the page adapter before the view
            // is discarded.
            view.viewPager.adapter = null
        }
        mainView = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        mainView?.also { view ->
            view.bottomNavigationView
                .setOnItemSelectedListener { menu ->
                    when (menu.itemId) {
                        // Menu ids map to pages 0 to 3 in the adapter's order. Any other id
                        // returns false, so that item is not selected.
                        R.id.nav_home_tab_home -> {
                            view.viewPager.setCurrentItem(0, true)
                        }

                        R.id.nav_home_tab_rebut -> {
                            view.viewPager.setCurrentItem(1, true)
                        }

                        R.id.nav_home_tab_uploaded -> {
                            view.viewPager.setCurrentItem(2, true)
                        }

                        R.id.nav_home_tab_settings -> {
                            view.viewPager.setCurrentItem(3, true)
                        }

                        else -> return@setOnItemSelectedListener false
                    }

                    true
                }
            val adapter = TransactionFragmentAdapter(this)
            // Setting the limit to the item count (4) builds and keeps all pages, so switching
            // tabs does not recreate them.
            view.viewPager.offscreenPageLimit = adapter.itemCount
            view.viewPager.adapter = adapter
            view.viewPager.registerOnPageChangeCallback(callback)
        }
    }
}
