/*
 * Robolectric tests for WriteReviewActivity, opened for recipe 000007 with its title. The main
 * test signs a user in, then sends the review twice, first with no stars and then with four. It
 * checks the refusal snackbar, the toast, the full review under user-posts and the starCount-only
 * copy under short-user-posts. The other test expects a signed-out start to close the screen.
 */
package com.seltaria.microvawerecipes

import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.hedgehog.ratingbar.RatingBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WriteReviewActivityTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val root = context.getString(R.string.database_root)

    private fun start() = Robolectric.buildActivity(
        WriteReviewActivity::class.java,
        Intent(context, WriteReviewActivity::class.java).putExtra("numRecipe", "000007").putExtra("titleRecipe", "Lemon Garlic Salmon")
    ).setup().get()


    @Test
    fun starsAndACommentAreWrittenWhereTheReadersLookAndNoStarsAreRefused() {
        val auth = FirebaseAuth.getInstance()
        auth.createUserWithEmailAndPassword("anna@example.com", "secret12")
        // The display name set here becomes the review's author field.
        auth.currentUser!!.updateProfile(UserProfileChangeRequest.Builder().setDisplayName("Anna").build())
        val uid = auth.currentUser!!.uid
        freshSnackbars()
        val activity = start()
        assertEquals("Lemon Garlic Salmon", activity.findViewById<TextView>(R.id.label).text.toString())
        val toolbar = activity.findViewById<Toolbar>(R.id.topToolbar)

        // Padded with spaces, the stored body must come out trimmed to "Juicy and quick".
        activity.findViewById<EditText>(R.id.username).setText("  Juicy and quick  ")
        toolbar.menu.performIdentifierAction(R.id.actionSendReview, 0)
        // With no stars the send is refused: the screen stays open, and after queued main-thread
        // work runs, the snackbar asks for a rating and nothing is under user-posts/000007.
        assertFalse(activity.isFinishing)
        ShadowLooper.idleMainLooper()
        assertEquals(context.getString(R.string.rateFirst), activity.snackbar())
        assertNull(database("$root/user-posts/000007"))

        // The stars are the RatingBar's children; index 3 is the fourth star, so the stored
        // starCount must be 4.
        activity.findViewById<RatingBar>(R.id.rating).getChildAt(3).performClick()
        toolbar.menu.performIdentifierAction(R.id.actionSendReview, 0)
        assertTrue(activity.isFinishing)
        assertEquals(context.getString(R.string.reviewSent), ShadowToast.getTextOfLatestToast())
        assertEquals(
            mapOf("uid" to uid, "author" to "Anna", "starCount" to 4L, "body" to "Juicy and quick", "photoUser" to ""),
            database("$root/user-posts/000007/$uid")
        )
        // The short copy keeps only starCount, the field the recipe list reads for its marks.
        assertEquals(mapOf("starCount" to 4L), database("$root/short-user-posts/000007/$uid"))
    }

    @Test
    fun signedOutTheScreenCloses() {
        // No user is signed in here, so setup must leave the activity finishing.
        assertTrue(start().isFinishing)
    }
}
