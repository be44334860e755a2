package com.drarara.kit

import android.graphics.Bitmap
import android.graphics.Canvas
import com.drarara.kit.ui.MainActivity
import com.drarara.server.BackendServer
import com.drarara.test.AppSession
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The start command (README), not one of the tests: the backend stand-in on loopback, MainActivity
 * under Robolectric on a phone-sized screen, and the first screen written to target/start
 * (screen.png, texts.txt).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val server = BackendServer.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        val screen = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(screen))
        val out = File("target/start").apply { mkdirs() }
        File(out, "screen.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        File(out, "texts.txt").writeText(AppSession.texts(root).joinToString("\n", postfix = "\n"))
        println("Backend stand-in at ${server.baseUrl()}; first screen in ${out.absolutePath}")
    }
}
