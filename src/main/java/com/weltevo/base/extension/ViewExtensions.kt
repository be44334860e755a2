/*
 * Small View, Window and navigation helpers: lambda click listeners, guarded child adding, short
 * and long Snackbars, hiding the keyboard, toggling the system bars and status-bar icon colour,
 * and navigation that ignores actions the current destination lacks.
 */
package com.weltevo.base.extension

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import androidx.annotation.StringRes
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import com.google.android.material.snackbar.Snackbar

fun View.onClick(block: (View) -> Unit) = setOnClickListener { block(it) }

/** Adds the child only when it is not already there; adding a view that has a parent throws. */
fun ViewGroup.addViewNotContains(child: View, index: Int = -1) {
    // indexOfChild gives -1 for a view that is not a child. The default index -1 makes addView
    // append at the end.
    if (indexOfChild(child) == -1) addView(child, index)
}

fun View.snackBar(message: String) = Snackbar.make(this, message, Snackbar.LENGTH_SHORT).show()

fun View.snackBar(@StringRes resId: Int) = Snackbar.make(this, resId, Snackbar.LENGTH_SHORT).show()

fun View.longSnackBar(message: String) = Snackbar.make(this, message, Snackbar.LENGTH_LONG).show()

/**
 * Hides the soft keyboard for this view's window. Flags 0 adds no extra conditions on when to
 * hide.
 */
fun View.closeKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(windowToken, 0)
}

fun Window.hideSystemBars(view: View) = WindowInsetsControllerCompat(this, view).run {
    // A swipe from the edge brings the bars back only temporarily; they then hide again.
    systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    hide(WindowInsetsCompat.Type.systemBars())
}

fun Window.showSystemBars(view: View) =
    WindowInsetsControllerCompat(this, view).show(WindowInsetsCompat.Type.systemBars())

fun Window.lightStatusBars(view: View, isLight: Boolean) {
    // True asks for dark status-bar icons, suited to a light background.
    WindowInsetsControllerCompat(this, view).isAppearanceLightStatusBars = isLight
}

/** Navigates only while the current destination has the action, so a double tap navigates once. */
fun NavController.safeNavigate(directions: NavDirections) {
    if (currentDestination?.getAction(directions.actionId) != null) navigate(directions)
}
