/*
 * Robolectric tests of the home tab's list in HomeActivity. They cover the recipe of the day with
 * its database mark and share text, and favouriting both in prefs and in the database for a
 * signed-in user. They also cover the cards that open CategoryActivity or RecipeActivity. Each
 * test empties ArrayStore.recipes and resets snackbars first. Launches are checked through opened,
 * and listener counts on database paths show that recreating or resuming the screen does not add
 * listeners.
 */
package com.seltaria.microvawerecipes

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    @Before
    fun clean() {
        ArrayStore.recipes = ArrayList()
        freshSnackbars()
    }

    /** The rows of the home list: meal cards, recipe of the day, new recipes, categories. */
    private fun HomeActivity.homeRows(): List<View> = findViewById<RecyclerView>(R.id.recycleView).rows()

    /**
     * Reduces an intent to its activity's simple class name and its "num" extra, or "numRecipe"
     * when "num" is absent. One pair can then check both kinds of launch, for example
     * "CategoryActivity" to 100.
     */
    private fun Intent.opened(): Pair<String, Any?> =
        component!!.className.substringAfterLast('.') to (extras?.get("num") ?: extras?.get("numRecipe"))


    @Test
    fun theRecipeOfTheDayOpensShowsItsMarkAndIsSharedWithALink() {
        // homeIntent(day = 2) makes recipes[2], number 000003, the recipe of the day, so the mark
        // is stored under that number.
        FirebaseDatabase.getInstance().reference.child(app.getString(R.string.database_root)).child("marks").child("000003")
            .setValue(mapOf("quantity" to 7, "mark" to 4.25))
        val home = startHome(homeIntent(day = 2))
        val recipe = ArrayStore.recipes[2]
        val day = home.homeRows()[1]
        assertEquals(recipe.title, day.findViewById<TextView>(R.id.textTitle).text.toString())
        assertEquals(app.getString(R.string.ingredientsCount, "4", "3"), day.findViewById<TextView>(R.id.textIngredients).text.toString())
        settle()
        val shown = home.homeRows()[1]
        assertEquals("7", shown.findViewById<TextView>(R.id.textKol).text.toString())
        // The quantity shows as stored, while the mark is rounded to one decimal, so 4.25 shows as
        // "4.3". The row is read again after settling because the mark arrives from the database.
        assertEquals("4.3", shown.findViewById<TextView>(R.id.textMark).text.toString())

        shown.findViewById<View>(R.id.cardDayRecipe).performClick()
        assertEquals("RecipeActivity" to arrayListOf(recipe), home.started()!!.opened())

        shown.findViewById<View>(R.id.buttonShare).performClick()
        settle()
        @Suppress("DEPRECATION")
        val text = home.started()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The share text is the title, ingredients and directions separated by headed blank lines,
        // followed by a link ending in "recipe000003.html".
        assertTrue(text.startsWith(recipe.title + "\n\nIngredients\n\n" + recipe.ingredients + "\n\nDirections\n\n" + recipe.direction))
        assertTrue(text.contains("recipe000003.html"))

        // Recreated, as on rotation, the screen listens to the day recipe's mark once, not twice.
        home.recreate()
        settle()
        // After recreate, exactly one listener must remain on the day recipe's marks path.
        assertEquals(1, listeners(app.getString(R.string.database_root) + "/marks/000003"))
    }

    @Test
    fun theFavouriteButtonKeepsTheRecipeInPrefsAndForASignedInUserInTheDatabase() {
        // The favourites are kept as six-digit recipe numbers joined into one string under
        // "numbers".
        val prefs = app.getSharedPreferences("myfavoritesnew", 0)
        val home = startHome(homeIntent(day = 2))
        // The first tap stores "000003" and the second removes it again, leaving "".
        home.homeRows()[1].findViewById<View>(R.id.buttonFavor).performClick()
        settle()
        assertEquals("000003", prefs.getString("numbers", null))
        assertEquals(app.getString(R.string.addedToFavorites), home.snackbar())
        home.homeRows()[1].findViewById<View>(R.id.buttonFavor).performClick()
        settle()
        assertEquals("", prefs.getString("numbers", null))
        assertEquals(app.getString(R.string.removedFromFavorites), home.snackbar())

        // A user who signs in with no favourites stored takes the local ones along.
        prefs.edit().putString("numbers", "000005").apply()
        // Signing in with no favourites in the database uploads the local "000005". With day 0 the
        // day recipe is 000001, and favouriting it appends to give "000005000001" in both prefs
        // and database.
        val uid = signIn()
        val screen = Robolectric.buildActivity(HomeActivity::class.java, homeIntent(day = 0)).setup()
        settle()
        val signedIn = screen.get()
        assertEquals("000005", database("Favorites/$uid"))
        signedIn.homeRows()[1].findViewById<View>(R.id.buttonFavor).performClick()
        settle()
        assertEquals("000005000001", prefs.getString("numbers", null))
        assertEquals("000005000001", database("Favorites/$uid"))

        // Leaving the screen and coming back does not add to the favourites' listeners.
        val listening = listeners("Favorites/$uid")
        repeat(2) {
            // The activity runs twice through pause, stop, restart and resume. The listener count
            // on the user's favourites must stay the same as before.
            screen.pause().stop().restart().resume()
            settle()
        }
        assertEquals(listening, listeners("Favorites/$uid"))
    }

    @Test
    fun mealCardsNewRecipesAndCategoryTilesOpenTheirLists() {
        val home = startHome()
        val rows = home.homeRows()
        // The breakfast, lunch, dinner and supper cards open CategoryActivity with 100, 102, 103
        // and 101.
        val meals = listOf(R.id.cardBreakfast to 100, R.id.cardLunch to 102, R.id.cardDinner to 103, R.id.cardSupper to 101)
        for ((card, num) in meals) {
            rows[0].findViewById<View>(card).performClick()
            assertEquals("CategoryActivity" to num, home.started()!!.opened())
        }

        // "More" opens the new-recipes listing 1000. The nested list shows three rows whose titles
        // come from the last ten recipes in the store, and a tap opens that recipe.
        rows[2].findViewById<View>(R.id.buttonMore).performClick()
        assertEquals("CategoryActivity" to 1000, home.started()!!.opened())
        val newRecipes = rows[2].findViewById<RecyclerView>(R.id.recycleView).rows()
        assertEquals(3, newRecipes.size)
        val first = newRecipes[0].findViewById<TextView>(R.id.textTitle).text.toString()
        assertTrue(ArrayStore.recipes.takeLast(10).any { it.title == first })
        newRecipes[0].performClick()
        assertEquals("RecipeActivity" to arrayListOf(ArrayStore.recipes.single { it.title == first }), home.started()!!.opened())

        val tiles = rows[3].findViewById<RecyclerView>(R.id.recycleView).rows()
        assertEquals(listOf("Soups", "Main dishes", "Desserts"), tiles.map { it.findViewById<TextView>(R.id.textCategory).text.toString() })
        // The category tiles read Soups, Main dishes and Desserts, and the second tile opens
        // CategoryActivity with "num" 1.
        tiles[1].performClick()
        assertEquals("CategoryActivity" to 1, home.started()!!.opened())
    }
}
