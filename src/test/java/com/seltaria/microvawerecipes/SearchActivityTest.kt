/*
 * Checks SearchActivity's filtering of ArrayStore.recipes as text is typed into R.id.username, and
 * that tapping a result starts RecipeActivity with that recipe. start replaces the store with
 * three fixed recipes before building the activity, so every expected list names rows from that
 * set. The numCategory extra decides which of them are searched at all.
 */
package com.seltaria.microvawerecipes

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    private fun start(numCategory: String): SearchActivity {
        // Two recipes are in category 1 and one is in category 4. Their meal values of 0, 100 and
        // 101 let numCategory "100" select by meal instead.
        ArrayStore.recipes = arrayListOf(
            Recipes(title = "Tomato soup", category = 1, meal = 0, ingredients = "tomatoes\nwater", numArray = 0),
            Recipes(title = "Egg in a mug", category = 1, meal = 100, ingredients = "egg\nmilk", numArray = 1),
            Recipes(title = "Mug cake", category = 4, meal = 101, ingredients = "flour\negg\nmilk", numArray = 2),
        )
        val intent = Intent(ApplicationProvider.getApplicationContext(), SearchActivity::class.java)
            .putExtra("numCategory", numCategory)
        return Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
    }

    /**
     * The rows are read right after setText with no looper run, so the list must change during the
     * text change itself. Measuring and laying out at 1000x2000 creates the children, whose
     * choiceName texts come back in display order.
     */
    private fun type(activity: SearchActivity, query: String): List<String> {
        activity.findViewById<EditText>(R.id.username).setText(query)
        val list = activity.findViewById<RecyclerView>(R.id.list)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.choiceName).text.toString() }
    }

    @Test
    fun theQueryMatchesTitlesAndIngredientsAndATapOpensTheRecipe() {
        val activity = start("")
        assertEquals(listOf("Tomato soup", "Egg in a mug", "Mug cake"), type(activity, ""))
        // Matching ignores case and surrounding spaces: " MUG " finds both titles containing
        // "mug".
        assertEquals(listOf("Egg in a mug", "Mug cake"), type(activity, " MUG "))
        // "egg" matches the title "Egg in a mug" and the ingredient line "egg" of "Mug cake".
        assertEquals(listOf("Egg in a mug", "Mug cake"), type(activity, "egg"))
        assertEquals(emptyList<String>(), type(activity, "pizza"))

        type(activity, "tomato")
        activity.findViewById<RecyclerView>(R.id.list).getChildAt(0).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(RecipeActivity::class.java.name, next.component!!.className)
        assertEquals(arrayListOf(ArrayStore.recipes[0]), next.getSerializableExtra("numRecipe"))
    }

    @Test
    fun numCategoryLimitsTheSearchToACategoryOrAMeal() {
        // "0" searches all recipes. "4" keeps only category 4, so "egg" finds Mug cake alone.
        // "100" matches Egg in a mug by its meal value.
        assertEquals(listOf("Tomato soup", "Egg in a mug", "Mug cake"), type(start("0"), ""))
        assertEquals(listOf("Mug cake"), type(start("4"), "egg"))
        assertEquals(listOf("Egg in a mug"), type(start("100"), ""))
    }
}
