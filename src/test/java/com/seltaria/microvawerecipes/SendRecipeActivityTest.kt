/*
 * Checks SendRecipeActivity, the form for sending a recipe. With a signed-in user it validates
 * three fields, then writes one record under user-recipes/<uid> and closes with a toast. With no
 * user it closes at once. The signed-in test creates the account and sets its display name before
 * starting the activity, because the stored record carries that name as author and the uid.
 */
package com.seltaria.microvawerecipes

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SendRecipeActivityTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Root node name from resources; every database path in the assertions begins with it.
     */
    private val root = context.getString(R.string.database_root)

    private fun start() = Robolectric.buildActivity(SendRecipeActivity::class.java, Intent(context, SendRecipeActivity::class.java)).setup().get()


    @Test
    fun aSignedInUserSendsARecipeUnderTheirUidAndEmptyFieldsAreRefused() {
        val auth = FirebaseAuth.getInstance()
        auth.createUserWithEmailAndPassword("anna@example.com", "secret12")
        auth.currentUser!!.updateProfile(UserProfileChangeRequest.Builder().setDisplayName("Anna").build())
        val uid = auth.currentUser!!.uid
        val activity = start()
        val title = activity.findViewById<EditText>(R.id.editTitle)
        val ingredients = activity.findViewById<EditText>(R.id.editIngredients)
        val steps = activity.findViewById<EditText>(R.id.editSteps)

        title.setText("Mug cake")
        // Whitespace alone counts as empty: steps gets the same fieldRequired error as the
        // untouched ingredients field, while the filled title gets none.
        steps.setText("   ")
        activity.findViewById<Button>(R.id.buttonSend).performClick()
        assertEquals(context.getString(R.string.fieldRequired), ingredients.error)
        assertEquals(context.getString(R.string.fieldRequired), steps.error)
        assertNull(title.error)
        assertFalse(activity.isFinishing)
        // A refused send writes nothing, so the whole user-recipes node reads as null.
        assertNull(database(root + "/user-recipes"))

        ingredients.setText("4 tbsp flour\n1 egg")
        steps.setText("Mix.\nCook 90 s.")
        activity.findViewById<Button>(R.id.buttonSend).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(context.getString(R.string.recipeSent), ShadowToast.getTextOfLatestToast())
        // The key of the pushed record is not known in advance, so the single value under the uid
        // node is taken whatever its key; single also fails unless exactly one record was written.
        val sent = (database("$root/user-recipes/$uid") as Map<*, *>).values.single()
        // The steps are stored under the key direction, with their line breaks kept.
        assertEquals(
            mapOf("title" to "Mug cake", "ingredients" to "4 tbsp flour\n1 egg", "direction" to "Mix.\nCook 90 s.",
                "author" to "Anna", "uid" to uid),
            sent
        )
    }

    @Test
    fun signedOutTheScreenCloses() {
        // No user is signed in, so the activity finishes during setup and shows the signInFirst
        // toast.
        val activity = start()
        assertTrue(activity.isFinishing)
        assertEquals(context.getString(R.string.signInFirst), ShadowToast.getTextOfLatestToast())
    }
}
