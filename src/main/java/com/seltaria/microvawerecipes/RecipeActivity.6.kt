package com.seltaria.microvawerecipes

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.l0_2
import com.applovin.mediation.ads.MaxAdView
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.firebase.auth.FirebaseAuth
import com.safedk.android.utils.Logger

import app.binding.ListToolbarBinding
import app.binding.StatsGridBinding
import listener.RecipeListener
import res.AppBools
import app.res.AppColors
import res.AppMenus
import app.res.AppStrings
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import kotlin.jvm.internal.Ref

import org.json.JSONArray

/**
 * Shows one recipe from the list passed in the intent, plus four randomly picked related recipes
 * with per-slot counters and a wishlist toggle.
 */
class RecipeActivity : AppCompatActivity() {
    private lateinit var binding: ListToolbarBinding
    private lateinit var appContext: Context
    private lateinit var mSettings: SharedPreferences
    private lateinit var cachePrefs: SharedPreferences
    private lateinit var recipe: ArrayList<Recipes>
    private lateinit var auth: FirebaseAuth
    private lateinit var myRef: com.google.firebase.database.b_2
    private lateinit var recipeListener: RecipeListener
    private var reviewRef: com.google.firebase.database.b_2? = null
    private var cartRef: com.google.firebase.database.b_2? = null

    private val imageBaseUrl: String
    private val recipeImageUrl: String
    private val databasePath: String
    private val recipeCategory: String
    private val cuisine: String
    private val columnCount: Int

    private var currentTag: String? = null
    private var currentNumbers: String = ""
    private var currentQuery: String? = null

    private val favoriteList: ArrayList<Any> = ArrayList()
    private val excludedItems: ArrayList<Any> = ArrayList()

    private var favoriteKey: String? = null
    private var ingredientsList: ArrayList<Any> = ArrayList()
    private var imageName: String? = null
    private var prefsKey: String? = null
    private var recipeText: String? = null
    private var ingredientsArray: JSONArray? = null
    private var ingredientsJson: JSONArray? = null
    private var recipeMap: HashMap<Any, Any> = HashMap()

    private var adsLoaded = false

    private var adView: MaxAdView? = null
    private var adapter: RecyclerView.Adapter<*>? = null
    private lateinit var moreRecipes: ArrayList<Int>
    private var history: ArrayList<Int> = ArrayList()
    private var favorites: ArrayList<Float> = ArrayList()
    private var interstitialAd2: InterstitialAd? = null
    private var lastClickTime = 0L


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before the layout is inflated, so the lock applies to the first layout.
        if (!resources.getBoolean(AppBools.allow_rotation)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        binding = ListToolbarBinding.inflate(layoutInflater)
        setContentView(binding.root)

        intent.data
        lastClickTime = b8.a_2.a(k7.a_2.a).n("numbersOfRecipesToInterstitial")

        ingredientsList = ArrayList()
        recipeMap = HashMap()
        appContext = this
        // A saved state takes priority over the intent. recipe must be non-empty, because
        // recipe[0] is read below.
        recipe = if (savedInstanceState?.containsKey("recipe") == true)
            savedInstanceState.getSerializable("recipe") as ArrayList<Recipes>
        else
            intent.getSerializableExtra("numRecipe") as ArrayList<Recipes>

        // Later steps index into ArrayStore.recipes, so the shared store is filled here if it is
        // null or empty.
        if (ArrayStore.recipes.isNullOrEmpty()) {
            val loadedRecipes = RecipeLoader(appContext).loadRecipes()
            ArrayStore.recipes = loadedRecipes
        }
        moreRecipes = ArrayList()

        // moreRecipes, history and favorites are parallel lists of four slots. Their bundle keys
        // must match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            moreRecipes = savedInstanceState.getIntegerArrayList("moreRecipes")!!
            history = savedInstanceState.getIntegerArrayList("kolFeeds")!!
            favorites = savedInstanceState.getSerializable("kolStars") as ArrayList<Float>
        } else {
            repeat(4) {
                if (ArrayStore.recipes == null && ArrayStore.recipes!!.size <= 0) {
                    ArrayStore.recipes = RecipeLoader(appContext).loadRecipes()
                    moreRecipes.add((0 until 50).random())
                    history.add(0)
                    favorites.add(0f)
                } else {
                    // Picks an index from 0 to size - 2, so the last recipe is never chosen.
                    // Duplicates across slots are possible.
                    moreRecipes.add((0 until ArrayStore.recipes!!.size - 1).random())
                    history.add(0)
                    favorites.add(0f)
                }
            }
        }

        // Stored wishlist entries use the zero-padded form, so this key must be padded the same
        // way to match.
        favoriteKey = padRecipeNumber(recipe[0].number.toString())
        // This is a language code such as "en", not a list of numbers.
        currentNumbers = Locale.getDefault().language
        favoriteList.clear()
        loadFavorites()
        loadSettings()
        setupRecycler()
        setupListeners()
        setupAds()

        // Counters are reset only on a fresh start. A restored instance keeps the values it read
        // from the bundle.
        if (savedInstanceState == null) {
            repeat(4) {
                history[it] = 0
                favorites[it] = 0f
                loadMarkForPosition(it)
            }
        }

        setupCounters()

        loadBannerAd()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(AppMenus.toolbar_fav_flags, menu)
        menu.getItem(0).setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener {
            onMenuItemSelected(this@RecipeActivity, it)
        })
        return true
    }

    override fun onDestroy() {
        // Detaches the listener registered on myRef so it does not fire after the activity is
        // gone.
        myRef.g(recipeListener)
        bannerAdView?.destroy()
        adView?.destroy()
        // Clearing the adapter releases the views it holds.
        binding.recycler.adapter = null
        super.onDestroy()
    }

    override fun onPause() {
        bannerAdView?.pause()
        adView?.stopAutoRefresh()
        com.bumptech.glide.b_2.t(appContext).w()
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // When a request is cancelled, grantResults is empty, so only a grant of the first
        // permission leads on.
        if (requestCode == columnCount && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted()
        }
    }

    override fun onResume() {
        super.onResume()
        com.bumptech.glide.b_2.t(appContext).x()
        bannerAdView?.resume()
        adView?.startAutoRefresh()
        // Refills the shared store if it was emptied while this activity was paused, because the
        // adapter reads it by index.
        if (ArrayStore.recipes.isNullOrEmpty()) {
            val loadedRecipes = RecipeLoader(appContext).loadRecipes()
            ArrayStore.recipes = loadedRecipes
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("recipe", recipe)
        outState.putIntegerArrayList("kolFeeds", history)
        outState.putSerializable("kolStars", favorites)
        outState.putIntegerArrayList("moreRecipes", moreRecipes)
    }

    override fun onStart() {
        super.onStart()
        refreshData()
    }

    /**
     * Left-pads with zeros up to six characters by adding at most five zeros. For example, "42"
     * becomes "000042", and "1234567" is returned unchanged.
     */
    fun padRecipeNumber(value: String): String {
        var mutableRecipe = value

        if (mutableRecipe.length < 6) mutableRecipe = "0$mutableRecipe"
        if (mutableRecipe.length < 6) mutableRecipe = "0$mutableRecipe"
        if (mutableRecipe.length < 6) mutableRecipe = "0$mutableRecipe"
        if (mutableRecipe.length < 6) mutableRecipe = "0$mutableRecipe"
        if (mutableRecipe.length < 6) mutableRecipe = "0$mutableRecipe"

        return mutableRecipe
    }

    companion object {
        var bannerAdView: AdView? = null

        @JvmStatic
        fun safeStartActivity(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            // A null intent is silently ignored instead of starting anything.
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }

    inner class RecipeAdapter(

        private val items: ArrayList<Any>
    ) : RecyclerView.Adapter<RecipeViewHolder>() {

        /**
         * These are view-type constants. This columnCount shadows the activity field of the same
         * name.
         */
        private val headerType = 1
        private val columnCount = 2
        private val moreViewType = 3

        private fun accentIconFilter(activity: RecipeActivity, frameInfo: s.b_2<*>): ColorFilter =
            PorterDuffColorFilter(
                ContextCompat.getColor(activity.appContext, AppColors.accent),
                PorterDuff.Mode.SRC_ATOP
            )

        private fun defaultIconFilter(activity: RecipeActivity, frameInfo: s.b_2<*>): ColorFilter =
            PorterDuffColorFilter(
                ContextCompat.getColor(activity.appContext, AppColors.icon_default),
                PorterDuff.Mode.SRC_ATOP
            )

        private fun onFirstMoreClick(activity: RecipeActivity, vi: View){
            activity.showTipDialog()
        }

        private fun openMoreRecipeTwo(activity: RecipeActivity, vi: View) {
            // This uses slot 2 of moreRecipes, so moreRecipes must hold at least three entries.
            activity.reloadRecipe(ArrayStore.recipes!![activity.moreRecipes[2]].numArray)
        }

        private fun defaultIconFilterTwo(activity: RecipeActivity, frameInfo: s.b_2<*>): ColorFilter =
            PorterDuffColorFilter(
                ContextCompat.getColor(activity.appContext, AppColors.icon_default),
                PorterDuff.Mode.SRC_ATOP
            )

        private fun accentIconFilterTwo(activity: RecipeActivity, frameInfo: s.b_2<*>): ColorFilter =
            PorterDuffColorFilter(
                ContextCompat.getColor(activity.appContext, AppColors.accent),
                PorterDuff.Mode.SRC_ATOP
            )

        /**
         * favoritesNumbers holds padded numbers, each followed by "*". The string saved to
         * preferences is the same list with the "*" removed, so it relies on every entry being six
         * digits wide.
         */
        private fun toggleWishlist(
            activity: RecipeActivity,
            favoritesNumbers: Ref.ObjectRef<String>,
            bindMore: StatsGridBinding,
            view: View
        ) {
            val preferences = activity.mSettings
            val editor = preferences.edit()
            // The recipe counts as wishlisted if its padded number appears anywhere in the working
            // string.
            if (favoritesNumbers.element.contains(
                    activity.padRecipeNumber(
                        ArrayStore.recipes!![
                            activity.moreRecipes[2]
                        ].number.toString()
                    )
                )
            ) {
                // The sign of the speed selects the direction the animation plays, reversed on
                // removal and forward on add.
                bindMore.animationThree.setSpeed(-4f)
                bindMore.animationThree.E()
                bindMore.animationThree.s(
                    k.e_2("**"),
                    l0_2.K
                ) { frameInfo ->
                    accentAnimFilter(activity, frameInfo)
                }
                // Removing the number together with its trailing "*" drops exactly one entry. For
                // example, "000012*000340*" minus 340 becomes "000012*", which is saved as
                // "000012".
                val nextFav = favoritesNumbers.element.replace(
                    activity.padRecipeNumber(
                        ArrayStore.recipes!![activity.moreRecipes[2]].number.toString()
                    ) + "*",
                    ""
                )
                favoritesNumbers.element = nextFav
                val result = nextFav.replace("*", "")
                activity.currentTag = result
                editor.putString(activity.prefsKey, result)
                editor.apply()

                val eventBundle = Bundle()
                eventBundle.putString("item_id", "dell_from_wishlist")
                eventBundle.putString("content_type", "recipe")
                activity.mFirebaseAnalytics.a("dell_from_wishlist", eventBundle)
                // The same "*"-free string is written to preferences and to cartRef, so both hold
                // the same list.
                activity.cartRef?.l(result)

                activity.showMessage(getText(AppStrings.deleted_wish) as String)
            } else {
                bindMore.animationThree.setSpeed(4f)
                bindMore.animationThree.E()
                bindMore.animationThree.s(
                    k.e_2("**"),
                    l0_2.K
                ) { frameInfo ->
                    defaultAnimFilter(activity, frameInfo)
                }

                // Building the saved value from the "*"-free form keeps the fixed-width layout.
                // For example, "000012*000340*" plus 7 is saved as "000012000340000007".
                val nextFav = favoritesNumbers.element.replace("*", "")
                val updated = nextFav + activity.padRecipeNumber(
                    ArrayStore.recipes!![activity.moreRecipes[2]].number.toString()
                )
                activity.currentTag = updated
                editor.putString(activity.prefsKey, updated)
                editor.apply()

                val eventBundle = Bundle()
                eventBundle.putString("item_id", "WISHLIST")
                eventBundle.putString("item_name", "WISHLIST")
                activity.mFirebaseAnalytics.a("add_to_wishlist", eventBundle)
                activity.cartRef?.l(updated)

                // The working string is updated after saving, with "*" after the new entry, so a
                // later removal can match it.
                favoritesNumbers.element =
                    favoritesNumbers.element + activity.padRecipeNumber(
                        ArrayStore.recipes!![activity.moreRecipes[2]].number.toString()
                    ) + "*"

                activity.showMessage(getText(AppStrings.added_wish) as String)
            }
        }

        private fun accentAnimFilter(activity: RecipeActivity, frameInfo: s.b_2<*>): ColorFilter =
            PorterDuffColorFilter(
                ContextCompat.getColor(activity.appContext, AppColors.accent),
                PorterDuff.Mode.SRC_ATOP
            )

        private fun defaultAnimFilter(activity: RecipeActivity, frameInfo: s.b_2<*>): ColorFilter =
            PorterDuffColorFilter(
                ContextCompat.getColor(activity.appContext, AppColors.icon_default),
                PorterDuff.Mode.SRC_ATOP
            )

        private fun onSecondMoreClick(activity: RecipeActivity, vi: View){
            activity.showTipDialog()
        }

        private fun openMoreRecipeThree(activity: RecipeActivity, vi: View) {
            // This uses slot 3, the last of the four picked in onCreate.
            activity.reloadRecipe(ArrayStore.recipes!![activity.moreRecipes[3]].numArray)
        }

        private fun defaultIconFilterThree(activity: RecipeActivity, frameInfo: s.b_2<*>): ColorFilter =
            PorterDuffColorFilter(
                ContextCompat.getColor(activity.appContext, AppColors.icon_default),
                PorterDuff.Mode.SRC_ATOP
            )

        private fun accentIconFilterThree(activity: RecipeActivity, frameInfo: s.b_2<*>): ColorFilter =
            PorterDuffColorFilter(
                ContextCompat.getColor(activity.appContext, AppColors.accent),
                PorterDuff.Mode.SRC_ATOP
            )

    }
}
