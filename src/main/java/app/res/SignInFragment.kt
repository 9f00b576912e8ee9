/*
 * Presents sign-in choices and runs the chosen one against Firebase Authentication. The choices
 * are a Google account chooser, a Facebook login button, and bottom-sheet dialogs for email
 * sign-in or account creation. Google and Facebook results both return through onActivityResult,
 * split by request code. Each path ends in a FirebaseAuth call whose completion listener dismisses
 * the dialog or shows a Snackbar with the error. Navigation after success is left to an auth state
 * listener, active only between onResume and onPause, which calls onBackPressed on the host
 * activity chosen by the "fromActivity" argument.
 */
package app.res

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.seltaria.microvawerecipes.HomeActivity
import com.seltaria.microvawerecipes.R
import com.seltaria.microvawerecipes.RegistrationActivity
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase

import app.binding.EditFormBinding
import app.binding.SignInFragmentBinding

class SignInFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that span
     * throws through the !! in the getter.
     */
    private var _binding : SignInFragmentBinding? = null
    private val binding get() = _binding!!
    private lateinit var rootView: View
    /**
     * Request code for the Google chooser; onActivityResult matches it, and any other code is
     * handed to the Facebook callback manager.
     */
    private var rcSignIn = 1
    private lateinit var auth: FirebaseAuth
    private lateinit var mCallbackManager: CallbackManager
    private lateinit var googleSignInClient: GoogleSignInClient
    /**
     * "Recipe" makes the auth listener cast the host to RegistrationActivity and changes the
     * title; any other value, including the empty default, means HomeActivity.
     */
    private var fromActivity : String = ""
    private lateinit var mAuthListener : FirebaseAuth.AuthStateListener
    private lateinit var con : Context
    private lateinit var mActivity: FragmentActivity
    /**
     * Set in handleLoginResult before the Facebook credential sign-in starts, then read in that
     * sign-in's completion listener.
     */
    private lateinit var facebookPhotoUri: Uri
    /**
     * Reassigned each time either email dialog opens, so the dismiss and keyboard helpers act on
     * the most recently shown dialog; reading it before any dialog was created throws.
     */
    private lateinit var emailDialog: Dialog

    @Suppress("DEPRECATION")
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Cached so completion listeners and the Snackbar can reach the activity without calling
        // requireActivity later.
        mActivity = requireActivity()
    }
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        con = requireContext()
        // A missing arguments bundle or missing key both give the empty string.
        fromActivity = arguments?.getString("fromActivity", "") ?: ""
        auth = Firebase.auth
        // Requesting the ID token with the web client id makes the returned account carry the
        // idToken that firebaseAuthWithGoogle turns into a Firebase credential.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.defaultWebClientId))
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(con, gso)
        FacebookSdk.sdkInitialize(con)
        // FirebaseAuth calls this on registration and on each sign-in change, so a user already
        // signed in when the fragment resumes causes an immediate back press.
        mAuthListener =
            FirebaseAuth.AuthStateListener { firebaseAuth ->
                val user = firebaseAuth.currentUser
                if (user != null){
                    if (fromActivity == "Recipe") {
                        (activity as RegistrationActivity).onBackPressed()
                    } else {
                        (activity as HomeActivity).onBackPressed()
                    }
                }
            }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        _binding = SignInFragmentBinding.inflate(inflater, container, false)
        rootView = binding.root
        binding.googleSignInButton.setOnClickListener {
            googleSignIn()
        }
        // Created before the button registers its callback; onActivityResult later forwards
        // non-Google results to this same instance.
        mCallbackManager = CallbackManager.Factory.create()
        binding.facebookLoginButton.setPermissions("email", "public_profile")
        binding.facebookLoginButton.registerCallback(mCallbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                handleLoginResult(result)
            }

            // Cancel and error are ignored, so the user sees no message for either.
            override fun onCancel() {}
            override fun onError(e: FacebookException) {}
        })
        // emailSignInButton does no email work; it fires the Facebook login button's click.
        binding.emailSignInButton.setOnClickListener {
            binding.facebookLoginButton.performClick()
        }
        // emaiLoginButton opens the account-creation dialog, and emailSignupButton below opens the
        // sign-in dialog.
        binding.emaiLoginButton.setOnClickListener {
            showEmailSignUpDialog()
        }
        binding.emailSignupButton.setOnClickListener { showEmailSignInDialog() }
        if (fromActivity == "Recipe"){binding.recipeSignInTitle.text = getString(R.string.recipeSignInTitle)}
        binding.privacyPolicyButton.setOnClickListener {
            // Opens the policy page in whatever app handles ACTION_VIEW for the URI.
            val privacyPolicyIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://publisher.example/fb-privacy-policy.html"))
            startActivity(privacyPolicyIntent)

        }
        return rootView
    }
    private fun showEmailSignInDialog(){
        emailDialog =
            BottomSheetDialog(requireActivity(),R.style.bottomSheetTheme)
        // Both dialogs inflate EditFormBinding; sign-in hides the data field and uses only email
        // and regButton.
        val dialogBinding = EditFormBinding.inflate(layoutInflater)
        emailDialog.setContentView(dialogBinding.root)
        emailDialog.setCancelable(true)
        // The Material bottom-sheet container is looked up so the sheet opens fully expanded
        // rather than at its peek height; the !! relies on setContentView having run first.
        val bottomSheet =
            emailDialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
        val bottomSheetBehavior =
            BottomSheetBehavior.from(bottomSheet!!)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        dialogBinding.btnOk.text = getString(R.string.signIn)
        dialogBinding.data.visibility = View.GONE
        // The keyboard's Done action on regButton runs the same checks as btnOk; returning true
        // consumes the action, while other actions fall through unhandled.
        dialogBinding.regButton.setOnEditorActionListener { _, actionId, _ ->
            var handled = false
            when (actionId) {

                EditorInfo.IME_ACTION_DONE -> {
                    // Email is checked before regButton, so only the first empty field is
                    // reported. With both empty the user sees emailRequired, and the dialog
                    // closes, so they must reopen it.
                    if (dialogBinding.email.length()>0){
                        if (dialogBinding.regButton.length()>0){
                            // Characters up to and including space are trimmed from both ends of
                            // the email; regButton text is passed unchanged.
                            signInWithEmail(dialogBinding.email.text.toString().trim { it <= ' ' },
                                dialogBinding.regButton.text.toString())
                        } else {
                            dismissDialogAndShowError(getText(R.string.passwordRequired) as String)
                        }
                    } else {
                        dismissDialogAndShowError(getText(R.string.emailRequired) as String)
                    }
                    handled = true
                }
            }
            handled
        }
        dialogBinding.btnOk.setOnClickListener {
            if (dialogBinding.email.length()>0){
                if (dialogBinding.regButton.length()>0){
                    signInWithEmail(dialogBinding.email.text.toString().trim { it <= ' ' },
                        dialogBinding.regButton.text.toString())
                } else {
                    dismissDialogAndShowError(getText(R.string.passwordRequired) as String)
                }
            } else {
                dismissDialogAndShowError(getText(R.string.emailRequired) as String)
            }
        }
        // Hides any keyboard open in the activity before the sheet appears.
        hideKeyboard()
        emailDialog.show()
    }
    private fun showErrorSnackbar(errorText: String) {
        // Anchored to the activity's content view so the message stays visible after the dialog is
        // dismissed.
        Snackbar.make(
            mActivity.findViewById(android.R.id.content),
            errorText,
            Snackbar.LENGTH_SHORT
        )
            .show()
    }
    private fun dismissDialogAndShowError(errorText: String){
        // Runs before dismiss because it needs the dialog window's focused view to get a window
        // token.
        hideDialogKeyboard()
        emailDialog.dismiss()
        showErrorSnackbar(errorText)
    }
    private fun googleSignIn() {
        // Uses the fragment result API; the chooser's outcome arrives in onActivityResult under
        // rcSignIn.
        startActivityForResult(googleSignInClient.signInIntent, rcSignIn)
    }
    private fun signInWithEmail(emailText: String, passwordString: String){
        // A listener bound to mActivity is removed when that activity stops, so a result arriving
        // after that is dropped.
        auth.signInWithEmailAndPassword(emailText, passwordString)
            .addOnCompleteListener(mActivity) { task ->
                if (task.isSuccessful) {
                    emailDialog.dismiss()
                    hideKeyboard()
                } else {
                    // A failed task without an exception leaves the dialog open and shows nothing.
                    if (task.exception != null) {
                        dismissDialogAndShowError(task.exception!!.localizedMessage!!)
                    }
                }
            }
    }
    /**
     * Unlike sign-in, nothing is trimmed here. Fields are checked as email, then password, then
     * name. For example, a filled email and password with an empty name reports nameRequired and
     * closes the dialog.
     */
    private fun validateAndSignUp(
        nameText: String,
        emailText: String,
        passwordString: String,
    ){
        if (emailText.isNotEmpty()){
            if (passwordString.isNotEmpty()){
                if (nameText.isNotEmpty()){
                    createUserWithEmail(emailText, passwordString, nameText)
                } else {
                    dismissDialogAndShowError(getText(R.string.nameRequired) as String)
                }
            } else {
                dismissDialogAndShowError(getText(R.string.passwordRequired) as String)
            }
        } else {
            dismissDialogAndShowError(getText(R.string.emailRequired) as String)
        }


    }

    private fun hideKeyboard() {
        val imm = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        val view: View? = mActivity.getCurrentFocus()
        // When no view has focus there is no token, and nothing is hidden.
        if (view?.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(mActivity.getCurrentFocus()!!.getWindowToken(), 0)
        }
    }
    private fun hideDialogKeyboard() {
        // Takes the service from the dialog's own window context; the !! requires the dialog to
        // have a window.
        val imm = emailDialog.window!!.getDecorView().getContext()
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        emailDialog.window!!.getCurrentFocus()?.let {
            imm.hideSoftInputFromWindow(
                it.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }

    private fun createUserWithEmail(emailText: String, passwordString: String, displayName: String){
        auth.createUserWithEmailAndPassword(emailText, passwordString)
            .addOnCompleteListener(mActivity) { task ->
                if (task.isSuccessful) {
                    // The display name is set in a second asynchronous step after creation
                    // succeeds; the dialog is dismissed without waiting for it, and the result is
                    // only logged when it succeeds.
                    val profileUpdates = UserProfileChangeRequest.Builder()
                        .setDisplayName(displayName)
                        .build()
                    // A successful creation leaves the new user signed in, so currentUser is set
                    // here.
                    val user = auth.currentUser!!

                    user.updateProfile(profileUpdates)
                        .addOnCompleteListener { profileTask ->
                            if (profileTask.isSuccessful) {
                                Log.d("", "User profile updated.")

                            }
                        }
                    emailDialog.dismiss()
                    hideKeyboard()
                } else {
                    if (task.exception != null) {
                        dismissDialogAndShowError(task.exception!!.localizedMessage!!)
                    }
                }
            }
    }
    private fun firebaseAuthWithGoogle(idToken: String) {
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        auth.signInWithCredential(credential).addOnCompleteListener(requireActivity()) { task ->

            if (task.isSuccessful) {

                // Saves the Google ID token in private preferences "googlesign" under "id"; apply
                // writes it to disk asynchronously.
                val prefs = mActivity.getSharedPreferences("googlesign", Context.MODE_PRIVATE)
                val editor = prefs.edit()

                editor.putString("id",idToken)
                editor.apply()
            } else {
                showErrorSnackbar(task.exception!!.localizedMessage!!)
            }
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 1 is the Google chooser; every other request code goes to the Facebook callback
        // manager.
        if (requestCode == rcSignIn) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // getResult throws ApiException when the chooser fails or is cancelled, and the
                // catch below shows its message.
                val account = task.getResult(ApiException::class.java)!!
                Log.d("", "firebaseAuthWithGoogle:" + account.id)
                firebaseAuthWithGoogle(account.idToken!!)
            } catch (e: ApiException) {
                Log.w("TAG", "Google sign in failed", e)
                showErrorSnackbar(e.localizedMessage!!)
            }
        } else {
            mCallbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }
    private fun handleLoginResult(result: LoginResult) {
        // Builds the large profile picture URI from the Facebook user id; it is applied only if
        // the Firebase sign-in succeeds.
        facebookPhotoUri = Uri.parse("https://graph.facebook.com/${result.accessToken.userId}/picture?type=large")
        firebaseAuthWithFacebook(result.accessToken)
    }



    private fun firebaseAuthWithFacebook(accessToken: AccessToken) {
        @Suppress("SpellCheckingInspection")
        val credential = FacebookAuthProvider.getCredential(accessToken.token)
        auth.signInWithCredential(credential)
            .addOnCompleteListener(requireActivity()) { task ->
                if (!task.isSuccessful) {
                    showErrorSnackbar(task.exception!!.localizedMessage!!)
                    return@addOnCompleteListener
                } else {
                    val user = auth.currentUser
                    val profileUpdates = UserProfileChangeRequest.Builder()
                        .setPhotoUri(facebookPhotoUri)
                        .build()

                    // Copies the Facebook picture into the Firebase profile; the outcome of the
                    // update is ignored.
                    user?.updateProfile(profileUpdates)
                        ?.addOnCompleteListener {

                        }
                }
            }

    }
    private fun showEmailSignUpDialog(){
        emailDialog =
            BottomSheetDialog(con,R.style.bottomSheetTheme)
        val dialogBinding = EditFormBinding.inflate(layoutInflater)
        emailDialog.setContentView(dialogBinding.root)
        emailDialog.setCancelable(true)
        val bottomSheet =
            emailDialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
        val bottomSheetBehavior =
            BottomSheetBehavior.from(bottomSheet!!)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        // The sign-up dialog keeps the data field visible and passes it as the name, ahead of
        // email and regButton.
        dialogBinding.regButton.setOnEditorActionListener { _, actionId, _ ->
            var handled = false
            when (actionId) {

                EditorInfo.IME_ACTION_DONE -> {
                    validateAndSignUp(dialogBinding.data.text.toString(),
                        dialogBinding.email.text.toString(), dialogBinding.regButton.text.toString())
                    handled = true
                }
            }
            handled
        }
        dialogBinding.btnOk.setOnClickListener {
            validateAndSignUp(dialogBinding.data.text.toString(),
                dialogBinding.email.text.toString(), dialogBinding.regButton.text.toString())        }
        hideKeyboard()
        emailDialog.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding releases the view hierarchy; later binding access throws.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Paired with removal in onPause, so navigation on sign-in happens only while the fragment
        // is resumed.
        auth.addAuthStateListener(mAuthListener)
    }

    override fun onPause() {
        auth.removeAuthStateListener(mAuthListener)
        super.onPause()
    }


}
