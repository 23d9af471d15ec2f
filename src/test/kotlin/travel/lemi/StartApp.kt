package travel.lemi

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import travel.lemi.activities.MainActivity
import java.io.File

/**
 * The start example (README): with the replacement backend running and the app pointed at it,
 * launches the launcher activity through the manifest's launcher intent, lets the first screen
 * settle, prints the navigation destination it reached and writes a picture of the window to
 * target/screenshots/start.png. Run by name only (it is not picked up as a test).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp : JobTest() {

    @Test
    fun start() {
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // The launcher activity hands on to the next one and finishes within onCreate, so, as on a
        // device, it is never shown.
        val splash = Robolectric.buildActivity(Class.forName(launcher.component!!.className).asSubclass(android.app.Activity::class.java), launcher).create()
        val next: Intent = shadowOf(splash.get()).nextStartedActivity
        splash.destroy()
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        settle(1500)
        val destination = nav(main.get()).currentDestination
        println("Reached screen: ${destination?.label} (${context.resources.getResourceEntryName(destination!!.id)})")
        val root = main.get().window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshots/start.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture of the window: ${file.absolutePath}")
    }
}
