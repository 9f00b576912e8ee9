package com.seltaria.microvawerecipes

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** HomeActivity's profile tab: the sign-in screen while signed out, the way to the account while signed in. */
@RunWith(RobolectricTestRunner::class)
class SignInProfileTabTest {
    private val auth get() = FirebaseAuth.getInstance()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun tab(activity: Activity, index: Int): TabLayout.Tab {
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        tabs.getTabAt(index)!!.select()
        idle()
        return tabs.getTabAt(index)!!
    }

    private fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id)?.isShown == true

    @Test
    fun signingInOnTheProfileTabReturnsHomeAndTheTabThenLeadsToTheAccount() {
        auth.createUserWithEmailAndPassword("cook@example.com", "secret1")
        auth.signOut()
        val activity = startHome()
        tab(activity, 4)
        assertTrue(shown(activity, R.id.googleSignInButton))

        activity.findViewById<View>(R.id.emailSignupButton).performClick()
        idle()
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<EditText>(R.id.editText).setText("cook@example.com")
        sheet.findViewById<EditText>(R.id.phone).setText("secret1")
        sheet.findViewById<View>(R.id.btnOk).performClick()
        idle()
        assertTrue(activity.findViewById<TabLayout>(R.id.tabs).getTabAt(0)!!.isSelected)

        tab(activity, 4)
        assertTrue(shown(activity, R.id.accountButton))
        assertTrue(!shown(activity, R.id.googleSignInButton))
        activity.findViewById<View>(R.id.accountButton).performClick()
        assertEquals(AccountActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
