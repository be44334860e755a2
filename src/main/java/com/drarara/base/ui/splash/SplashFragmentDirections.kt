/*
 * Provides typed navigation actions from the splash screen. Each data class pairs a fixed action
 * id with a Bundle holding its arguments. The companion factories build them and return the plain
 * NavDirections type. The outer class has a private constructor and only serves as a namespace.
 */
package com.drarara.base.ui.splash

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.navigation.NavDirections
import com.drarara.base.R

class SplashFragmentDirections private constructor() {
  /**
   * The two transaction fields default to the text "null", not to null, so callers that omit them
   * send that string in the Bundle.
   */
  public data class ActionSplashFragmentToWebFragment(
    public val url: String,
    public val title: String = "",
    public val transactionNo: String? = "null",
    public val transactionMeta: String? = "null"
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_splashFragment_to_webFragment

    @SuppressLint("RestrictedApi")
    public override fun getArguments(): Bundle {
        val result = Bundle()
        // Argument names are fixed strings, so renaming a key here changes what the destination
        // finds under that name. putString also accepts null values.
        result.putString("title", this.title)
        result.putString("url", this.url)
        result.putString("transactionNo", this.transactionNo)
        result.putString("transactionMeta", this.transactionMeta)
        return result
      }
  }

  public data class ActionSplashFragmentToTabFragment(
    public val isRebut: Boolean
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_splashFragment_to_tabFragment

    @SuppressLint("RestrictedApi")
    public override fun getArguments(): Bundle {
        val result = Bundle()
        // The flag is stored as a primitive boolean, so it is never null.
        result.putBoolean("isRebut", this.isRebut)
        return result
      }
  }

  public data class ActionSplashFragmentToTransactionFragment(
    public val transactionId: Int
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_splashFragment_to_transactionFragment

    @SuppressLint("RestrictedApi")
    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putInt("transactionId", this.transactionId)
        return result
      }
  }

  public companion object {
    /**
     * The defaults here match the data class defaults, so omitted transaction arguments also
     * become the text "null".
     */
    public fun actionSplashFragmentToWebFragment(
      url: String,
      title: String = "",
      transactionNo: String? = "null",
      transactionMeta: String? = "null"
    ): NavDirections = ActionSplashFragmentToWebFragment(url, title, transactionNo, transactionMeta)

    public fun actionSplashFragmentToTabFragment(isRebut: Boolean): NavDirections =
        ActionSplashFragmentToTabFragment(isRebut)

    public fun actionSplashFragmentToTransactionFragment(transactionId: Int): NavDirections =
        ActionSplashFragmentToTransactionFragment(transactionId)
  }
}
