/*
 * Checks the list of made recipes on the home screen's tab 4. The "numbers" string in the "mymade"
 * preferences is read as six-digit recipe numbers. Each row shows the recipe's marks from the
 * database. A row tap starts RecipeActivity, and a row's animationOne view removes that number.
 * Each test writes the preferences and marks first, then starts home, signs in and selects tab 4,
 * where the list is shown once signed in. The second test also counts database listeners, so that
 * tab switches are shown to add no second listener per recipe.
 */
package com.seltaria.microvawerecipes

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RecipesFragmentTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * These are the preferences the made list is kept in; the tests write and read its "numbers"
     * string directly.
     */
    private val made = context.getSharedPreferences("mymade", Context.MODE_PRIVATE)

    /**
     * Returns each laid-out row as footer|subtitle|detail text, that is title, quantity and mark,
     * e.g. "Jacket Potato with Cheese|2|4.5". Idling first lets posted adapter changes and
     * database callbacks land. The fresh measure and layout make the list bind rows for its
     * current contents, since childCount only counts laid-out children.
     */
    private fun rows(list: RecyclerView): List<String> {
        ShadowLooper.idleMainLooper()
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            listOf(R.id.footerOne, R.id.subtitleOne, R.id.detailOne).joinToString("|") { id -> it.findViewById<TextView>(id).text }
        }
    }

    @Test
    fun theMadeRecipesWithTheirMarksOpenAndRemove() {
        // Two numbers, 000002 and 000006. Only 000006 gets marks, so 000002's row shows 0 for both
        // quantity and mark, as in "Mug Omelette|0|0".
        made.edit().putString("numbers", "000002000006").commit()
        FirebaseDatabase.getInstance().reference.child(context.getString(R.string.database_root))
            .child("marks").child("000006").setValue(mapOf("mark" to "4.5", "quantity" to 2))

        // Signed in, the profile tab shows them under the account button.
        val home = startHome()
        signIn()
        home.selectTab(4)
        val frame = home.findViewById<View>(R.id.madeFrame)
        assertEquals(View.VISIBLE, frame.visibility)
        val list = frame.findViewById<RecyclerView>(R.id.recyclerView)
        val empty = frame.findViewById<View>(R.id.emptyView)
        assertEquals(listOf("Mug Omelette|0|0", "Jacket Potato with Cheese|2|4.5"), rows(list))

        // Row 1 is 000006, and the extra holds that single recipe, ArrayStore.recipes[5], in a
        // list.
        list.getChildAt(1).performClick()
        val next = shadowOf(home).nextStartedActivity
        assertEquals(RecipeActivity::class.java.name, next.component!!.className)
        assertEquals(arrayListOf(ArrayStore.recipes[5]), next.getSerializableExtra("numRecipe"))

        // The first row's remove view drops 000002, so the stored string keeps only 000006.
        list.getChildAt(0).findViewById<View>(R.id.animationOne).performClick()
        assertEquals("000006", made.getString("numbers", null))
        // A later change to the removed recipe's marks leaves the row that moved up alone.
        FirebaseDatabase.getInstance().reference.child(context.getString(R.string.database_root))
            .child("marks").child("000002").setValue(mapOf("mark" to "1", "quantity" to 9))
        assertEquals(listOf("Jacket Potato with Cheese|2|4.5"), rows(list))
        list.getChildAt(0).findViewById<View>(R.id.animationOne).performClick()
        // Removing the last number leaves an empty string rather than a missing key. The empty
        // view then shows emptyMade, while the list becomes INVISIBLE, not GONE.
        assertEquals("", made.getString("numbers", null))
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(context.getString(R.string.emptyMade), (empty as TextView).text.toString())
        assertEquals(View.INVISIBLE, list.visibility)
    }

    @Test
    fun oneMarksListenerEachAcrossResumesAndARemovalKeepsTheOtherNumbers() {
        made.edit().putString("numbers", "000002000006000020").commit()
        val home = startHome()
        signIn()
        // Leaving tab 4 and coming back resumes the list again; the count below must still be 1
        // for the node.
        home.selectTab(4)
        home.selectTab(3)
        home.selectTab(4)
        assertEquals(1, listeners(context.getString(R.string.database_root) + "/marks/000002"))
        // "000020" also reads across the first two numbers.
        val list = home.findViewById<View>(R.id.madeFrame).findViewById<RecyclerView>(R.id.recyclerView)
        // Called only to lay out the rows, so that getChildAt(2) exists; the texts are not needed.
        rows(list)
        // Row 2 is 000020. That text also appears at index 1 of "000002000006000020", straddling
        // the first two numbers, so only a removal by whole six-character groups leaves
        // "000002000006".
        list.getChildAt(2).findViewById<View>(R.id.animationOne).performClick()
        assertEquals("000002000006", made.getString("numbers", null))
    }
}
