/*
 * Launches one screen of the app under Robolectric and dumps it as images and as text. `start`
 * picks a host activity from the `screen` property: the manifest launcher when the property is
 * empty or names a dialog fragment, a fixed recognition activity for the word sheet, and otherwise
 * the named class. It builds that host with any extras, then shows the requested fragment on top.
 * `settle` drains the main looper between steps so posted work and dialogs land first, and `save`
 * and `texts` then render and walk the decor views of the activity and of the latest showing
 * dialog.
 */
package start

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.solravio.module.dictation.data.model.GCalendar
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import support.StubServer
import java.io.File

/**
 * Starts the program in its host, as README.md shows: the manifest's application and launcher
 * activity (or -Dscreen=<activity or dialog class> with -Dextras=key=value,...), with the
 * stand-in server and, for the camera screens, a camera; -Dagree=true agrees to the privacy policy. It saves target/screen.png (and
 * target/dialog.png) and prints the screen's visible texts. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xxhdpi")
class StartApp {
    @Test
    fun start() {
        StubServer.use()
        val application = RuntimeEnvironment.getApplication()
        val screen = System.getProperty("screen").orEmpty()
        // Both the launch intent and its component are forced non-null, so a package without a
        // launcher activity fails here before anything is built.
        val launcher = application.packageManager.getLaunchIntentForPackage(application.packageName)!!.component!!.className
        val sheetScreen = screen == "app.dictation.WordRecognizeSelectSheetFragment"
        val dialogScreen = screen.endsWith("DialogFragment")
        // Cameras are registered before the host activity is created, so they are already present
        // when it starts.
        if (".camera." in screen) recognize.PhotoRecognizeTest.addCameras()
        val host = when {
            sheetScreen -> "com.solravio.module.dictation.module.recognize.RecognizeActivity"
            screen.isEmpty() || dialogScreen -> launcher
            else -> screen
        }
        val intent = Intent().setClassName(application, host)
        // Each comma-separated piece is split at its first '=', so "a=b=c" puts key "a" with value
        // "b=c". Pieces without '=' are dropped, and every value goes in as a String.
        System.getProperty("extras").orEmpty().split(',').filter { '=' in it }
            .forEach { intent.putExtra(it.substringBefore('='), it.substringAfter('=')) }
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        settle()
        // For a dialog-fragment screen, the launcher's latest alert, if any, is accepted as well,
        // so the fragment shown later is not left behind it.
        if (System.getProperty("agree") == "true" || dialogScreen) {
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.getButton(AlertDialog.BUTTON_POSITIVE)?.performClick()
            settle()
        }
        if (screen == "app.main.EventGenDialogFragment") {
            app.main.EventGenDialogFragment.newInstance(GCalendar.createToday())
                .show((activity as AppCompatActivity).supportFragmentManager, "EventGenDialogFragment")
            settle()
        }
        if (sheetScreen) {
            // the older sheet of recognized words, over the recognition of a photo of printed words
            val photo = File(System.getProperty("image") ?: javaClass.getResource("/recognize/words.png")!!.path)
            var data: com.solravio.lib.api.aliyun.model.AliRecoData? = null
            // The recognition call runs on its own thread and is joined, which keeps network work
            // off the main looper. If the call throws, data stays null and the !! below fails.
            Thread { data = aliyun.api.RecognizeApi.RecognizeClient.recognizeAdvance(photo.path) }.apply { start(); join() }
            app.dictation.WordRecognizeSelectSheetFragment.newInstance(data!!, false)
                .show((activity as AppCompatActivity).supportFragmentManager, "WordRecognizeSelectSheetFragment")
            settle()
        }
        save(activity.window.decorView, "screen.png")
        println("== ${activity.javaClass.name}")
        texts(activity.window.decorView).forEach { println(it) }
        // Only a dialog that is still showing is saved, so one dismissed earlier, such as an
        // accepted alert, is skipped.
        ShadowDialog.getLatestDialog()?.takeIf(Dialog::isShowing)?.window?.decorView?.let { dialog ->
            save(dialog, "dialog.png")
            println("== dialog")
            texts(dialog).forEach { println(it) }
        }
    }

    private fun settle() {
        // Twenty rounds of idle() with 50 ms sleeps give background threads about one second to
        // post results, and each round drains whatever they posted.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    private fun save(view: View, name: String) {
        // A view that was never laid out reports zero size, so it is drawn into a 1080x1920 bitmap
        // instead of failing createBitmap.
        val width = view.width.takeIf { it > 0 } ?: 1080
        val height = view.height.takeIf { it > 0 } ?: 1920
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The file path is relative to the working directory, and the target folder must already
        // exist for the stream to open.
        File("target", name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun texts(view: View): List<String> = when {
        // Hidden subtrees contribute nothing; the rest is walked depth-first in child order,
        // keeping only TextViews with non-blank text.
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
