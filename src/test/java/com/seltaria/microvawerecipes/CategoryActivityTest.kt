/*
 * Robolectric tests of CategoryActivity, which lists the recipes from ArrayStore.recipes that
 * match the "num" extra of its starting intent. Before each test the store is seeded with three
 * recipes. Each test then starts the activity through start and reads the visible row titles
 * through titles. The extras choose a meal (100, 103), a category (2) or new recipes (1000). The
 * extras also carry "isVisible", and the test checks whether the app bar shows.
 */
package com.seltaria.microvawerecipes

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CategoryActivityTest {
    @Before
    fun recipes() {
        // The store is reset before every test so each test sees the same three recipes. Porridge
        // and Omelette share meal 100, and only Porridge has new = 1, which the 1000 case depends
        // on. numArray equals each recipe's index, so recipes[2] is Omelette.
        ArrayStore.recipes = arrayListOf(
            Recipes(title = "Soup", category = 1, meal = 103, number = 1, numArray = 0),
            Recipes(title = "Porridge", category = 3, meal = 100, new = 1, number = 2, numArray = 1),
            Recipes(title = "Omelette", category = 3, meal = 100, number = 3, numArray = 2),
        )
    }

    /**
     * The extras lambda fills the intent before setup drives the activity through create, start
     * and resume, so the activity finds them on its first pass.
     */
    private fun start(extras: Intent.() -> Unit) = Robolectric.buildActivity(
        CategoryActivity::class.java,
        Intent(ApplicationProvider.getApplicationContext(), CategoryActivity::class.java).apply(extras)
    ).setup().get()

    private fun titles(activity: CategoryActivity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.rv)
        // Robolectric gives views no size, so the list is measured and laid out at 1000 by 2000
        // pixels to make it bind its rows. childCount then counts only the rows that were bound.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.choiceName).text.toString() }
    }

    @Test
    fun aMealListsItsRecipesAndATapOpensTheRecipe() {
        val activity = start { putExtra("num", 100) }
        assertEquals(listOf("Porridge", "Omelette"), titles(activity))
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        assertEquals(context.getString(R.string.mealBreakfast), activity.findViewById<Toolbar>(R.id.topToolbar).title)
        val list = activity.findViewById<RecyclerView>(R.id.rv)
        // Child 1 is the second row, Omelette. The started RecipeActivity must therefore carry a
        // one-element list holding recipes[2] under "numRecipe".
        list.getChildAt(1).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(RecipeActivity::class.java.name, next.component!!.className)
        assertEquals(arrayListOf(ArrayStore.recipes[2]), next.getSerializableExtra("numRecipe"))
    }

    @Test
    fun categoriesNewRecipesAndTheSpinner() {
        val category = start { putExtra("num", 2) }
        assertEquals(listOf("Porridge", "Omelette"), titles(category))
        assertEquals(View.VISIBLE, category.findViewById<View>(R.id.abl).visibility)
        // Selecting spinner entry 0 changes the listing. Idling the main looper lets the selection
        // callback run before the titles are read again, and then only Soup remains.
        category.findViewById<android.widget.Spinner>(R.id.spinner).setSelection(0)
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        assertEquals(listOf("Soup"), titles(category))

        val fresh = start { putExtra("num", 1000) }
        assertEquals(listOf("Porridge"), titles(fresh))
        // The new-recipes listing (1000) hides the app bar, and so does "isVisible" set to false
        // on a meal listing.
        assertEquals(View.GONE, fresh.findViewById<View>(R.id.abl).visibility)

        val fromRecipe = start { putExtra("num", 103); putExtra("isVisible", false) }
        assertEquals(listOf("Soup"), titles(fromRecipe))
        assertEquals(View.GONE, fromRecipe.findViewById<View>(R.id.abl).visibility)
    }
}
