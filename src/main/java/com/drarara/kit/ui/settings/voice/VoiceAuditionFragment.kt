/*
 * Shows a non-cancelable dialog that runs a voice audition through SettingsViewModel and mirrors
 * the player's progress. onViewCreated initialises the view model, subscribes to uiInfo, starts
 * the audition and wires the close button. Each unhandled event reaches onUiInfoChanged, which
 * updates the status text and either animates the icon through a GIF-capable loader or resets it.
 * PlayerState.END closes the dialog one second later.
 */
package com.drarara.kit.ui.settings.voice

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.request.ImageRequest
import com.drarara.data.model.UIModel
import com.drarara.kit.R
import com.drarara.kit.viewmodel.SettingsViewModel
import com.drarara.media.tts.PlayerState
import com.weltevo.base.data.LiveDataEvent
import com.weltevo.base.extension.onClick
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VoiceAuditionFragment : AppCompatDialogFragment() {
    private val viewModel: SettingsViewModel by viewModels()
    /**
     * Usable only while the fragment has a view; requireView throws otherwise, and the cast holds
     * because onCreateView returns a VoiceAuditionView.
     */
    private val customView: VoiceAuditionView
        get() = requireView() as VoiceAuditionView

    private val gifLoader: ImageLoader by lazy {
        ImageLoader.Builder(requireContext()).componentRegistry {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                add(ImageDecoderDecoder())
            } else {
                add(GifDecoder())
            }
        }.build()
    }

    private fun onUiInfoChanged(event: LiveDataEvent<*>) {
        // Returns early when the event was already consumed, so a redelivered event does not
        // replay a state change.
        val uiModel = (event.getContentIfNotHandled() as UIModel<*>?) ?: return
        // The message is shown first; the states below overwrite it, while other states keep it.
        uiModel.message?.let { customView.tvState.text = it }
        when (uiModel.info) {
            PlayerState.START, PlayerState.NEXT, PlayerState.RESUME -> {
                playGif()
                customView.tvState.text = "播放中..."
            }

            PlayerState.STOP -> {
                stopGif()
                customView.tvState.text = "播放终止"
            }

            PlayerState.WAIT -> {
                stopGif()
                customView.tvState.text = "缓冲中..."
            }

            PlayerState.END -> {
                stopGif()
                customView.tvState.text = "播放结束"
                // Runs in the fragment's lifecycle scope, so the pending dismissal is cancelled if
                // the fragment is destroyed during the wait.
                lifecycleScope.launch {
                    delay(1000)
                    dismissAllowingStateLoss()
                }
            }

            else -> Unit
        }
    }

    private fun playGif() = customView.ivIcon.let {
        gifLoader.enqueue(
            ImageRequest.Builder(it.context)
                .data(R.drawable.app_ic_fragment_voice_audition_playing)
                .target(it).build()
        )
    }

    private fun stopGif() {
        customView.ivIcon.setImageResource(R.drawable.app_ic_fragment_voice_audition_playing)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = VoiceAuditionView(requireContext())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Back presses and outside taps do not close the dialog; the close button and the END
        // state dismiss it.
        isCancelable = false
        viewModel.init(view.context)
        // Subscribing before audition() starts playback lets the first state updates reach
        // onUiInfoChanged.
        viewModel.uiInfo.observe(this) { event -> onUiInfoChanged(event) }
        viewModel.audition()
        customView.mbClose.onClick { dismiss() }
    }

    companion object {
        fun newInstance(): VoiceAuditionFragment {
            return VoiceAuditionFragment()
        }
    }
}
