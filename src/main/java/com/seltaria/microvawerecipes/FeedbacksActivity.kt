/*
 * Shows a live list of one recipe's reviews. onCreate sets up the toolbar and the RecyclerView,
 * then attaches a ValueEventListener to the recipe's node in the Realtime Database. On every
 * change the listener rebuilds reviewsList as string maps and tells the adapter to redraw. The
 * adapter and the listener share that one list object, and the listener is attached in onCreate
 * and detached in onDestroy.
 */
package com.seltaria.microvawerecipes

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.binding.DetailBinding
import app.binding.ListToolbarBinding

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

/**
 * The reviews of one recipe ("numRecipe", its six-digit number; "titleRecipe" titles the screen),
 * read from <root>/user-posts/<number>: author, stars, comment and the author's photo.
 */
class FeedbacksActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before anything else reads it; the content view, toolbar and recycler
     * all come from it.
     */
    private lateinit var binding: ListToolbarBinding
    /**
     * Kept as a field, together with reviewsListener, so onDestroy can detach the same listener
     * from the same reference that onCreate used.
     */
    private lateinit var reviewsRef: DatabaseReference
    private lateinit var reviewsListener: ValueEventListener
    /**
     * One map per review, keyed by the constants below. The adapter holds this same list, so
     * refilling it here is what the adapter shows.
     */
    private val reviewsList = ArrayList<HashMap<String, String>>()

    // The review map keys of the recipe screen.
    private val authorKey = "NAME"
    private val ratingKey = "RATING"
    private val photoKey = "IMAGE"
    private val bodyKey = "BODY"
    private val uidKey = "UID"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Phones are locked to portrait; on tablets, as the isTablet resource decides, the screen
        // keeps free rotation.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        binding = ListToolbarBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra leaves the title blank rather than failing.
        binding.toolbar.title = intent.getStringExtra("titleRecipe") ?: ""
        binding.toolbar.setNavigationIcon(R.drawable.arrow_back)
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }

        val adapter = ReviewAdapter(reviewsList)
        binding.recycler.layoutManager = LinearLayoutManager(this)
        binding.recycler.adapter = adapter

        // The database path is the configured root, then user-posts, then the recipe number taken
        // from the intent.
        reviewsRef = FirebaseDatabase.getInstance().reference
            .child(getString(R.string.database_root))
            .child("user-posts")
            .child(intent.getStringExtra("numRecipe") ?: "")
        reviewsListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Every snapshot carries the whole node, so the list is cleared first; without
                // this, each change would append the old reviews again.
                reviewsList.clear()
                // Each child is one review. WriteReviewActivity keys it by the author's uid, so
                // one user has at most one child here.
                for (post in dataSnapshot.children) {
                    val review = HashMap<String, String>()
                    review[authorKey] = post.child("author").value?.toString() ?: ""
                    // A missing star count shows as "0" and other missing fields become empty
                    // strings, so every key is present for the adapter.
                    review[ratingKey] = post.child("starCount").value?.toString() ?: "0"
                    review[bodyKey] = post.child("body").value?.toString() ?: ""
                    review[uidKey] = post.child("uid").value?.toString() ?: ""
                    review[photoKey] = post.child("photoUser").value?.toString() ?: ""
                    reviewsList.add(review)
                }
                // The whole list was replaced, so every row is redrawn.
                adapter.notifyDataSetChanged()
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        }
        reviewsRef.addValueEventListener(reviewsListener)
    }

    override fun onDestroy() {
        // Detaching happens before super, so no later snapshot writes into the list or adapter of
        // a closing screen.
        reviewsRef.removeEventListener(reviewsListener)
        super.onDestroy()
    }

    /**
     * An inner class, so it can read the key constants and hand the enclosing activity to Glide.
     */
    inner class ReviewAdapter(private val items: ArrayList<HashMap<String, String>>) :
        RecyclerView.Adapter<ReviewAdapter.ReviewViewHolder>() {

        inner class ReviewViewHolder(val binding: DetailBinding) : RecyclerView.ViewHolder(binding.root)

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReviewViewHolder {
            return ReviewViewHolder(DetailBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        /**
         * The star icon is the same for every row, and the number beside it is the rating. The
         * photo loads cropped to a circle, with the person icon shown while loading and when
         * loading fails.
         */
        override fun onBindViewHolder(holder: ReviewViewHolder, position: Int) {
            holder.binding.profileUsername.text = items[position][authorKey]
            holder.binding.textScore.text = items[position][ratingKey]
            holder.binding.imageViewStar5.setImageResource(R.drawable.review_star)
            holder.binding.textScoreDetails.text = items[position][bodyKey]
            val activity = this@FeedbacksActivity
            // Glide refuses a destroyed activity; the list can rebind while the screen closes.
            if (!activity.isDestroyed && !activity.isFinishing) {
                Glide.with(activity)
                    .load(items[position][photoKey])
                    .apply(
                        RequestOptions()
                            .placeholder(ContextCompat.getDrawable(activity, R.drawable.ic_person_white_24dp))
                            .error(R.drawable.ic_person_white_24dp)
                            .circleCrop()
                    )
                    .into(holder.binding.profileImage)
            }
        }
    }
}
