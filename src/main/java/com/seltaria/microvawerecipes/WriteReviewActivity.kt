/*
 * Collects a star rating and a comment and writes them to two database nodes. The rating bar's
 * listener keeps the latest value in stars. The toolbar's send item calls sendReview, which
 * refuses a rating under one star with a snackbar, then writes both records under the same recipe
 * number and uid and closes the screen.
 */
package com.seltaria.microvawerecipes

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import app.binding.RatingFormBinding

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase

/**
 * A signed-in user's stars and comment on one recipe ("numRecipe", its six-digit number;
 * "titleRecipe" is shown above the stars). The review goes to <root>/user-posts/<number>/<uid> in
 * the shape the recipe screen and FeedbacksActivity read, and its stars to
 * <root>/short-user-posts/<number>/<uid>, where the author's list reads the marks. One review per
 * user and recipe: writing again replaces it. Without stars nothing is sent.
 */
class WriteReviewActivity : AppCompatActivity() {
    private lateinit var binding: RatingFormBinding
    /**
     * Changes with every move of the rating bar and stays 0 until the user touches it.
     */
    private var stars = 0f
    /**
     * Read from the intent in onCreate and used as the recipe segment of both database paths.
     */
    private var numRecipe = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        binding = RatingFormBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The recipe screen sends only signed-in users here.
        if (FirebaseAuth.getInstance().currentUser == null) {
            Toast.makeText(this, R.string.signInFirst, Toast.LENGTH_SHORT).show()
            finish()
            // Returning before the menu is inflated means the send item does not exist, so
            // sendReview cannot run without a user.
            return
        }
        numRecipe = intent.getStringExtra("numRecipe") ?: ""

        binding.toolbar.title = getString(R.string.writeReviewTitle)
        binding.toolbar.setNavigationIcon(R.drawable.arrow_back)
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }
        binding.toolbar.inflateMenu(R.menu.review_send)
        // Any menu item sends, since the listener ignores which one was clicked; returning true
        // marks the click as handled.
        binding.toolbar.setOnMenuItemClickListener {
            sendReview()
            true
        }

        binding.usernameInputLayout.text = intent.getStringExtra("titleRecipe") ?: ""
        binding.username.setHint(R.string.reviewHint)
        binding.ratingBar.setOnRatingChangeListener { rating -> stars = rating }
    }

    private fun sendReview() {
        // A fractional rating below one star, such as 0.5, is refused as well.
        if (stars < 1f) {
            Snackbar.make(binding.container, getString(R.string.rateFirst), Snackbar.LENGTH_SHORT).show()
            return
        }
        val user = FirebaseAuth.getInstance().currentUser ?: return

        // Whole stars as a Long, the type the readers cast starCount to.
        val review = HashMap<String, Any>()
        review["uid"] = user.uid
        review["author"] = user.displayName ?: ""
        // toLong drops the fraction, so 3.5 stars is stored as 3.
        review["starCount"] = stars.toLong()
        review["body"] = binding.username.text.toString().trim()
        review["photoUser"] = user.photoUrl?.toString() ?: ""

        val root = FirebaseDatabase.getInstance().reference.child(getString(R.string.database_root))
        root.child("user-posts").child(numRecipe).child(user.uid).setValue(review)
        // The stars-only copy uses the same truncated value, so both nodes always agree.
        root.child("short-user-posts").child(numRecipe).child(user.uid).setValue(hashMapOf("starCount" to stars.toLong()))

        Toast.makeText(this, R.string.reviewSent, Toast.LENGTH_SHORT).show()
        finish()
    }
}
