/*
 * Robolectric tests for UserRecipesListActivity, opened through the userUid extra for one author.
 * Before each test, the shared ArrayStore.recipes list is reloaded from RecipeLoader. start()
 * builds the activity and idles the main looper so queued work has run before any check. rows()
 * lays the RecyclerView out and reads each row as title, mean mark and rating count. The tests
 * seed Firebase and preferences first, then check the rows, favourite toggling, the intent that
 * opens a recipe, that closing leaves no rating listeners, and which banner premium and reward
 * allow.
 */
package com.seltaria.microvawerecipes

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.applovin.mediation.ads.MaxAdView
import com.google.android.gms.ads.AdView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import standin.TestAds

@RunWith(RobolectricTestRunner::class)
class UserRecipesListActivityTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val database = FirebaseDatabase.getInstance().reference

    @Before
    fun recipes() {
        // Reloaded before every test so the activity and the later check against
        // ArrayStore.recipes[1] see the same list, in the loader's order.
        ArrayStore.recipes = RecipeLoader(context).loadRecipes()
    }

    private fun start(): UserRecipesListActivity {
        val intent = Intent(context, UserRecipesListActivity::class.java).putExtra("userUid", "anna0000uid1")
        val activity = Robolectric.buildActivity(UserRecipesListActivity::class.java, intent).setup().get()
        // setup() runs create, start and resume, but work queued on the main looper has not run
        // yet; idling it lets that work finish before the caller reads views.
        ShadowLooper.idleMainLooper()
        return activity
    }


    private fun rows(list: RecyclerView): List<String> {
        // A RecyclerView makes no child views until it is measured and laid out; the 1000 by 3000
        // pixel frame leaves room for both rows these tests expect.
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            // Each row becomes "title|mark|count", for example "Jacket Potato with Cheese|4.5|2".
            listOf(R.id.textTitle, R.id.markBig, R.id.rates).joinToString("|") { id -> it.findViewById<TextView>(id).text }
        }
    }

    @Test
    fun theAuthorsRecipesWithMarksFavouritesAndOpening() {
        // Favourites are written under the signed-in user's uid; the next line reads currentUser
        // at once, so the test relies on sign-in being done when this call returns.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("eve@example.com", "secret12")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // Two ratings for recipe 000006 under rater keys a and b: its row must show the mean (5 +
        // 4) / 2 = 4.5 and the count 2, while Mug Omelette, with none, shows 0 and 0.
        val posts = database.child(context.getString(R.string.database_root)).child("short-user-posts").child("000006")
        posts.child("a").setValue(mapOf("starCount" to 5L))
        posts.child("b").setValue(mapOf("starCount" to 4L))

        val activity = start()
        assertEquals("Anna", activity.findViewById<TextView>(R.id.username).text.toString())
        val list = activity.findViewById<RecyclerView>(R.id.myrecycler)
        assertEquals(listOf("Mug Omelette|0|0", "Jacket Potato with Cheese|4.5|2"), rows(list))

        // Tapping the second row's heart adds 000006 both to the myfavoritesnew preferences and
        // under Favorites/uid in the database.
        list.getChildAt(1).findViewById<View>(R.id.animation_view).performClick()
        val favourites = context.getSharedPreferences("myfavoritesnew", Context.MODE_PRIVATE)
        assertEquals("000006", favourites.getString("numbers", null))
        assertEquals("000006", database("Favorites/$uid"))
        // A second tap takes it out again; the stored value becomes an empty string rather than
        // disappearing.
        list.getChildAt(1).findViewById<View>(R.id.animation_view).performClick()
        assertEquals("", favourites.getString("numbers", null))
        assertEquals("", database("Favorites/$uid"))

        // Tapping Mug Omelette must start RecipeActivity with a one-item list holding
        // ArrayStore.recipes[1], the shared list's entry for that row.
        list.getChildAt(0).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(RecipeActivity::class.java.name, next.component!!.className)
        assertEquals(arrayListOf(ArrayStore.recipes[1]), next.getSerializableExtra("numRecipe"))
    }

    @Test
    fun closingTheScreenRemovesEveryRecipesRatingListener() {
        val intent = Intent(context, UserRecipesListActivity::class.java).putExtra("userUid", "anna0000uid1")
        // Destroyed straight after setup, without idling the looper; afterwards neither of the
        // author's recipes, 000002 and 000006, may keep a rating listener.
        Robolectric.buildActivity(UserRecipesListActivity::class.java, intent).setup().destroy()
        val posts = context.getString(R.string.database_root) + "/short-user-posts/"
        assertEquals(0, listeners(posts + "000002") + listeners(posts + "000006"))
    }

    @Test
    fun aBannerOnlyWithoutPremiumOrAFreshReward() {
        val ads = { a: UserRecipesListActivity ->
            val container = a.findViewById<ViewGroup>(R.id.ad_top_container)
            (0 until container.childCount).map { container.getChildAt(it) }.filter { it is AdView || it is MaxAdView }.map { it.javaClass.simpleName }
        }
        // No fill from AdMob: the AppLovin banner takes its place.
        assertEquals(listOf("MaxAdView"), ads(start()))
        // Preferences outlive each start(), so these cases run in order. Premium set to 1 hides
        // every banner, and commit() writes at once so the next activity reads it.
        context.getSharedPreferences("premium", Context.MODE_PRIVATE).edit().putString("numbers", "1").commit()
        assertEquals(emptyList<String>(), ads(start()))
        // Premium is cleared so only the reward decides the next two cases; a reward stamped now
        // hides the banner.
        context.getSharedPreferences("premium", Context.MODE_PRIVATE).edit().clear().commit()
        val reward = context.getSharedPreferences("reward", Context.MODE_PRIVATE)
        reward.edit().putString("numbers", System.currentTimeMillis().toString()).commit()
        assertEquals(emptyList<String>(), ads(start()))
        // A reward stamped 25 hours ago (90,000,000 ms back) no longer hides it. After
        // TestAds.giveAds(), the AdMob AdView is expected instead of MaxAdView.
        reward.edit().putString("numbers", (System.currentTimeMillis() - 25 * 3600 * 1000L).toString()).commit()
        TestAds.giveAds()
        assertEquals(listOf("AdView"), ads(start()))
    }
}
