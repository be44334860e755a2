/*
 * Handles a confirm click by sending the first checked of four radio buttons to the dialog's
 * locationCallback as its LocationType, then dismissing the dialog.
 */
package com.drarara.base.ui.prompt

import android.view.View
import com.google.android.material.radiobutton.MaterialRadioButton
import com.drarara.data.type.LocationType

private class LocationChooseDialogInitView10(
  private val rbWithPolicyholder: MaterialRadioButton,
  private val dialog: LocationChooseDialog,
  private val rbWithInsured: MaterialRadioButton,
  private val rbPolicyholderWithInsured: MaterialRadioButton,
  private val rbSeparateEachOther: MaterialRadioButton
) : (View) -> Unit {
  override fun invoke(it: View) {
    // Branch order sets priority if several are checked. If none is checked, nothing is reported,
    // but the dialog still closes.
    when {
      rbWithPolicyholder.isChecked -> {
        dialog.locationCallback?.invoke(LocationType.WITH_POLICYHOLDER)
      }
      rbWithInsured.isChecked -> {
        dialog.locationCallback?.invoke(LocationType.WITH_INSURED)
      }
      rbPolicyholderWithInsured.isChecked -> {
        dialog.locationCallback?.invoke(LocationType.POLICYHOLDER_WITH_INSURED)
      }
      rbSeparateEachOther.isChecked -> {
        dialog.locationCallback?.invoke(LocationType.SEPARATE_EACH_OTHER)
      }
    }

    dialog.dismiss()
  }
}
