/*
 * Seeds favourites in the "myfavoritesnew" prefs as joined six-digit recipe numbers and the
 * shopping list as shoplist.json. Each test then starts HomeActivity and selects a tab. It checks
 * the rows, started intents, prefs, file contents and database values. Marks, favourites and a
 * signed-in user's shopping list live in Firebase Realtime Database, so the tests can change them
 * while the screen is open and count the listeners on each path. The recipe store and snackbars
 * are reset before each test, and the "data" folder is deleted after it.
 */
package com.seltaria.microvawerecipes

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.FirebaseDatabase
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The favourites, search and shopping-list tabs of the home screen. */
@RunWith(RobolectricTestRunner::class)
class HomeTabsTest {
    /**
     * A getter, so every use builds the File from dataDir() again.
     */
    private val shopList get() = File(dataDir(), "shoplist.json")

    @Before
    fun clean() {
        ArrayStore.recipes = ArrayList()
        freshSnackbars()
    }

    @After
    fun removeData() {
        File("data").deleteRecursively()
    }


    @Test
    fun favouritesShowTheirMarksOpenAndAreRemoved() {
        val prefs = app.getSharedPreferences("myfavoritesnew", 0)
        // Two favourites, 000001 and 000003, listed in that order as the eggs and porridge rows.
        prefs.edit().putString("numbers", "000001000003").apply()
        FirebaseDatabase.getInstance().reference.child(app.getString(R.string.database_root)).child("marks").child("000001")
            .setValue(mapOf("quantity" to 4, "mark" to 4.5))
        val uid = signIn()
        val home = startHome()
        home.selectTab(1)
        val list = home.findViewById<RecyclerView>(R.id.recyclerView)
        var rows = list.rows()
        assertEquals(listOf("Microwave Scrambled Eggs", "Overnight-style Oat Porridge"), rows.map { it.findViewById<TextView>(R.id.footerOne).text.toString() })
        // subtitleOne shows the marks' quantity and detailOne the mark. A recipe without marks
        // shows "0" for both.
        assertEquals(listOf("4", "0"), rows.map { it.findViewById<TextView>(R.id.subtitleOne).text.toString() })
        assertEquals(listOf("4.5", "0"), rows.map { it.findViewById<TextView>(R.id.detailOne).text.toString() })

        // The second row, number 000003, opens RecipeActivity with recipes[2].
        rows[1].performClick()
        assertEquals(arrayListOf(ArrayStore.recipes[2]), home.started()!!.getSerializableExtra("numRecipe"))

        // The heart on the first row removes 000001 from prefs and from the signed-in user's
        // database node.
        rows[0].findViewById<View>(R.id.animationOne).performClick()
        settle()
        assertEquals("000003", prefs.getString("numbers", null))
        assertEquals("000003", database("Favorites/$uid"))
        assertEquals(app.getString(R.string.removedFromFavorites), home.snackbar())
        // A later change to the removed recipe's marks leaves the row that moved up alone.
        FirebaseDatabase.getInstance().reference.child(app.getString(R.string.database_root)).child("marks").child("000001")
            .setValue(mapOf("quantity" to 7, "mark" to 2))
        // After the change the list is read again. The remaining row must not take the removed
        // recipe's new quantity of 7.
        settle()
        rows = list.rows()
        assertEquals(listOf("Overnight-style Oat Porridge"), rows.map { it.findViewById<TextView>(R.id.footerOne).text.toString() })
        assertEquals("0", rows[0].findViewById<TextView>(R.id.subtitleOne).text.toString())
        // Removing the last favourite shows the empty view.
        rows[0].findViewById<View>(R.id.animationOne).performClick()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.emptyView).visibility)
    }

    @Test
    fun favouritesKeepOneMarksListenerEachAndRemoveOnlyTheirOwnNumber() {
        val prefs = app.getSharedPreferences("myfavoritesnew", 0)
        // Three favourites. Switching away from the tab and back must still leave one listener on
        // 000001's marks.
        prefs.edit().putString("numbers", "000001000003000010").apply()
        val home = startHome()
        home.selectTab(1)
        home.selectTab(2)
        home.selectTab(1)
        assertEquals(1, listeners(app.getString(R.string.database_root) + "/marks/000001"))
        // "000010" also reads across the first two numbers.
        home.findViewById<RecyclerView>(R.id.recyclerView).rows()[2].findViewById<View>(R.id.animationOne).performClick()
        // Only the third six-character block may go. "000010" also matches at index 1, where it
        // would cut across 000001 and 000003.
        assertEquals("000001000003", prefs.getString("numbers", null))
    }

    @Test
    fun theSearchButtonsOpenTheSearchWithTheirCategory() {
        val home = startHome()
        home.selectTab(2)
        // The general search sends an empty "numCategory", and the meal buttons send 100, 102, 103
        // and 101 as strings.
        val searches = listOf(R.id.searchGeneral to "", R.id.searchBreakfast to "100", R.id.searchLunch to "102",
            R.id.searchDinner to "103", R.id.searchSupper to "101")
        for ((button, category) in searches) {
            home.findViewById<View>(button).performClick()
            val search = home.started()!!
            assertEquals(SearchActivity::class.java.name, search.component!!.className)
            assertEquals(category, search.getStringExtra("numCategory"))
        }
        val categories = home.findViewById<LinearLayout>(R.id.categoryContainer)
        // The container starts with "All categories", and the tile at child 2 sends "2".
        assertEquals(listOf("All categories", "Soups", "Main dishes"), (0 until categories.childCount).map {
            categories.getChildAt(it).findViewById<TextView>(R.id.text).text.toString()
        })
        categories.getChildAt(2).findViewById<View>(R.id.text).performClick()
        assertEquals("2", home.started()!!.getStringExtra("numCategory"))
    }

    /** The shopping list's rows: for each group its header, then its ingredients. */
    private fun ExpandableListView.rowViews(): List<View> {
        // Exact specs of 1080 by 4000 let the list create a view for every row. The footer views
        // are excluded from the result.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        return (0 until childCount - footerViewsCount).map { getChildAt(it) }
    }

    private fun groupsInFile(): List<String> {
        // Each group is returned as its own JSON string so the test can compare the file exactly.
        val groups = JSONObject(shopList.readText()).getJSONArray("IngredientsNew")
        return (0 until groups.length()).map { groups.getJSONObject(it).toString() }
    }

    @Test
    fun theShoppingListChecksRemovesAndSharesItsIngredients() {
        shopList.writeText("""{"IngredientsNew":[{"000001":[{"0":"2 eggs"},{"1":"2 tbsp milk"}]},{"000003":[{"0":"oats"}]}]}""")
        val home = startHome()
        home.selectTab(3)
        val list = home.findViewById<ExpandableListView>(R.id.expandableList)
        val remove = home.findViewById<View>(R.id.removeButton)
        var rows = list.rowViews()
        // Group headers carry R.id.text and ingredient rows carry R.id.itemLabel, so each row is
        // read through whichever of the two it has. The remove button stays invisible until
        // something is checked.
        assertEquals(listOf("Microwave Scrambled Eggs", "2 eggs", "2 tbsp milk", "Overnight-style Oat Porridge", "oats"),
            rows.map { (it.findViewById<TextView?>(R.id.text) ?: it.findViewById(R.id.itemLabel)).text.toString() })
        assertEquals(View.INVISIBLE, remove.visibility)

        // Tapping "2 eggs" checks it with btn_on and shows the remove button. Removing it
        // renumbers the remaining item from "0", giving {"0":"2 tbsp milk"}, and hides the button
        // again.
        rows[1].performClick()
        val check = rows[1].findViewById<ImageView>(R.id.itemImage).drawable as BitmapDrawable
        assertEquals(R.drawable.btn_on, shadowOf(check).createdFromResId)
        assertEquals(View.VISIBLE, remove.visibility)
        remove.performClick()
        settle()
        assertEquals(listOf("""{"000001":[{"0":"2 tbsp milk"}]}""", """{"000003":[{"0":"oats"}]}"""), groupsInFile())
        assertEquals(View.INVISIBLE, remove.visibility)
        assertEquals(app.getString(R.string.shop_item_removed), home.snackbar())

        home.findViewById<View>(R.id.icon).performClick()
        @Suppress("DEPRECATION")
        val shared = home.started()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Each group is shared as its title, a blank line and its ingredients indented by four
        // spaces, with another blank line between groups.
        assertEquals("Microwave Scrambled Eggs\n\n    2 tbsp milk\n\nOvernight-style Oat Porridge\n\n    oats\n", shared.getStringExtra(Intent.EXTRA_TEXT))

        rows = list.rowViews()
        // iconLeft on a group header deletes the whole group. Rows are read again first because
        // the list was rebuilt.
        rows[0].findViewById<View>(R.id.iconLeft).performClick()
        settle()
        assertEquals(listOf("""{"000003":[{"0":"oats"}]}"""), groupsInFile())
        rows = list.rowViews()
        rows[0].findViewById<View>(R.id.iconLeft).performClick()
        // The empty view is found through the list's grandparent. Once the list is empty, the
        // share icon turns invisible.
        assertEquals(View.VISIBLE, (list.parent.parent as View).findViewById<View>(R.id.emptyView).visibility)
        assertEquals(View.INVISIBLE, home.findViewById<View>(R.id.icon).visibility)
    }

    @Test
    fun aSignedInUsersShoppingListIsKeptUnderIngredientsNew() {
        // The signed-in user's local list is uploaded under "IngredientsNew/uid" as the same JSON
        // string.
        val local = """{"IngredientsNew":[{"000003":[{"0":"oats"}]}]}"""
        shopList.writeText(local)
        val uid = signIn()
        val home = startHome()
        home.selectTab(3)
        settle()
        assertEquals(local, database("IngredientsNew/$uid"))

        // A list saved from another device replaces the local one.
        val remote = """{"IngredientsNew":[{"000002":[{"0":"2 eggs"}]}]}"""
        // A new remote value replaces shoplist.json. Recipe 000002 is Mug Omelette, so the list
        // shows one header and one item.
        FirebaseDatabase.getInstance().reference.child("IngredientsNew").child(uid).setValue(remote)
        settle()
        assertEquals(remote, shopList.readText())
        val rows = home.findViewById<ExpandableListView>(R.id.expandableList).rowViews()
        assertEquals("Mug Omelette", rows[0].findViewById<TextView>(R.id.text).text.toString())
        assertTrue(rows.size == 2)
        home.selectTab(2)
        home.selectTab(3)
        // Leaving the tab and coming back must keep a single listener on the user's shopping list.
        assertEquals(1, listeners("IngredientsNew/$uid"))
    }
}
