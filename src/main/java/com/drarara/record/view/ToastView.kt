/*
 * Shows a rounded, dark, semi-transparent toast: an icon followed by a message in one horizontal
 * row. Both child views are lazy, but init forces and adds them, so they exist once construction
 * ends. Callers change only the text, through either showToast overload.
 */
package com.drarara.record.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.textview.MaterialTextView
import com.drarara.record.R
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.dpFloat
import com.weltevo.base.extension.linearLayoutParams
import com.weltevo.base.extension.viewGroupParams
import com.weltevo.base.extension.wrapContent

/**
 * Toast
 */
class ToastView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    def: Int = 0
) : LinearLayout(context, attrs, def) {

  /** 图标 */
  private val icon by lazy {
    AppCompatImageView(context, null).apply {
      setImageResource(R.drawable.drarara_ic_item_view_toast)
      layoutParams = linearLayoutParams(wrapContent, wrapContent)
    }
  }

  /** 消息 */
  private val messageView by lazy {
    MaterialTextView(context).apply {
      textSize = 12f
      setTextColor(context.colorInt(R.color.drarara_white))
      // Long messages wrap at 200 dp instead of widening the toast.
      maxWidth = 200.dp
      includeFontPadding = false
      layoutParams =
              linearLayoutParams(wrapContent, wrapContent) { leftMargin = 6.dp }
    }
  }

  init {
    gravity = Gravity.CENTER
    orientation = HORIZONTAL
    // Raising Z draws the toast above its siblings and gives it a shadow.
    translationZ = 4.dpFloat
    setPadding(/* left = */ 24.dp, /* top = */ 16.dp, /* right = */ 24.dp, /* bottom = */ 16.dp)
    addView(icon)
    addView(messageView)
    // The CC alpha byte makes the black background partly transparent.
    setBackgroundColor(Color.parseColor("#CC000000"))
    // Clipping lets the shape from ToastViewOutlineProvider trim the rectangular background and
    // its corners.
    clipToOutline = true
    outlineProvider = ToastViewOutlineProvider()
    // These params apply only until a parent sets its own, as the container initializer does with
    // constraint params.
    layoutParams = viewGroupParams(wrapContent, wrapContent) {
      gravity = Gravity.CENTER
    }
  }


  fun showToast(message: CharSequence) {
    messageView.text = message
  }


  fun showToast(@StringRes messageRes: Int) {
    messageView.setText(messageRes)
  }
}
