/*
 * Asks the user to pick one of three location options in a dialog that back press and outside taps
 * cannot cancel. Each option row is a shared sub-layout, and its title and radio button are found
 * inside that row. Checking any option unchecks the other two and enables the confirm button.
 * Confirm sends the matching LocationType to locationCallback and then dismisses. The window
 * starts not focusable and is made focusable in show() and onResume(), and its width depends on
 * orientation.
 */
package com.drarara.base.ui.prompt

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.FragmentManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.radiobutton.MaterialRadioButton
import com.google.android.material.textview.MaterialTextView
import com.drarara.base.R
import com.drarara.data.type.LocationType
import com.weltevo.base.extension.onClick

internal class LocationChooseDialog : AppCompatDialogFragment() {

  companion object {

    fun newInstance() = LocationChooseDialog()

  }

  /**
   * If this is still null when confirm is pressed, the dialog dismisses without reporting a
   * choice.
   */
  var locationCallback: ((location: LocationType) -> Unit)? = null

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View = inflater.inflate(R.layout.drarara_fragment_location_choose, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // Back press and outside taps do not close the dialog, so the close button and confirm are the
    // exits.
    isCancelable = false

    initView(view)
  }

  /**
   * All three rows reuse the ids tvTitle and rbChoose, so those lookups are scoped to each row
   * layout.
   */
  @SuppressLint("CutPasteId")
  private fun initView(view: View) {
    view.findViewById<MaterialTextView>(R.id.tvTitle).apply {
      setText(R.string.drarara_fragment_dialog_title_prompt)
    }

    view.findViewById<ImageButton>(R.id.ibClose).apply {
      onClick {
        dismiss()
      }

      imageTintList = ColorStateList.valueOf(Color.parseColor("#C7C7C7"))
    }

    val llLocation = view.findViewById<LinearLayoutCompat>(R.id.llLocation)
    // It stays disabled until an option is checked, so confirm cannot run with nothing selected.
    val mbConfirm = view.findViewById<MaterialButton>(R.id.mbConfirm).apply {
      isEnabled = false
    }

    val llWithPolicyholder = llLocation.findViewById<LinearLayoutCompat>(R.id.llWithPolicyholder)
    llWithPolicyholder.findViewById<MaterialTextView>(R.id.tvTitle).apply {
      setText(R.string.drarara_fragment_dialog_location_choose_with_policyholder)
    }
    val rbWithPolicyholder = llWithPolicyholder.findViewById<MaterialRadioButton>(R.id.rbChoose)

    val llWithInsured = llLocation.findViewById<LinearLayoutCompat>(R.id.llWithInsured)
    llWithInsured.findViewById<MaterialTextView>(R.id.tvTitle).apply {
      setText(R.string.drarara_fragment_dialog_location_choose_with_insured)
    }
    val rbWithInsured = llWithInsured.findViewById<MaterialRadioButton>(R.id.rbChoose)

    val llSeparateEachOther =
      llLocation.findViewById<LinearLayoutCompat>(R.id.llSeparateEachOther)
    llSeparateEachOther.findViewById<MaterialTextView>(R.id.tvTitle).apply {
      setText(R.string.drarara_fragment_dialog_location_choose_separate_each_other)
    }
    val rbSeparateEachOther =
      llSeparateEachOther.findViewById<MaterialRadioButton>(R.id.rbChoose)

    // The radio buttons live in separate layouts, so exclusivity is handled by hand
    rbWithPolicyholder.apply {
      // Setting the others to false calls their listeners with isChecked false, which do nothing,
      // so there is no loop. Once enabled, confirm stays enabled.
      setOnCheckedChangeListener { _, isChecked ->
        if (isChecked) {
          listOf(rbWithInsured, rbSeparateEachOther).forEach {
            it.isChecked = false
          }

          mbConfirm.isEnabled = true
        }
      }
    }

    rbWithInsured.apply {
      setOnCheckedChangeListener { _, isChecked ->
        if (isChecked) {
          listOf(rbWithPolicyholder, rbSeparateEachOther).forEach {
            it.isChecked = false
          }

          mbConfirm.isEnabled = true
        }
      }
    }

    rbSeparateEachOther.apply {
      setOnCheckedChangeListener { _, isChecked ->
        if (isChecked) {
          listOf(rbWithInsured, rbWithPolicyholder).forEach {
            it.isChecked = false
          }

          mbConfirm.isEnabled = true
        }
      }
    }

    // The first checked button wins. The listeners keep at most one checked. If none is checked,
    // no callback fires, but the dialog still dismisses.
    mbConfirm.onClick {
      when {
        rbWithPolicyholder.isChecked -> {
          locationCallback?.invoke(LocationType.WITH_POLICYHOLDER)
        }
        rbWithInsured.isChecked -> {
          locationCallback?.invoke(LocationType.WITH_INSURED)
        }
        rbSeparateEachOther.isChecked -> {
          locationCallback?.invoke(LocationType.SEPARATE_EACH_OTHER)
        }
      }

      dismiss()
    }
  }

  override fun onResume() {
    super.onResume()

    isCancelable = false

    setLayout(resources.configuration.orientation)

    // This undoes the FLAG_NOT_FOCUSABLE set in onCreateDialog, so the resumed window can take
    // focus and input.
    dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

    // Cleared again in onResume()
    dialog.window?.setFlags(
      WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
      WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    )

    return dialog
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)

    // There is no window before the dialog exists, so earlier changes are skipped. onResume
    // applies the layout later.
    if (dialog != null && dialog!!.window != null) {
      setLayout(newConfig.orientation)
    }
  }

  /**
   * Portrait uses full width. Any other orientation uses half the display width, for example a
   * 2400 px wide screen gives 1200 px. Height always wraps content.
   */
  private fun setLayout(orientation: Int) {
    dialog?.window?.let { window ->
      if (Configuration.ORIENTATION_PORTRAIT == orientation) {
        window.setLayout(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT
        )
      } else {
        val displayMetrics = resources.displayMetrics
        val width = displayMetrics.widthPixels

        window.setLayout(width / 2, ViewGroup.LayoutParams.WRAP_CONTENT)
      }
    }
  }

  override fun show(manager: FragmentManager, tag: String?) {
    // This clears the flag only if the dialog already exists at this point. onResume clears it
    // again either way.
    super.show(manager, tag)

    dialog?.window?.apply {
      clearFlags(
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
      )
    }
  }

}
