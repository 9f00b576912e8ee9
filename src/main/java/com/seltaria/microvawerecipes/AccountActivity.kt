/*
 * Lets a signed-in Firebase user edit their display name, password and profile photo, sign out, or
 * delete the account. onCreate reads the current user and checks its provider list to set
 * isSocialLogin and isFacebookLogin. It also wires buttons that check image permission and open a
 * camera-or-gallery dialog. The picked or captured image returns through onActivityResult, which
 * stores its Uri in selectedImage and raises imageChanged and hasChanges; the save menu item then
 * calls saveProfile, which scales, rotates and uploads the photo before updating the name and
 * password. Sign-out and deletion run through bottom-sheet confirmations, and deletion first
 * re-authenticates with a credential that matches the sign-in provider.
 */
package com.seltaria.microvawerecipes

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.TextAppearanceSpan
import android.view.Menu
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.exifinterface.media.ExifInterface

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.storage.FirebaseStorage

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import app.binding.ActivityAccountBinding
import app.binding.BottomSheetConfirmBinding
import app.binding.DialogInputBinding
import app.binding.TwoLabelBinding
import res.ExifRotations

class AccountActivity : AppCompatActivity() {
    private lateinit var binding: ActivityAccountBinding
    private lateinit var alertDialog: android.app.Dialog
    /**
     * Image to upload: a cache-file Uri set by launchCamera before the camera starts, then the
     * compressed copy made after capture, or the Uri returned by the gallery; it is lateinit, so
     * reading it before either path has run throws.
     */
    private lateinit var selectedImage: Uri
    /**
     * Set only by onActivityResult; tells saveProfile to upload selectedImage before running the
     * name and password updates.
     */
    private var imageChanged = false
    private lateinit var googleApiClient: GoogleApiClient
    /**
     * Read once in onCreate and dereferenced with !! almost everywhere, so the screen requires a
     * signed-in user.
     */
    private var user: FirebaseUser? = null
    /**
     * Kept in a field because updatePassword's nested callbacks use it again to re-authenticate
     * after the change.
     */
    private var newPassword = ""
    /**
     * True when any provider entry is Google or Facebook; it hides password editing and selects
     * the social branch of account deletion.
     */
    private var isSocialLogin = false
    /**
     * Raised by the text watchers and image results, cleared by the update methods; saveProfile
     * does nothing while it is false.
     */
    private var hasChanges = false
    /**
     * Only consulted when isSocialLogin is true, to choose Facebook over Google credentials for
     * deletion.
     */
    private var isFacebookLogin = false
    private var context: android.content.Context = this


    /**
     * Two-button picker: the positive button launches the camera and the negative one the gallery,
     * each cancelling the dialog afterwards. Callers open it only once image-read permission is
     * granted or not needed.
     */
    private fun showPhotoDialog() {
        alertDialog = android.app.Dialog(context)
        alertDialog.window!!.setBackgroundDrawableResource(R.drawable.dialogBackground)
        alertDialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        val dialogBinding = TwoLabelBinding.inflate(layoutInflater)
        alertDialog.setContentView(dialogBinding.root)
        alertDialog.setCancelable(true)
        dialogBinding.btnPos.setOnClickListener {
            launchCamera()
            alertDialog.cancel()
        }
        dialogBinding.btnNeg.setOnClickListener {
            pickImageFromGallery();
            alertDialog.cancel()
        }
        alertDialog.show()
    }


    /**
     * Hiding needs the focused view's window token, so with nothing focused the call is skipped.
     */
    private fun hideKeyboard() {
        val view = currentFocus
        if (view != null) {
            val keyboard = getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            keyboard?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Shows the deletion confirmation with danger styling. On confirm, every branch
     * re-authenticates first and calls delete only if that succeeds. On success it signs out of
     * all providers and leaves the screen; any failure shows the error's message instead.
     */
    private fun showDeleteAccountDialog() {
        val bottomSheetDialog = BottomSheetDialog(this, R.style.bottomSheetTheme)
        bottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val ui = BottomSheetConfirmBinding.inflate(layoutInflater)
        bottomSheetDialog.setContentView(ui.root)
        bottomSheetDialog.setCancelable(true)
        // The sheet container is looked up so its behaviour can be forced to expanded when it
        // opens.
        val bottomSheet = bottomSheetDialog.findViewById<android.widget.FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
        val behavior = BottomSheetBehavior.from(bottomSheet!!)
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        ui.titleText.setText(R.string.deleteAccountTitle)
        ui.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.deleteIcon))
        ui.titleText.setTextColor(ContextCompat.getColor(context, R.color.dangerColor))
        ui.iconView.setColorFilter(ContextCompat.getColor(context, R.color.dangerColor))
        ui.messageText.setText(R.string.deleteAccountMessage)
        ui.confirmButton.setOnClickListener { v ->
            if (!isSocialLogin) {
                // Email accounts must re-enter their password before deletion.
                bottomSheetDialog.dismiss()
                // Email accounts get a second dialog asking for the current password.
                val deleteDialog = android.app.Dialog(this)
                deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                deleteDialog.window!!.setBackgroundDrawableResource(R.drawable.dialogBackground)
                deleteDialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
                val inputUi = DialogInputBinding.inflate(layoutInflater)
                deleteDialog.setContentView(inputUi.root)
                deleteDialog.setCancelable(true)
                inputUi.btnNeg.setOnClickListener {
                    deleteDialog.dismiss()
                }
                inputUi.btnPos.setOnClickListener {
                    // The credential pairs the account's email with the password typed into the
                    // dialog.
                    val credential = EmailAuthProvider.getCredential(user!!.email!!, inputUi.edt.text.toString())
                    user!!.reauthenticate(credential).addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            user!!.delete().addOnCompleteListener { task ->
                                if (task.isSuccessful) {
                                    showSnackbar(getText(R.string.successMessage) as String)
                                    deleteDialog.dismiss()
                                    signOut()
                                    onBackPressed()
                                } else {
                                    showSnackbar(task.exception!!.localizedMessage!!)
                                    deleteDialog.dismiss()
                                }
                            }
                        } else {
                            showSnackbar(task.exception!!.localizedMessage!!)
                        }
                    }
                }
                deleteDialog.show()
            } else {
                if (isFacebookLogin) {
                    // The Facebook SDK's current access token is exchanged for a Firebase
                    // credential; !! requires that a token still be held.
                    val accessToken = AccessToken.getCurrentAccessToken()!!
                    val credential: AuthCredential = FacebookAuthProvider.getCredential(accessToken.token)
                    user!!.reauthenticate(credential).addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            user!!.delete().addOnCompleteListener { task ->
                                if (task.isSuccessful) {
                                    showSnackbar(getText(R.string.successMessage) as String)
                                    bottomSheetDialog.dismiss()
                                    signOut()
                                    onBackPressed()
                                } else {
                                    showSnackbar(task.exception!!.localizedMessage!!)
                                    bottomSheetDialog.dismiss()
                                }
                            }
                        } else {
                            showSnackbar(task.exception!!.localizedMessage!!)
                        }
                    }
                } else {
                    // For Google, the ID token is read from the "googlesign" preferences under
                    // "id", left as an empty string when the key is absent.
                    var token = ""
                    val prefs = getSharedPreferences("googlesign", android.content.Context.MODE_PRIVATE)
                    if (prefs.contains("id")) {
                        token = prefs.getString("id", "")!!
                    }
                    // Only the ID token is passed; the access-token argument is null.
                    val credential: AuthCredential = GoogleAuthProvider.getCredential(token, null)
                    user!!.reauthenticate(credential).addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            user!!.delete().addOnCompleteListener { task ->
                                if (task.isSuccessful) {
                                    showSnackbar(getText(R.string.successMessage) as String)
                                    bottomSheetDialog.dismiss()
                                    signOut()
                                    onBackPressed()
                                } else {
                                    showSnackbar(task.exception!!.localizedMessage!!)
                                    bottomSheetDialog.dismiss()
                                }
                            }
                        } else {
                            showSnackbar(task.exception!!.localizedMessage!!)
                        }
                    }
                }
            }
        }
        bottomSheetDialog.show()
    }

    /**
     * Turns a downscale factor into a BitmapFactory inSampleSize by flooring it and keeping its
     * highest set bit, so the result is a power of two. Example: 5.0 floors to 5, whose highest
     * bit gives 4; 0.7 floors to 0, which becomes 1, meaning no downsampling.
     */
    private fun calculateInSampleSize(minDimensionScale: Double): Int {
        val flooredScale = Math.floor(minDimensionScale).toInt()
        var result = Integer.highestOneBit(flooredScale)
        if (result == 0) {
            result = 1
        }
        return result
    }

    /**
     * Starts the camera writing a full-size picture into a new cache file, shared through the
     * FileProvider authority packageName + ".provider". selectedImage is set to the plain file Uri
     * before launch because the request-code-0 branch of onActivityResult reads its path. When no
     * camera app resolves the intent nothing starts, and a failed temp-file creation is only
     * logged.
     */
    @Suppress("DEPRECATION")
    private fun launchCamera() {
        val takePictureIntent = android.content.Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)
        try {
            val dir = applicationContext.cacheDir
            val tempFile = File.createTempFile("temppic", ".jpg", dir)
            if (takePictureIntent.resolveActivity(packageManager) != null) {
                val photoURI = FileProvider.getUriForFile(this, context.packageName + ".provider", tempFile)
                takePictureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, photoURI)
                selectedImage = Uri.fromFile(tempFile)
                startActivityForResult(takePictureIntent, 0)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Request code 1 routes the chosen image to the gallery branch of onActivityResult.
     */
    @Suppress("DEPRECATION")
    private fun pickImageFromGallery() {
        val galleryIntent = android.content.Intent(android.content.Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(galleryIntent, 1)
    }

    /**
     * Decodes twice: a bounds-only pass to learn the size, then a pass with a power-of-two
     * inSampleSize that brings the longer side toward 256 px. Example: a 3000×2000 image gives
     * 3000/256 = 11 by integer division, sample size 8, decoded at 375×250. Returns null when the
     * bounds pass reports -1 for either dimension.
     */
    @Throws(IOException::class)
    fun loadScaledBitmap(imageUri: Uri?): Bitmap? {
        val inputStream = contentResolver.openInputStream(imageUri!!)
        val dimensionOptions = BitmapFactory.Options()
        dimensionOptions.inJustDecodeBounds = true
        dimensionOptions.inPreferredConfig = Bitmap.Config.ARGB_8888
        BitmapFactory.decodeStream(inputStream, null, dimensionOptions)
        inputStream!!.close()
        if (dimensionOptions.outWidth != -1 && dimensionOptions.outHeight != -1) {
            val largestDimension = if (dimensionOptions.outHeight > dimensionOptions.outWidth) dimensionOptions.outHeight else dimensionOptions.outWidth
            val targetDimension = 256
            val sampleScale = if (largestDimension > targetDimension) (largestDimension / targetDimension).toDouble() else 1.0
            val decodeOptions = BitmapFactory.Options()
            decodeOptions.inSampleSize = calculateInSampleSize(sampleScale)
            decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888
            // A fresh stream is needed because the bounds pass consumed the first one.
            val scaledStream = contentResolver.openInputStream(imageUri)
            val selectedBitmap = BitmapFactory.decodeStream(scaledStream, null, decodeOptions)
            scaledStream!!.close()
            return selectedBitmap
        }
        return null
    }

    /**
     * Decodes a camera file at full resolution and turns it upright by its EXIF orientation. Only
     * the 90, 180 and 270 rotation tags change the angle; every other value leaves it at 0. The
     * bounds-only decode supplies the width and height given to createBitmap, and the rotation
     * pivots on the bitmap centre, with the output sized to the rotated bounds.
     */
    private fun decodeOrientedBitmap(imagePath: String?): Bitmap {
        val dimensionOptions = BitmapFactory.Options()
        dimensionOptions.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imagePath, dimensionOptions)
        val decodeOptions = BitmapFactory.Options()
        val photoBitmap = BitmapFactory.decodeFile(imagePath, decodeOptions)
        var exif: ExifInterface? = null
        try {
            exif = ExifInterface(imagePath!!)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // The orientation tag is read as text and parsed, which requires the EXIF reader to have
        // opened and the tag to be present.
        val orientString = exif!!.getAttribute(ExifInterface.TAG_ORIENTATION)
        val selectedOrientation = orientString!!.toInt()
        var rotationAngle = 0
        if (selectedOrientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180
        if (selectedOrientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90
        if (selectedOrientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270
        val imageMatrix = Matrix()
        imageMatrix.setRotate(rotationAngle.toFloat(), photoBitmap!!.width.toFloat() / 2, photoBitmap.height.toFloat() / 2)
        return Bitmap.createBitmap(photoBitmap, 0, 0, dimensionOptions.outWidth, dimensionOptions.outHeight, imageMatrix, true)
    }

    /**
     * Degrees derived by ExifRotations from the image's orientation data; saveProfile rotates only
     * when this is above 0.
     */
    private fun getExifRotation(imageUri: Uri): Int {
        return ExifRotations.toDegrees(ExifRotations.readOrientation(this, contentResolver, imageUri))
    }

    /**
     * The keyboard is hidden before each message, which is anchored to snackbarAnchor.
     */
    private fun showSnackbar(message: String) {
        hideKeyboard()
        Snackbar.make(binding.snackbarAnchor, message, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Signs out of Firebase, Facebook login and Google sign-in in that order; the Google step goes
     * through googleApiClient, connected in onStart, and reports to GoogleSignOutCallback.
     */
    private fun signOut() {
        FirebaseAuth.getInstance().signOut()
        LoginManager.getInstance().logOut()
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(GoogleSignOutCallback)
    }

    /**
     * Sign-out confirmation; confirming signs out, shows a message, dismisses the sheet and leaves
     * the screen.
     */
    private fun showSignOutDialog() {
        val bottomSheetDialog = BottomSheetDialog(this, R.style.bottomSheetTheme)
        bottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val ui = BottomSheetConfirmBinding.inflate(layoutInflater)
        bottomSheetDialog.setContentView(ui.root)
        bottomSheetDialog.setCancelable(true)
        val bottomSheet = bottomSheetDialog.findViewById<android.widget.FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
        val behavior = BottomSheetBehavior.from(bottomSheet!!)
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        ui.messageText.setText(R.string.signOutPrompt)
        ui.confirmButton.setOnClickListener { v ->
            signOut()
            showSnackbar(getText(R.string.signedOutMessage) as String)
            bottomSheetDialog.dismiss()
            onBackPressed()
        }
        bottomSheetDialog.show()
    }

    /**
     * Sends a non-empty display name to the Firebase profile and ignores an empty field.
     * hasChanges is cleared before the request finishes, and only a failure is reported.
     */
    private fun updateDisplayName() {
        val name = binding.displayNameInput.text.toString()
        if (name.isNotEmpty()) {
            hasChanges = false
            val profileUpdates = UserProfileChangeRequest.Builder().setDisplayName(name).build()
            user!!.updateProfile(profileUpdates).addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    showSnackbar(task.exception!!.localizedMessage!!)
                }
            }
        }
    }

    /**
     * Email accounts only. With a new password typed, it requires the old one, re-authenticates
     * with it, sets the new password, then re-authenticates with the new credential. An empty
     * new-password field changes nothing; an empty old-password field shows a prompt instead.
     */
    private fun updatePassword() {
        if (!isSocialLogin) {
            newPassword = ""
            hasChanges = false
            newPassword = binding.newPasswordInput.text.toString()
            val oldPassword = binding.oldPasswordInput.text.toString()
            if (newPassword.isNotEmpty()) {
                if (oldPassword.isNotEmpty()) {
                    // Re-authenticate, change the password, then re-authenticate with the new one.
                    val credential = EmailAuthProvider.getCredential(user!!.email!!, oldPassword)
                    user!!.reauthenticate(credential).addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            user!!.updatePassword(newPassword).addOnCompleteListener { task ->
                                if (task.isSuccessful) {
                                    val newCredential = EmailAuthProvider.getCredential(user!!.email!!, newPassword)
                                    user!!.reauthenticate(newCredential).addOnCompleteListener { task ->
                                        if (!task.isSuccessful) {
                                            showSnackbar(task.exception!!.localizedMessage!!)
                                        }
                                    }
                                } else {
                                    showSnackbar(task.exception!!.localizedMessage!!)
                                }
                            }
                        } else {
                            showSnackbar(task.exception!!.localizedMessage!!)
                        }
                    }
                } else {
                    showSnackbar(getString(R.string.enterOldPassword))
                }
            }
        }
    }

    /**
     * Called from the save menu item and runs only while hasChanges is set. With a new image it
     * decodes a scaled copy, rotates it by its EXIF degrees, compresses it to JPEG quality 20 and
     * uploads it to Users/<uid>/photo/<uid>.jpg. Once the download URL is known, it becomes the
     * profile photo and the name and password updates start. Without a new image those updates
     * start directly. The "profile updated" message appears right after they start, without
     * waiting for their results.
     */
    fun saveProfile() {
        if (hasChanges) {
            if (imageChanged) {
                val imageReference = FirebaseStorage.getInstance().reference.child("Users/" + user!!.uid + "/photo/" + user!!.uid + ".jpg")
                var selectedBitmap: Bitmap? = null
                try {
                    selectedBitmap = loadScaledBitmap(selectedImage)
                } catch (e: IOException) {
                    e.printStackTrace()
                    showSnackbar(e.localizedMessage!!)
                }
                // When decoding failed or returned null, nothing is uploaded and the progress bar
                // stays hidden.
                if (selectedBitmap != null) {
                    val exifDegrees = getExifRotation(selectedImage)
                    if (exifDegrees > 0) {
                        val rotateMatrix = Matrix()
                        rotateMatrix.setRotate(exifDegrees.toFloat())
                        selectedBitmap = Bitmap.createBitmap(selectedBitmap, 0, 0, selectedBitmap.width, selectedBitmap.height, rotateMatrix, true)
                    }
                    val byteOutputStream = ByteArrayOutputStream()
                    selectedBitmap!!.compress(Bitmap.CompressFormat.JPEG, 20, byteOutputStream)
                    val uploadTask = imageReference.putBytes(byteOutputStream.toByteArray())
                    binding.progressBar.visibility = View.VISIBLE
                    // Rethrowing turns an upload failure into a failed continuation, so the
                    // listener below gets either the download URL or the upload error.
                    uploadTask.continueWithTask { task ->
                        if (!task.isSuccessful) {
                            throw task.exception!!
                        }
                        imageReference.downloadUrl
                    }.addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            val imageURL = task.result as Uri
                            val profileUpdate = UserProfileChangeRequest.Builder().setPhotoUri(imageURL).build()
                            user!!.updateProfile(profileUpdate).addOnCompleteListener { task ->
                                if (task.isSuccessful) {
                                    hasChanges = false
                                } else {
                                    showSnackbar(task.exception!!.localizedMessage!!)
                                }
                            }
                            // These start alongside the photo profile update rather than after it
                            // completes.
                            updateDisplayName()
                            updatePassword()
                            showSnackbar(getText(R.string.profileUpdatedMessage) as String)
                        } else {
                            showSnackbar(task.exception!!.localizedMessage!!)
                        }
                        // Hidden on both success and failure.
                        binding.progressBar.visibility = View.INVISIBLE
                    }
                }
            } else {
                updateDisplayName()
                updatePassword()
                showSnackbar(getText(R.string.profileUpdatedMessage) as String)
            }
        }
    }

    /**
     * Handles both image sources; results other than RESULT_OK are ignored. Request 1 (gallery)
     * keeps the returned content Uri as it is. Request 0 (camera) rotates the captured file
     * upright, writes a JPEG quality-20 copy to a new cache file and points selectedImage at it.
     * Both show a circular preview and mark the profile as changed. In the camera path the flags
     * are set before any work, and exceptions are only logged.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == RESULT_OK) {
            imageChanged = true
            selectedImage = data!!.data!!
            hasChanges = true
            Glide.with(this).load(selectedImage).apply(
                    RequestOptions().centerCrop()
                            .dontAnimate()
                            .circleCrop()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
            ).into(binding.profileImage)

        }
        if (requestCode == 0 && resultCode == RESULT_OK) {
            try {
                imageChanged = true
                hasChanges = true
                // Rotate the camera shot upright and store a compressed copy in the cache.
                val rotatedBitmap = decodeOrientedBitmap(selectedImage.path)
                val byteOutputStream = ByteArrayOutputStream()
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 20, byteOutputStream)
                val dir = applicationContext.cacheDir
                // A new temp file receives the copy; the original capture file is left in the
                // cache.
                val tempFile = File.createTempFile("temppic", ".jpg", dir)
                tempFile.createNewFile()
                val fileOutputStream = FileOutputStream(tempFile)
                fileOutputStream.write(byteOutputStream.toByteArray())
                fileOutputStream.close()
                selectedImage = Uri.fromFile(tempFile)
                Glide.with(this).load(selectedImage).apply(
                        RequestOptions().centerCrop()
                                .circleCrop()
                                .dontAnimate()
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                ).into(binding.profileImage)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Locks phones to portrait while tablets keep free rotation, builds the toolbar with a tinted
     * back arrow, fills the form from the current user and wires every listener. The Google client
     * is built here, requesting an ID token and email, and is connected only in onStart.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        binding = ActivityAccountBinding.inflate(layoutInflater)
        setContentView(binding.root)
        context = this
        binding.toolbar.setTitleTextColor(ContextCompat.getColor(context, R.color.toolbar_text))
        binding.toolbar.setTitleTextAppearance(this, R.style.ToolbarTitleText)
        binding.toolbar.setTitle(R.string.accountTitle)
        val backDrawable = ResourcesCompat.getDrawable(resources, R.drawable.arrow_back, null)
        val backDrawableWrapped = androidx.core.graphics.drawable.DrawableCompat.wrap(backDrawable!!)
        DrawableCompat.setTint(backDrawableWrapped, ContextCompat.getColor(context, R.color.toolbar_text))
        binding.toolbar.navigationIcon = backDrawableWrapped
        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }
        binding.progressBar.visibility = View.INVISIBLE
        user = FirebaseAuth.getInstance().currentUser
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.defaultWebClientId))
                .requestEmail()
                .build()
        googleApiClient = GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build()
        binding.displayNameInput.setText(user!!.displayName)
        // Any edit to the name or new-password field marks the form dirty; the old-password field
        // has no watcher, so editing only that field leaves saving disabled.
        binding.displayNameInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                hasChanges = true
            }

            override fun afterTextChanged(s: android.text.Editable) {}
        })
        binding.newPasswordInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                hasChanges = true
            }

            override fun afterTextChanged(s: android.text.Editable) {}
        })
        // Accounts signed in through Google or Facebook have no password to change.
        for (info in user!!.providerData) {
            println(info.providerId)
            // Providers are compared by their Firebase provider IDs; a Facebook match also sets
            // isFacebookLogin.
            if (info.providerId == "google.com" || info.providerId == "facebook.com") {
                binding.newPasswordInput.visibility = View.GONE
                binding.oldPasswordInput.visibility = View.GONE
                binding.passwordLabel.visibility = View.GONE
                binding.passwordSection.visibility = View.GONE
                isSocialLogin = true
                if (info.providerId == "facebook.com") {
                    isFacebookLogin = true
                }
            }
        }
        binding.emailText.text = user!!.email
        Glide.with(this).load("${user!!.photoUrl}").apply(
                RequestOptions().placeholder(ContextCompat.getDrawable(context, R.drawable.avatarPlaceholder))
                        .dontAnimate()
                        .centerCrop()
                        .circleCrop()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
        ).into(binding.profileImage)
        // Checks image-read permission for the running API level: READ_EXTERNAL_STORAGE from 23
        // through 32, READ_MEDIA_IMAGES from 33, and none below 23. When it is missing, the
        // request uses code 1 and onRequestPermissionsResult opens the dialog on grant.
        binding.galleryButton.setOnClickListener {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                            1)
                    return@setOnClickListener
                } else {
                    showPhotoDialog()
                }
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(arrayOf(Manifest.permission.READ_MEDIA_IMAGES),
                            1)
                    return@setOnClickListener
                } else {
                    showPhotoDialog()
                }
            } else {
                showPhotoDialog()
            }
        }
        // Same check as the gallery button but with request code 2; both codes lead to the same
        // dialog.
        binding.profileImage.setOnClickListener {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                            2)
                    return@setOnClickListener
                } else {
                    showPhotoDialog()
                }
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(arrayOf(Manifest.permission.READ_MEDIA_IMAGES),
                            2)
                    return@setOnClickListener
                } else {
                    showPhotoDialog()
                }
            } else {
                showPhotoDialog()
            }
        }
        binding.logoutButton.setOnClickListener { showSignOutDialog() }
        binding.deleteAccountButton.setOnClickListener { showDeleteAccountDialog() }
    }

    /**
     * Item 0 is the save action; its listener calls saveProfile and returns false, so the click is
     * not marked as consumed. Its title is replaced with a span styled by menuTextStyle that
     * covers the whole label.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.accountMenu, menu)
        menu.getItem(0).setOnMenuItemClickListener {
            try {
                saveProfile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            false
        }
        val saveMenuItem = menu.getItem(0)
        val saveTitle = SpannableString(getString(R.string.saveLabel))
        saveTitle.setSpan(TextAppearanceSpan(context, R.style.menuTextStyle), 0, saveTitle.length, 0)
        saveMenuItem.title = saveTitle
        return true
    }


    /**
     * The keyboard is hidden before the activity leaves the foreground.
     */
    override fun onPause() {
        hideKeyboard()
        super.onPause()
    }

    /**
     * For either code 1 or 2, the dialog opens only when the first result is a grant; an empty
     * result array or a denial does nothing.
     */
    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showPhotoDialog()
                }
            }
            2 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showPhotoDialog()
                }
            }
        }
    }

    /**
     * Paired with onStop, this keeps googleApiClient connected while the activity is visible,
     * which is when signOut can be triggered.
     */
    override fun onStart() {
        super.onStart()
        googleApiClient.connect()
    }

    override fun onStop() {
        super.onStop()
        googleApiClient.disconnect()
    }


}
