/*
 * Robolectric tests of the account screen, run against an email user created before each test.
 * Each test starts AccountActivity and drives it through the toolbar's save item, the confirmation
 * sheets and the dialogs. After each step, idle drains the main looper so the queued callbacks run
 * before the asserts. Results are checked on FirebaseAuth's current user, on the uploaded file
 * under the app's files directory, and on any text in the window, which is how snackbar messages
 * are found.
 */
package com.seltaria.microvawerecipes

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.exifinterface.media.ExifInterface
import androidx.test.core.app.ApplicationProvider
import com.facebook.internal.FacebookInitProvider
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class AccountActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A getter, so each use asks FirebaseAuth for its instance again.
     */
    private val auth get() = FirebaseAuth.getInstance()

    @Before
    fun signIn() {
        // What the device does at start-up: the Facebook SDK's provider initializes it.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        freshSnackbars()
        // Creates and signs in the test user, then gives it a display name so the screen has a
        // name to show.
        auth.createUserWithEmailAndPassword("cook@example.com", "secret1")
        auth.currentUser!!.updateProfile(
            com.google.firebase.auth.UserProfileChangeRequest.Builder().setDisplayName("Cook").build())
        // Runs the queued main-thread work, so the user and its name are in place before any test
        // starts.
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup takes the activity through create, start and resume; idle then runs the work the
     * screen queued while starting.
     */
    private fun start(): Activity = Robolectric.buildActivity(AccountActivity::class.java).setup().get().also { idle() }

    private fun save(activity: Activity) {
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.save, 0)
        idle()
    }

    /**
     * Walks the view tree depth first and collects the text of every TextView.
     */
    private fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /**
     * Empty texts are dropped, so contains checks see only texts that show something.
     */
    private fun snackbars(activity: Activity) = texts(activity.window.decorView).filter { it.isNotEmpty() }

    private fun <T : View> Dialog.view(id: Int): T = findViewById(id)

    /**
     * Clicks the button, lets the click's work run, then returns the most recently shown dialog,
     * which is the sheet the click opened.
     */
    private fun confirmSheet(activity: Activity, buttonId: Int): Dialog {
        activity.findViewById<View>(buttonId).performClick()
        idle()
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun showsTheNameTheEmailAndThePhotoOfTheSignedInUser() {
        val activity = start()
        assertEquals("Cook", activity.findViewById<EditText>(R.id.displayNameInput).text.toString())
        assertEquals("cook@example.com", activity.findViewById<TextView>(R.id.emailText).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.oldPasswordInput).visibility)
        assertNotNull(activity.findViewById<ImageView>(R.id.profileImage).drawable)
    }

    @Test
    fun savingANewNameChangesTheDisplayName() {
        val activity = start()
        activity.findViewById<EditText>(R.id.displayNameInput).setText("Chef")
        save(activity)
        assertEquals("Chef", auth.currentUser!!.displayName)
        assertTrue(snackbars(activity).contains("Profile updated"))
    }

    @Test
    fun aNewPasswordNeedsTheRightOldOne() {
        val activity = start()
        val newPassword = activity.findViewById<EditText>(R.id.newPasswordInput)
        val oldPassword = activity.findViewById<EditText>(R.id.oldPasswordInput)
        // No old password is given, so saving must leave the password as it was.
        newPassword.setText("better2")
        save(activity)
        assertTrue(hasPassword("secret1"))

        // With a wrong old password, saving shows the sign-in error text in a snackbar.
        oldPassword.setText("wrong1")
        newPassword.setText("better2 ")
        newPassword.setText("better2")
        save(activity)
        assertTrue(snackbars(activity).contains("The password is invalid or the user does not have a password."))

        // With the right old password, the new one takes effect.
        oldPassword.setText("secret1")
        newPassword.setText("better2 ")
        newPassword.setText("better2")
        save(activity)
        assertTrue(hasPassword("better2"))
    }

    private fun hasPassword(password: String) =
        auth.currentUser!!.reauthenticate(EmailAuthProvider.getCredential("cook@example.com", password)).isSuccessful

    /** A 600 x 300 JPEG whose EXIF says: turn it 90 degrees to show it upright. */
    private fun turnedPicture(file: File): File {
        // A blank 600 x 300 image is written first; the orientation tag is added afterwards by
        // rewriting the file's attributes.
        ImageIO.write(BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB), "jpg", file)
        ExifInterface(file.absolutePath).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
            saveAttributes()
        }
        return file
    }

    private fun uploadedPhoto(): File {
        val uid = auth.currentUser!!.uid
        // The uploaded photo is named by the uid, in a folder that is also named by the uid.
        return File(app.filesDir, "firebase-storage/Users/$uid/photo/$uid.jpg")
    }

    private fun photoSource(activity: Activity, labelId: Int) {
        // The permission is granted up front, so the source sheet opens without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // labelId picks the source on the sheet: btnNeg is the gallery and btnPos is the camera in
        // the tests below.
        confirmSheet(activity, R.id.galleryButton).view<View>(labelId).performClick()
        idle()
    }

    @Test
    fun aGalleryPhotoIsScaledTurnedUploadedAndSetAsTheProfilePhoto() {
        val activity = start()
        photoSource(activity, R.id.btnNeg)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.data)

        val picture = turnedPicture(File(app.cacheDir, "picked.jpg"))
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        idle()
        save(activity)

        // The stored file is read back and measured. Trace: 600 x 300 halves to 300 x 150, and the
        // 90-degree turn then gives 150 x 300.
        val stored = ImageIO.read(uploadedPhoto())
        // 600 x 300 is sampled down by 2 (the longest side over 256), then turned upright.
        assertEquals(150, stored.width)
        assertEquals(300, stored.height)
        assertEquals(Uri.fromFile(uploadedPhoto()), auth.currentUser!!.photoUrl)
        assertTrue(snackbars(activity).contains("Profile updated"))
    }

    @Test
    fun aCameraPhotoComesThroughTheFileProviderAndIsUploadedUpright() {
        val activity = start()
        // Registers a camera activity, so the capture intent resolves to something.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            android.content.pm.ResolveInfo().apply {
                activityInfo = android.content.pm.ActivityInfo().apply { packageName = "camera.app"; name = "Camera" }
            })
        photoSource(activity, R.id.btnPos)
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The output Uri is served by the app's own FileProvider authority.
        assertEquals("com.seltaria.microvawerecipes.provider", output.authority)

        // The camera writes its shot into the file behind the content Uri.
        turnedPicture(File(app.cacheDir, output.lastPathSegment!!))
        // The result intent is empty: the shot reaches the app only through the file.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, Intent())
        idle()
        save(activity)

        // The same 150 x 300 as the gallery case shows that the shot was turned exactly once.
        val stored = ImageIO.read(uploadedPhoto())
        // Turned upright when the shot arrives, sampled down by 2 on saving, and not turned twice.
        assertEquals(150, stored.width)
        assertEquals(300, stored.height)
        assertEquals(Uri.fromFile(uploadedPhoto()), auth.currentUser!!.photoUrl)
    }

    @Test
    fun deletingTheAccountAsksForThePassword() {
        val activity = start()
        // Deleting goes through two steps: the confirmation sheet, then a password dialog.
        val sheet = confirmSheet(activity, R.id.deleteAccountButton)
        assertEquals("Delete account", sheet.view<TextView>(R.id.titleText).text.toString())
        sheet.view<View>(R.id.confirmButton).performClick()
        idle()
        val passwordDialog = ShadowDialog.getLatestDialog()
        // Cancel backs out, whatever was typed.
        passwordDialog.view<EditText>(R.id.editText).setText("secret1")
        passwordDialog.view<View>(R.id.btnOk).performClick()
        idle()
        assertFalse(passwordDialog.isShowing)
        assertNotNull(auth.currentUser)

        // The same dialog is shown again so the next attempts can type into it.
        passwordDialog.show()
        passwordDialog.view<EditText>(R.id.editText).setText("wrong1")
        passwordDialog.view<View>(R.id.btnPositive).performClick()
        idle()
        // A wrong password gives the sign-in error text, and the account stays.
        assertTrue(snackbars(activity).contains("The password is invalid or the user does not have a password."))
        assertNotNull(auth.currentUser)

        passwordDialog.view<EditText>(R.id.editText).setText("secret1")
        passwordDialog.view<View>(R.id.btnPositive).performClick()
        idle()
        // The right password deletes the account: nobody is signed in, the old credentials no
        // longer work, and the screen closes.
        assertNull(auth.currentUser)
        assertFalse(auth.signInWithEmailAndPassword("cook@example.com", "secret1").isSuccessful)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun signingOutAsksFirstThenCloses() {
        val activity = start()
        // The sign-out sheet asks first; the user stays signed in until confirmButton is clicked.
        val sheet = confirmSheet(activity, R.id.logoutButton)
        assertEquals("Do you want to sign out?", sheet.view<TextView>(R.id.messageText).text.toString())
        assertNotNull(auth.currentUser)
        sheet.view<View>(R.id.confirmButton).performClick()
        idle()
        assertNull(auth.currentUser)
        assertTrue(snackbars(activity).contains("You are signed out"))
        assertTrue(activity.isFinishing)
    }
}
