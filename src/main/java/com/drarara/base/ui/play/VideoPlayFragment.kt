/*
 * Plays one video full screen in landscape inside a VideoPlayView, taking the video path from the
 * navigation arguments. onStart and onStop work as a pair. onStart makes the view's toolbar the
 * action bar, forces landscape, saves and darkens the status bar, draws content behind the system
 * bars and builds a fresh ExoPlayer. onStop undoes each of these steps and stops playback. A
 * controller visibility listener shows or hides the system bars and action bar together with the
 * player controls, and onDestroy releases the last player that was built.
 */
package com.drarara.base.ui.play

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.weltevo.base.extension.lightStatusBars
import com.weltevo.base.extension.showSystemBars

class VideoPlayFragment : Fragment() {

    private val args: VideoPlayFragmentArgs by navArgs()

    private var videoPlayView: VideoPlayView? = null

    private var player: ExoPlayer? = null

    /** Status bar settings in place before onStart changed them; onStop puts them back. */
    private var savedStatusBarColor = 0
    private var savedLightStatusBars = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        videoPlayView = VideoPlayView(requireContext())
        return videoPlayView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The listener calls requireView(), which throws once the view is gone, so it is detached
        // before the view reference is dropped.
        videoPlayView?.playerView?.setControllerVisibilityListener(null)
        videoPlayView = null
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.release()
    }

    override fun onStart() {
        super.onStart()
        val activity = requireActivity()
        if (activity is AppCompatActivity) {
            setHasOptionsMenu(true)
            // The toolbar belongs to VideoPlayView, so the activity's action bar is this
            // fragment's toolbar only between onStart and onStop.
            activity.setSupportActionBar(videoPlayView?.toolbar)
            activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        player?.playWhenReady = true
        // 设置横屏
        screenOrientation(true)
        videoPlayView?.let {
            val window = requireActivity().window
            savedStatusBarColor = window.statusBarColor
            savedLightStatusBars = WindowInsetsControllerCompat(window, it).isAppearanceLightStatusBars
            // The colour is in ARGB form, so its first pair is alpha and the bar stays mostly
            // opaque. Light status bars are then switched off so the icons are drawn light on the
            // dark colour.
            window.statusBarColor = Color.parseColor("#E6222222")
            window.lightStatusBars(requireView(), false)
            // Hidden system bars come back only for a moment after a swipe, then hide again.
            WindowInsetsControllerCompat(window, it).systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            // Content now draws behind the system bars, and onStop sets this back to true.
            WindowCompat.setDecorFitsSystemWindows(window, false)
        }
        addControllerVisibilityListener()
        videoPlayView?.playerView?.let {
            val context = it.context
            // A new player is built on every start, so the previous one is freed first
            player?.release()
            player = ExoPlayer.Builder(context).build().apply {
                it.player = this
                it.controllerHideOnTouch = true
                it.controllerAutoShow = true
                // A newly built player has an empty playlist, so this path becomes its only item.
                // A missing path has already made navArgs throw when args was first read.
                addMediaItems(Int.MAX_VALUE, listOf(MediaItem.fromUri(args.videoPath)))
                prepare()
                playWhenReady = true
            }
        }
    }

    override fun onStop() {
        super.onStop()
        val activity = requireActivity()
        if (activity is AppCompatActivity) {
            setHasOptionsMenu(false)
            activity.setSupportActionBar(null)
        }
        // stop() keeps the player instance, so onDestroy can still release it if no later onStart
        // replaces it.
        player?.stop()
        screenOrientation(false)
        videoPlayView?.let {
            val window = requireActivity().window
            // Brings back the values recorded in onStart rather than fixed defaults.
            window.showSystemBars(it)
            window.statusBarColor = savedStatusBarColor
            window.lightStatusBars(it, savedLightStatusBars)
            WindowCompat.setDecorFitsSystemWindows(window, true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                findNavController().navigateUp()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun screenOrientation(isLandscape: Boolean) {
        // UNSPECIFIED hands the orientation back to the system instead of forcing portrait.
        requireActivity().requestedOrientation =
            if (isLandscape) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    private fun addControllerVisibilityListener() {
        val activity = requireActivity()
        // Only an AppCompatActivity has the support action bar that this listener shows and hides.
        if (activity !is AppCompatActivity) {
            return
        }
        val playerView = videoPlayView?.playerView ?: return
        playerView.setControllerVisibilityListener { visibility ->
            val window = activity.window
            // When the controls show, the system bars and action bar show as well. When the
            // controls hide, both hide too, leaving only the video.
            if (visibility == View.VISIBLE) {
                WindowInsetsControllerCompat(window, requireView()).show(WindowInsetsCompat.Type.systemBars())
                activity.supportActionBar?.show()
            } else {
                WindowInsetsControllerCompat(window, requireView()).hide(WindowInsetsCompat.Type.systemBars())
                activity.supportActionBar?.hide()
            }
        }
    }

}
