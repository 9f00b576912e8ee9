/*
 * Checks SplashScreenActivity as the launcher starts it. It loads the bundled recipes plus a newer
 * update file from storage, counts launches and applies the saved night mode. For some locales it
 * looks up a well-rated day recipe in the database, then starts HomeActivity with numOpenRecipe
 * and dayRecipe extras. launch builds the splash screen and polls the main looper until it starts
 * something, returning that intent. clean and restore reset the recipe store, the data folder,
 * locale, night mode and AppCompat's known activities, all of which outlive a single test.
 */
package com.seltaria.microvawerecipes

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.storage.FirebaseStorage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files
import java.nio.file.attribute.PosixFilePermission
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    /**
     * Captured at construction so that restore can put back the locale a test changes.
     */
    private val locale = Locale.getDefault()

    @Before
    fun clean() {
        ArrayStore.recipes = ArrayList()
        // Creates the folder the app copies update.json into; restore deletes the whole data tree
        // afterwards.
        dataDir()
        // Without this, the night-mode change would make AppCompat recreate the activities left
        // over from earlier tests.
        forgetEarlierActivities()
    }

    @After
    fun restore() {
        Locale.setDefault(locale)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        File("data").deleteRecursively()
    }

    /** The splash screen as the launcher starts it; returns the intent it opens home with. */
    private fun launch(intent: Intent = launcherIntent()): Intent? {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, intent).setup().get()
        var next: Intent? = null
        // Stops at the first started activity; next stays null if nothing starts within
        // idleUntil's roughly two seconds.
        idleUntil { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        return next
    }

    private fun launcherIntent(): Intent {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single fails unless exactly one activity answers the launcher intent.
        val info = app.packageManager.queryIntentActivities(launch, 0).single().activityInfo
        return launch.setClassName(info.packageName, info.name)
    }

    @Test
    fun theLauncherStartCountsTheLaunchLoadsTheRecipesAndOpensHome() {
        assertEquals(SplashScreenActivity::class.java.name, launcherIntent().component!!.className)
        // The mode saved in the dark_theme preferences is applied at launch, so a home activity
        // built from the returned intent must come up with night UI.
        app.getSharedPreferences("dark_theme", 0).edit().putInt("mode", AppCompatDelegate.MODE_NIGHT_YES).commit()
        val home = launch()!!
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        val night = Robolectric.buildActivity(HomeActivity::class.java, home).setup().get().resources.configuration
        assertEquals(Configuration.UI_MODE_NIGHT_YES, night.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        // A plain launch names no recipe, which gives an empty string rather than a missing extra.
        assertEquals("", home.getStringExtra("numOpenRecipe"))
        // Outside the listed locales no mark is looked up: the home screen picks the day recipe.
        assertEquals(-1, home.getIntExtra("dayRecipe", 0))
        // The store must equal a fresh load, so with no update file only the bundled recipes are
        // present.
        assertEquals(RecipeLoader(app).loadRecipes(), ArrayStore.recipes)
        // Once the splash has run, remote config must give 3 for this key.
        assertEquals(3L, FirebaseRemoteConfig.getInstance().getLong("numbersOfRecipesToInterstitial"))
        val prefs = app.getSharedPreferences("isAskRate", 0)
        // The launch count can land after home has started, hence the wait. days holds the first
        // launch time in milliseconds as a string.
        idleUntil { prefs.getInt("starts", 0) == 1 }
        val firstDay = prefs.getString("days", "")!!
        assertTrue(firstDay.toLong() <= System.currentTimeMillis())

        // A second launch raises starts to 2 but keeps days at the first launch time.
        launch()
        idleUntil { prefs.getInt("starts", 0) == 2 }
        assertEquals(2, prefs.getInt("starts", 0))
        assertEquals(firstDay, prefs.getString("days", ""))
    }

    @Test
    fun anUpdateInStorageIsFetchedWhenNewerAndItsRecipesFollowTheBundledOnes() {
        // The stored update holds one recipe, number 501. After launch it must exist as
        // update.json in the data folder, with its recipe after the bundled ones.
        val stored = FirebaseStorage.getInstance().reference.child("update/update.json")
        stored.putBytes("""{"Recipes":[{"title":"Mug Brownie","number":501}]}""".toByteArray())
        launch()
        val update = File(dataDir(), "update.json")
        // The copy the app writes must lack owner write permission.
        assertFalse("kept read-only", PosixFilePermission.OWNER_WRITE in Files.getPosixFilePermissions(update.toPath()))
        assertEquals("Mug Brownie", ArrayStore.recipes.last().title)

        // An older local copy is replaced by the stored one.
        update.setWritable(true)
        // Write access is restored only to plant the older copy. Setting the last-modified time to
        // 0 makes it older than the stored file, and setReadOnly returns the permission to how the
        // app leaves it.
        update.writeText("""{"Recipes":[{"title":"Old","number":500}]}""")
        update.setLastModified(0)
        update.setReadOnly()
        launch()
        assertEquals("Mug Brownie", ArrayStore.recipes.last().title)
    }

    @Test
    fun forTheListedLocalesAWellRatedRandomMarkIsTheDayRecipe() {
        // Under ru the splash looks up a day recipe among the marks.
        Locale.setDefault(Locale("ru"))
        val marks = FirebaseDatabase.getInstance().reference.child(app.getString(R.string.database_root)).child("marks")
        // With no well-rated mark, the twentieth try goes on to the update check and home opens at
        // once; of the nodes tried, only the last is still listened to.
        for (i in 0..99) marks.child(String.format("%06d", i)).setValue(mapOf("quantity" to 10, "mark" to 3.0))
        // Every node has quantity 10 and mark 3.0. Home still receives a dayRecipe between 0 and
        // 99.
        assertTrue(launch()!!.getIntExtra("dayRecipe", -1) in 0..99)
        // Summed over all 100 nodes, exactly one listener remains, so each abandoned try removes
        // its own.
        assertEquals(1, (0..99).sumOf { listeners(app.getString(R.string.database_root) + String.format("/marks/%06d", it)) })

        // Even numbers get quantity 3 and odd numbers get 2, all with mark 4.5. Five launches
        // picking only even numbers shows that quantity 3 passes and 2 does not.
        for (i in 0..99) {
            val good = i % 2 == 0
            marks.child(String.format("%06d", i)).setValue(mapOf("quantity" to if (good) 3 else 2, "mark" to 4.5))
        }
        repeat(5) {
            val day = launch()!!.getIntExtra("dayRecipe", -1)
            assertTrue("$day has a good mark", day in 0..99 && day % 2 == 0)
        }
    }

    @Test
    fun whenNoStepAnswersTheSevenSecondFallbackStillOpensHome() {
        // Under uk the splash also does the mark lookup, so it waits on the database.
        Locale.setDefault(Locale("uk"))
        val splash: SplashScreenActivity
        // The database does not answer the mark lookup while the test holds it.
        synchronized(FirebaseDatabase.getInstance()) {
            splash = Robolectric.buildActivity(SplashScreenActivity::class.java, launcherIntent()).setup().get()
            // About two seconds of polling start nothing while the lookup is held.
            assertFalse(idleUntil { shadowOf(splash).nextStartedActivity != null })

            // Moving the looper clock seven seconds fires the fallback, which opens home and
            // finishes the splash even without an answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        }
        val home = shadowOf(splash).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertTrue(home.getIntExtra("dayRecipe", -1) in 0..99)
        assertTrue(splash.isFinishing)
        assertTrue(ArrayStore.recipes.isNotEmpty())
    }

    @Test
    fun anRExtraOrAViewLinkNamesTheRecipeThatHomeOpens() {
        // An r extra on the launcher intent is passed on unchanged as numOpenRecipe.
        assertEquals("000007", launch(launcherIntent().putExtra("r", "000007"))!!.getStringExtra("numOpenRecipe"))
        // For the twelve-character path segment "abcdef123456", home gets its last six characters,
        // "123456". The six-character segment "recipe" gives an empty string.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://microwave-recipes.web.app/abcdef123456"))
        assertEquals("123456", launch(link)!!.getStringExtra("numOpenRecipe"))
        val short = Intent(Intent.ACTION_VIEW, Uri.parse("https://microwave-recipes.web.app/recipe"))
        assertEquals("", launch(short)!!.getStringExtra("numOpenRecipe"))

        // Home opens the recipe with that number ("000003" is recipe 3, whatever the first digit).
        val home = startHome(homeIntent(open = "900003"))
        val opened = home.started()!!
        assertEquals(RecipeActivity::class.java.name, opened.component!!.className)
        assertEquals(arrayListOf(ArrayStore.recipes.single { it.number == 3 }), opened.getSerializableExtra("numRecipe"))
        // Opening a recipe this way must leave 2 in the openstointerstitial preferences under
        // numbers.
        assertEquals(2, app.getSharedPreferences("openstointerstitial", 0).getInt("numbers", 0))
        // A number that matches no recipe starts nothing.
        assertNull(startHome(homeIntent(open = "000999")).started())
    }
}
