/*
 * Builds navigation directions to the login screen: one from a local action id with no arguments,
 * and one that delegates to the graph's global action.
 */
package com.drarara.kit.ui.main

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.drarara.kit.AppNavigationGraphDirections
import com.drarara.kit.R

class MainFragmentDirections private constructor() {

    companion object {
        fun actionMainFragmentToLoginFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_mainFragment_to_loginFragment)

        fun actionGlobalToLoginFragment(): NavDirections =
            AppNavigationGraphDirections.actionGlobalToLoginFragment()
    }
}
