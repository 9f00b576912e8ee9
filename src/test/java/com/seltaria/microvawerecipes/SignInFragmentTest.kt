/*
 * Drives RegistrationActivity when it is started with fromActivity "Recipe". Email sign-in and
 * account creation each go through a dialog sheet opened by a button. The tests fill that sheet,
 * tap btnOk, then read the snackbar, the current FirebaseAuth user and whether the activity is
 * finishing. The Google and Facebook buttons are checked only as far as the activity they start
 * and a cancelled result, which must leave no user and the screen open. The snackbar queue is
 * reset before each test so each message appears at once.
 */
package com.seltaria.microvawerecipes

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.facebook.FacebookActivity
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The sign-in screen as the recipe screen opens it to let a signed-out user write a review. */
@RunWith(RobolectricTestRunner::class)
class SignInFragmentTest {
    /**
     * A getter, so each use asks FirebaseAuth for its instance again instead of keeping one from
     * construction.
     */
    private val auth get() = FirebaseAuth.getInstance()

    @Before
    fun fresh() = freshSnackbars()

    /**
     * Runs the queued main-looper tasks, where auth callbacks, dialogs and snackbars are
     * delivered.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun start(): Activity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), RegistrationActivity::class.java)
            .putExtra("fromActivity", "Recipe")
        // Idling after setup lets the work the screen posts while starting finish before any
        // assertion.
        return Robolectric.buildActivity(RegistrationActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /** Opens a form sheet with its button, fills it in and taps the sheet's button. */
    private fun form(activity: Activity, buttonId: Int, email: String, password: String, name: String = ""): Dialog {
        // The latest dialog is the sheet this button just opened. It takes the name in R.id.data,
        // the email in R.id.editText and the password in R.id.phone.
        click(activity, buttonId)
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<EditText>(R.id.data).setText(name)
        sheet.findViewById<EditText>(R.id.editText).setText(email)
        sheet.findViewById<EditText>(R.id.phone).setText(password)
        sheet.findViewById<View>(R.id.btnOk).performClick()
        idle()
        return sheet
    }

    /** The text of the newest snackbar on the screen. */
    private fun snackbar(activity: Activity): String? {
        // Walks the view tree depth first, collecting the text of every snackbar_text view. When
        // none is on screen the list is empty, and the result is null.
        fun texts(view: View): List<String> = when {
            view.id == com.google.android.material.R.id.snackbar_text -> listOf((view as TextView).text.toString())
            view is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
        return texts(activity.window.decorView).lastOrNull()
    }

    /**
     * Creating the account signs it in, so signOut follows to leave a stored account and no
     * current user.
     */
    private fun account(email: String, password: String) {
        auth.createUserWithEmailAndPassword(email, password)
        auth.signOut()
        idle()
    }

    @Test
    fun signingInByEmailChecksTheFormThenClosesTheScreen() {
        account("cook@example.com", "secret1")
        val activity = start()
        assertEquals("Sign in to write a review of this recipe",
            activity.findViewById<TextView>(R.id.recipeSignInTitle).text.toString())

        // An empty email is refused: the sheet still closes, and the error appears as a snackbar,
        // not on the field.
        var sheet = form(activity, R.id.emailSignupButton, "", "secret1")
        assertFalse(sheet.isShowing)
        assertEquals("E-mail required", snackbar(activity))

        // A wrong password shows the auth error's message and leaves no user and the screen open.
        sheet = form(activity, R.id.emailSignupButton, "cook@example.com", "wrong1")
        assertFalse(sheet.isShowing)
        assertEquals("The password is invalid or the user does not have a password.", snackbar(activity))
        assertNull(auth.currentUser)
        assertFalse(activity.isFinishing)

        // Correct details sign the user in and finish the activity.
        form(activity, R.id.emailSignupButton, "cook@example.com", "secret1")
        assertEquals("cook@example.com", auth.currentUser!!.email)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun creatingAnAccountNeedsANameAndSignsInWithIt() {
        val activity = start()
        // Without a name, this sheet creates no account and shows "Name required".
        form(activity, R.id.emaiLoginButton, "new@example.com", "secret1")
        assertEquals("Name required", snackbar(activity))
        assertNull(auth.currentUser)

        form(activity, R.id.emaiLoginButton, "new@example.com", "secret1", "New Cook")
        assertEquals("New Cook", auth.currentUser!!.displayName)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aFailedGoogleSignInLeavesTheScreenOpen() {
        val activity = start()
        click(activity, R.id.googleSignInButton)
        // The Google button starts an activity for a result whose intent carries the Google
        // sign-in action.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", started.intent.action)

        // A cancelled result must leave no user, no id saved in the googlesign preferences, and
        // the screen still open.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, Intent())
        idle()
        assertNull(auth.currentUser)
        assertFalse(activity.getSharedPreferences("googlesign", 0).contains("id"))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun theFacebookButtonStartsFacebookLoginAndACancelChangesNothing() {
        val activity = start()
        // The button with id emailSignInButton starts FacebookActivity for a result.
        click(activity, R.id.emailSignInButton)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(FacebookActivity::class.java.name, started.intent.component!!.className)

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, Intent())
        idle()
        assertNull(auth.currentUser)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun thePrivacyPolicyButtonOpensThePolicy() {
        val activity = start()
        // The policy opens as an ACTION_VIEW intent for the fixed policy address.
        click(activity, R.id.privacyPolicyButton)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("https://publisher.example/fb-privacy-policy.html"), opened.data)
    }
}
