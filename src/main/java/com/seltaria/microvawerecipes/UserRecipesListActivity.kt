/*
 * Shows every recipe written by one author, whose uid arrives as the "userUid" intent extra, in a
 * two-column grid with the author's name and photo above it. onCreate builds the screen in order:
 * layout, banner ad, Firebase handles, the filtered recipe list from ArrayStore, the photo
 * listener, the toolbar, the adapter, and then one live rating listener per recipe. Each Firebase
 * listener is kept in valueListeners and removed in onDestroy. Favorites are shared between
 * SharedPreferences, the user's Firebase "Favorites" node and the in-memory favoritesText that the
 * adapter reads and edits. onResume reloads favorites and rebinds the whole list.
 */
package com.seltaria.microvawerecipes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.res.RecipeImageLoader

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.concurrent.TimeUnit

import kotlin.math.floor

class UserRecipesListActivity : AppCompatActivity() {
    private lateinit var mSettings: SharedPreferences
    private lateinit var favoritesPrefs: SharedPreferences

    private lateinit var mAdapter: RecipeAdapter
    private lateinit var mDatabase: DatabaseReference
    private var adView: AdView?=null
    private var maxAdView: MaxAdView?=null
    private var favoritesRef: DatabaseReference?=null
    private lateinit var recipeRef: DatabaseReference
    /**
     * Each database reference is paired with the listener attached to it, so onDestroy can detach
     * exactly what was added.
     */
    private val valueListeners = ArrayList<Pair<DatabaseReference, ValueEventListener>>()

    private val premiumPrefsName =  "premium"
    private val numbersKey = "numbers"
    private val favoritesPrefsName =  "myfavoritesnew"
    private val favoritesKey = "numbers"
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    /**
     * Alias for the activity, used inside anonymous listeners and the inner adapter where `this`
     * would mean another object.
     */
    private var self: UserRecipesListActivity = this
    private val recipes = ArrayList<Recipes>()
    private var userUid = ""
    /**
     * In-memory favorites: six-digit recipe numbers, each followed by "*". The stored copies have
     * no separators.
     */
    private var favoritesText: String? = ""
    private var toolbar: androidx.appcompat.widget.Toolbar?=null

    companion object {
        fun startActivitySafely(context: Context, intent: Intent?) {
            // A null intent is ignored rather than passed on.
            if (intent == null) return
            context.startActivity(intent)
        }
    }
    private fun isContextAlive(context: Context?): Boolean {
        if (context == null) return false
        // A destroyed or finishing activity counts as dead. Any other non-null context counts as
        // alive.
        return if (context is Activity) {
            !context.isDestroyed && !context.isFinishing
        } else {
            true
        }
    }

    // A reward stays active for one day after the stored timestamp
    private fun isRewardActive(): Boolean {
        val currentTime = System.currentTimeMillis()
        val prefs = getSharedPreferences("reward", Context.MODE_PRIVATE)
        var value: String? = ""
        if (prefs.contains("numbers")) {
            value = prefs.getString("numbers", "")
        }
        // The stored value is a millisecond timestamp parsed with toLong. For example, a timestamp
        // from 23 hours ago is still active, and one from 25 hours ago is not.
        return value!!.length > 1 && (currentTime - value.toLong()) < TimeUnit.DAYS.toMillis(1)
    }

    private fun loadBannerAd() {
        // Premium users and users with an active reward get no banner.
        if (!isPremium()) {
            val topAdContainer = findViewById<ConstraintLayout>(R.id.ad_top_container)
            adView = AdView(this).apply {
                id = View.generateViewId()
                // With no container, the AdView is created but never attached or loaded, and no
                // listener is set.
                if (topAdContainer != null) {
                    topAdContainer.addView(this)

                    adUnitId = getString(R.string.banner_admob_id)
                    setAdSize(this@UserRecipesListActivity.getAdSize())
                    val adRequest = AdRequest.Builder().build()
                    loadAd(adRequest)

                    // AdMob is tried first. BannerAdListener either places the loaded ad or swaps
                    // in an AppLovin banner.
                    adListener = BannerAdListener(topAdContainer, this@UserRecipesListActivity)
                }
            }
        }
    }

    class MaxBannerAdListener(
        private val layout: ConstraintLayout,
        private val activity: UserRecipesListActivity
    ) : MaxAdViewAdListener {
        override fun onAdLoaded(ad: MaxAd) {
            // Update constraints to position RecyclerView above the ad
            ConstraintSet().apply {
                // The ConstraintSet copies the layout's current constraints before changing only
                // the recycler's bottom edge, so every other constraint is kept.
                clone(layout)
                connect(R.id.myrecycler, ConstraintSet.BOTTOM, activity.maxAdView!!.id, ConstraintSet.TOP)
                applyTo(layout)
            }
        }

        override fun onAdDisplayed(ad: MaxAd) {}
        override fun onAdHidden(ad: MaxAd) {}
        override fun onAdClicked(ad: MaxAd) {}
        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {}
        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}
        override fun onAdExpanded(ad: MaxAd) {}
        override fun onAdCollapsed(ad: MaxAd) {}
    }

    class BannerAdListener(
        private val layout: ConstraintLayout,
        private val activity: UserRecipesListActivity
    ) : AdListener() {
        /**
         * Fallback path: the AdMob view is dropped and activity.adView is nulled so the lifecycle
         * methods no longer pause, resume or destroy it. An AppLovin banner then takes its place.
         */
        override fun onAdFailedToLoad(adError: LoadAdError) {
            // Remove the failed AdMob AdView
            layout.removeView(activity.adView)
            activity.adView = null

            // Create and add AppLovin MaxAdView
            activity.maxAdView = MaxAdView(activity.getString(R.string.banner_applovin_id), activity).apply {
                // ConstraintSet keys views by id, so the new view needs an id before it is added
                // and cloned.
                id = View.generateViewId()

                val adHeight = activity.resources.getDimensionPixelSize(R.dimen.ad_height)

                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    adHeight
                )
            }

            // The view must already be a child of the layout when clone() runs below, or its
            // constraints cannot be applied.
            layout.addView(activity.maxAdView)

            ConstraintSet().apply {
                clone(layout)
                connect(activity.maxAdView!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
                connect(activity.maxAdView!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0)
                connect(activity.maxAdView!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0)
                applyTo(layout)
            }

            // Load the AppLovin banner AFTER layout is configured
            activity.maxAdView!!.loadAd()
            // MaxBannerAdListener moves the recycler above this banner once it loads.
            activity.maxAdView!!.setListener(MaxBannerAdListener(layout, activity))
            super.onAdFailedToLoad(adError)
        }

        override fun onAdLoaded() {
            // Pins the AdMob banner to the parent's bottom, left and right edges.
            ConstraintSet().apply {
                clone(layout)
                connect(activity.adView!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
                connect(activity.adView!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0)
                connect(activity.adView!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0)
                applyTo(layout)
            }

            // Update constraints to position RecyclerView above the ad
            ConstraintSet().apply {
                clone(layout)
                // Connect RecyclerView bottom to ad's top
                connect(R.id.myrecycler, ConstraintSet.BOTTOM, activity.adView!!.id, ConstraintSet.TOP)
                applyTo(layout)
            }
        }
    }


    private fun setupRecycler(recipes: ArrayList<Recipes>) {
        val recyclerView: RecyclerView = findViewById(R.id.myrecycler)
        // GridLayoutManager with span 2 puts positions 0, 2, 4… in the left column and 1, 3, 5… in
        // the right. bindRecipe's margin rule relies on this.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = GridLayoutManager(self, 2)
        mAdapter = RecipeAdapter(recipes)
        recyclerView.adapter = mAdapter
    }

    private fun isPremium(): Boolean {
        // Premium means a non-empty string is stored under "numbers" in the "premium" prefs. An
        // active reward is treated the same as premium.
        mSettings = getSharedPreferences(premiumPrefsName, Context.MODE_PRIVATE)
        var premium: String? = ""
        if (mSettings.contains(numbersKey)) {
            premium = mSettings.getString(numbersKey, "")
        }

        if ((premium!!.isEmpty()) && (isRewardActive())) {
            premium = "1"
        }
        return premium.isNotEmpty()
    }


    private fun loadFavorites() {
        // If the key is missing, favoritesText keeps its current in-memory value.
        favoritesPrefs = getSharedPreferences(favoritesPrefsName, Context.MODE_PRIVATE)
        if (favoritesPrefs.contains(favoritesKey)) {
            favoritesText = favoritesPrefs.getString(favoritesKey, "")
        }
        if (favoritesText != null) {
            // Separate the stored six-digit recipe numbers with "*"
            var i = (favoritesText!!.length/6)
            while (i>0) {
                favoritesText = StringBuilder(favoritesText!!)
                    .insert(i*6, "*")
                    .toString()
                i -= 1
            }
        }
    }


    private fun loadRatings() {
        // For each recipe, a live listener is attached at
        // database_root/short-user-posts/<six-digit number>. keepSynced keeps that path cached
        // locally.
        for (i in recipes.indices) {
            val recipeNum = padRecipeNumber(recipes[i].number.toString())
            recipeRef = mDatabase.child(getText(R.string.database_root).toString()).child("short-user-posts").child(recipeNum)
            recipeRef.keepSynced(true)

            // Counts are reset to zero first, so a recipe with no posts shows 0 reviews and a mark
            // of 0.
            recipes[i].feeds = 0
            recipes[i].mark = "0"
            // The index is copied because the inner loop below declares its own i.
            val index = i
            val listener = object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // recipes is cleared in onDestroy, so this check drops snapshots that arrive
                    // after the list is gone.
                    if (recipes.isNotEmpty()) {
                        val postCount = dataSnapshot.childrenCount.toInt()
                        if (postCount > 0) {
                            val objects =
                                dataSnapshot.value as Map<*, *>
                            // The average divides by all posts, including those without a
                            // starCount. For example, stars 5 and 4 plus one post with no rating
                            // give 9 / 3 = "3.0".
                            var sum = 0f
                            var i = 0
                            while (i < postCount) {
                                if ((objects.values.toTypedArray()[i] as HashMap<*, *>)["starCount"] != null) {
                                    sum += ((objects.values.toTypedArray()[i] as HashMap<*, *>)["starCount"] as Long)
                                        .toFloat()
                                }
                                i += 1
                            }
                            recipes[index].feeds = postCount
                            recipes[index].mark = (sum / postCount).toString()
                        }
                        mAdapter.notifyItemChanged(index)
                    }
                }

                override fun onCancelled(databaseError: DatabaseError) {}
            }
            // The listener fires again on every change, so ratings stay current while the screen
            // is open.
            recipeRef.addValueEventListener(listener)
            valueListeners.add(recipeRef to listener)

        }

    }


    private fun initFirebase() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        val bundle = Bundle()
        bundle.putString("full_text", "list screen")

        mFirebaseAnalytics.logEvent("list_screen", bundle)
        // mDatabase must be set here before onCreate builds the photo reference and loadRatings
        // runs.
        mDatabase = FirebaseDatabase.getInstance().reference

        val auth = FirebaseAuth.getInstance()
        if (auth.currentUser != null) {
            val currentUser = auth.currentUser!!

            // favoritesRef stays null when no user is signed in. Favorite edits are then saved
            // only to SharedPreferences.
            favoritesRef = mDatabase.child("Favorites").child(currentUser.uid)
        }

    }


    private fun setupToolbar() {
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar!!.setTitleTextAppearance(this, R.style.ToolbarTitleText)
        toolbar!!.title = getString(R.string.toolbartitle)
        // The back arrow is wrapped so it can be tinted with the same color as the title.
        val backIcon = DrawableCompat.wrap(ResourcesCompat.getDrawable(resources, R.drawable.arrow_back, null)!!)
        DrawableCompat.setTint(backIcon, ContextCompat.getColor(self, R.color.my_base_icon))
        toolbar!!.navigationIcon = backIcon
        toolbar!!.setTitleTextColor(ContextCompat.getColor(self, R.color.my_base_icon))
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The navigation arrow goes to onBackPressed instead of relying on the up-navigation
        // parent.
        toolbar?.setNavigationOnClickListener{
            goBack(it)
        }
    }

    private fun goBack(v: View) {
        onBackPressed()
    }

    /**
     * Passes the full recipe from ArrayStore.recipes as the only element of the list extra.
     */
    fun openRecipe(index: Int) {
        // Reached from item clicks. index must be a valid position in ArrayStore.recipes.
        val intent = Intent(this, RecipeActivity::class.java)
        val numRecipe = ArrayList<Any>()
        numRecipe.add(ArrayStore.recipes[index])
        intent.putExtra("numRecipe", numRecipe)
        startActivitySafely(this, intent)
    }

    private fun showSnackbar(message: String) {
        // The snackbar is anchored to the layout that also holds the top ad container.
        val layout = findViewById<ConstraintLayout>(R.id.ad_top_container)
        Snackbar.make(layout, message, Snackbar.LENGTH_SHORT).show()
    }

    fun roundUp(value: Float, roundPlace: Int): BigDecimal {
        // The BigDecimal is built from the float's decimal string, not its binary value, so 4.25f
        // rounds HALF_UP at scale 1 to 4.3.
        var bd = BigDecimal("" + value)
        bd = bd.setScale(roundPlace, RoundingMode.HALF_UP)
        return bd
    }

    /**
     * Binds recipes to cards that show the image, title, counts, rating and a favorite toggle. It
     * reads and writes the activity's favoritesText and favoritesPrefs.
     */
    inner class RecipeAdapter(private val mDataset: ArrayList<Recipes>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemViewType(position: Int): Int {
            return mDataset.size
        }

        fun bindRecipe(holder: RecipeViewHolder, position: Int) {
            val imageLoader = RecipeImageLoader()
            imageLoader.load(
                mDataset[position].number.toString(),
                holder.imageView,
                holder.itemView.context
            )

            // Counts are the number of lines after trailing empty lines are dropped. For example,
            // "a\nb\n" splits to ["a","b",""] and counts 2.
            holder.ingredientsView.text = String.format(
                getString(
                    R.string.ingredientsCount,
                    mDataset[position].ingredients.split("\n".toRegex())
                        .dropLastWhile { it.isEmpty() }.toTypedArray().size.toString(),
                    mDataset[position].direction.split("\n".toRegex())
                        .dropLastWhile { it.isEmpty() }.toTypedArray().size.toString()
                )
            )
            holder.titleView.text = mDataset[position].title
            holder.feedsView!!.text = mDataset[position].feeds.toString()
            val markValue: Float = mDataset[position].mark.toFloat()
            // Whole-number marks show no decimals, for example "3.0" shows as "3". Others show one
            // decimal, for example 4.333 shows as "4.3".
            if (floor(markValue.toDouble()).toFloat() == markValue) {
                holder.markView!!.text = String.format(roundUp(markValue, 0).toString())
            } else {
                holder.markView!!.text = String.format(roundUp(markValue, 1).toString())
            }

            // The click handler captures the position it was bound at. The bounds check guards
            // against a list that has since shrunk.
            holder.itemView.setOnClickListener {
                if (position < mDataset.size) {
                    // numArray indexes ArrayStore.recipes, not this screen's filtered list.
                    openRecipe(mDataset[position].numArray)
                }
            }
            // Holders are recycled, so the heart is reset to its start before favorite state is
            // applied.
            holder.animationView!!.setProgress(0f)

            // Favorites are checked by substring match on the six-digit padded number. A favorite
            // shows the finished animation tinted my_base, and any other recipe shows it tinted
            // my_accent.
            if (favoritesText!!.contains(padRecipeNumber(mDataset[position].number.toString()))) {
                holder.animationView!!.setProgress(1f)
                holder.animationView!!.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) {
                    PorterDuffColorFilter(
                        ContextCompat.getColor(
                            self,
                            R.color.my_base
                        ), PorterDuff.Mode.SRC_ATOP
                    )
                }
            } else {
                holder.animationView!!.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) {
                    PorterDuffColorFilter(
                        ContextCompat.getColor(
                            self,
                            R.color.my_accent
                        ), PorterDuff.Mode.SRC_ATOP
                    )
                }
            }

            // Tapping toggles the favorite. The animation runs forward at 4x to add and backward
            // to remove, and the tint changes to match.
            holder.animationView!!.setOnClickListener{
                val editor = favoritesPrefs.edit()
                if (favoritesText!!.contains(padRecipeNumber(mDataset[position].number.toString()))) {
                    holder.animationView!!.speed = -4f
                    holder.animationView!!.playAnimation()
                    holder.animationView!!.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) {
                        PorterDuffColorFilter(
                            ContextCompat.getColor(
                                self,
                                R.color.my_accent
                            ), PorterDuff.Mode.SRC_ATOP
                        )
                    }

                    // Removes the "NNNNNN*" entry from memory. Prefs and Firebase get the
                    // star-free concatenation, for example "000042000107" becomes "000107".
                    favoritesText =
                        favoritesText!!.replace("${padRecipeNumber(mDataset[position].number.toString())}*", "")
                    val favorites =
                        favoritesText!!.replace("*", "")
                    editor.putString(favoritesKey, favorites)
                    editor.apply()
                    favoritesRef?.setValue(favorites)
                    showSnackbar(getText(R.string.removefavorite) as String)
                } else {
                    holder.animationView!!.speed = 4f
                    holder.animationView!!.playAnimation()
                    holder.animationView!!.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) {
                        PorterDuffColorFilter(
                            ContextCompat.getColor(
                                self,
                                R.color.my_base
                            ), PorterDuff.Mode.SRC_ATOP
                        )
                    }
                    // The stored value is built before favoritesText gains the new starred entry,
                    // so it holds no separators.
                    val favorites =
                        favoritesText!!.replace("*", "") + padRecipeNumber(mDataset[position].number.toString())
                    editor.putString(favoritesKey, favorites)
                    editor.apply()
                    favoritesRef?.setValue(favorites)

                    favoritesText += "${padRecipeNumber(mDataset[position].number.toString())}*"
                    showSnackbar(getText(R.string.addfavorite) as String)
                }
            }

            val layoutParams =
                holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
            // Odd positions sit in the right grid column and get the small gap on their left, and
            // even positions get it on their right. Margins are set on every bind because recycled
            // views keep their old parameters.
            if (position % 2 != 0) {
                layoutParams.setMargins(
                    resources.getDimension(R.dimen.small_margin).toInt(),
                    resources.getDimension(R.dimen.small_margin).toInt(),
                    resources.getDimension(R.dimen.smallest_margin).toInt(),
                    resources.getDimension(R.dimen.small_margin).toInt()
                )
            } else {
                layoutParams.setMargins(
                    resources.getDimension(R.dimen.smallest_margin).toInt(),
                    resources.getDimension(R.dimen.small_margin).toInt(),
                    resources.getDimension(R.dimen.small_margin).toInt(),
                    resources.getDimension(R.dimen.small_margin).toInt()
                )

            }
            holder.itemView.layoutParams = layoutParams
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.recipeitem, parent, false)
            return RecipeViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            bindRecipe(holder as RecipeViewHolder, i)
        }

        override fun getItemCount(): Int {
            return mDataset.size
        }

        inner class RecipeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * Views are looked up once per holder and reused on each bind. feedsView shows the
             * review count and markView the average mark.
             */
            val feedsView: TextView? = view.findViewById(R.id.rates)
            val markView: TextView? = view.findViewById(R.id.markBig)
            val imageView: ImageView = view.findViewById<ImageView>(R.id.recipeimage)!!
            val titleView: TextView = view.findViewById(R.id.textTitle)

            val ingredientsView: TextView = view.findViewById(R.id.textIngredients)
            val animationView: LottieAnimationView? = view.findViewById(R.id.animation_view)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only non-tablet devices are locked to portrait.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.activity_userrecipes)

        // Without the extra, userUid stays "" and only recipes whose uid is "" are listed.
        if (intent.getStringExtra("userUid")!=null) {
            userUid = intent.getStringExtra("userUid")!!
        }

        loadBannerAd()

        initFirebase()
        
        // The shared recipe store is filled from RecipeLoader only the first time it is needed.
        if (ArrayStore.recipes.isEmpty()) {
            ArrayStore.recipes = RecipeLoader(self).loadRecipes()
        }
        for (i in ArrayStore.recipes.indices) {
            if (ArrayStore.recipes[i].uid == userUid) {
                recipes.add(ArrayStore.recipes[i])
            }
        }

        val userName = findViewById<TextView>(R.id.username)
        // The author name is taken from the last matching recipe, and the photo path below uses
        // the first one's uid.
        userName.text = recipes[recipes.size-1].author

        val photoRef = mDatabase.child("Users").child(recipes[0].uid).child("photoUrl")
        photoRef.keepSynced(true)

        // addValueEventListener returns its listener, so the pair can be stored directly for
        // removal in onDestroy.
        valueListeners.add(photoRef to photoRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(photoSnapshot: DataSnapshot) {
                // Glide is skipped once this activity is destroyed or finishing.
                if (isContextAlive(self)) {
                    // Caching is turned off in memory and on disk, so each photo URL update is
                    // loaded fresh and cropped to a circle.
                    Glide.with(self)
                        .load(photoSnapshot.value)
                        .apply(
                            RequestOptions()
                                .placeholder(ContextCompat.getDrawable(self, R.drawable.ic_person_white_24dp))
                                .dontAnimate()
                                .centerCrop()
                                .circleCrop()
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE))
                        .into(findViewById<ImageView>(R.id.photo))
                }
            }
            override fun onCancelled(error: DatabaseError) {
            }
        }))

        setupToolbar()
        // The adapter is created before loadRatings, whose callbacks call notifyItemChanged on
        // mAdapter.
        setupRecycler(recipes)

        loadRatings()
    }

    override fun onDestroy() {
        // Clearing the list makes late rating callbacks no-ops through their isNotEmpty check. All
        // Firebase listeners are then detached.
        recipes.clear()
        for ((ref, listener) in valueListeners) ref.removeEventListener(listener)

        adView?.destroy()
        maxAdView?.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        adView?.pause()
        // The AppLovin banner stops refreshing while the screen is hidden and starts again in
        // onResume.
        maxAdView?.stopAutoRefresh()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Favorites may have changed on another screen, so they are reloaded and every card is
        // rebound.
        loadFavorites()
        mAdapter.notifyDataSetChanged()

        adView?.resume()
        maxAdView?.startAutoRefresh()
    }

    /**
     * Left-pads with up to five zeros to reach six characters, for example "42" becomes "000042".
     * Inputs of six or more characters are returned unchanged.
     */
    fun padRecipeNumber(number: String): String {
        var number = number
        if (number.length < 6) number = "0$number"
        if (number.length < 6) number = "0$number"
        if (number.length < 6) number = "0$number"
        if (number.length < 6) number = "0$number"
        if (number.length < 6) number = "0$number"
        return number
    }

    private fun getAdSize(): AdSize {
        val displayMetrics = resources.displayMetrics
        val adWidthPixels = displayMetrics.widthPixels
        val density = displayMetrics.density
        // The banner width is the screen width in density-independent pixels. For example, 1080 px
        // at density 2.75 gives 392 dp for the adaptive anchored size.
        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

}
