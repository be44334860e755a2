/*
 * Builds the graph's global action to the login fragment as directions with no arguments; the
 * class itself cannot be instantiated.
 */
package com.drarara.kit

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class AppNavigationGraphDirections private constructor() {
   companion object {
      fun actionGlobalToLoginFragment(): NavDirections {
         return ActionOnlyNavDirections(R.id.action_global_to_loginFragment)
      }
   }
}
