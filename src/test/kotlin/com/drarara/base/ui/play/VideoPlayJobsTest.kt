/*
 * Plays a generated WAV recording through the video play screen. It checks the landscape
 * orientation, the media item the player loads, autoplay, and that the action bar hides and shows
 * along with the player controller. The server is stopped in finally, so a failed assertion still
 * releases it.
 */
package com.drarara.base.ui.play

import android.content.pm.ActivityInfo
import androidx.appcompat.app.AppCompatActivity
import com.drarara.base.R
import com.drarara.test.AppSession
import com.google.android.exoplayer2.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VideoPlayJobsTest {

    /** One second of 16 kHz mono 16-bit PCM as a WAV file, a recording ExoPlayer can read here. */
    private fun recording(): File {
        // One second at 16000 samples per second, mono, 2 bytes per sample gives 16000 × 1 × 2 =
        // 32000 bytes.
        val pcm = 32000
        // A 44-byte WAV header: the RIFF size is 36 plus the data size, then a 16-byte PCM fmt
        // chunk (format 1, 1 channel, 16000 Hz, byte rate 32000, block align 2, 16 bits), then the
        // data size.
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + pcm).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(16000).putInt(32000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(pcm)
        // The samples are 32000 zero bytes, which is silence.
        return File.createTempFile("record", ".wav").apply { writeBytes(header.array() + ByteArray(pcm)) }
    }

    @Test
    fun playsRecordingInLandscapeWithBarsFollowingController() {
        val server = AppSession.loggedIn()
        try {
            val host = AppSession.startApp()
            val activity = host.requireActivity() as AppCompatActivity
            val file = recording()
            host.navController.navigate(R.id.videoPlayFragment, VideoPlayFragmentArgs(file.path).toBundle())
            // Idling the main looper lets the navigation and the fragment's setup run before the
            // orientation is read.
            ShadowLooper.idleMainLooper()
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
            val view = host.childFragmentManager.primaryNavigationFragment!!.requireView() as VideoPlayView
            val player = view.playerView.player!!
            assertEquals(file.path, player.currentMediaItem!!.localConfiguration!!.uri.toString())
            // The player's thread schedules its work by the clock that Robolectric moves.
            AppSession.waitFor { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); player.playbackState == Player.STATE_READY }
            assertTrue(player.playWhenReady)
            view.playerView.hideController()
            assertFalse(activity.supportActionBar!!.isShowing)
            view.playerView.showController()
            assertTrue(activity.supportActionBar!!.isShowing)
        } finally {
            server.stop()
        }
    }
}
