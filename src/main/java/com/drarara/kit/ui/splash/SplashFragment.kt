/*
 * Shows a splash screen with a countdown on a skip button, then sends the user to the main screen
 * or to the login screen. SplashView supplies the layout and the button. Each onResume starts a
 * SkipCountDownTime: its ticks relabel the button, and its finish calls navToNextFragment, as a
 * tap on the button does. onPause cancels the timer, so leaving and coming back restarts the
 * countdown from its full four seconds.
 */
package com.drarara.kit.ui.splash

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.tencent.mmkv.MMKV
import com.drarara.kit.R
import com.drarara.kit.data.LOGIN_USER_ID
import kotlinx.coroutines.launch

class SplashFragment : Fragment() {

    private var splashView: SplashView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return SplashView(requireContext()).also {
            splashView = it
        }
    }

    override fun onResume() {
        super.onResume()
        viewLifecycleOwner.lifecycleScope.launch {
            // Cancel the timer left from an earlier resume so that an older countdown cannot also
            // reach onFinish and navigate.
            if (null != countDownTimer) {
                countDownTimer?.cancel()
            }
            countDownTimer = SkipCountDownTime().also {
                it.start()
            }

            splashView?.mbSkip?.setOnClickListener {
                // Stopping the timer before navigating keeps its onFinish from firing a second
                // navigation after the tap.
                countDownTimer?.cancel()
                navToNextFragment()
            }
        }
    }

    override fun onPause() {
        countDownTimer?.cancel()
        super.onPause()
    }

    private var countDownTimer: SkipCountDownTime? = null

    /**
     * Shows the remaining seconds on the skip button and moves on when the time is up.
     */
    inner class SkipCountDownTime : CountDownTimer(4000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates, so 3999 ms remaining shows as 3s.
            splashView?.mbSkip?.text = "跳过 ${millisUntilFinished / 1000}s"
        }

        override fun onFinish() {
            navToNextFragment()
        }
    }

    /**
     * Only a null result sends the user to login, whether the key is missing or defaultMMKV
     * returned null.
     */
    private fun navToNextFragment() {
        // A stored login user id means the user is already signed in.
        if (null != MMKV.defaultMMKV()?.decodeString(LOGIN_USER_ID)) {
            findNavController().navigate(R.id.action_splashFragment_to_mainFragment, null, null)
        } else {
            findNavController().navigate(R.id.action_splashFragment_to_loginFragment, null, null)
        }
    }
}
