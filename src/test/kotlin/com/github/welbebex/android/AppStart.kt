/*
 * The README's start command: launches MainActivity under Robolectric the way Android would
 * (manifest, Application, onCreate/onStart/onResume), lets the UI settle, prints the texts on
 * screen (the Compose semantics tree, top to bottom) and saves a picture of the window as a PNG
 * (path from -Dstart.png, default app/target/app-start.png). Surefire skips it in normal test runs.
 */
package com.github.welbebex.android

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.github.welbebex.android.ui.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w393dp-h851dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(20) { ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS) }
        val decor = activity.window.decorView
        val root = findCompose(decor) ?: error("no Compose content on screen")
        println("=== Texts on screen ===")
        printTexts(root.semanticsOwner.unmergedRootSemanticsNode)
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val out = File(System.getProperty("start.png") ?: "target/app-start.png").absoluteFile
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== Screenshot: $out ===")
    }

    private fun findCompose(view: View): RootForTest? {
        if (view is RootForTest) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findCompose(view.getChildAt(i))?.let { return it }
        return null
    }

    private fun printTexts(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { println("[${it.text}]") }
        node.children.sortedBy { it.boundsInRoot.top }.forEach { printTexts(it) }
    }
}
