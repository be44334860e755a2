/*
 * Shows a non-cancelable video-call prompt with a generated room number and wires its share
 * buttons according to the LocationType passed through newInstance. The room id is created once
 * per fragment instance and passed unchanged to the content text, shareCallback and
 * videoCallCallback, so callers receive the number the user was shown. onCreateView builds and
 * stores the RTCShareView before onViewCreated reads it, and onResume sizes the window by
 * orientation. The window starts non-focusable, and show and onResume clear that flag again.
 */
package com.drarara.base.ui.prompt

import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager
import com.drarara.base.R
import com.drarara.data.type.LocationType
import com.drarara.data.type.RoleType
import com.weltevo.base.extension.onClick
import java.util.Locale

internal class RTCShareDialog : AppCompatDialogFragment() {

    /**
     * Concatenates a two-digit prefix from 10 to 14 with an eight-digit number and parses the
     * result, e.g. 12 and 34567890 give 1234567890. The largest possible result, 1499999999, still
     * fits in an Int. Lazy evaluation fixes the value on first read.
     */
    private val rtcRoomId by lazy { ("" + (10..14).random() + (10000000..99999999).random()).toInt() }

    private lateinit var rtcShareView: RTCShareView

    /**
     * Both callbacks are optional. With none set, the share and launch buttons invoke nothing,
     * while the close button still dismisses the dialog.
     */
    var shareCallback: ((rtcRoomId: Int, roleType: RoleType) -> Unit)? = null
    var videoCallCallback: ((rtcRoomId: Int) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            // The window starts non-focusable. onResume() clears the flag again.
            window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return RTCShareView(requireContext()).also {
            it.content.text = String.format(
                Locale.getDefault(),
                it.context.getString(R.string.drarara_dialog_video_call_number_content_format),
                rtcRoomId
            )
            it.close.onClick {
                dismiss()
            }
            it.launchVideoCall.onClick {
                videoCallCallback?.invoke(rtcRoomId)
            }
            // Kept for onViewCreated, which runs after this method and wires the share buttons on
            // this view.
            rtcShareView = it
        }
    }

    override fun onResume() {
        super.onResume()
        // With this set, back presses and outside touches do not cancel the dialog, so the user
        // closes it with the close button.
        isCancelable = false
        val window = dialog?.window
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            } else {
                // In landscape the window takes a third of the display width, e.g.
                // 1800 px gives 600 px.
                window.setLayout(resources.displayMetrics.widthPixels / 3, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        isCancelable = false
        // Without a location argument the method returns early, which leaves both share buttons
        // without click handlers.
        val locationType = requireArguments().getSerializable(KEY_LOCATION_TYPE) ?: return
        locationType as LocationType
        rtcShareView.setShareType(locationType)
        // Each case binds only the share buttons for the roles that location allows. Any other
        // LocationType binds none.
        when (locationType) {
            // Here only the policyholder can be shared to. WITH_POLICYHOLDER below mirrors this
            // case for the insured.
            LocationType.WITH_INSURED, LocationType.POLICYHOLDER_WITH_INSURED -> {
                rtcShareView.shareToPolicyholder.onClick {
                    shareCallback?.invoke(rtcRoomId, RoleType.POLICYHOLDER)
                }
            }
            LocationType.WITH_POLICYHOLDER -> {
                rtcShareView.shareToInsured.onClick {
                    shareCallback?.invoke(rtcRoomId, RoleType.INSURED)
                }
            }
            LocationType.SEPARATE_EACH_OTHER -> {
                rtcShareView.shareToInsured.onClick {
                    shareCallback?.invoke(rtcRoomId, RoleType.INSURED)
                }
                rtcShareView.shareToPolicyholder.onClick {
                    shareCallback?.invoke(rtcRoomId, RoleType.POLICYHOLDER)
                }
            }
            else -> Unit
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        // The dialog may not exist yet right after show, in which case the null-checked call does
        // nothing. onResume clears the flag again.
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    companion object {
        /**
         * The location type travels in the fragment arguments, which onViewCreated requires.
         */
        fun newInstance(locationType: LocationType): RTCShareDialog {
            val fragment = RTCShareDialog()
            val args = Bundle().apply {
                putSerializable(KEY_LOCATION_TYPE, locationType)
            }
            fragment.arguments = args
            return fragment
        }

        private const val KEY_LOCATION_TYPE = "key_location_type"
    }
}
