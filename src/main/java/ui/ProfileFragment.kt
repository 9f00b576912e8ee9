/*
 * Switches the profile tab between its signed-out and signed-in looks. An AuthStateListener
 * created in onCreate calls showProfile, which shows or hides the account button and the
 * made-recipes frame and adds or removes a child SignInFragment. The listener is attached only
 * between onResume and onPause. onResume also applies the current state directly, before super
 * runs.
 */
package ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import app.res.SignInFragment
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.seltaria.microvawerecipes.HomeActivity
import com.seltaria.microvawerecipes.R
import com.seltaria.microvawerecipes.RecipesFragment

/**
 * HomeActivity's profile tab: the sign-in screen while nobody is signed in, the way to the
 * account screen and the recipes marked "made" while someone is.
 */
class ProfileFragment : Fragment() {

    private lateinit var auth: FirebaseAuth
    private lateinit var mAuthListener: FirebaseAuth.AuthStateListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        auth = Firebase.auth
        // Created once and kept in a field, so onPause removes the same instance that onResume
        // added.
        mAuthListener = FirebaseAuth.AuthStateListener { firebaseAuth ->
            showProfile(firebaseAuth.currentUser != null)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragmentProfile, container, false)
        rootView.findViewById<Button>(R.id.accountButton).setOnClickListener {
            (activity as HomeActivity).openAccount()
        }
        // The made-recipes list is placed each time the view is created; only its frame's
        // visibility changes afterwards.
        childFragmentManager.beginTransaction().replace(R.id.madeFrame, RecipesFragment()).commit()
        return rootView
    }

    /**
     * Signed out, SignInFragment fills the tab (no "fromActivity", so it hands back to
     * HomeActivity); signed in, it goes and the account button shows.
     */
    private fun showProfile(signedIn: Boolean) {
        // Nothing happens before the view exists, or once state is saved, because committing a
        // transaction after that would throw.
        val rootView = view ?: return
        if (childFragmentManager.isStateSaved) return
        rootView.findViewById<Button>(R.id.accountButton).visibility = if (signedIn) View.VISIBLE else View.GONE
        rootView.findViewById<View>(R.id.madeFrame).visibility = if (signedIn) View.VISIBLE else View.GONE
        val signIn = childFragmentManager.findFragmentById(R.id.profileFrame)
        // The frame is checked first, so repeated calls never add a second SignInFragment and
        // never remove one that is absent.
        if (!signedIn && signIn == null) {
            childFragmentManager.beginTransaction().add(R.id.profileFrame, SignInFragment()).commit()
        } else if (signedIn && signIn != null) {
            childFragmentManager.beginTransaction().remove(signIn).commit()
        }
    }

    override fun onResume() {
        // Signed in elsewhere meanwhile: SignInFragment goes before it resumes, or its own
        // listener would hand back to the home tab.
        showProfile(auth.currentUser != null)
        // Runs the pending removal at once, so SignInFragment is gone before super.onResume
        // resumes the child fragments.
        childFragmentManager.executePendingTransactions()
        super.onResume()
        // A newly added listener is called with the current state, so the tab is right again
        // after each resume.
        auth.addAuthStateListener(mAuthListener)
    }

    override fun onPause() {
        auth.removeAuthStateListener(mAuthListener)
        super.onPause()
    }
}
