/*
 * Tests RecipeLoader's merge of the bundled raw recipe file with an optional update file, plus the
 * parseList helpers of Recipes and NutritionInfo. bundled() opens the raw resource named by
 * main_file_name through getIdentifier, so expected counts and titles come from the data actually
 * shipped. Tests that write the update file create its parent directory first, and @After deletes
 * the whole "data" tree so no update leaks into the next test.
 */
package com.seltaria.microvawerecipes

import androidx.test.core.app.ApplicationProvider
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RecipeLoaderTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val updateFile = File("data/data/" + context.packageName + "/" + context.getString(R.string.update_name))

    @After
    fun removeUpdate() {
        File("data").deleteRecursively()
    }

    private fun bundled(): ArrayList<Recipes> {
        val name = context.getString(R.string.main_file_name)
        val text = context.resources.openRawResource(context.resources.getIdentifier(name, "raw", context.packageName))
            .bufferedReader().readText()
        return Recipes.parseList(JSONObject(text).getJSONArray("Recipes"))
    }

    @Test
    fun bundledRecipesComeFirstThenTheUpdateNumberedByPosition() {
        updateFile.parentFile!!.mkdirs()
        // The numbers 901 and 902 do not set numArray. With n bundled recipes, the two updates
        // land at positions n and n+1 and carry those values as numArray.
        updateFile.writeText("""{"Recipes":[{"title":"Update one","number":901},{"title":"Update two","number":902}]}""")
        val loaded = RecipeLoader(context).loadRecipes()
        val bundled = bundled()
        assertEquals(bundled.size + 2, loaded.size)
        assertEquals(bundled.map { it.title }, loaded.take(bundled.size).map { it.title })
        assertEquals(listOf("Update one", "Update two"), loaded.drop(bundled.size).map { it.title })
        assertEquals(loaded.indices.toList(), loaded.map { it.numArray })
    }

    @Test
    fun aMalformedUpdateFileAddsNothing() {
        updateFile.parentFile!!.mkdirs()
        // Unparseable update text is expected to be ignored without an exception, leaving exactly
        // the bundled list.
        updateFile.writeText("{not json")
        assertEquals(bundled().size, RecipeLoader(context).loadRecipes().size)
    }

    @Test
    fun parseListsSkipNonObjectsAndDefaultMissingKeys() {
        // The string element is skipped, and absent keys take the constructor defaults, so
        // equality with Recipes(number = 7) holds only if every other field kept its default.
        val recipes = Recipes.parseList(JSONArray("""[{"title":"A","meal":101},"text",{"number":7}]"""))
        assertEquals(2, recipes.size)
        assertEquals(Recipes(title = "A", meal = 101), recipes[0])
        assertEquals(Recipes(number = 7), recipes[1])

        val nutrition = NutritionInfo.parseList(JSONArray("""[1,{"name":"Rice","protein":"2.7","carbo":"28"}]"""))
        assertEquals(1, nutrition.size)
        // The non-object 1 is dropped, missing "fat" and "kcal" read as empty strings, and "carbo"
        // lands in carb.
        assertEquals(listOf("Rice", "2.7", "", "28", ""), nutrition[0].let { listOf(it.name, it.prot, it.fat, it.carb, it.kcal) })
    }
}
