/*
 * Runs the app from its launcher activity under Robolectric and follows each activity it starts.
 * Every activity is built through setup and so runs to resumed. Only the newest activity's shadow
 * is asked for further starts. settle polls for a start over about a second of real time; when
 * none comes, the looper clock advances one second and the quiet count grows. Ten quiet seconds in
 * a row end the loop. report then prints the selected tab and the visible texts that visible
 * collects, and draws the decor view into a PNG.
 */
package com.seltaria.microvawerecipes

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Starts the app as Android would, with Robolectric as the device: the README's start command
 * (`mvn -B -q test -Dtest=StartApp`). Not a test of its own: its name keeps it out of `mvn test`.
 *
 * The host's part only: the app's data folder, the LAUNCHER activity from the manifest, each
 * activity the app starts started in turn, the main looper and the clock run. Then it prints what
 * the home screen shows and writes target/start-app.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // An installed app has its data folder; the app names it data/data/<package>.
        val dataDir = File("data/data/" + app.packageName)
        // True only when the folder was absent and mkdirs succeeded; only then does the finally
        // block remove the data tree.
        val madeDataDir = !dataDir.exists() && dataDir.mkdirs()
        try {
            val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
            val launcher = app.packageManager.queryIntentActivities(launch, 0).single().activityInfo
            // FLAG_ACTIVITY_NEW_TASK is added because the start comes from outside any activity.
            launch.setClassName(launcher.packageName, launcher.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            println("LAUNCHER activity: ${launcher.name}")

            var current = start(launch)
            // Counts looper seconds with no new activity; each start resets it, so the loop ends
            // ten quiet seconds after the last one.
            var quietSeconds = 0
            // Follows what the app starts until nothing new comes for 10 s of the app's clock.
            while (quietSeconds < 10) {
                val next = settle(current)
                if (next != null) {
                    // Prints the class and a map of its extras, e.g. a home intent's numOpenRecipe
                    // and dayRecipe.
                    println("started: ${next.component?.className}" + (next.extras?.let { e -> " " + e.keySet().associateWith { e.get(it) } } ?: ""))
                    // The previous activity is no longer watched; only the newest one's starts are
                    // followed.
                    current = start(next)
                    quietSeconds = 0
                } else {
                    // Advances the looper clock, so delayed posts such as timers can fire.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                    quietSeconds++
                }
            }
            // A last settle lets pending work reach the final screen before it is reported; any
            // intent it returns is ignored.
            settle(current)
            report(current)
        } finally {
            if (madeDataDir) File("data").deleteRecursively()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Activity {
        // Loads the component class by name, so any activity the app starts can be built without
        // being named here.
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Runs the main looper while worker threads (SDK start-up, image decoding) finish; returns the next started activity. */
    private fun settle(activity: Activity): Intent? {
        // Up to 40 rounds of idling plus a 25 ms sleep, about one second, for work on other
        // threads to post back.
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(25)
        }
        return null
    }

    private fun report(activity: Activity) {
        val root = activity.window.decorView
        println("activity: ${activity.javaClass.name}" + if (activity.isFinishing) " (finishing)" else "")
        // Only the first TabLayout on screen is reported. A tab with a custom view is labelled by
        // that view's visible texts joined, otherwise by its own text.
        visible(root).filterIsInstance<TabLayout>().firstOrNull()?.let { tabs ->
            val tab = tabs.getTabAt(tabs.selectedTabPosition)!!
            val label = tab.customView?.let { visible(it).filterIsInstance<TextView>().joinToString { v -> v.text } } ?: tab.text
            println("selected tab: ${tabs.selectedTabPosition} ($label)")
        }
        println("visible texts:")
        visible(root).filterIsInstance<TextView>().map { it.text.toString().trim() }.filter { it.isNotEmpty() }
            .forEach { println("  $it") }
        // Draws the decor view at its laid-out size. Native graphics mode renders real pixels, and
        // a 360x760 dp screen at xhdpi's 2x density is 720x1520 px.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start-app.png")
        png.parentFile!!.mkdirs()
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("window: ${png.absolutePath} (${bitmap.width}x${bitmap.height})")
    }

    /** The views that are on the screen, in drawing order. */
    private fun visible(view: View): List<View> {
        // A view counts only if it is shown and part of it lies inside the window. A view that
        // fails cuts off its whole subtree, and parents come before their children.
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return emptyList()
        val children = (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { visible(g.getChildAt(it)) } } ?: emptyList()
        return listOf(view) + children
    }
}
