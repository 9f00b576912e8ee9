/*
 * Robolectric test of FeedbacksActivity. The activity shows the reviews stored under the database
 * root's "user-posts" node for the recipe number passed as "numRecipe", with "titleRecipe" as the
 * toolbar title. The test writes reviews through Firebase Realtime Database, starts the activity,
 * and reads each row's name, star count and body through rows. It then deletes one review to check
 * that the list follows the database while the screen is open.
 */
package com.seltaria.microvawerecipes

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class FeedbacksActivityTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Builds one review as the map stored in the database. The uid is derived from the author, so
     * every review matches the child key it is written under.
     */
    private fun review(author: String, stars: Long, body: String) =
        mapOf("author" to author, "starCount" to stars, "body" to body, "uid" to "u-$author", "photoUser" to "")

    private fun rows(activity: FeedbacksActivity): List<String> {
        // The main looper is idled first so that pending database callbacks reach the adapter
        // before the list is laid out.
        ShadowLooper.idleMainLooper()
        val list = activity.findViewById<RecyclerView>(R.id.recycler)
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            // Each row is joined into "name|stars|body", for example "Anna|5|Lovely and quick", so
            // a whole row can be compared as one string.
            listOf(R.id.profileUsername, R.id.textScore, R.id.textScoreDetails)
                .joinToString("|") { id -> it.findViewById<TextView>(id).text }
        }
    }

    @Test
    fun theRecipesReviewsAreListedAndFollowTheDatabase() {
        val reviews = FirebaseDatabase.getInstance().reference
            .child(context.getString(R.string.database_root)).child("user-posts").child("000007")
        reviews.child("u-Anna").setValue(review("Anna", 5, "Lovely and quick"))
        reviews.child("u-Mark").setValue(review("Mark", 3, "A bit dry"))
        // This review belongs to recipe 000008 and must not appear, which shows the screen reads
        // only its own recipe's node.
        FirebaseDatabase.getInstance().reference
            .child(context.getString(R.string.database_root)).child("user-posts").child("000008").child("u-Eve")
            .setValue(review("Eve", 1, "Other recipe"))

        val intent = Intent(context, FeedbacksActivity::class.java)
            .putExtra("numRecipe", "000007").putExtra("titleRecipe", "Lemon Garlic Salmon")
        val activity = Robolectric.buildActivity(FeedbacksActivity::class.java, intent).setup().get()

        assertEquals("Lemon Garlic Salmon", activity.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals(listOf("Anna|5|Lovely and quick", "Mark|3|A bit dry"), rows(activity))

        // Setting the value to null deletes Mark's review. The next rows call must then return
        // only Anna.
        reviews.child("u-Mark").setValue(null)
        assertEquals(listOf("Anna|5|Lovely and quick"), rows(activity))
    }
}
