/*
 * The helpers are top-level, so every test in the package calls them directly. Most run the main
 * looper themselves, so a caller can assert right after. startHome and signIn are the usual
 * opening of a home-screen test. The reflection helpers reach into private statics of AppCompat,
 * Material and FirebaseDatabase that would otherwise carry over between tests.
 */
package com.seltaria.microvawerecipes

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

// What the tests share: the host's part (data folder, looper), the intent the splash screen
// builds, the user's ways in (tabs, list rows, snackbars) and a look into the database.

internal val app: Application get() = ApplicationProvider.getApplicationContext()

/** The app's data folder, data/data/<package>, as the app names it; tests remove "data" afterwards. */
internal fun dataDir(): File = File("data/data/" + app.packageName).also { it.mkdirs() }

/** Runs the main looper while worker threads finish, until [done] holds or about two seconds pass. */
internal fun idleUntil(done: () -> Boolean = { false }): Boolean {
    // 100 rounds of idling plus a 20 ms sleep give roughly two seconds. With the default condition
    // the full time always runs and the result is false.
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(20)
    }
    // A final check after the last sleep, so work that landed during it still counts.
    return done()
}

/**
 * Robolectric leaves earlier tests' activities alive, and AppCompat recreates every one it knows when
 * the night mode changes; tests that change it start with AppCompat knowing none of them.
 */
internal fun forgetEarlierActivities() =
    (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }.get(null) as MutableCollection<*>).clear()

/** Material's snackbar queue is a static that outlives a test; a fresh one shows each message at once. */
internal fun freshSnackbars() =
    Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
        .apply { isAccessible = true }.set(null, null)

/**
 * A short fixed wait: five idles 10 ms apart, about 50 ms, enough for work posted by a start or
 * tab change. Unlike idleUntil, it checks no condition.
 */
internal fun settle() {
    repeat(5) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** The intent with which the splash screen opens the home screen. */
internal fun homeIntent(day: Int = 2, open: String = ""): Intent =
    Intent(app, HomeActivity::class.java).putExtra("numOpenRecipe", open).putExtra("dayRecipe", day)

/** The home screen as the splash screen leaves it: the bundled recipes loaded, then HomeActivity started. */
internal fun startHome(intent: Intent = homeIntent()): HomeActivity {
    // The recipes are loaded before HomeActivity is built, as the splash screen leaves them.
    ArrayStore.recipes = RecipeLoader(app).loadRecipes()
    val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
    settle()
    return home
}

internal fun signIn(): String {
    // Creating the account also makes it the current user, so currentUser is set once the settle
    // has run.
    FirebaseAuth.getInstance().createUserWithEmailAndPassword("cook@mail.example", "secret-99")
    settle()
    return FirebaseAuth.getInstance().currentUser!!.uid
}

internal fun HomeActivity.tabs(): TabLayout = findViewById(R.id.tabs)

internal fun HomeActivity.selectTab(position: Int) {
    // Clicks the tab's own view, the way a user tap would, then settles.
    tabs().getTabAt(position)!!.view.performClick()
    settle()
}

internal fun HomeActivity.tabTitle(): String = findViewById<TextView>(R.id.title).text.toString()

/**
 * The first snackbar_text view in the window, or null when no snackbar is shown.
 */
internal fun Activity.snackbar(): String? =
    window.decorView.findViewById<TextView?>(R.id.snackbar_text)?.text?.toString()

/** The row views of a list that is on the screen, in adapter order. */
internal fun RecyclerView.rows(): List<View> {
    // Exact 1080x4000 specs give the list a fixed size, so it binds the rows that fit. Positions
    // outside that height have no view holder and are dropped by mapNotNull.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    return (0 until adapter!!.itemCount).mapNotNull { findViewHolderForAdapterPosition(it)?.itemView }
}

internal fun Activity.started(): Intent? = shadowOf(this).nextStartedActivity

/** The value stored at [path] in the app's database, as a single-value listener hears it. */
internal fun database(path: String): Any? {
    // The listener is delivered on the main looper, so the single idle below must run it before
    // the return. Without that delivery the result stays null, the same as for an empty path.
    var value: Any? = null
    FirebaseDatabase.getInstance().reference.child(path).addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
        override fun onCancelled(error: DatabaseError) {}
    })
    shadowOf(Looper.getMainLooper()).idle()
    return value
}

/** How many value listeners are kept on [path] in the app's database (its stand-in's registrations). */
internal fun listeners(path: String): Int =
    (FirebaseDatabase::class.java.getDeclaredField("registrations").apply { isAccessible = true }
        .get(FirebaseDatabase.getInstance()) as List<*>)
        .count { it!!.javaClass.getDeclaredField("path").apply { isAccessible = true }.get(it) == path }
