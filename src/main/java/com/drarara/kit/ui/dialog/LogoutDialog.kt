/*
 * Shows a logout dialog built from a LogoutView made in code. A flag passed to newInstance picks
 * the message and whether the delete-user-data checkbox shows. The positive button passes that
 * checkbox to SettingsViewModel.logout, and each emission of its logout LiveData runs
 * positiveCallback and closes the dialog.
 */
package com.drarara.kit.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.drarara.kit.R
import com.drarara.kit.viewmodel.SettingsViewModel

class LogoutDialog : AppCompatDialogFragment() {

    companion object {
        private const val KEY_IS_MANUALLY_LOGOUT = "key_is_manually_logout"
        /**
         * Kept in arguments, not a field, so it survives the system recreating the fragment.
         */
        fun newInstance(isManuallyLogout: Boolean) = LogoutDialog().apply {
            arguments = bundleOf(KEY_IS_MANUALLY_LOGOUT to isManuallyLogout)
        }
    }

    private val viewModel by viewModels<SettingsViewModel>()

    private lateinit var logoutView: LogoutView

    /**
     * Not in arguments, so a dialog recreated by the system starts with this null.
     */
    var positiveCallback: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        logoutView = LogoutView(requireContext())
        return logoutView
    }

    override fun onResume() {
        super.onResume()
        // Blocks back presses and outside taps, so only the buttons or a logout result close it.
        isCancelable = false
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val logoutView = logoutView
        logoutView.content.setText(
            if (requireArguments().getBoolean(KEY_IS_MANUALLY_LOGOUT)) {
                R.string.app_fragment_logout_manually_content
            } else {
                R.string.app_fragment_logout_token_timeout_content
            }
        )
        // Deleting the user's data is offered only to a user who chose to log out.
        logoutView.deleteUserInfo.isVisible = requireArguments().getBoolean(KEY_IS_MANUALLY_LOGOUT)
        logoutView.negativeButton.setOnClickListener { onNegativeClick() }
        logoutView.positiveButton.setOnClickListener { viewModel.logout(logoutView.deleteUserInfo.isChecked) }

        viewModel.init(requireContext().applicationContext)

        viewModel.logout.observe(viewLifecycleOwner) { onLogoutResult(it) }
    }

    private fun onNegativeClick() {
        dismiss()
    }

    /**
     * The Boolean is unused: any emission, even false or null, runs the callback before
     * dismissing.
     */
    private fun onLogoutResult(data: Boolean?) {
        positiveCallback?.invoke()
        dismiss()
    }

}
