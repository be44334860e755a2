/*
 * Shows SimpleDialog in an activity themed with the app theme and checks the dialog's texts, its
 * hidden negative button and the positive button's color. It then clicks the positive button and
 * checks that the callback ran once and the dialog fragment is gone.
 */
package com.weltevo.base.view.dialog

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.drarara.base.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The dialog inflates its layout from the linked resources under the app theme (AppCompat). */
@RunWith(RobolectricTestRunner::class)
class SimpleDialogTest {
    @Test
    fun showsTextsAndRunsPositiveCallback() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup, so it applies when the activity creates its views and
        // when the dialog inflates under it.
        controller.get().setTheme(com.drarara.kit.R.style.AppTheme)
        val activity = controller.setup().get()
        var positive = 0
        // The layout id is passed as the fifth argument, the resource the dialog inflates.
        val dialog = SimpleDialog.newInstance(
            title = "提示",
            message = "是否确认删除视频？",
            positiveButtonHint = "确定",
            negativeButtonHint = null,
            R.layout.drarara_fragment_simple_dialog
        )
        dialog.setPositiveCallback { positive++ }
        dialog.show(activity.supportFragmentManager, null)
        // show() commits the fragment transaction asynchronously, so the main looper must run
        // before the view exists.
        ShadowLooper.idleMainLooper()

        val view = dialog.requireView()
        assertEquals("提示", view.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        assertEquals("是否确认删除视频？", view.findViewById<TextView>(R.id.tvMessage)!!.text.toString())
        // A null negative hint hides the negative button.
        assertEquals(View.GONE, view.findViewById<View>(R.id.mbNegative)!!.visibility)
        assertTrue(dialog.requireDialog().isShowing)
        // A text button takes the theme's colorPrimary.
        val primary = activity.getColor(R.color.drarara_primary)
        assertEquals(primary, view.findViewById<MaterialButton>(R.id.mbPositive)!!.currentTextColor)

        view.findViewById<View>(R.id.mbPositive)!!.performClick()
        // Idling lets the dismissal, which runs on the main looper, finish before the fragment
        // manager is checked.
        ShadowLooper.idleMainLooper()
        assertEquals(1, positive)
        assertNull(activity.supportFragmentManager.fragments.firstOrNull { it === dialog })
    }
}
