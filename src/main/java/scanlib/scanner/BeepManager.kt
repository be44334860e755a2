package scanner

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Handler
import android.os.Looper
import android.os.Vibrator

/** Tells the user that a code was read: a short beep, a short vibration, or both. */
class BeepManager(private val context: Context) {
    var playBeep = true
    var vibrate = false

    @Suppress("DEPRECATION")
    fun playBeepSoundAndVibrate() {
        if (playBeep) {
            ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME / 2).apply {
                startTone(ToneGenerator.TONE_PROP_BEEP, 150)
                Handler(Looper.getMainLooper()).postDelayed(::release, 200)
            }
        }
        if (vibrate) {
            (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?)?.vibrate(200L)
        }
    }
}
