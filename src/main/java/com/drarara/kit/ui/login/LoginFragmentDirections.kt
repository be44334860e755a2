/*
 * Provides the login screen's navigation actions: the global login route is delegated to the app
 * graph's directions, and the main-screen route is an action id with no arguments.
 */
package com.drarara.kit.ui.login

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.drarara.kit.AppNavigationGraphDirections
import com.drarara.kit.R

class LoginFragmentDirections private constructor() {
  companion object {
    fun actionGlobalToLoginFragment(): NavDirections =
        AppNavigationGraphDirections.actionGlobalToLoginFragment()

    fun actionLoginFragmentToMainFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loginFragment_to_mainFragment)
  }
}
