/*
 * Wraps the splash screen's navigation action ids in NavDirections objects. The private
 * constructor leaves only the companion factories, and the global login action is delegated to
 * AppNavigationGraphDirections.
 */
package com.drarara.kit.ui.splash

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.drarara.kit.AppNavigationGraphDirections
import com.drarara.kit.R

class SplashFragmentDirections private constructor() {
  companion object {
    fun actionSplashFragmentToMainFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_splashFragment_to_mainFragment)

    fun actionSplashFragmentToLoginFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_splashFragment_to_loginFragment)

    fun actionGlobalToLoginFragment(): NavDirections = AppNavigationGraphDirections.actionGlobalToLoginFragment()
  }
}
