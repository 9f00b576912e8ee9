/*
 * Shows one recipe as a single scrolling list: a header with image, nutrition, rating, reviews,
 * tip and buttons, one checkable row per ingredient, a row that checks or unchecks them all, and a
 * footer with the steps and four related recipes. The recipe comes from the intent or saved state
 * and is split into ingredientLines and directions. Marks, tips and favourites are then read from
 * local preferences and JSON files and synced with the signed-in user's Firebase Realtime Database
 * nodes. Favourite and made lists are strings of six-character numbers from padRecipeNumber.
 * reloadRecipe resets this state to show another recipe in place.
 */
package com.seltaria.microvawerecipes

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.CalendarContract
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.TipsReader
import app.binding.CardImageBinding
import app.binding.DetailBinding
import app.binding.DialogTipBinding
import app.binding.ListToolbarBinding
import app.binding.StatsGridBinding
import app.binding.TitleTextBinding
import app.binding.TwoLabelBinding
import app.res.IngredientsFileReader
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieFrameInfo
import com.airbnb.lottie.value.SimpleLottieValueCallback
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import com.google.firebase.appindexing.FirebaseAppIndex
import com.google.firebase.appindexing.Indexable
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.crashlytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.remoteconfig.remoteConfig
import com.google.firebase.storage.FirebaseStorage
import com.hedgehog.ratingbar.RatingBar
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.Random
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.pow
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Suppress("UNCHECKED_CAST")
class RecipeActivity : AppCompatActivity() {

    /**
     * Inflated in onCreate; content is the ConstraintLayout that receives the banner views, and
     * recycler is the list whose bottom gets pinned to a loaded banner.
     */
    private lateinit var binding: ListToolbarBinding
    private lateinit var appContext: Context
    /**
     * AppLovin MAX banner, created only after the AdMob banner fails to load; it is paused and
     * resumed with the activity and destroyed in onDestroy.
     */
    private var adView: MaxAdView? = null
    /**
     * MAX interstitial built by loadMaxInterstitial, which runs only for users without a stored
     * key; onBackPressed shows it when it reports ready.
     */
    private var interstitialAd: MaxInterstitialAd? = null
    /**
     * Set by loadInterstitial when an AdMob interstitial loads and cleared when a load fails;
     * onBackPressed shows it whenever it is non-null.
     */
    private var adMobInterstitialAd: InterstitialAd? = null
    /**
     * favoritesPrefs and madePrefs are opened in loadSettings, so toggleFavor, toggleMade and the
     * footer heart toggles depend on loadSettings having run first.
     */
    private lateinit var favoritesPrefs: SharedPreferences
    private lateinit var madePrefs: SharedPreferences
    /**
     * Reassigned to the premium preferences file on each hasStoredKey call.
     */
    private lateinit var preferences: SharedPreferences
    /**
     * Holds the recipe on screen at index 0. It comes from saved state or the intent, is written
     * back in onSaveInstanceState and is replaced by reloadRecipe.
     */
    private lateinit var recipe: ArrayList<Recipes>
    private lateinit var auth: FirebaseAuth
    /**
     * The RecipeAdapter created in setupRecycler. Many methods call notifyItemChanged on it, so
     * none of them may run before setupRecycler.
     */
    private lateinit var adapter: RecyclerView.Adapter<*>
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * The whole shopping list document, an object whose IngredientsNew array holds one object per
     * recipe. loadIngredients reads it from the local file and saveShoppingList rebuilds it before
     * writing and uploading.
     */
    private var ingredientsObject = JSONObject()
    /**
     * Per-user shopping list node, set in loadShoppingList only when someone is signed in. While
     * it is null, saveShoppingList writes only the local file.
     */
    private var shoppingListRef: DatabaseReference? = null
    /**
     * isFavorite and isMade tell whether recipeNumber is in the favourite and made lists; the
     * header bind reads them to colour its heart and Made text.
     */
    private var isFavorite : Boolean = false
    private var isMade : Boolean = false
    private lateinit var rootRef: DatabaseReference
    private lateinit var databaseRef: DatabaseReference
    /**
     * Per-user favourites node set by loadFavorites when signed in. Every favourite toggle writes
     * through it only while it is non-null.
     */
    private var favoritesRef: DatabaseReference? = null
    private lateinit var recipeListener: ValueEventListener
    private lateinit var analytics: FirebaseAnalytics
    /**
     * Preference file names and keys; favourites, made and premium each store their value under
     * the key numbers in their own file.
     */
    private val favoritesPrefsName = "myfavoritesnew"
    private val favoritesKey = "numbers"
    private val madePrefsName = "mymade"
    private val madeKey = "numbers"
    private val premiumPrefsName = "premium"
    private val premiumKey = "numbers"
    /**
     * Six-character recipe numbers stored back to back, such as 000012000034 for recipes 12 and
     * 34. Nullable because SharedPreferences.getString is declared to return String?.
     */
    private var favoriteNumbers: String? = ""
    private var madeNumbers: String? = ""
    /**
     * Title of recipe[0], set by parseRecipeLists and used for sharing, indexing, calendar events
     * and the review screens.
     */
    private var currentTitle = ""
    /**
     * Ingredient lines of the current recipe. The adapter is given this very list, so clearing and
     * refilling it changes the rows without creating a new adapter.
     */
    private val ingredientLines = ArrayList<String>()
    /**
     * Step lines of the current recipe, drawn in the footer. parseRecipeLists only appends to it,
     * so reloadRecipe clears it before parsing again.
     */
    private val directions = ArrayList<String>()
    /**
     * recipe[0].number padded to six characters; it is the key in the favourite, made, tips and
     * shopping list data and part of the review and image paths.
     */
    private var recipeNumber = ""
    /**
     * Default locale language code; loadMarkForPosition uses it to choose between reading a slot's
     * stored recipe and picking a random well-rated one.
     */
    private var language: String = ""
    /**
     * Keys of each review map in reviewsList, filled from the database fields author, starCount,
     * photoUser, body and uid.
     */
    private var userNameKey = "NAME"
    private var userRatingKey = "RATING"
    private var userPhotoKey = "IMAGE"
    private var userCommentKey = "BODY"
    private var userUidKey = "UID"
    /**
     * The IngredientsNew array of ingredientsObject, one object per recipe keyed by its
     * six-character number.
     */
    private var ingredientsArray = JSONArray()
    /**
     * This recipe's saved shopping entries, objects such as {"0": "Milk"}, found by
     * loadIngredients.
     */
    private var ingredientsJson = JSONArray()
    /**
     * Position of this recipe's object in ingredientsArray, or -1 when it has none;
     * saveShoppingList uses it to replace, remove or append that object.
     */
    private var ingredientIndex: Int = -1
    /**
     * Checked state of each ingredient, keyed 0 to ingredientLines.size - 1. Callers read entries
     * with !!, so every key in that range must be present.
     */
    private var ingredientMarks = HashMap<Int, Boolean>()
    /**
     * tipsJson is the whole tips array, tipText the note for this recipe and tipIndex that note's
     * slot in the array, or -1.
     */
    private var tipsJson = JSONArray()
    private var tipText = ""
    private var tipIndex = -1
    /**
     * Number of screen openings between interstitials, read from Remote Config in onCreate and
     * compared with the stored opening count in loadBannerAd.
     */
    private var clickInterval: Long = 0
    /**
     * Set when saveShoppingList uploads, so the next one-time read in loadShoppingList neither
     * overwrites the local file nor uploads again.
     */
    private var shoppingListPushed = false
    /**
     * Four indexes into ArrayStore.recipes for the related recipe cards. markCounts and
     * markAverages hold the review count and average of the same slot.
     */
    private lateinit var moreRecipes: ArrayList<Int>
    private var markCounts: ArrayList<Int> = ArrayList()
    private var markAverages: ArrayList<Float> = ArrayList()
    /**
     * How many of the four slot reads have finished; the footer is redrawn when it reaches 4.
     */
    private var loadedMarkCount = 0
    /**
     * One map per review of the current recipe, rebuilt by recipeListener and read in the header
     * bind.
     */
    private var reviewsList = ArrayList<HashMap<String, String>>()
    /**
     * Permission request code for the recipe calendar event; the ingredients event uses one more,
     * 101.
     */
    private val calendarRequestCode = 100
    private var ingredientsList: ArrayList<Any> = ArrayList()
    private var recipeMap: HashMap<Any, Any> = HashMap()


    /**
     * MAX interstitial listener that shares a backoff counter through a Ref, so retry delays grow
     * after each failure and start over after a load.
     */
    private class InterstitialAdListener(private val activity: RecipeActivity, private val backoff: Ref.DoubleRef) :
        MaxAdListener {
        override fun onAdLoaded(p0: MaxAd) {
            // A load ends the backoff, so the next failure waits 2 seconds again.
            backoff.element = 0.0
            // A loaded interstitial resets the opening count that loadBannerAd compares with
            // clickInterval.
            val sharedPreference = activity.getSharedPreferences("openstointerstitial",
                Context.MODE_PRIVATE)
            val editor = sharedPreference.edit()
            editor.putInt("numbers", 0)
            editor.apply()
        }

        override fun onAdDisplayed(p0: MaxAd) {

        }

        /**
         * Requests the next interstitial as soon as one is dismissed. interstitialAd must already
         * be set.
         */
        override fun onAdHidden(p0: MaxAd) {
            activity.interstitialAd!!.loadAd()
        }

        override fun onAdClicked(p0: MaxAd) {

        }

        override fun onAdLoadFailed(p0: String, p1: MaxError) {
            // Retry with exponential backoff, capped at 2^6 seconds
            backoff.element++
            val delayMillis = TimeUnit.SECONDS.toMillis(2.0.pow(kotlin.math.min(6.0, backoff.element)).toLong())
            // Example: after the third failure the counter is 3, so the reload is posted 2^3 =
            // 8000 ms later on the main thread; from the sixth failure on the delay stays at 64000
            // ms.
            Handler(Looper.getMainLooper()).postDelayed({
                reloadAd(activity)
            }, delayMillis)
        }

        // A failed display starts a new load at once, with no backoff.
        override fun onAdDisplayFailed(p0: MaxAd, p1: MaxError) {
            activity.interstitialAd!!.loadAd()
        }

        private fun reloadAd(activity: RecipeActivity) {
            activity.interstitialAd!!.loadAd()
        }
    }



    /**
     * MAX banner listener that keeps the list above the banner once it has loaded.
     */
    private class AdViewListener(private val activity: RecipeActivity) : MaxAdViewAdListener {
        override fun onAdDisplayFailed(maxAd: MaxAd, maxError: MaxError) = TODO("Not yet implemented")

        override fun onAdLoadFailed(adUnitId: String, maxError: MaxError) = TODO("Not yet implemented")

        override fun onAdLoaded(maxAd: MaxAd) {
            // Keep the content above the loaded banner
            val constraintSet = ConstraintSet()
            // Cloning the current constraints keeps every other constraint of content and changes
            // only the recycler's bottom.
            constraintSet.clone(activity.binding.content)
            // Pins the bottom of the recycler to the top of the banner. adView must already be
            // assigned when this fires.
            constraintSet.connect(R.id.recycler,ConstraintSet.BOTTOM,activity.adView!!.id,ConstraintSet.TOP)
            constraintSet.applyTo(activity.binding.content)
        }
        override fun onAdClicked(p0: MaxAd) {

        }

        override fun onAdCollapsed(p0: MaxAd) {

        }

        override fun onAdDisplayed(p0: MaxAd) {

        }

        override fun onAdExpanded(p0: MaxAd) {

        }

        override fun onAdHidden(p0: MaxAd) {

        }


    }

    /**
     * Database listener for an author's photo URL; it loads the value into the header's round
     * author image.
     */
    private class ImageListener(
        private val activity: RecipeActivity,
        private val holder: RecipeAdapter.RecipeViewHolder
    ) : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            // Nothing is requested offline, so the view keeps whatever it already shows.
            if(activity.isOnline(activity.appContext)){
            val requestOption = RequestOptions()
                .placeholder(ContextCompat.getDrawable(activity.appContext,R.drawable.author_placeholder))
                .dontAnimate()
                .centerCrop()
                .circleCrop()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
            // The snapshot value is passed to Glide as it is; with neither memory nor disk cache,
            // each read fetches the photo anew.
            val glide = Glide.with(activity.appContext).load(snapshot.value)
            glide.apply(requestOption).into(holder.authorPhoto)
        }}

        override fun onCancelled(error: DatabaseError) {

        }
    }

    /**
     * Callable that loads a URI into one fixed ImageView; loadRecipeImage uses it once a Firebase
     * Storage download URL has resolved.
     */
    private class FullImageLoader(private val activity: RecipeActivity, private val view: ImageView) : (Uri) -> Unit{
        override fun invoke(uri: Uri) {
             loadImage(uri)
        }
        /**
         * Skipped with no network. Otherwise it is the same request as ThumbnailLoader, but passes
         * 512 instead of 256 to override.
         */
        fun loadImage(uri: Uri){
            if(activity.isOnline(activity.appContext)){
            val glide = Glide.with(activity.appContext).asDrawable()
            val requestOptions = RequestOptions()
                .placeholder(ContextCompat.getDrawable(activity.appContext,R.drawable.image_placeholder))
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(512, 512)
            // The URI is wrapped in a GlideUrl built from its string form.
            glide.apply(requestOptions).load(GlideUrl(uri.toString())).into(view)
        }}
    }
    /**
     * Same request as FullImageLoader at 256 by 256; loadSmallImage uses it after its own request
     * fails.
     */
    private class ThumbnailLoader(private val activity: RecipeActivity, private val view: ImageView) : (Uri) -> Unit{
        override fun invoke(uri: Uri) {
            loadImage(uri)
        }
        fun loadImage(uri: Uri){
            if(activity.isOnline(activity.appContext)){
            val glide = Glide.with(activity.appContext).asDrawable()
            val requestOptions = RequestOptions()
                .placeholder(ContextCompat.getDrawable(activity.appContext,R.drawable.image_placeholder))
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(256, 256)
            glide.apply(requestOptions).load(GlideUrl(uri.toString())).into(view)
            }
        }
    }

    /**
     * Loads the large webp image with the small one as a thumbnail. When the large URL fails, it
     * asks Firebase Storage for a download URL of the same file and loads that through
     * FullImageLoader.
     */
    private fun loadRecipeImage(recipeNumberForImage: String, imageView: ImageView) {

        // For example recipe 12 becomes 000012, giving images/img000012.webp and
        // imagesSmall/img000012.webp.
        val recipeName = padRecipeNumber(recipeNumberForImage)

        val highQualityUrl = "${getText(R.string.storage_url)}${getText(R.string.storageRecipesPath)}images/img$recipeName.webp"
        val smallImageUrl = "${getText(R.string.storage_url)}${getText(R.string.storageRecipesPath)}imagesSmall/img$recipeName.webp"

        // Glide refuses requests for a destroyed activity, so the load is skipped once the
        // activity is finishing or destroyed.
        if (isActivityAlive(context = this)) {
            Glide.with(this)
                .load(highQualityUrl)
                .thumbnail(
                    Glide.with(this)
                        .load(smallImageUrl)
                )
                .apply(
                    RequestOptions()
                        .placeholder(
                            ContextCompat.getDrawable(
                                appContext,
                                R.drawable.image_placeholder
                            )
                        )
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(512, 512)
                )
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Fall back to the download URL from Firebase Storage.
                        val storageReference = FirebaseStorage.getInstance().reference
                            .child(getString(R.string.storage_folder))
                            .child("images/img$recipeName.webp")

                        // downloadUrl completes later, so the activity is checked again before the
                        // fallback load; a failed lookup does nothing.
                        storageReference.downloadUrl
                            .addOnSuccessListener { uri ->
                                if (isActivityAlive(context = this@RecipeActivity)) {
                                    FullImageLoader(this@RecipeActivity, imageView).invoke(uri)
                                }
                            }
                            .addOnFailureListener { }

                        // Returning false leaves the failure to Glide, so the target still gets
                        // its normal failure handling while the fallback runs.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Return false so Glide continues to set the resource into the ImageView.
                        return false
                    }
                })
                .into(imageView)
        }
    }

    /**
     * Null gives false, an Activity is alive while it is neither finishing nor destroyed, and any
     * other Context counts as alive.
     */
    private fun isActivityAlive(context: Context?): Boolean {
        return when (context) {
            null -> {
                false
            }
            is Activity -> !context.isDestroyed && !context.isFinishing
            else -> {
                true
            }
        }
    }

    /**
     * True only when there is an active network and it reports itself connected; image loads and
     * network screens are skipped otherwise.
     */
    private fun isOnline(context: Context): Boolean {
        val connectivityManager = context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        return activeNetwork?.isConnected == true
    }

    /**
     * Builds a Firebase App Indexing entry from the title, ingredients and steps; onStart calls it
     * each time the screen starts.
     */
    private fun shareContent() {

        // Example: ingredients Egg and Milk with one step 1. Mix give the description "Egg, Milk,
        // \n1. Mix, ", ingredients first, then the newline, then the steps.
        var stepsText = ""
        stepsText += "\n"
        for (i in directions.indices) {
            stepsText += "${directions[i]}, "
        }
        var ingredientsText = ""
        for (i in ingredientLines.indices) {
            ingredientsText += "${ingredientLines[i]}, "
        }
        // The image link uses the padded recipeNumber with .jpg, as the page link does.
        val image = "${getText(R.string.storage_url)}${getText(R.string.storageSharePath)}images/img$recipeNumber.jpg"
        // Example: recipeNumber 000012 gives myRecipeLink followed by recipe000012; padding an
        // already padded number leaves it unchanged.
        val url = "${getText(R.string.myRecipeLink)}recipe${padRecipeNumber(recipeNumber)}"

        val indexable = Indexable.Builder()
            .setName(currentTitle)
            .setDescription("$ingredientsText$stepsText")
            .setImage(image)
            .setUrl(url)
            .build()
        FirebaseAppIndex.getInstance(this)
            .update(indexable)

    }

    /**
     * Splits recipe[0] into step and ingredient lines. ingredientLines is cleared here but
     * directions is not, so callers clear directions before a second parse.
     */
    private fun parseRecipeLists() {
        ingredientLines.clear()
        // Only the first entry of recipe is used. An empty list throws here.
        currentTitle = recipe[0].title
        val delimiter = "\n"
        val stepsStr = recipe[0].direction
        // Lines are split on newline and only trailing empty strings are dropped: a\nb\n\n gives a
        // and b, while an empty line in the middle stays as an empty step.
        val stepsLines = stepsStr.split(delimiter.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (i in stepsLines.indices) {
            directions.add(stepsLines[i])
        }
        val ingrStr = recipe[0].ingredients
        val ingrLines = ingrStr.split(delimiter.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (i in ingrLines.indices) {
            ingredientLines.add(ingrLines[i])
        }
    }

    /**
     * Checks every ingredient unless all are already checked, in which case it unchecks them all;
     * either way it saves the list and refreshes each row.
     */
    private fun toggleAllIngredients() {
        if (allIngredientsChecked()) {
            // Если все выбраны, снимаем выбор со всех
            for (i in 0 until ingredientMarks.size) {
                ingredientMarks[i] = false
                adapter.notifyItemChanged(i + 1) // Обновляем состояния чекбоксов
            }
            // Saving before the refresh below lets the all row read the new marks through
            // allIngredientsChecked.
            saveShoppingList()
            // ingredientMarks.size + 1 is the all row: with 5 ingredients the rows are 1 to 5 and
            // the all row is 6, which is itemCount - 2 for itemCount 8.
            adapter.notifyItemChanged(ingredientMarks.size + 1)
            showSnackbar(getString(R.string.dellIngInshoppingCart))
        } else {
            // Если не все выбраны, выбираем все
            for (i in 0 until ingredientMarks.size) {
                ingredientMarks[i] = true
                adapter.notifyItemChanged(i + 1) // Обновляем состояния чекбоксов
            }
            saveShoppingList()
            adapter.notifyItemChanged(ingredientMarks.size + 1)
            showSnackbar(getString(R.string.addIngInshoppingCart))

        }
    }

    /**
     * Opens the list of recipes by this recipe's author, passing recipe[0].uid as userUid.
     */
    private fun openUserRecipes() {
        val changeIntent = Intent(this, UserRecipesListActivity::class.java)
        changeIntent.putExtra("userUid", recipe[0].uid)
        startActivity(changeIntent)
    }

    /**
     * Adds or removes recipeNumber in the made list, recolours the Made text and saves to
     * madePrefs; unlike favourites, this list is kept only on the device.
     */
    private fun toggleMade(textMade : TextView) {
        // Получаем редактор
        val cacheEditor = madePrefs.edit()
        if (!isMade) {
            textMade.setTextColor(ContextCompat.getColor(this, R.color.activeText))
            isMade = true
            // Appending without checking for duplicates relies on isMade matching whether
            // recipeNumber is already stored.
            madeNumbers = madeNumbers!! + recipeNumber
            // Example: made list 000034 and recipe 000012 give 000034000012.
            cacheEditor.putString(madeKey, madeNumbers)
            cacheEditor.apply()
            logAnalytics("add_to_made", "recipe", "add_to_made")
            showSnackbar(getText(R.string.addedToMade) as String)
        } else {
            textMade.setTextColor(ContextCompat.getColor(this, R.color.inactiveText))
            isMade = false
            // Numbers are stored back to back, six characters each; drop the current recipe
            var newNumbers = ""
            // Only whole six-character chunks are read, so a trailing partial chunk is dropped
            // when the string is rebuilt. For example, "000012000034" with recipeNumber "000012"
            // becomes "000034". If recipeNumber is not six characters long, nothing ever matches.
            for (i in 0 until madeNumbers!!.length / 6) {
                val number = madeNumbers!!.substring(i * 6, i * 6 + 6)
                if (number != recipeNumber) {
                    newNumbers += number
                }
            }
            // Preferences are rewritten only when a chunk was dropped; the snackbar and event
            // below follow in both cases.
            if (newNumbers != madeNumbers) {
                madeNumbers = newNumbers
                cacheEditor.putString(madeKey, newNumbers)
                cacheEditor.apply()
            }
            showSnackbar(getText(R.string.deletedFromMade) as String)
            logAnalytics("dell_from_made", "recipe", "dell_from_made")
        }
    }

    /**
     * Adds or removes recipeNumber in the favourite list, plays the heart animation forward or
     * backward, and writes the list to favoritesPrefs and, when signed in, to favoritesRef.
     */
    private fun toggleFavor(like: LottieAnimationView) {
        // Получаем редактор
        val editor = favoritesPrefs.edit()
        if (!isFavorite) {
            isFavorite = true
            // The key path ** matches every layer, so the whole animation is tinted with the
            // active colour.
            like.addValueCallback(
                KeyPath("**"), LottieProperty.COLOR_FILTER
            ) {
                ContextCompat.getColor(
                    appContext,
                    R.color.favoriteActive
                ).let {
                    PorterDuffColorFilter(
                        it, PorterDuff.Mode.SRC_ATOP
                    )
                }
            }
            // Speed 4 plays forward at four times normal speed; the removal path uses -4 to play
            // it backward.
            like.setSpeed(4f)
            like.playAnimation()
            // Like the "made" list, this relies on isFavorite being false only when
            // recipeNumber is not yet stored.
            favoriteNumbers = favoriteNumbers!! + recipeNumber
            editor.putString(favoritesKey, favoriteNumbers)
            editor.apply()  //сохраняем изменения
            logAnalytics("add_to_favor", "recipe", "add_to_favor")
            // Skipped when signed out, since favoritesRef is then null.
            favoritesRef?.setValue(favoriteNumbers)
            showSnackbar(getText(R.string.addedToFavor) as String)
        } else {
            like.addValueCallback(
                KeyPath("**"), LottieProperty.COLOR_FILTER
            ) {
                ContextCompat.getColor(
                    appContext,
                    R.color.favoriteInactive
                ).let {
                    PorterDuffColorFilter(
                        it, PorterDuff.Mode.SRC_ATOP
                    )
                }
            }
            like.setSpeed(-4f)
            like.playAnimation()
            isFavorite = false
            // Numbers are stored back to back, six characters each; drop the current recipe
            var newNumbers = ""
            for (i in 0 until favoriteNumbers!!.length / 6) {
                val number = favoriteNumbers!!.substring(i * 6, i * 6 + 6)
                if (number != recipeNumber) {
                    newNumbers += number
                }
            }
            // Example: 000012000034 without 000012 gives 000034; if recipeNumber was absent the
            // string is unchanged and not rewritten.
            if (newNumbers != favoriteNumbers) {
                favoriteNumbers = newNumbers
                editor.putString(favoritesKey, newNumbers)
                //сохраняем изменения
                editor.apply()
            }
            logAnalytics("dell_from_favor", "recipe", "dell_from_favor")
            favoritesRef?.setValue(favoriteNumbers)
            showSnackbar(getText(R.string.delFromFavor) as String)
        }
        // The related cards toggle a copy of favoriteNumbers made when the footer is bound.
        adapter.notifyItemChanged(adapter.itemCount - 1)
    }

    /**
     * Opens the reviews list with the recipe number and title when connected; offline it only
     * shows a snackbar.
     */
    private fun openFeedbacks() {
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        val isConnected: Boolean = activeNetwork?.isConnected == true

        if (isConnected) {

            val feedbackIntent = Intent(this, FeedbacksActivity::class.java).putExtra("numRecipe", recipeNumber).putExtra("titleRecipe", currentTitle)
            startActivity(feedbackIntent)

        } else {

            showSnackbar(getText(R.string.checkInternetConnection) as String)

        }
    }

    /**
     * Opens the review form for a signed-in user; anyone else goes to RegistrationActivity with
     * fromActivity Recipe, which it hands on to its sign-in fragment.
     */
    private fun openReview() {

        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        val isConnected: Boolean = activeNetwork?.isConnected == true

        if (isConnected) {
            if (auth.currentUser != null) {
                val feedbackIntent = Intent(this, WriteReviewActivity::class.java).putExtra("numRecipe", recipeNumber).putExtra("titleRecipe", currentTitle)
                startActivity(feedbackIntent)
            } else{
                startActivity(Intent(this, RegistrationActivity::class.java).putExtra("fromActivity", "Recipe"))
            }
        } else {

            showSnackbar(getText(R.string.checkInternetConnection) as String)

        }


    }

    /**
     * Returns false, so the menu click is not reported as consumed.
     */
    private fun onMenuItemClick(activityRecipe: RecipeActivity, item: MenuItem): Boolean {
        activityRecipe.shareRecipe()
        return false
    }

    /**
     * Counts this opening toward the next interstitial and adds an AdMob banner at the bottom of
     * content, replacing it with a MAX banner if loading fails.
     */
    private fun loadBannerAd() {
        // Ads are skipped when a stored id exists, and while a reward is active, because
        // hasStoredKey() treats that case as a stored id.
        if (!hasStoredKey()) {
            // Count screen openings; an interstitial is due once the count reaches the interval
            var openCount = 0
            // The count lives in openstointerstitial and goes back to 0 whenever an interstitial
            // loads.
            val opensPrefs: SharedPreferences =
                getSharedPreferences("openstointerstitial", Context.MODE_PRIVATE)


            if (opensPrefs.contains("numbers")) {
                openCount = opensPrefs.getInt("numbers", 0)
            }

            openCount = openCount + 1

            val editor = opensPrefs.edit()
            editor.putInt("numbers", openCount)
            editor.apply()

            // Example with clickInterval 3: openings 1 and 2 skip, the third loads an
            // interstitial, and its successful load resets the count so the cycle repeats. A
            // clickInterval of 0 loads one on every opening.
            if ((openCount.compareTo(clickInterval) >= 0)) {
                loadInterstitial()
            }


            // bannerAdView is a companion field, so the newest banner replaces the earlier one for
            // every instance.
            bannerAdView = AdView(this)

            // addView gives the banner default ConstraintLayout parameters, which is why the cast
            // below works only after this call.
            binding.content.addView(bannerAdView)

            val params = bannerAdView!!.layoutParams as ConstraintLayout.LayoutParams
            params.startToStart = R.id.content
            params.endToEnd = R.id.content
            params.bottomToBottom = R.id.content
            // The recycler is later pinned to this id, so the banner needs a unique one.
            bannerAdView!!.id = ViewCompat.generateViewId()


            bannerAdView!!.adUnitId = getString(R.string.banner_ad_unit_id)
            bannerAdView!!.setAdSize(getAdSize())
            val adRequest = AdRequest.Builder().build()
            bannerAdView!!.loadAd(adRequest)

            // On failure the AdMob banner is removed and a MAX banner takes its place; on success
            // the recycler is pinned above the AdMob banner.
            bannerAdView!!.adListener = object : AdListener() {

                override fun onAdFailedToLoad(p0: LoadAdError) {
                    super.onAdFailedToLoad(p0)

                    // The pending AdMob interstitial is dropped; the check below may request a
                    // fresh one.
                    adMobInterstitialAd = null

                    binding.content.removeView(bannerAdView)
                    bannerAdView = null

                    // openCount is the count captured when this listener was created.
                    if (openCount.compareTo(clickInterval) >= 0) {
                        loadInterstitial()
                    }

                    // Fall back to an AppLovin banner in the same place
                    adView =
                        MaxAdView(getString(R.string.applovin_banner_ad_unit_id), appContext)
                    adView!!.id = ViewCompat.generateViewId()

                    // Height comes from the banner_height dimension; width matches the parent.
                    val heightPx = resources.getDimensionPixelSize(R.dimen.banner_height)

                    // These are FrameLayout parameters; when the view is added, ConstraintLayout
                    // converts them into its own type, so the cast below succeeds.
                    adView?.layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        heightPx
                    )

                    binding.content.addView(adView)

                    val maxAdParams = adView!!.layoutParams as ConstraintLayout.LayoutParams
                    maxAdParams.startToStart = R.id.content
                    maxAdParams.endToEnd = R.id.content
                    maxAdParams.bottomToBottom = R.id.content

                    // The id is generated again after adding; onAdLoaded reads adView!!.id when it
                    // fires, so it uses this final value.
                    adView!!.id = ViewCompat.generateViewId()


                    adView!!.loadAd()

                    adView!!.setListener(object : MaxAdViewAdListener {
                        override fun onAdLoaded(maxAd: MaxAd) {
                            val constraintSet = ConstraintSet()
                            constraintSet.clone(binding.content)

                            constraintSet.connect(
                                R.id.recycler,
                                ConstraintSet.BOTTOM,
                                adView!!.id,
                                ConstraintSet.TOP
                            )
                            constraintSet.applyTo(binding.content)
                        }

                        override fun onAdDisplayed(maxAd: MaxAd) {}

                        override fun onAdHidden(maxAd: MaxAd) {}

                        override fun onAdClicked(maxAd: MaxAd) {}

                        override fun onAdLoadFailed(s: String, maxError: MaxError) {}

                        override fun onAdDisplayFailed(maxAd: MaxAd, maxError: MaxError) {}

                        override fun onAdExpanded(maxAd: MaxAd) {}

                        override fun onAdCollapsed(maxAd: MaxAd) {}
                    }
                    )

                }

                // Runs when the AdMob banner loads and keeps the list above it.
                override fun onAdLoaded() {
                    val constraintSet = ConstraintSet()
                    constraintSet.clone(binding.content)

                    constraintSet.connect(
                        R.id.recycler,
                        ConstraintSet.BOTTOM,
                        bannerAdView!!.id,
                        ConstraintSet.TOP
                    )
                    constraintSet.applyTo(binding.content)
                }
            }

        }

    }

    /**
     * Creates the RecipeAdapter over ingredientLines and attaches it with a vertical
     * LinearLayoutManager, which scrollToTop also uses.
     */
    private fun setupRecycler() {

        hideKeyboard()

        // Fixed size tells RecyclerView that adapter changes do not alter its own bounds.
        binding.recycler.setHasFixedSize(true)
        adapter = RecipeAdapter(ingredientLines)
        layoutManager = LinearLayoutManager(this)
        binding.recycler.layoutManager = layoutManager
        binding.recycler.adapter = adapter
    }

    /**
     * True when the premium preferences hold a non-empty id or a reward is still active; callers
     * skip every ad in that case.
     */
    private fun hasStoredKey(): Boolean {
        preferences = getSharedPreferences(premiumPrefsName, Context.MODE_PRIVATE)

        var id: String? = ""

        if (preferences.contains(premiumKey)) {
            id = preferences.getString(premiumKey, "")
        }
        if (id!!.isEmpty() && isRewardActive()) {
            // An active reward counts as a stored key, so no ads are loaded while it lasts.
            id = "1"
        }
        return !(id.isEmpty())
    }

    /**
     * Opens the favourite and made preference files, loads their strings and sets isFavorite and
     * isMade by scanning six-character chunks for recipeNumber.
     */
    private fun loadSettings() {

        favoritesPrefs = getSharedPreferences(favoritesPrefsName, Context.MODE_PRIVATE)

        if (favoritesPrefs.contains(favoritesKey)) {
            // When the key is absent, favoriteNumbers keeps its earlier value.
            favoriteNumbers = favoritesPrefs.getString(favoritesKey, "")
        }

        madePrefs = getSharedPreferences(madePrefsName, Context.MODE_PRIVATE)

        if (madePrefs.contains(madeKey)) {
            madeNumbers = madePrefs.getString(madeKey, "")
        }

        // The stored lists are runs of six-character recipe numbers
        isFavorite = false

        // Example: 000012000034 with recipeNumber 000034 matches at i = 1, so isFavorite becomes
        // true.
        if (favoriteNumbers != null) {
            val length = favoriteNumbers!!.length / 6

            for (i in 0 until length) {
                if (favoriteNumbers!!.substring(i * 6, i * 6 + 6) == recipeNumber) {
                    isFavorite = true
                }
            }
        }

        // isMade marks that recipeNumber appears in the stored "made" list.
        isMade = false
        if (madeNumbers != null) {
            for (i in 0 until (madeNumbers!!.length / 6)) {
                if (madeNumbers!!.substring(i * 6, i * 6 + 6) ==
                    recipeNumber
                ) {
                    isMade = true
                }
            }
        }

    }

    /**
     * Fills related slot position with a review count and average from the marks node. For most
     * languages it reads the recipe already in the slot; for the listed ones it picks random
     * recipes until one qualifies.
     */
    private fun loadMarkForPosition(position: Int) {

        // A null language passes every inequality, so it takes this branch.
        if ((language != "ru") && (language != "uk") && (language != "kk") &&
            (language != "az") && (language != "be") && (language != "ka") &&
            (language != "ky") && (language != "hy")
        ) {
            // Path database_root/marks/<six-character number>; the header bind writes the same
            // node for the recipe on screen.
            val recipeQuery: Query =
                rootRef.child(getText(R.string.database_root).toString()).child("marks").child(
                    padRecipeNumber(ArrayStore.recipes[moreRecipes[position]].number.toString())
                )

            // keepSynced keeps this node cached locally, so later reads can be served from the
            // cache.
            recipeQuery.keepSynced(true)

            recipeQuery.addListenerForSingleValueEvent(object : ValueEventListener {
                // A cancelled read leaves loadedMarkCount unchanged, so the refresh at 4 does not
                // fire.
                override fun onCancelled(databaseError: DatabaseError) {
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.exists()) {
                        // Both values are read through toString, so they may be stored as numbers
                        // or strings; quantity must parse as an integer and mark as a float.
                        val quantity =
                            dataSnapshot.child("quantity").value.toString().toInt()
                        val rating =
                            dataSnapshot.child("mark").value.toString()
                                .toFloat()

                        markCounts[position] = quantity
                        markAverages[position] = rating
                    }
                    // loadedMarkCount counts finished positions, a recipe without marks included.
                    // The footer (after the ingredients and the "save all" row) is refreshed
                    // only when exactly four have finished.
                    loadedMarkCount++

                    if (loadedMarkCount == 4) {
                        // Example: 5 ingredients give itemCount 8, and position 5 + 2 = 7 is the
                        // footer.
                        adapter.notifyItemChanged(ingredientLines.size + 2)
                    }
                }
            })
        } else {
            // Pick a random recipe; an unrated or weak one is retried up to 20 times
            var nextRecipeNumber: Int
            val recipeQuery: Query

            if (ArrayStore.recipes.isNotEmpty()) {
                // until size - 1 excludes the last index, so the pick runs from 0 to size - 2.
                nextRecipeNumber = (0 until ArrayStore.recipes.size - 1).random()

                recipeQuery = rootRef.child(getText(R.string.database_root).toString()).child("marks")
                    .child(
                        padRecipeNumber(ArrayStore.recipes[nextRecipeNumber].number.toString())
                    )

            } else {
                // An empty store is reloaded before picking.
                ArrayStore.recipes = RecipeLoader(appContext).loadRecipes()

                nextRecipeNumber =
                    (Random().nextInt((ArrayStore.recipes).size - 1))

                recipeQuery = rootRef.child(getText(R.string.database_root).toString()).child("marks")
                    .child(
                        padRecipeNumber(ArrayStore.recipes[nextRecipeNumber].number.toString())
                    )
            }

            recipeQuery.keepSynced(true)

            recipeQuery.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.exists()) {
                        val quantity =
                            dataSnapshot.child("quantity").value.toString().toInt()
                        val rating =
                            dataSnapshot.child("mark").value.toString()
                                .toFloat()

                        // Example: 3 reviews averaging 4.7 are accepted; 1 review of 5.0 or 6
                        // reviews averaging 4.4 are not.
                        if ((quantity >= 2) && (rating >= 4.5)) {
                            markCounts[position] = quantity
                            markAverages[position] = rating

                            // moreRecipes[position] is replaced only when a pick is settled, so the
                            // original entry stays while retries run.
                            moreRecipes[position] = nextRecipeNumber
                            loadedMarkCount++
                        } else {
                            // markCounts[position] doubles as the retry counter until a result is
                            // stored. Starting from 0, this allows 20 more random picks, 21 reads
                            // in total. After that, the last pick is kept whatever its rating.
                            if ((markCounts[position]).compareTo(20) < 0) {
                                markCounts[position] = markCounts[position] + 1

                                // Each retry is a new call, which picks another random recipe and
                                // reads its node.
                                loadMarkForPosition(position)
                            } else {
                                markCounts[position] = quantity
                                markAverages[position] = rating
                                moreRecipes[position] = nextRecipeNumber

                                loadedMarkCount++
                            }
                        }

                    } else {
                        if ((markCounts[position]).compareTo(20) < 0) {
                            markCounts[position] = markCounts[position] + 1

                            loadMarkForPosition(position)
                        } else {
                            // After the last retry on a missing node, the slot shows 0 reviews and
                            // 0 stars.
                            markCounts[position] = 0
                            markAverages[position] = 0F

                            moreRecipes[position] = nextRecipeNumber

                            loadedMarkCount++
                        }
                    }

                    if (loadedMarkCount == 4) {
                        // Same footer refresh as in the other branch, once four slots are settled.
                        adapter.notifyItemChanged(ingredientLines.size + 2)

                    }
                }
            })
        }

    }

    /**
     * Reads the tips document and finds this recipe's note; each entry is an object keyed by a
     * recipe number whose value is the note text.
     */
    private fun loadTips() {
        // tipsJson and tipIndex are reset first, so a parse failure leaves an empty array and
        // tipIndex stays -1 when no entry has recipeNumber.
        tipsJson = JSONArray()
        tipIndex = -1
        // TipsReader returns the parsed document, expected to hold a tips array.
        val jsonObject = TipsReader(appContext).load()
        try {
            tipsJson = jsonObject.getJSONArray("tips")

            (0 until tipsJson.length()).forEach {
                val itemJson = tipsJson.getJSONObject(it)
                if (itemJson.has(recipeNumber)) {
                    // Only tipText and tipIndex change on a match; when nothing matches, tipText
                    // keeps its earlier value, which reloadRecipe resets to empty.
                    tipText = itemJson.getString(recipeNumber)
                    tipIndex = it
                    // The search stops at the first entry holding recipeNumber.
                    return
                }
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Requests an AdMob interstitial; on success it is kept for onBackPressed and the opening
     * count is reset, on failure the reference is cleared.
     */
    private fun loadInterstitial() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this, getString(R.string.interstitialAdUnitId), adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adMobInterstitialAd = null
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    adMobInterstitialAd = ad
                    getSharedPreferences(
                        "openstointerstitial", Context.MODE_PRIVATE
                    ).edit {
                        putInt("numbers", 0)
                    }
                }
            })
    }

    /**
     * Creates the MAX interstitial and starts its first load. A failed load retries at once only
     * until the first success; a hidden ad or a failed display starts a new load.
     */
    private fun loadMaxInterstitial() {
        // Captured by the listener and set true on the first load; it is never set back.
        var isReady = false
        interstitialAd = MaxInterstitialAd(getString(R.string.maxInterstitialAdUnitId), this)
        interstitialAd!!.setListener(object : MaxAdListener {
            override fun onAdLoaded(maxAd: MaxAd) {
                isReady = true
                // Debug builds show load results in a snackbar; runOnUiThread makes sure the
                // snackbar is created on the main thread.
                if (BuildConfig.DEBUG) {
                    runOnUiThread {
                        showSnackbar(maxAd.adUnitId)
                    }
                }
            }

            override fun onAdDisplayed(maxAd: MaxAd) {}
            // A dismissed ad starts loading the next one, so a later back press can show it.
            override fun onAdHidden(maxAd: MaxAd) {
                interstitialAd!!.loadAd()
            }

            override fun onAdClicked(maxAd: MaxAd) {}
            override fun onAdLoadFailed(adUnitId: String, maxErr: MaxError) {
                if (BuildConfig.DEBUG) {
                    runOnUiThread {
                        showSnackbar("$adUnitId Error: " + maxErr.message)
                    }
                }
                if (!isReady)
                    interstitialAd!!.loadAd()
            }

            override fun onAdDisplayFailed(maxAd: MaxAd, maxError: MaxError) {
                if (BuildConfig.DEBUG) {
                    runOnUiThread {
                        showSnackbar("Ad: " + maxAd.adUnitId + " error: " + maxError.message)
                    }
                }
                interstitialAd!!.loadAd()
            }
        })
        interstitialAd!!.loadAd()
    }

    /**
     * Writes this recipe's note into tipsJson and saves the whole tips document to tipslist.json.
     */
    private fun saveTips() {
        val json = JSONObject()
        val fullJson = JSONObject()
        try {
            json.put(
                recipeNumber,
                tipText
            )

            // Example: with three entries and no match, tipIndex becomes 3 and the note is
            // appended; later saves replace index 3.
            if (tipIndex >= 0) {
                tipsJson.put(tipIndex, json)
            } else {
                tipIndex = tipsJson.length()
                tipsJson.put(json)
            }
            fullJson.put("tips", tipsJson)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        try {
            // The path is relative, data/data/<package>/tipslist.json; the old file is deleted and
            // a new one written.
            val file = File("data/data/$packageName/${"tipslist"}.json")
            file.delete()

            val outputStream = FileOutputStream(file)
            val writer = OutputStreamWriter(outputStream)
            writer.write(fullJson.toString())
            writer.close()
        } catch (e: Throwable) {
            // Any failure is only shown to the user as a snackbar.
            showSnackbar("Exception: $e")
        }
    }

    /**
     * Logs an event named itemCategory with itemId as ITEM_ID and itemName as CONTENT_TYPE;
     * callers pass the same string for the id and the event name.
     */
    private fun logAnalytics(itemId: String, itemName: String, itemCategory: String) {
        val firebaseAnalytics = Firebase.analytics
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId)
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, itemName)
        firebaseAnalytics.logEvent(itemCategory, bundle)
    }

    /**
     * Logs the screen view, points databaseRef at this recipe's reviews, registers recipeListener
     * there and then loads the shopping list.
     */
    private fun initFirebase() {
        analytics = FirebaseAnalytics.getInstance(this)

        val bundle = Bundle()
        bundle.putString("full_text", "recipe screen")
        analytics.logEvent("recipe_screen", bundle)

        rootRef = FirebaseDatabase.getInstance().reference
        // The review node name is built from a char array; the child under it is recipeNumber.
        @Suppress("SpellCheckingInspection")
        databaseRef = rootRef.child(getText(R.string.database_root).toString())
            .child(
                String(
                    charArrayOf('u', 's', 'e', 'r', '-', 'p', 'o', 's', 't', 's')
                )
            )
            .child(recipeNumber)
        // keepSynced keeps this recipe's reviews cached locally.
        databaseRef.keepSynced(true)
        auth = FirebaseAuth.getInstance()

        // Fires now and on every change: reviewsList is rebuilt from the children, each a map with
        // starCount, author, body, uid and photoUser.
        recipeListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val reviewCount = dataSnapshot.childrenCount.toInt()

                reviewsList.clear()

                if (reviewCount > 0) {

                    // The values of the children map are taken in its iteration order; each value
                    // must be a HashMap or the cast below throws.
                    val infoList = (dataSnapshot.value as Map<*, *>?)!!.values.toTypedArray()

                    (0 until reviewCount).forEachIndexed { _, i ->
                        val review = HashMap<String, String>()
                        with(review) {
                            put(
                                userRatingKey,
                                (infoList[i] as HashMap<*, *>)["starCount"].toString()
                            )
                            put(userNameKey, (infoList[i] as HashMap<*, *>)["author"].toString())
                            put(userCommentKey, (infoList[i] as HashMap<*, *>)["body"].toString())
                            put(userUidKey, (infoList[i] as HashMap<*, *>)["uid"].toString())
                            put(userPhotoKey, (infoList[i] as HashMap<*, *>)["photoUser"].toString())
                        }
                        reviewsList.add(review)
                    }
                    // Only the header is redrawn, and only when there is at least one review.
                    adapter.notifyItemChanged(0)
                }
            }
            override fun onCancelled(databaseError: DatabaseError) {}
        }
        // The listener stays registered; onDestroy and reloadRecipe remove it.
        databaseRef.addValueEventListener(recipeListener)

        loadShoppingList()
    }

    /**
     * Clears the title, tints the back arrow with toolbar_text and makes it call onBackPressed,
     * which may show an interstitial.
     */
    private fun setupToolbar() {
        with(binding) {
            toolbar.title = ""
            ResourcesCompat.getDrawable(resources, R.drawable.arrow_back, null)!!.let { drawable ->
                val wrappedDrawable = DrawableCompat.wrap(drawable)
                DrawableCompat.setTint(
                    wrappedDrawable,
                    ContextCompat.getColor(appContext, R.color.toolbar_text)
                )
                toolbar.navigationIcon = wrappedDrawable
            }
            setSupportActionBar(toolbar)
            toolbar.setNavigationOnClickListener { onBackPressed() }
        }
    }

    /**
     * Short snackbar anchored on binding.content.
     */
    private fun showSnackbar(s: String) {
        Snackbar.make(binding.content, s, Snackbar.LENGTH_SHORT).show()
    }

    // Add the prepared recipe to a calendar
    private fun addRecipeToCalendar() {
        // ACTION_INSERT with the event item type opens a calendar app's new-event screen with
        // title and description filled in; the event is saved only if the user saves it there.
        try {
            val calendarIntent = Intent(Intent.ACTION_INSERT)
            calendarIntent.type = "vnd.android.cursor.item/event"
            // Example: title Soup gives recipeCalendarTitle followed by "Soup " in quotes, with a
            // space before the closing quote.
            val title = "${getText(R.string.recipeCalendarTitle)} \"$currentTitle \""
            calendarIntent.putExtra(
                CalendarContract.Events.TITLE,
                title
            )
            val description = "${getText(R.string.recipeCalendarDescription)} \"$currentTitle \""
            calendarIntent.putExtra(
                CalendarContract.Events.DESCRIPTION,
                description
            )

            startActivity(calendarIntent)

            logAnalytics("add_recipe_to_calend", "recipe", "add_recipe_to_calend")
        } catch (anfe: ActivityNotFoundException) {
            Log.i("AddToCalend", anfe.message!!)
        }
    }

    private fun requestAddRecipeToCalendar() {

        // Before Android 6.0 permissions are granted at install, so the event is added right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_CALENDAR)
                != PackageManager.PERMISSION_GRANTED
            ) {
                // calendarRequestCode (100) is the request code of this action; the ingredients action asks
                // with calendarRequestCode + 1, so the permission result tells which action asked.
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_CALENDAR),
                    calendarRequestCode
                )
            } else {
                this.addRecipeToCalendar()
            }
        } else {
            this.addRecipeToCalendar()
        }

    }

    // Add the ingredients to a calendar
    private fun addIngredientsToCalendar() {
        // Same as addRecipeToCalendar with the ingredient strings and its own analytics event.
        try {
            val calendarIntent = Intent(Intent.ACTION_INSERT)
            calendarIntent.type = "vnd.android.cursor.item/event"
            val title = "${getText(R.string.ingredientsCalendarTitle)} \"$currentTitle \""
            calendarIntent.putExtra(
                CalendarContract.Events.TITLE,
                title
            )
            val description = "${getText(R.string.ingredientsCalendarDescription)} \"$currentTitle \""
            calendarIntent.putExtra(
                CalendarContract.Events.DESCRIPTION,
                description
            )
            startActivity(calendarIntent)

            logAnalytics("add_ingredients_to_calend", "recipe", "add_ingredients_to_calend")
        } catch (anfe: ActivityNotFoundException) {
            Log.i("AddToCalend", anfe.message!!)
        }
    }

    /**
     * Asks for WRITE_CALENDAR with code calendarRequestCode + 1 when needed;
     * onRequestPermissionsResult then calls addIngredientsToCalendar.
     */
    private fun requestAddIngredientsToCalendar() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_CALENDAR)
                != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_CALENDAR),
                    calendarRequestCode + 1
                )
            } else {
                this.addIngredientsToCalendar()
            }
        } else {
            this.addIngredientsToCalendar()
        }
    }

    /**
     * Loads the local shopping list, then, when signed in, reads the user's remote copy once: a
     * valid remote list replaces the local file, otherwise the local list is uploaded.
     */
    private fun loadShoppingList() {

        rootRef = FirebaseDatabase.getInstance().reference
        val user = auth.currentUser
        // loadIngredients runs first, so ingredientsObject already holds the local list in case it
        // must be uploaded.
        loadIngredients()
        if (user != null) {

            // Node named from a char array, with one child per user uid.
            shoppingListRef = rootRef.child(
                String(
                    charArrayOf('I', 'n', 'g', 'r', 'e', 'd', 'i', 'e', 'n', 't', 's', 'N', 'e', 'w')
                )
            ).child(user.uid)
            shoppingListRef!!.keepSynced(true)

            shoppingListRef!!.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {}
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // When shoppingListPushed is true, this pass neither reads nor uploads, and
                    // only the shoppingListPushed field is cleared.
                    if (!shoppingListPushed) {
                        if (dataSnapshot.value != null) {
                            // The node stores the JSON as a string, so toString gives the document
                            // text.
                            val entries = dataSnapshot.value!!.toString()
                            // Only text that starts like the local document counts as a list; it
                            // is written to shoplist.json, reloaded and redrawn.
                            if (entries.startsWith("{\"IngredientsNew\"")) {
                                try {
                                    val file = File("data/data/$packageName/${"shoplist"}.json")
                                    file.delete()

                                    val outputStream = FileOutputStream(file)
                                    val writer = OutputStreamWriter(outputStream)
                                    writer.write(entries)
                                    writer.close()
                                } catch (e: Throwable) {
                                    Log.i("getShopFile", e.message!!)
                                }

                                loadIngredients()
                                // Marks may have changed on every row, so the whole list is
                                // redrawn.
                                adapter.notifyDataSetChanged()
                            } else {
                                // Any other value is overwritten with the local list.
                                if (shoppingListRef != null)
                                    shoppingListRef!!.setValue(
                                        ingredientsObject.toString()
                                    )
                            }
                        } else {
                            if (shoppingListRef != null)
                                shoppingListRef!!.setValue(
                                    ingredientsObject.toString()
                                )
                        }
                    } else
                        shoppingListPushed = false
                }
            })
        }
    }

    /**
     * Reads the signed-in user's favourites once and, if present, replaces favoriteNumbers in
     * memory and recomputes isFavorite.
     */
    private fun loadFavorites() {
        val user = auth.currentUser

        // This uses rootRef and auth, which are lateinit, so initFirebase or loadShoppingList must
        // run first.
        if (user != null) {

            favoritesRef = rootRef.child(
                String(
                    charArrayOf('F', 'a', 'v', 'o', 'r', 'i', 't', 'e', 's')
                )
            ).child(user.uid)
            favoritesRef!!.keepSynced(true)

            favoritesRef!!.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {}
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.value != null) {
                        // The remote string is not written to favoritesPrefs here and nothing is
                        // redrawn; the header shows the new isFavorite at its next bind.
                        favoriteNumbers = dataSnapshot.value!!.toString()
                        // This is reset before the scan, so the flag is true only if some record
                        // in the current string matches recipeNumber.
                        isFavorite = false
                        if (favoriteNumbers != null) {
                            for (i in 0 until favoriteNumbers!!.length / 6) {
                                val number = favoriteNumbers!!.substring(
                                    i * 6,
                                    i * 6 + 6
                                )

                                if (number == recipeNumber)
                                    isFavorite = true
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * True while less than a day has passed since the millisecond timestamp stored under numbers
     * in the reward preferences.
     */
    private fun isRewardActive(): Boolean {

        val dateNow = System.currentTimeMillis()

        var lastDate: String? = ""
        val scanCodeDate = getSharedPreferences(
            "reward", Context.MODE_PRIVATE
        )
        if (scanCodeDate.contains("numbers"))
            lastDate = scanCodeDate.getString(
                "numbers",
                ""
            )

        // Example: a stored time of 1,000 ms counts as active until 86,400,999 ms and no longer
        // from 86,401,000 on. A value of one character or less counts as no reward.
        return if (lastDate!!.length > 1) {
            val storedDate = lastDate.toLong()
            val res = dateNow - storedDate
            res < TimeUnit.DAYS.toMillis(1)
        } else
            false
    }

    /**
     * Hides the soft keyboard when a focused view has a window token.
     */
    private fun hideKeyboard() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        val view = currentFocus
        if (view != null && view.windowToken != null) {
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
    }

    /**
     * Builds a dynamic link to the recipe page with a preview title, first ingredients and image,
     * shortens it, and then offers the whole recipe text plus the short link in a share chooser.
     */
    private fun shareRecipe(){
        val link = Uri.parse(getString(R.string.site_url) + "recipe" + padRecipeNumber(recipeNumber) + ".html")
        val domain = getString(R.string.domen_deeplink)
        // The preview holds at most three ingredient lines: the loop stops after index 2 before
        // adding a newline, so a, b, c, d give a, b and c on three lines.
        var ingredients = ""
        for (i in ingredientLines.indices){
            ingredients += ingredientLines[i]
            if (i == 2){
                break
            }
            ingredients += "\n"
        }
        val storageUrl = getText(R.string.storage_url)
        val imagesBucket = getText(R.string.images_bucket)
        val paddedNumber = padRecipeNumber(recipeNumber)
        // The preview image uses the images_bucket path and .jpg, for example
        // images/img000012.jpg.
        val imageLink = Uri.parse("$storageUrl$imagesBucket${"images/img"}$paddedNumber${".jpg"}")
        val dynamicLinkBuilder = FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(link).setDomainUriPrefix(domain)
        val androidParameters = DynamicLink.AndroidParameters.Builder(packageName)
        // The minimum app version comes from a string resource and must parse as an Int.
        val dynamicLink = dynamicLinkBuilder
                .setAndroidParameters(androidParameters.setMinimumVersion(getString(R.string.version_for_share_link).toInt()).build())
                .setSocialMetaTagParameters(DynamicLink.SocialMetaTagParameters.Builder()
                        .setTitle(currentTitle)
                        .setDescription(ingredients)
                        .setImageUrl(imageLink)
                        .build())
                .buildDynamicLink()
        // Shortens the long link built above
        val shortLinkTask = FirebaseDynamicLinks.getInstance().createDynamicLink().setLongLink(dynamicLink.uri).buildShortDynamicLink()
        // Runs only after the short link succeeds, and reads recipe[0], so a recipe must be
        // loaded by then.
        shortLinkTask.addOnSuccessListener { shortDynamicLink ->
            val title = recipe[0].title
            val ingredientsHeader = getString(R.string.ingredients)
            val ingredientsText = recipe[0].ingredients
            val directionsHeader = getString(R.string.direction)
            val directions = recipe[0].direction
            val shortLink = shortDynamicLink.shortLink
            // Message layout: title, ingredients header and text, directions header and text, then
            // the short link, separated by blank lines.
            val message = "$title\n\n$ingredientsHeader\n\n$ingredientsText\n\n$directionsHeader\n\n$directions\n\n$shortLink"
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_TEXT, message)
            startActivity(Intent.createChooser(shareIntent, getText(R.string.shareChooserTitle)))
            logAnalytics(
                "share_dynamic_link",
                "share", "share_dynamic_link"
            )
        }
    }

    /**
     * Anchored adaptive banner size for the full screen width in dp; for example 1080 px at
     * density 2.625 gives 411.4, truncated to 411.
     */
    private fun getAdSize(): AdSize {
        val outMetrics = resources.displayMetrics
        val widthDp = outMetrics.run { outMetrics.widthPixels.div(outMetrics.density) }
        val adWidth = widthDp.toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Loads a 256 by 256 small image into image after padding num to six characters; it serves
     * related recipe thumbnails and category images. When the URL fails it falls back to a Storage
     * download URL and ThumbnailLoader.
     */
    fun loadSmallImage(num: String, image: ImageView){
        val number = padRecipeNumber(num)
        val uri = "${getText(R.string.storage_url)}${getText(R.string.small_images_bucket)}${"imagesSmall/img"}$number${".webp"}"
        // Offline nothing is requested and the view keeps whatever it shows.
        if(isOnline(this)) {
            val builder = Glide.with(this).load(uri)
            val options = RequestOptions()
                    .placeholder(
                            ContextCompat.getDrawable(
                                    appContext, R.drawable.white_placeholder
                            )
                    )
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(256, 256)
            builder.apply(options).listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?,
                               model: Any?,
                               target: Target<Drawable>,
                               isFirstResource: Boolean): Boolean {
                    val storageRef
                            = FirebaseStorage.getInstance().reference
                    // Failures of the fallback lookup are reported to Crashlytics.
                    storageRef.child(getString(R.string.storage_folder)).child("imagesSmall/img$number.webp").downloadUrl
                            .addOnSuccessListener { downloadUri ->
                                ThumbnailLoader(this@RecipeActivity, image).invoke(downloadUri)
                            }.addOnFailureListener { exception ->
                                Firebase.crashlytics.recordException(exception)
                            }
                    return false
                }

                override fun onResourceReady(resource: Drawable,
                               model: Any,
                               target: Target<Drawable>?,
                               dataSource: DataSource,
                               isFirstResource: Boolean): Boolean {
                    return false
                }
            }).into(image)
        }
    }

    /**
     * Public accessors for loadedMarkCount and tipText; the header bind reads the tip through
     * getTipText.
     */
    fun getLoadedMarkCount() = loadedMarkCount

    fun getTipText() = tipText

    /**
     * True when every mark is checked, and also when there are no marks. Example: {0: true, 1:
     * false} gives false. Keys 0 to size - 1 are read with !!.
     */
    fun allIngredientsChecked(): Boolean{
        var marksChecked = true
        for (i in 0 until ingredientMarks.size){
            if (!ingredientMarks[i]!!){
                marksChecked = false
            }
        }
        return marksChecked
    }

    /**
     * Replaces the shown recipe with ArrayStore.recipes[position] inside the same activity,
     * resetting every per-recipe state before loading again; the related cards call it with a
     * recipe's numArray.
     */
    fun reloadRecipe(position: Int){
        // The listener must leave the old databaseRef before initFirebase registers it on the new
        // recipe's node.
        databaseRef.removeEventListener(recipeListener)
        loadedMarkCount = 0
        directions.clear()
        // Marks are rebuilt by loadIngredients, which initFirebase reaches through
        // loadShoppingList.
        ingredientMarks.clear()
        recipe.clear()
        recipe.add(ArrayStore.recipes[position])
        if (ArrayStore.recipes == null || ArrayStore.recipes.isEmpty()) {
            ArrayStore.recipes =
                RecipeLoader(
                    appContext
                ).loadRecipes()
        }
        moreRecipes = ArrayList()
        markCounts.clear()
        markAverages.clear()
        // moreRecipes, markCounts and markAverages each get exactly four slots, because the loop below
        // indexes 0..3. The random pick runs from 0 to size - 2.
        for (i in 0 until 4) {
            if (ArrayStore.recipes == null && ArrayStore.recipes.size <= 0) {
                ArrayStore.recipes = RecipeLoader(appContext).loadRecipes()
                moreRecipes.add((0 until 50).random())
                markCounts.add(0)
                markAverages.add(0.0f)
            } else {
                moreRecipes.add((0 until ArrayStore.recipes.size - 1).random())
                markCounts.add(0)
                markAverages.add(0.0f)
            }
        }
        recipeNumber = padRecipeNumber(recipe[0].number.toString())
        language = Locale.getDefault().language
        ingredientLines.clear()
        directions.clear()
        // Cleared so the coming shopping list read is not skipped.
        shoppingListPushed = false
        // Reset because loadIngredients keeps the old index when the new recipe has no saved list.
        ingredientIndex = -1
        // Reset because loadTips keeps the old tipText when no entry matches.
        tipText = ""
        loadRecipe()
        // The favourite and "made" flags, the reviews (with the shopping list) of the new recipe;
        // then the header (image, nutrition) and the footer (related recipes) bind anew.
        loadSettings()
        initFirebase()
        loadFavorites()
        // All rows are redrawn at once, since the number of ingredients may differ.
        adapter.notifyDataSetChanged()
        // loadedMarkCount was set to 0 above, so the footer is refreshed again once these four
        // reads finish.
        for (i in 0..3)
        {
            markCounts[i] = 0
            markAverages[i] = 0.0f
            loadMarkForPosition(i)
        }
    }

    /**
     * Opens KcalActivity; the kcal button between the steps calls it.
     */
    fun openKcalActivity() {
        startActivity(Intent(this, KcalActivity::class.java))
    }

    /**
     * Shows an untitled dialog with the current tip in an edit field and Clear and Save buttons.
     */
    fun showTipDialog() {
        // appContext is this activity, which the Dialog needs in order to show its window.
        val dialog = Dialog(appContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The trns_dialog drawable replaces the default window background.
        dialog.window!!.setBackgroundDrawableResource(R.drawable.trns_dialog)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        val tipBinding = DialogTipBinding.inflate(layoutInflater)
        val view = tipBinding.root
        dialog.setContentView(view)
        dialog.setCancelable(true)
        // A click on buttonClear clears the tip, and a click on buttonSave saves it.
        tipBinding.tipEdit.setText(tipText)
        tipBinding.buttonClear.setOnClickListener {
            clearTip(
                this,
                dialog,
                it
            )
        }
        tipBinding.buttonSave.setOnClickListener {
            saveTip(
                this,
                tipBinding,
                dialog,
                it
            )
        }
        dialog.show()
    }

    /**
     * Rereads shoplist.json, finds this recipe's saved entries and sets each ingredient mark to
     * whether its line equals one of them.
     */
    fun loadIngredients(){
        ingredientsObject = JSONObject()
        ingredientsArray = JSONArray()
        ingredientsJson = JSONArray()
        ingredientsObject = IngredientsFileReader(
            this
        ).readIngredients()
        try {
            // A document without IngredientsNew throws here, which the catch below absorbs,
            // leaving ingredientsArray and ingredientsJson empty.
            ingredientsArray = ingredientsObject.getJSONArray("IngredientsNew");
            // Only the first object holding recipeNumber is used. If none matches, ingredientIndex
            // and ingredientsJson keep the values set before the search.
            for (i in 0..(ingredientsArray.length() - 1)) {
                val item = ingredientsArray.getJSONObject(i)
                if (item.has(recipeNumber)){
                    ingredientsJson = item.getJSONArray(recipeNumber)
                    ingredientIndex = i
                    break
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // An empty ingredientLines gives the range 0..-1, so no marks are created.
        val lastIndex = ingredientLines.size - 1
        for (i in 0..lastIndex){
            ingredientMarks[i] = false
            for (j in 0..(ingredientsJson.length() - 1)) {
                var marker = ""
                try {
                    val item = ingredientsJson.getJSONObject(j)
                    // Entry j is read under the key j, matching the {"0": ...}, {"1": ...} layout
                    // that saveShoppingList writes.
                    marker = item.getString(j.toString())
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // Example: lines Egg, Milk, Salt with saved entries [{"0": "Milk"}] give marks {0:
                // false, 1: true, 2: false}.
                if (ingredientLines[i] == marker){
                    ingredientMarks[i] = true
                    break
                }

            }
        }
    }

    /**
     * Goes through the float's string form so the decimal digits shown are what is rounded: 2.35f
     * gives 2.4, while the exact binary value of 2.35f would round to 2.3. HALF_UP turns 4.25 into
     * 4.3.
     */
    fun roundToScale(number: Float, scale: Int) : BigDecimal {
        return BigDecimal(number.toString()).setScale(scale, RoundingMode.HALF_UP)
    }

    /**
     * Rebuilds this recipe's entry from the checked marks, updates ingredientsArray, writes the
     * document to shoplist.json and, when signed in, uploads it as a string.
     */
    fun saveShoppingList(){
        // Fails early when the adapter has not been set up yet
        adapter
        val selectedIngredients = ArrayList<String>()
        // Mark i and ingredientLines[i] refer to the same ingredient, so both must come from the same
        // loadIngredients pass.
        for (i in 0 until ingredientMarks.size){
            if (ingredientMarks[i]!!){
                selectedIngredients.add(ingredientLines[i])
            }
        }
        val ingredientsList = JSONArray()
        for (i in selectedIngredients.indices){
            try {
                val objectIngredient = JSONObject()
                // Entries are numbered by their order among the checked lines: marks {0: false, 1:
                // true, 2: true} over Egg, Milk, Salt give [{"0": "Milk"}, {"1": "Salt"}].
                objectIngredient.put(i.toString(), selectedIngredients[i])
                ingredientsList.put(objectIngredient)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        val objectIngredients = JSONObject()
        try {
            objectIngredients.put(recipeNumber, ingredientsList)
            val arrayIndex = ingredientIndex
            // With an existing entry, checked lines replace it; with none checked, the array is
            // rebuilt without it.
            if (arrayIndex >= 0){
                if (ingredientsList.length() > 0) {
                    ingredientsArray.put(arrayIndex, objectIngredients)
                } else {
                    val recipes = JSONArray()
                    for (i in 0..(ingredientsArray.length() - 1)){
                        if (i != arrayIndex){
                            recipes.put(ingredientsArray.get(i))
                        }
                    }
                    ingredientsArray = JSONArray()
                    for (i in 0..(recipes.length() - 1)){
                        ingredientsArray.put(recipes.get(i))
                    }
                    // ingredientIndex now equals the array length, so the next save with checked
                    // lines puts at that index, which appends.
                    ingredientIndex = ingredientsArray.length()
                }
            } else {
                // With no entry yet, this recipe's object is appended, even when it is empty, and
                // its index remembered.
                ingredientIndex = ingredientsArray.length()
                ingredientsArray.put(objectIngredients)
            }
            ingredientsObject = JSONObject()
            ingredientsObject.put("IngredientsNew", ingredientsArray)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        try {
            // Relative path data/data/<package>/shoplist.json; the old file is removed before
            // writing.
            val myFile = File("data/data/$packageName/shoplist.json")
            myFile.delete()
            val fOut = FileOutputStream(myFile)
            val myOutWriter = OutputStreamWriter(fOut)
            myOutWriter.write(ingredientsObject.toString())
            if (shoppingListRef != null) {
                shoppingListRef!!.setValue(ingredientsObject.toString())
                // Marks this upload so the next one-time read in loadShoppingList skips.
                shoppingListPushed = true
            }
            myOutWriter.close()
        } catch (e: Throwable) {
            showSnackbar("Exception: $e")
        }
    }

    /**
     * Jumps to position 0, the header.
     */
    fun scrollToTop(){
        layoutManager.scrollToPosition(0)
    }

    /**
     * Sets the count of finished slot reads.
     */
    fun setLoadedMarkCount(count: Int){
        loadedMarkCount = count
    }

    /**
     * Shows the MAX interstitial if ready and the AdMob one if loaded, then goes back; both may
     * show on the same press.
     */
    override fun onBackPressed() {
        val mInterstitialAd = interstitialAd
        if (mInterstitialAd != null && mInterstitialAd.isReady) {
            mInterstitialAd.showAd()
        }
        if (adMobInterstitialAd != null) {
            adMobInterstitialAd!!.show(this)
        }
        super.onBackPressed()

    }

    /**
     * Order matters here: the recipe and slots are set, the lists parsed, the adapter built, then
     * Firebase, favourites, settings, slot reads and ads follow.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Portrait is forced unless the allow_rotation resource is true.
        if (!resources.getBoolean(R.bool.allow_rotation)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        binding = ListToolbarBinding.inflate(layoutInflater)
        setContentView(binding.root)

        intent.data
        // The value comes from the already activated Remote Config; with no value it is 0.
        clickInterval = Firebase.remoteConfig.getLong("numbersOfRecipesToInterstitial")

        ingredientsList = ArrayList()
        recipeMap = HashMap()
        // appContext is the activity itself, used for Glide, dialogs and colours.
        appContext = this
        // Saved state wins over the intent; the intent carries the recipe list under numRecipe.
        recipe = if (savedInstanceState?.containsKey("recipe") == true)
            savedInstanceState.getSerializable("recipe") as ArrayList<Recipes>
        else
            intent.getSerializableExtra("numRecipe") as ArrayList<Recipes>

        // The shared recipe store is filled if empty, since the related slots index into it.
        if (ArrayStore.recipes.isNullOrEmpty()) {
            ArrayStore.recipes = RecipeLoader(appContext).loadRecipes()
        }
        moreRecipes = ArrayList()

        // moreRecipes, markCounts and markAverages are parallel lists of four slots. Their bundle keys
        // must match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            moreRecipes = savedInstanceState.getIntegerArrayList("moreRecipes")!!
            markCounts = savedInstanceState.getIntegerArrayList("kolFeeds")!!
            markAverages = savedInstanceState.getSerializable("kolStars") as ArrayList<Float>
        } else {
            repeat(4) {
                if (ArrayStore.recipes == null && ArrayStore.recipes.size <= 0) {
                    ArrayStore.recipes = RecipeLoader(appContext).loadRecipes()
                    moreRecipes.add((0 until 50).random())
                    markCounts.add(0)
                    markAverages.add(0f)
                } else {
                    moreRecipes.add((0 until ArrayStore.recipes.size - 1).random())
                    markCounts.add(0)
                    markAverages.add(0f)
                }
            }
        }

        // Example: number 12 gives recipeNumber 000012.
        recipeNumber = padRecipeNumber(recipe[0].number.toString())
        language = Locale.getDefault().language
        ingredientLines.clear()
        // loadRecipe must run before setupListeners, because initFirebase reaches loadIngredients,
        // which builds one mark per line in ingredientLines.
        loadRecipe()
        setupRecycler()
        setupListeners()
        if (!hasStoredKey()) {
            loadMaxInterstitial()
        }
        loadFavorites()
        // loadFavorites only starts an asynchronous read, so loadSettings sets the local flags
        // first and the remote favourites override them when they arrive.
        loadSettings()

        // After a restore, the saved counts and averages are shown as they are and no slot reads
        // start.
        if (savedInstanceState == null) {
            repeat(4) {
                markCounts[it] = 0
                markAverages[it] = 0f
                loadMarkForPosition(it)
            }
        }

        // The banner is added last, once the recycler it anchors to is set up.
        loadBannerAd()
    }

    /**
     * The first menu item shares the recipe.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.toolbar_fav_flags, menu)
        menu.getItem(0).setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener {
            onMenuItemClick(this@RecipeActivity, it)
        })
        return true
    }

    override fun onDestroy() {
        // Detaches the listener registered on databaseRef so it does not fire after the activity
        // is gone.
        databaseRef.removeEventListener(recipeListener)
        bannerAdView?.destroy()
        adView?.destroy()
        // Detaching the adapter lets the RecyclerView release its views.
        binding.recycler.adapter = null
        super.onDestroy()
    }

    /**
     * Pauses the AdMob banner, stops MAX refresh and pauses Glide requests while the screen is
     * hidden; onResume undoes each.
     */
    override fun onPause() {
        bannerAdView?.pause()
        adView?.stopAutoRefresh()
        Glide.with(appContext).pauseRequests()
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // When a request is cancelled, grantResults is empty, so only a grant of the first
        // permission leads on: to the recipe (calendarRequestCode) or the ingredients (calendarRequestCode + 1).
        if (requestCode == calendarRequestCode && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            addRecipeToCalendar()
        } else if (requestCode == calendarRequestCode + 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            addIngredientsToCalendar()
        }
    }

    override fun onResume() {
        super.onResume()
        Glide.with(appContext).resumeRequests()
        bannerAdView?.resume()
        adView?.startAutoRefresh()
        // The shared recipe store is refilled if it was emptied while the screen was away.
        if (ArrayStore.recipes.isNullOrEmpty()) {
            ArrayStore.recipes = RecipeLoader(appContext).loadRecipes()
        }
    }

    /**
     * Saves the recipe and the four related slots; marks, tips and reviews are reloaded from files
     * and the database instead.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("recipe", recipe)
        outState.putIntegerArrayList("kolFeeds", markCounts)
        outState.putSerializable("kolStars", markAverages)
        outState.putIntegerArrayList("moreRecipes", moreRecipes)
    }

    /**
     * The app index entry is refreshed on each start.
     */
    override fun onStart() {
        super.onStart()
        shareContent()
    }

    /**
     * Prepends up to five zeros until the string has six characters: 7 gives 000007, 1234 gives
     * 001234, and six or more characters stay as they are.
     */
    fun padRecipeNumber(value: String): String {
        var padded = value

        if (padded.length < 6) padded = "0$padded"
        if (padded.length < 6) padded = "0$padded"
        if (padded.length < 6) padded = "0$padded"
        if (padded.length < 6) padded = "0$padded"
        if (padded.length < 6) padded = "0$padded"

        return padded
    }

    /**
     * The recipe's own lists (title, ingredients, steps) and its tip, read for each recipe shown.
     */
    private fun loadRecipe() {
        parseRecipeLists()
        loadTips()
    }

    /**
     * Firebase (the reviews, the shopping list) and the toolbar that carries the share menu.
     */
    private fun setupListeners() {
        initFirebase()
        setupToolbar()
    }

    /**
     * Static holder of the shared AdMob banner and of the tip dialog button handlers.
     */
    companion object {
        /**
         * getAdView and setAdView read and replace the shared bannerAdView.
         */
        fun getAdView(): AdView? {
            return bannerAdView
        }

        fun setAdView(adView: AdView?) {
            bannerAdView = adView
        }

        /**
         * Clears the note, closes the dialog, saves an empty note for this recipe, redraws the
         * header and rereads tips; the header then shows the add-note card because the text is
         * empty.
         */
        @JvmStatic
        private fun clearTip(thisActivity: RecipeActivity, tipDialog: Dialog, view: View) {
            thisActivity.tipText = ""
            tipDialog.dismiss()
            thisActivity.saveTips()
            thisActivity.adapter.notifyItemChanged(0)
            thisActivity.loadTips()
        }

        /**
         * Takes the edited text as the note, saves it, redraws the header, rereads tips and logs
         * write_tip.
         */
        @JvmStatic
        private fun saveTip(
            thisActivity: RecipeActivity,
            binding: DialogTipBinding,
            tipDialog: Dialog,
            view: View
        ) {
            thisActivity.tipText = binding.tipEdit.text.toString()
            tipDialog.dismiss()
            thisActivity.saveTips()
            thisActivity.adapter.notifyItemChanged(0)
            thisActivity.loadTips()
            thisActivity.logAnalytics("write_tip", "recipe", "write_tip")
        }

        /**
         * Lives in the companion, so one banner reference is shared by all instances; loadBannerAd
         * replaces it and onDestroy destroys it.
         */
        @SuppressLint("StaticFieldLeak")
        var bannerAdView: AdView? = null

        /**
         * Does nothing for a null intent; otherwise starts it from the given context.
         */
        @JvmStatic
        fun safeStartActivity(context: Context, intent: Intent?) {
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }

    /**
     * Position 0 is the header, 1 to n the ingredient rows, n + 1 the all row and n + 2 the
     * footer, n being items.size. Example: 5 ingredients give 8 items, the all row at 6 and the
     * footer at 7. Being an inner class, it reads and changes activity state directly.
     */
    inner class RecipeAdapter(private val items: ArrayList<String>?) :
        RecyclerView.Adapter<RecipeAdapter.RecipeViewHolder>() {

        /**
         * These are view-type constants; ingredient rows use the default type 0.
         */
        private val headerType = 1
        private val buttonAllType = 2
        private val footerType = 3



        /**
         * onAddTipClick and onTipClick both open the tip dialog.
         */
        private fun onAddTipClick(activity: RecipeActivity, view: View){
            activity.showTipDialog()
        }

        /**
         * Opens slot 2, the tablet's third card; the recipe's numArray is the index that
         * reloadRecipe reads.
         */
        private fun openMoreRecipeTwo(activity: RecipeActivity, view: View) {
            activity.reloadRecipe(ArrayStore.recipes[activity.moreRecipes[2]].numArray)
        }



        /**
         * Tablet third-card heart: toggles slot 2's recipe in the starred working list and saves
         * the plain list to preferences and the database.
         */
        private fun toggleWishlist(
            activity: RecipeActivity,
            favoritesNumbers: Ref.ObjectRef<String>,
            bindMore: StatsGridBinding,
            view: View
        ) {
            val editor = activity.favoritesPrefs.edit()
            // The working list holds each number followed by *, such as 000012*000034*.
            if (favoritesNumbers.element.contains(
                    activity.padRecipeNumber(
                        ArrayStore.recipes[
                            activity.moreRecipes[2]
                        ].number.toString()
                    )
                )
            ) {
                bindMore.animationThree.setSpeed(-4f)
                bindMore.animationThree.playAnimation()
                bindMore.animationThree.addValueCallback(
                    KeyPath("**"),
                    LottieProperty.COLOR_FILTER
                ) { frameInfo ->
                    unselectedColorFilter()
                }
                // Removes the number together with its *: 000012*000034* without 000034 gives
                // 000012*.
                val nextFav = favoritesNumbers.element.replace(
                    activity.padRecipeNumber(
                        ArrayStore.recipes[activity.moreRecipes[2]].number.toString()
                    ) + "*",
                    ""
                )
                favoritesNumbers.element = nextFav
                // The stored copy drops every *, giving 000012.
                val result = nextFav.replace("*", "")
                activity.favoriteNumbers = result
                editor.putString(activity.favoritesKey, result)
                editor.apply()

                val eventBundle = Bundle()
                eventBundle.putString("item_id", "dell_from_wishlist")
                eventBundle.putString("content_type", "recipe")
                activity.analytics.logEvent("dell_from_wishlist", eventBundle)
                // The same "*"-free string is written to preferences and to favoritesRef, so both
                // hold the same list.
                activity.favoritesRef?.setValue(result)

                activity.showSnackbar(getText(R.string.deleted_wish) as String)
            } else {
                bindMore.animationThree.setSpeed(4f)
                bindMore.animationThree.playAnimation()
                bindMore.animationThree.addValueCallback(
                    KeyPath("**"),
                    LottieProperty.COLOR_FILTER
                ) { frameInfo ->
                    selectedColorFilter()
                }

                // Adds the number to the plain list; the working list gets it with a trailing *
                // below.
                val nextFav = favoritesNumbers.element.replace("*", "")
                val updated = nextFav + activity.padRecipeNumber(
                    ArrayStore.recipes[activity.moreRecipes[2]].number.toString()
                )
                activity.favoriteNumbers = updated
                editor.putString(activity.favoritesKey, updated)
                editor.apply()

                val eventBundle = Bundle()
                eventBundle.putString("item_id", "WISHLIST")
                eventBundle.putString("item_name", "WISHLIST")
                activity.analytics.logEvent("add_to_wishlist", eventBundle)
                activity.favoritesRef?.setValue(updated)

                favoritesNumbers.element =
                    favoritesNumbers.element + activity.padRecipeNumber(
                        ArrayStore.recipes[activity.moreRecipes[2]].number.toString()
                    ) + "*"

                activity.showSnackbar(getText(R.string.added_wish) as String)
            }
        }



        private fun onTipClick(activity: RecipeActivity, view: View){
            activity.showTipDialog()
        }

        /**
         * Opens slot 3, the tablet's fourth card.
         */
        private fun openMoreRecipeThree(activity: RecipeActivity, view: View) {
            activity.reloadRecipe(ArrayStore.recipes[activity.moreRecipes[3]].numArray)
        }




        /**
         * Tablet fourth-card heart: same toggle as toggleWishlist, for slot 3 and animationFour.
         */
        private fun toggleThirdFavorite(
            favoritesNumbers: Ref.ObjectRef<String>,
            bindMore: StatsGridBinding
        ) {
            val editor = favoritesPrefs.edit()
            if (favoritesNumbers.element.contains(
                    padRecipeNumber(ArrayStore.recipes[moreRecipes[3]].number.toString())
                )
            ) {
                bindMore.animationFour.speed = -4f
                bindMore.animationFour.playAnimation()
                bindMore.animationFour.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) {
                    unselectedColorFilter()
                }
                favoritesNumbers.element = favoritesNumbers.element.replace(
                    padRecipeNumber(ArrayStore.recipes[moreRecipes[3]].number.toString()) + "*",
                    ""
                )
                // The stored value has no separators; the in-memory list keeps "*" after each number
                val favoritesToSave = favoritesNumbers.element.replace("*", "")
                // The same separator-free string goes to favoriteNumbers, to local preferences under
                // favoritesKey, and to favoritesRef when present, so all three copies match.
                favoriteNumbers = favoritesToSave
                editor.putString(favoritesKey, favoritesToSave)
                editor.apply()
                val itemFavorite = Bundle()
                itemFavorite.putString(
                    FirebaseAnalytics.Param.ITEM_ID,
                    "dell_from_wishlist"
                )
                itemFavorite.putString(
                    FirebaseAnalytics.Param.CONTENT_TYPE,
                    "recipe"
                )
                analytics.logEvent(
                    "dell_from_wishlist",
                    itemFavorite
                )
                //Add and dell wishlist database
                if (favoritesRef != null) {
                    favoritesRef!!.setValue(favoritesToSave)
                }
                showSnackbar(getText(R.string.deleted_wish) as String)
            } else {
                bindMore.animationFour.speed = 4f
                bindMore.animationFour.playAnimation()
                bindMore.animationFour.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) {
                    selectedColorFilter()
                }
                val favoritesWithoutStars = favoritesNumbers.element.replace("*", "")
                val favoritesToSave = favoritesWithoutStars +
                        padRecipeNumber(ArrayStore.recipes[moreRecipes[3]].number.toString())
                favoriteNumbers = favoritesToSave
                editor.putString(favoritesKey, favoritesToSave)
                editor.apply()
                val itemFavorite = Bundle()
                itemFavorite.putString(
                    FirebaseAnalytics.Param.ITEM_ID,
                    "WISHLIST"
                )
                itemFavorite.putString(
                    FirebaseAnalytics.Param.ITEM_NAME,
                    "WISHLIST"
                )
                analytics.logEvent(
                    FirebaseAnalytics.Event.ADD_TO_WISHLIST,
                    itemFavorite
                )
                //Add and dell wishlist database
                if (favoritesRef != null) {
                    favoritesRef!!.setValue(favoritesToSave)
                }
                favoritesNumbers.element = favoritesNumbers.element +
                        padRecipeNumber(ArrayStore.recipes[moreRecipes[3]].number.toString()) + "*"
                showSnackbar(getText(R.string.added_wish) as String)
            }
        }

        /**
         * Phone left card i opens slot i.
         */
        private fun openFirstRecipe(position: Int) {
            reloadRecipe(ArrayStore.recipes[moreRecipes[position]].numArray)
        }

        /**
         * SRC_ATOP keeps each layer's alpha and paints it in favoriteActive; unselectedColorFilter
         * does the same with favoriteInactive.
         */
        private fun selectedColorFilter(): ColorFilter {
            return PorterDuffColorFilter(
                ContextCompat.getColor(appContext, R.color.favoriteActive),
                PorterDuff.Mode.SRC_ATOP
            )
        }

        private fun unselectedColorFilter(): ColorFilter {
            return PorterDuffColorFilter(
                ContextCompat.getColor(appContext, R.color.favoriteInactive),
                PorterDuff.Mode.SRC_ATOP
            )
        }

        /**
         * Same toggle as for the third slot, but for moreRecipes[position] and the animationOne
         * animation. moreRecipes needs more than position entries, or the lookup throws.
         */
        private fun toggleFirstFavorite(
            favoritesNumbers: Ref.ObjectRef<String>,
            position: Int,
            bindMore: StatsGridBinding
        ) {
            val editor = favoritesPrefs.edit()
            if (favoritesNumbers.element.contains(
                    padRecipeNumber(ArrayStore.recipes[moreRecipes[position]].number.toString())
                )
            ) {
                bindMore.animationOne.speed = -4f
                bindMore.animationOne.playAnimation()
                bindMore.animationOne.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) {
                    unselectedColorFilter()
                }
                favoritesNumbers.element = favoritesNumbers.element.replace(
                    padRecipeNumber(ArrayStore.recipes[moreRecipes[position]].number.toString()) + "*",
                    ""
                )
                // The stored value has no separators; the in-memory list keeps "*" after each number
                val favoritesToSave = favoritesNumbers.element.replace("*", "")
                favoriteNumbers = favoritesToSave
                editor.putString(favoritesKey, favoritesToSave)
                editor.apply()
                val itemFavorite = Bundle()
                itemFavorite.putString(
                    FirebaseAnalytics.Param.ITEM_ID,
                    "dell_from_wishlist"
                )
                itemFavorite.putString(
                    FirebaseAnalytics.Param.CONTENT_TYPE,
                    "recipe"
                )
                analytics.logEvent(
                    "dell_from_wishlist",
                    itemFavorite
                )
                //Add and dell wishlist database
                if (favoritesRef != null) {
                    favoritesRef!!.setValue(favoritesToSave)
                }
                showSnackbar(getText(R.string.deleted_wish) as String)
            } else {
                bindMore.animationOne.speed = 4f
                bindMore.animationOne.playAnimation()
                bindMore.animationOne.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) {
                    selectedColorFilter()
                }
                val favoritesWithoutStars = favoritesNumbers.element.replace("*", "")
                val favoritesToSave = favoritesWithoutStars +
                        padRecipeNumber(ArrayStore.recipes[moreRecipes[position]].number.toString())
                favoriteNumbers = favoritesToSave
                editor.putString(favoritesKey, favoritesToSave)
                editor.apply()
                val itemFavorite = Bundle()
                itemFavorite.putString(
                    FirebaseAnalytics.Param.ITEM_ID,
                    "WISHLIST"
                )
                itemFavorite.putString(
                    FirebaseAnalytics.Param.ITEM_NAME,
                    "WISHLIST"
                )
                analytics.logEvent(
                    FirebaseAnalytics.Event.ADD_TO_WISHLIST,
                    itemFavorite
                )
                //Add and dell wishlist database
                if (favoritesRef != null) {
                    favoritesRef!!.setValue(favoritesToSave)
                }
                favoritesNumbers.element = favoritesNumbers.element +
                        padRecipeNumber(ArrayStore.recipes[moreRecipes[position]].number.toString()) + "*"
                showSnackbar(getText(R.string.added_wish) as String)
            }
        }

        /**
         * Phone right card i opens slot i + 2.
         */
        private fun openSecondRecipe(position: Int) {
            reloadRecipe(ArrayStore.recipes[moreRecipes[position + 2]].numArray)
        }

        /**
         * Same toggle as for the first slot, applied to the second slot's recipe and the
         * animationTwo animation.
         */
        private fun toggleSecondFavorite(
            favoritesNumbers: Ref.ObjectRef<String>,
            position: Int,
            bindMore: StatsGridBinding
        ) {
            val editor = favoritesPrefs.edit()
            // Right card i works on slot i + 2, so card 0 uses slot 2 and card 1 uses slot 3.
            val index = position + 2
            if (favoritesNumbers.element.contains(
                    padRecipeNumber(ArrayStore.recipes[moreRecipes[index]].number.toString())
                )
            ) {
                bindMore.animationTwo.speed = -4f
                bindMore.animationTwo.playAnimation()
                bindMore.animationTwo.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) {
                    unselectedColorFilter()
                }
                favoritesNumbers.element = favoritesNumbers.element.replace(
                    padRecipeNumber(ArrayStore.recipes[moreRecipes[index]].number.toString()) + "*",
                    ""
                )
                // The stored value has no separators; the in-memory list keeps "*" after each number
                val favoritesToSave = favoritesNumbers.element.replace("*", "")
                // The save order matches the other toggles: favoriteNumbers, then preferences,
                // then database.
                favoriteNumbers = favoritesToSave
                editor.putString(favoritesKey, favoritesToSave)
                editor.apply()
                val itemFavorite = Bundle()
                itemFavorite.putString(
                    FirebaseAnalytics.Param.ITEM_ID,
                    "dell_from_wishlist"
                )
                itemFavorite.putString(
                    FirebaseAnalytics.Param.CONTENT_TYPE,
                    "recipe"
                )
                analytics.logEvent(
                    "dell_from_wishlist",
                    itemFavorite
                )
                //Add and dell wishlist database
                if (favoritesRef != null) {
                    favoritesRef!!.setValue(favoritesToSave)
                }
                showSnackbar(getText(R.string.deleted_wish) as String)
            } else {
                bindMore.animationTwo.speed = 4f
                bindMore.animationTwo.playAnimation()
                bindMore.animationTwo.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) {
                    selectedColorFilter()
                }
                val favoritesWithoutStars = favoritesNumbers.element.replace("*", "")
                val favoritesToSave = favoritesWithoutStars +
                        padRecipeNumber(ArrayStore.recipes[moreRecipes[index]].number.toString())
                favoriteNumbers = favoritesToSave
                editor.putString(favoritesKey, favoritesToSave)
                editor.apply()
                val itemFavorite = Bundle()
                itemFavorite.putString(
                    FirebaseAnalytics.Param.ITEM_ID,
                    "WISHLIST"
                )
                itemFavorite.putString(
                    FirebaseAnalytics.Param.ITEM_NAME,
                    "WISHLIST"
                )
                analytics.logEvent(
                    FirebaseAnalytics.Event.ADD_TO_WISHLIST,
                    itemFavorite
                )
                //Add and dell wishlist database
                if (favoritesRef != null) {
                    favoritesRef!!.setValue(favoritesToSave)
                }
                favoritesNumbers.element = favoritesNumbers.element +
                        padRecipeNumber(ArrayStore.recipes[moreRecipes[index]].number.toString()) + "*"
                showSnackbar(getText(R.string.added_wish) as String)
            }
        }

        /**
         * Position 0 is tested first, so the header wins; with no ingredients itemCount is 3 and
         * positions 1 and 2 are the all row and the footer.
         */
        override fun getItemViewType(position: Int): Int {
            return when (position) {
                0 -> headerType
                itemCount - 2 -> buttonAllType
                itemCount - 1 -> footerType
                else -> super.getItemViewType(position)
            }
        }

        /**
         * Three fixed rows plus one per ingredient; a null list gives just the three.
         */
        override fun getItemCount(): Int {
            return if (items == null) 3 else items.size + 3
        }

        /**
         * Footer up arrow.
         */
        private fun onScrollToTopClick(activity: RecipeActivity, view: View) {
            activity.scrollToTop()
        }

        // Toggles the ingredient at this position in or out of the shopping cart
        private fun onCartItemClick(activity: RecipeActivity, position: Int, holder: RecipeViewHolder, view: View) {
            // ingredientMarks must already hold an entry for this position, or the !! throws. Every toggle
            // saves the whole shopping list immediately.
            if (activity.ingredientMarks[position]!!) {
                holder.extraImage!!.setImageResource(R.drawable.heart_broken_primary)
                activity.ingredientMarks[position] = false
                val message = activity.getString(R.string.dellIngInshoppingCart)
                activity.showSnackbar(message)
                activity.saveShoppingList()
                // The all row is redrawn because its label depends on whether every mark is
                // checked.
                notifyItemChanged(itemCount - 2)
            } else {
                holder.extraImage!!.setImageResource(R.drawable.heart_red)
                activity.ingredientMarks[position] = true
                val message = activity.getString(R.string.addIngInshoppingCart)
                activity.showSnackbar(message)
                activity.saveShoppingList()
                notifyItemChanged(itemCount - 2)
            }
        }

        /**
         * The header heart toggles the current recipe's favourite state.
         */
        private fun onFavorClick(activity: RecipeActivity, holder: RecipeViewHolder, view: View) {
            activity.toggleFavor(holder.favor)
        }

        /**
         * onReviewClick and onReviewCardClick both open the reviews list.
         */
        private fun onReviewClick(activity: RecipeActivity, view: View) {
            activity.openFeedbacks()
        }

        private fun onReviewCardClick(activity: RecipeActivity, view: View) {
            activity.openFeedbacks()
        }

        /**
         * Opens this recipe's category, passing its meal code as num and isVisible false.
         */
        private fun onCategoryClick(activity: RecipeActivity, view: View) {
            activity.logAnalytics("open_category_from_recipe", "category", "open_category_from_recipe")
            val intent = Intent(activity, CategoryActivity::class.java)
            intent.putExtra("num", activity.recipe[0].meal)
            intent.putExtra("isVisible", false)
            activity.startActivity(intent)
        }

        private fun onFirstMoreRecipeClick(activity: RecipeActivity, view: View) {
            // moreRecipes holds indexes into ArrayStore.recipes. The first and second
            // suggestion handlers need at least one and two entries respectively.
            val recipeMore = ArrayStore.recipes[activity.moreRecipes[0]]
            activity.reloadRecipe(recipeMore.numArray)
        }

        // The in-memory list keeps a "*" after each number; the stored copy has none
        private fun onFirstFavoriteClick(
            activity: RecipeActivity,
            favoritesNumbers: Ref.ObjectRef<String>,
            bindMore: StatsGridBinding,
            view: View
        ) {
            // Tablet first-card heart for slot 0, following the same scheme as the other card
            // toggles.
            val editor = activity.favoritesPrefs.edit()
            if (favoritesNumbers.element.contains(activity.padRecipeNumber(ArrayStore.recipes[activity.moreRecipes[0]].number.toString()))) {
                bindMore.animationOne.speed = -4f
                bindMore.animationOne.playAnimation()
                bindMore.animationOne.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER,
                    SimpleLottieValueCallback<ColorFilter> { frameInfo ->
                        unselectedColorFilter()
                    })

                // Example: 000012*000034* with slot number 000034 loses 000034* and becomes
                // 000012*, which is stored as 000012.
                favoritesNumbers.element = favoritesNumbers.element.replace(activity.padRecipeNumber(ArrayStore.recipes[activity.moreRecipes[0]].number.toString()) + "*", "")
                val favorites = favoritesNumbers.element.replace("*", "")
                activity.favoriteNumbers = favorites

                // Local prefs are always written, while the remote copy is only updated when
                // favoritesRef has been set.
                editor.putString(activity.favoritesKey, favorites)
                editor.apply()

                val eventBundle = Bundle()
                eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "dell_from_wishlist")
                eventBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "recipe")
                activity.analytics.logEvent("dell_from_wishlist", eventBundle)

                if (activity.favoritesRef != null) {
                    activity.favoritesRef!!.setValue(favorites)
                }
                activity.showSnackbar(activity.getText(R.string.deleted_wish) as String)
            } else {
                bindMore.animationOne.speed = 4f
                bindMore.animationOne.playAnimation()
                bindMore.animationOne.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER,
                    SimpleLottieValueCallback<ColorFilter> { frameInfo ->
                        selectedColorFilter()
                    })

                var favorites = favoritesNumbers.element.replace("*", "")
                favorites = favorites + activity.padRecipeNumber(ArrayStore.recipes[activity.moreRecipes[0]].number.toString())
                activity.favoriteNumbers = favorites

                editor.putString(activity.favoritesKey, favorites)
                editor.apply()

                val eventBundle = Bundle()
                eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "WISHLIST")
                eventBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "WISHLIST")
                activity.analytics.logEvent("add_to_wishlist", eventBundle)

                if (activity.favoritesRef != null) {
                    activity.favoritesRef!!.setValue(favorites)
                }
                // The working list gets the new number with *, matching the format built in the
                // footer bind.
                favoritesNumbers.element = favoritesNumbers.element + activity.padRecipeNumber(ArrayStore.recipes[activity.moreRecipes[0]].number.toString()) + "*"
                activity.showSnackbar(activity.getText(R.string.added_wish) as String)
            }
        }

        /**
         * Opens slot 1, the tablet's second card.
         */
        private fun onSecondMoreRecipeClick(activity: RecipeActivity, view: View) {
            val recipeMore = ArrayStore.recipes[activity.moreRecipes[1]]
            activity.reloadRecipe(recipeMore.numArray)
        }

        /**
         * Tablet second-card heart for slot 1.
         */
        private fun onSecondFavoriteClick(
            activity: RecipeActivity,
            favoritesNumbers: Ref.ObjectRef<String>,
            bindMore: StatsGridBinding,
            view: View
        ) {
            val editor = activity.favoritesPrefs.edit()
            if (favoritesNumbers.element.contains(activity.padRecipeNumber(ArrayStore.recipes[activity.moreRecipes[1]].number.toString()))) {
                bindMore.animationTwo.speed = -4f
                bindMore.animationTwo.playAnimation()
                bindMore.animationTwo.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER,
                    SimpleLottieValueCallback<ColorFilter> { frameInfo ->
                        unselectedColorFilter()
                    })

                favoritesNumbers.element = favoritesNumbers.element.replace(activity.padRecipeNumber(ArrayStore.recipes[activity.moreRecipes[1]].number.toString()) + "*", "")
                val favorites = favoritesNumbers.element.replace("*", "")
                activity.favoriteNumbers = favorites

                editor.putString(activity.favoritesKey, favorites)
                editor.apply()

                val eventBundle = Bundle()
                eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "dell_from_wishlist")
                eventBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "recipe")
                activity.analytics.logEvent("dell_from_wishlist", eventBundle)

                if (activity.favoritesRef != null) {
                    activity.favoritesRef!!.setValue(favorites)
                }
                activity.showSnackbar(activity.getText(R.string.deleted_wish) as String)
            } else {
                bindMore.animationTwo.speed = 4f
                bindMore.animationTwo.playAnimation()
                bindMore.animationTwo.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER,
                    SimpleLottieValueCallback<ColorFilter> { frameInfo ->
                        selectedColorFilter()
                    })

                var favorites = favoritesNumbers.element.replace("*", "")
                favorites = favorites + activity.padRecipeNumber(ArrayStore.recipes[activity.moreRecipes[1]].number.toString())
                activity.favoriteNumbers = favorites

                editor.putString(activity.favoritesKey, favorites)
                editor.apply()

                val eventBundle = Bundle()
                eventBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "WISHLIST")
                eventBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "WISHLIST")
                activity.analytics.logEvent("add_to_wishlist", eventBundle)

                if (activity.favoritesRef != null) {
                    activity.favoritesRef!!.setValue(favorites)
                }
                favoritesNumbers.element = favoritesNumbers.element + activity.padRecipeNumber(ArrayStore.recipes[activity.moreRecipes[1]].number.toString()) + "*"
                activity.showSnackbar(activity.getText(R.string.added_wish) as String)
            }
        }

        /**
         * Fills a row by position: header, footer, all row or ingredient row. Views are reset on
         * each bind because holders are reused.
         */
        override fun onBindViewHolder(holder: RecipeViewHolder, position: Int) {
            when {
                position == 0 -> {
                    holder.title.text = currentTitle
                    loadRecipeImage(recipeNumber, holder.imageRecipe)
                    // kcal holds slash-separated values: calories, protein, carbohydrates, fat,
                    // then a weight used for portions.
                    val kcals = recipe[0].kcal.split("/")
                    if (kcals.size > 3) {
                        // Example: 250/10/30/8/600 fills the resources with 250.0, 10.0, 30.0 and
                        // 8.0, and portions 600 * 0.7 / 200 = 2.1, truncated to 2; any result
                        // below 1 shows 1.
                        val portions = max(1, (kcals[4].toFloat() * 0.7 / 200).toInt())
                        holder.kcal.text = String.format(
                            getString(R.string.kcalWithValue, roundToScale(kcals[0].toFloat(), 1).toString())
                        )
                        holder.prot.text = String.format(
                            getString(R.string.protWithValue, roundToScale(kcals[1].toFloat(), 1).toString())
                        )
                        holder.carb.text = String.format(
                            getString(R.string.carbWithValue, roundToScale(kcals[2].toFloat(), 1).toString())
                        )
                        holder.fat.text = String.format(
                            getString(R.string.fatWithValue, roundToScale(kcals[3].toFloat(), 1).toString())
                        )
                        holder.portions.text = portions.toString()
                    } else {
                        // Without enough values the portion and nutrition blocks are hidden.
                        holder.portionLayout.visibility = View.GONE
                        holder.kcalLayout.visibility = View.GONE
                    }
                    if (reviewsList.isNotEmpty()) {
                        holder.rateView.setOnClickListener { onReviewCardClick(this@RecipeActivity, it) }
                    }
                    if (reviewsList.isEmpty()) {
                        holder.buttonRead.visibility = View.GONE
                    } else {
                        holder.buttonRead.visibility = View.VISIBLE
                        holder.buttonRead.setOnClickListener { onReviewClick(this@RecipeActivity, it) }
                    }
                    holder.buttonWrite.setOnClickListener { openReview() }
                    // The empty state comes first, the no-reviews view and a zero rating; the code
                    // below overwrites it when reviews exist.
                    holder.reviewsLayout.removeAllViews()
                    val emptyReviews = View.inflate(appContext, R.layout.no_reviews, null)
                    holder.reviewsLayout.addView(emptyReviews)
                    holder.rating.setStar(0f)
                    holder.mark.text = "0"
                    holder.markCount.text = String.format(getString(R.string.textMarksWithValue), 0)
                    if (reviewsList.size > 0) {
                        // indexes of well-rated reviews with a text, candidates for the preview
                        val array = ArrayList<Int>()
                        var sum = 0f
                        for (i in 0 until reviewsList.size) {
                            // Ratings are parsed as whole numbers; a rating that is not one
                            // throws.
                            sum += reviewsList[i]["RATING"].toString().toLong().toFloat()
                            if (reviewsList[i]["RATING"].toString().toLong() >= 4L &&
                                reviewsList[i]["BODY"].toString().length >= 3
                            ) {
                                // Preview candidates have a rating of 4 or more and a text of at
                                // least 3 characters.
                                array.add(i)
                            }
                        }
                        val count = reviewsList.size
                        holder.reviewCount.text = String.format(getString(R.string.kolWithRounds), count)
                        // Example: ratings 5, 4 and 3 give 12 / 3 = 4.0, shown as 4.0 with 3
                        // marks.
                        val mark = sum / count
                        holder.rating.setStar(mark)
                        holder.mark.text = String.format(roundToScale(mark, 1).toString())
                        holder.markCount.text = String.format(getString(R.string.textMarksWithValue), count)
                        // Each bind with reviews writes the rounded average as a string and the
                        // count to the marks node that loadMarkForPosition reads for related
                        // cards.
                        val marksRef = rootRef.child(getText(R.string.database_root).toString()).child("marks")
                            .child(padRecipeNumber(recipe[0].number.toString()))
                        val map: MutableMap<String, Any> = HashMap()
                        map["mark"] = roundToScale(mark, 1).toString()
                        map["quantity"] = count
                        marksRef.setValue(map)
                        if (array.size > 0) {
                            holder.reviewsLayout.removeAllViews()
                            // Up to two previews, each chosen at random and removed from array so
                            // none repeats.
                            for (i in 0 until 2) {
                                if (array.size > 0) {
                                    val bindReview = DetailBinding.inflate(layoutInflater)
                                    val layout = bindReview.root
                                    val j = (0 until array.size).random()
                                    val index = array[j]
                                    array.removeAt(j)
                                    bindReview.profileUsername.text = reviewsList[index]["NAME"].toString()
                                    bindReview.textScoreDetails.text = reviewsList[index]["BODY"].toString()
                                    bindReview.textScore.text = reviewsList[index]["RATING"].toString()
                                    // Offline the preview is not added at all.
                                    if (isOnline(appContext)) {
                                        Glide.with(appContext)
                                            .load(reviewsList[index]["IMAGE"].toString())
                                            .apply(
                                                RequestOptions().placeholder(ContextCompat.getDrawable(appContext, R.drawable.avatar))
                                                    .dontAnimate().centerCrop().circleCrop().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                                            )
                                            .into(bindReview.profileImage)
                                        holder.reviewsLayout.addView(layout)
                                    }
                                }
                            }
                        }
                    }
                    val group: ViewGroup
                    // A saved tip shows as text that opens the editor; without one, an add-note
                    // image opens it.
                    if (getTipText().isNotEmpty()) {
                        val bindNote = TitleTextBinding.inflate(layoutInflater)
                        group = bindNote.root
                        bindNote.text.setOnClickListener { onTipClick(this@RecipeActivity, it) }
                        bindNote.text.text = getTipText()
                    } else {
                        val bindAddNote = CardImageBinding.inflate(layoutInflater)
                        group = bindAddNote.root
                        bindAddNote.image.setImageResource(R.drawable.add_note)
                        bindAddNote.image.setOnClickListener { onAddTipClick(this@RecipeActivity, it) }
                    }
                    holder.cardTip.removeAllViews()
                    holder.cardTip.addView(group)
                    holder.buttonShare.setOnClickListener { shareRecipe() }
                    holder.calend.setOnClickListener { requestAddRecipeToCalendar() }
                    holder.made.setOnClickListener { toggleMade(holder.made) }
                    holder.favor.setOnClickListener { onFavorClick(this@RecipeActivity, holder, it) }
                    // Progress 1 shows the filled heart's last frame, 0 the first.
                    holder.favor.progress = 0f
                    if (isFavorite) {
                        holder.favor.progress = 1f
                        holder.favor.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) {
                            selectedColorFilter()
                        }
                    } else {
                        holder.favor.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) {
                            unselectedColorFilter()
                        }
                    }
                    if (isMade) {
                        holder.made.setTextColor(ContextCompat.getColor(appContext, R.color.activeText))
                    } else {
                        holder.made.setTextColor(ContextCompat.getColor(appContext, R.color.inactiveText))
                    }
                    holder.authorLayout.visibility = View.GONE
                    // The author block shows only for a uid longer than two characters; the photo
                    // is read once from Users/<uid>/photoUrl.
                    if (recipe[0].uid.length > 2) {
                        holder.authorLayout.visibility = View.VISIBLE
                        holder.authorName.text = recipe[0].author
                        holder.authorName.setOnClickListener { openUserRecipes() }
                        val photoRef = rootRef.child("Users").child(recipe[0].uid).child("photoUrl")
                        photoRef.keepSynced(true)
                        photoRef.addListenerForSingleValueEvent(ImageListener(this@RecipeActivity, holder))
                    }
                    if (recipe[0].meal > 0) {
                        val imageName: String
                        // Meal codes 100 to 103 choose the category image and name; other positive
                        // codes keep the name text and pass an empty image name.
                        when (recipe[0].meal) {
                            100 -> {
                                imageName = getString(R.string.imageBreakfast)
                                holder.nameCategory.text = getString(R.string.textBreakfast)
                            }
                            101 -> {
                                imageName = getString(R.string.imageSupper)
                                holder.nameCategory.text = getString(R.string.textSupper)
                            }
                            102 -> {
                                imageName = getString(R.string.imageLaunch)
                                holder.nameCategory.text = getString(R.string.textLaunch)
                            }
                            103 -> {
                                imageName = getString(R.string.imageDinner)
                                holder.nameCategory.text = getString(R.string.textDinner)
                            }
                            else -> imageName = ""
                        }
                        // The image name goes through padRecipeNumber inside loadSmallImage, like
                        // a recipe number.
                        loadSmallImage(imageName, holder.imageCategory)
                        holder.categoryLayout.setOnClickListener { onCategoryClick(this@RecipeActivity, it) }
                    } else {
                        // A meal code of 0 or less hides the category block.
                        holder.categoryLayout.visibility = View.GONE
                    }
                }
                position == itemCount - 1 -> {
                    holder.buttonUp.setOnClickListener { onScrollToTopClick(this@RecipeActivity, it) }
                    holder.buttonPlanFooter.setOnClickListener { requestAddIngredientsToCalendar() }
                    holder.directionLayout.removeAllViews()
                    // Each step shows Step i + 1 and the text after its first ". ": 1. Mix flour
                    // shows Mix flour.
                    for (i in 0 until directions.size) {
                        val bindDir = TwoLabelBinding.inflate(layoutInflater)
                        val layout = bindDir.root
                        bindDir.btnPos.text =
                            String.format(getString(R.string.stepWithNumber), (i + 1).toString())
                        val dot = directions[i].indexOf(". ")
                        bindDir.btnNeg.text = String.format(
                            getString(R.string.stepValue),
                            directions[i].substring(dot + 2, directions[i].length)
                        )
                        holder.directionLayout.addView(layout)
                        // The kcal button goes after the second step, or after the only step when
                        // there is one; with 5 steps it follows Step 2.
                        if (directions.size < 2 || i == 1) {
                            val bindKcal = CardImageBinding.inflate(layoutInflater)
                            val layoutKcal = bindKcal.root
                            bindKcal.image.setImageResource(R.drawable.kcal_button)
                            bindKcal.image.setOnClickListener { openKcalActivity() }
                            holder.directionLayout.addView(layoutKcal)
                        }
                    }
                    holder.moreLayout.removeAllViews()
                    // favoriteNumbers is read as back-to-back 6-character keys. A '*' is added
                    // after each key so contains() below is tested against the marked string, not
                    // the raw one.
                    var markedRecipes = ""
                    if (favoriteNumbers != null) {
                        var count = favoriteNumbers!!.length / 6
                        markedRecipes = favoriteNumbers!!
                        // appends '*' after every 6-character key
                        while (count > 0) {
                            // Chunks are processed from the end so inserting * does not shift
                            // chunks still to come: 000012000034 becomes 000012000034* and then
                            // 000012*000034*.
                            val end = count * 6
                            val start = end - 6
                            val part = markedRecipes.substring(start, end)
                            markedRecipes = markedRecipes.replaceRange(start, end, "$part*")
                            count--
                        }
                    }
                    // One working copy for every card, so a second toggle sees the first.
                    val marked = Ref.ObjectRef<String>()
                    marked.element = markedRecipes
                    // A tablet shows one card with four recipes. A phone shows two cards of two
                    // recipes each. Both need at least four entries in moreRecipes, markCounts and
                    // markAverages, in the same order.
                    if (resources.getBoolean(R.bool.isTablet)) {
                        val bindMore = StatsGridBinding.inflate(layoutInflater)
                        val view = bindMore.root

                        val first = moreRecipes[0]
                        loadSmallImage(padRecipeNumber(ArrayStore.recipes[first].number.toString()), bindMore.imageOne)
                        bindMore.textOne.text = ArrayStore.recipes[first].title
                        // Summary lines with the ingredient and step counts, split the same way as
                        // in parseRecipeLists.
                        val info = getString(R.string.textIngredients) + " " +
                            ArrayStore.recipes[first].ingredients.split("\n".toRegex())
                                .dropLastWhile { it.isEmpty() }.toTypedArray().size +
                            "\n" + getString(R.string.textSteps) + " " +
                            ArrayStore.recipes[first].direction.split("\n".toRegex())
                                .dropLastWhile { it.isEmpty() }.toTypedArray().size
                        bindMore.textFive.text = info
                        bindMore.cardOne.setOnClickListener { onFirstMoreRecipeClick(this@RecipeActivity, it) }
                        bindMore.animationOne.progress = 0f
                        if (markedRecipes.contains(padRecipeNumber(ArrayStore.recipes[first].number.toString()))) {
                            bindMore.animationOne.progress = 1f
                            bindMore.animationOne.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) {
                                selectedColorFilter()
                            }
                        } else {
                            bindMore.animationOne.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) {
                                unselectedColorFilter()
                            }
                        }
                        // markedRecipes is captured as it was at bind time; the toggles work on
                        // marked, which each of them updates.
                        bindMore.animationOne.setOnClickListener { onFirstFavoriteClick(this@RecipeActivity, marked, bindMore, it) }
                        bindMore.textThirteen.text = markCounts[0].toString()
                        // Whole averages show without decimals, others with one: 4.0 shows 4, 4.56
                        // shows 4.6.
                        if (floor(markAverages[0]) == markAverages[0]) {
                            bindMore.textNine.text = String.format(roundToScale(markAverages[0], 0).toString())
                        } else {
                            bindMore.textNine.text = String.format(roundToScale(markAverages[0], 1).toString())
                        }

                        val second = moreRecipes[1]
                        loadSmallImage(padRecipeNumber(ArrayStore.recipes[second].number.toString()), bindMore.imageTwo)
                        bindMore.textTwo.text = ArrayStore.recipes[second].title
                        val info2 = getString(R.string.textIngredients) + " " +
                            ArrayStore.recipes[second].ingredients.split("\n".toRegex())
                                .dropLastWhile { it.isEmpty() }.toTypedArray().size +
                            "\n" + getString(R.string.textSteps) + " " +
                            ArrayStore.recipes[second].direction.split("\n".toRegex())
                                .dropLastWhile { it.isEmpty() }.toTypedArray().size
                        bindMore.textSix.text = info2
                        bindMore.cardTwo.setOnClickListener { onSecondMoreRecipeClick(this@RecipeActivity, it) }
                        bindMore.animationTwo.progress = 0f
                        if (markedRecipes.contains(padRecipeNumber(ArrayStore.recipes[second].number.toString()))) {
                            bindMore.animationTwo.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) {
                                selectedColorFilter()
                            }
                            bindMore.animationTwo.progress = 1f
                        } else {
                            bindMore.animationTwo.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) {
                                unselectedColorFilter()
                            }
                        }
                        bindMore.animationTwo.setOnClickListener { onSecondFavoriteClick(this@RecipeActivity, marked, bindMore, it) }
                        bindMore.textFourteen.text = markCounts[1].toString()
                        if (floor(markAverages[1]) == markAverages[1]) {
                            bindMore.textTen.text = String.format(roundToScale(markAverages[1], 0).toString())
                        } else {
                            bindMore.textTen.text = String.format(roundToScale(markAverages[1], 1).toString())
                        }

                        val third = moreRecipes[2]
                        // The third and fourth views are nullable in the binding and read with !!,
                        // so this branch relies on the tablet layout having them.
                        loadSmallImage(padRecipeNumber(ArrayStore.recipes[third].number.toString()), bindMore.imageThree!!)
                        bindMore.textThree!!.text = ArrayStore.recipes[third].title
                        val info3 = getString(R.string.textIngredients) + " " +
                            ArrayStore.recipes[third].ingredients.split("\n".toRegex())
                                .dropLastWhile { it.isEmpty() }.toTypedArray().size +
                            "\n" + getString(R.string.textSteps) + " " +
                            ArrayStore.recipes[third].direction.split("\n".toRegex())
                                .dropLastWhile { it.isEmpty() }.toTypedArray().size
                        bindMore.textSeven!!.text = info3
                        bindMore.cardThree!!.setOnClickListener { openMoreRecipeTwo(this@RecipeActivity, it) }
                        bindMore.animationThree!!.progress = 0f
                        if (markedRecipes.contains(padRecipeNumber(ArrayStore.recipes[third].number.toString()))) {
                            bindMore.animationThree.progress = 1f
                            bindMore.animationThree.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) {
                                selectedColorFilter()
                            }
                        } else {
                            bindMore.animationThree.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) {
                                unselectedColorFilter()
                            }
                        }
                        bindMore.animationThree.setOnClickListener { toggleWishlist(this@RecipeActivity, marked, bindMore, it) }
                        bindMore.textFifteen!!.text = markCounts[2].toString()
                        if (floor(markAverages[2]) == markAverages[2]) {
                            bindMore.textEleven!!.text = String.format(roundToScale(markAverages[2], 0).toString())
                        } else {
                            bindMore.textEleven!!.text = String.format(roundToScale(markAverages[2], 1).toString())
                        }

                        val fourth = moreRecipes[3]
                        loadSmallImage(padRecipeNumber(ArrayStore.recipes[fourth].number.toString()), bindMore.imageFour!!)
                        bindMore.textFour!!.text = ArrayStore.recipes[fourth].title
                        val info4 = getString(R.string.textIngredients) + " " +
                            ArrayStore.recipes[fourth].ingredients.split("\n".toRegex())
                                .dropLastWhile { it.isEmpty() }.toTypedArray().size +
                            "\n" + getString(R.string.textSteps) + " " +
                            ArrayStore.recipes[fourth].direction.split("\n".toRegex())
                                .dropLastWhile { it.isEmpty() }.toTypedArray().size
                        bindMore.textEight!!.text = info4
                        bindMore.cardFour!!.setOnClickListener { openMoreRecipeThree(this@RecipeActivity, it) }
                        bindMore.animationFour!!.progress = 0f
                        if (markedRecipes.contains(padRecipeNumber(ArrayStore.recipes[fourth].number.toString()))) {
                            bindMore.animationFour.progress = 1f
                            bindMore.animationFour.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) {
                                selectedColorFilter()
                            }
                        } else {
                            bindMore.animationFour.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) {
                                unselectedColorFilter()
                            }
                        }
                        bindMore.animationFour.setOnClickListener { toggleThirdFavorite(marked, bindMore) }
                        bindMore.textSixteen!!.text = markCounts[3].toString()
                        if (floor(markAverages[3]) == markAverages[3]) {
                            bindMore.textTwelve!!.text = String.format(roundToScale(markAverages[3], 0).toString())
                        } else {
                            bindMore.textTwelve!!.text = String.format(roundToScale(markAverages[3], 1).toString())
                        }
                        holder.moreLayout.addView(view)
                    } else {
                        // Card i shows moreRecipes[i] on the left and moreRecipes[i + 2] on the
                        // right, so the phone order is 0/2, then 1/3. openFirstRecipe and
                        // toggleFirstFavorite take slot i, the Second ones slot i + 2.
                        for (i in 0 until 2) {
                            val bindMore = StatsGridBinding.inflate(layoutInflater)
                            val view = bindMore.root

                            // Left side of card i shows slot i.
                            val left = moreRecipes[i]
                            loadSmallImage(padRecipeNumber(ArrayStore.recipes[left].number.toString()), bindMore.imageOne)
                            bindMore.textOne.text = ArrayStore.recipes[left].title
                            val info = getString(R.string.textIngredients) + " " +
                                ArrayStore.recipes[left].ingredients.split("\n".toRegex())
                                    .dropLastWhile { it.isEmpty() }.toTypedArray().size +
                                "\n" + getString(R.string.textSteps) + " " +
                                ArrayStore.recipes[left].direction.split("\n".toRegex())
                                    .dropLastWhile { it.isEmpty() }.toTypedArray().size
                            bindMore.textFive.text = info
                            bindMore.cardOne.setOnClickListener { openFirstRecipe(i) }
                            bindMore.animationOne.progress = 0f
                            if (markedRecipes.contains(padRecipeNumber(ArrayStore.recipes[left].number.toString()))) {
                                bindMore.animationOne.progress = 1f
                                bindMore.animationOne.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) {
                                    selectedColorFilter()
                                }
                            } else {
                                bindMore.animationOne.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) {
                                    unselectedColorFilter()
                                }
                            }
                            bindMore.animationOne.setOnClickListener {
                                toggleFirstFavorite(marked, i, bindMore)
                            }
                            bindMore.textThirteen.text = markCounts[i].toString()
                            if (floor(markAverages[i]) == markAverages[i]) {
                                bindMore.textNine.text = String.format(roundToScale(markAverages[i], 0).toString())
                            } else {
                                bindMore.textNine.text = String.format(roundToScale(markAverages[i], 1).toString())
                            }

                            // Right side of card i shows slot i + 2.
                            val right = moreRecipes[i + 2]
                            loadSmallImage(padRecipeNumber(ArrayStore.recipes[right].number.toString()), bindMore.imageTwo)
                            bindMore.textTwo.text = ArrayStore.recipes[right].title
                            val info2 = getString(R.string.textIngredients) + " " +
                                ArrayStore.recipes[right].ingredients.split("\n".toRegex())
                                    .dropLastWhile { it.isEmpty() }.toTypedArray().size +
                                "\n" + getString(R.string.textSteps) + " " +
                                ArrayStore.recipes[right].direction.split("\n".toRegex())
                                    .dropLastWhile { it.isEmpty() }.toTypedArray().size
                            bindMore.textSix.text = info2
                            bindMore.cardTwo.setOnClickListener { openSecondRecipe(i) }
                            bindMore.animationTwo.progress = 0f
                            if (markedRecipes.contains(padRecipeNumber(ArrayStore.recipes[right].number.toString()))) {
                                bindMore.animationTwo.progress = 1f
                                bindMore.animationTwo.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) {
                                    selectedColorFilter()
                                }
                            } else {
                                bindMore.animationTwo.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) {
                                    unselectedColorFilter()
                                }
                            }
                            bindMore.animationTwo.setOnClickListener {
                                toggleSecondFavorite(marked, i, bindMore)
                            }
                            bindMore.textFourteen.text = markCounts[i + 2].toString()
                            if (floor(markAverages[i + 2]) == markAverages[i + 2]) {
                                bindMore.textTen.text =
                                    String.format(roundToScale(markAverages[i + 2], 0).toString())
                            } else {
                                bindMore.textTen.text =
                                    String.format(roundToScale(markAverages[i + 2], 1).toString())
                            }
                            holder.moreLayout.addView(view)
                        }
                    }
                }
                position == itemCount - 2 -> {
                    // The label follows allIngredientsChecked() at bind time. The row must be bound again for it
                    // to change.
                    holder.buttonAll.setOnClickListener { toggleAllIngredients() }
                    // The saved label shows when every mark is checked, the save label otherwise.
                    if (allIngredientsChecked()) {
                        holder.buttonAll.text = getText(R.string.buttonSaved)
                    } else {
                        holder.buttonAll.text = getText(R.string.buttonSave)
                    }
                }
                else -> {
                    // Ingredient rows start at position 1, so items and ingredientMarks share the
                    // index position - 1. A null in ingredientMarks at that index throws on !!.
                    val index = position - 1
                    // Ingredient text from the adapter's items, which is ingredientLines.
                    holder.extraTitle!!.text = items!![index]
                    if (!ingredientMarks[index]!!) {
                        holder.extraImage!!.setImageResource(R.drawable.checkbox_off)
                    } else {
                        holder.extraImage!!.setImageResource(R.drawable.checkbox_on)
                    }
                    // A click toggles this mark and saves the list at once.
                    holder.itemView.setOnClickListener { onCartItemClick(this@RecipeActivity, index, holder, it) }
                }
            }
        }

        /**
         * Each view type gets its own layout: recipe_header, footer_recipe, recipe_first for the
         * all row and recipe_ing for ingredients.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecipeViewHolder {
            return when (viewType) {
                headerType -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.recipe_header, parent, false)
                    RecipeViewHolder(view, viewType)
                }
                footerType -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.footer_recipe, parent, false)
                    RecipeViewHolder(view, viewType)
                }
                buttonAllType -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.recipe_first, parent, false)
                    RecipeViewHolder(view, viewType)
                }
                else -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.recipe_ing, parent, false)
                    RecipeViewHolder(view, viewType)
                }
            }
        }


        /**
         * Looks up only the views of its own type; the other lateinit fields stay unset and throw
         * if read, and extraTitle and extraImage stay null outside ingredient rows.
         */
        inner class RecipeViewHolder(view: View, viewType: Int) : RecyclerView.ViewHolder(view) {
            lateinit var title: TextView
            lateinit var imageRecipe: ImageView
            lateinit var prot: TextView
            lateinit var carb: TextView
            lateinit var fat: TextView
            lateinit var kcal: TextView
            lateinit var kcalLayout: ConstraintLayout
            lateinit var mark: TextView
            lateinit var reviewCount: TextView
            lateinit var rating: RatingBar
            lateinit var portions: TextView
            lateinit var portionLayout: ConstraintLayout
            lateinit var rateView: View
            lateinit var calend: TextView
            lateinit var made: TextView
            lateinit var favor: LottieAnimationView
            lateinit var authorPhoto: ImageView
            lateinit var authorName: TextView
            lateinit var authorLayout: RelativeLayout
            lateinit var buttonRead: TextView
            lateinit var buttonWrite: ConstraintLayout
            lateinit var markCount: TextView
            lateinit var reviewsLayout: LinearLayout
            lateinit var imageCategory: ImageView
            lateinit var nameCategory: TextView
            lateinit var categoryLayout: CardView
            lateinit var buttonPlanFooter: TextView
            lateinit var directionLayout: LinearLayout
            lateinit var moreLayout: LinearLayout
            lateinit var buttonUp: ImageView
            lateinit var buttonAll: TextView
            lateinit var cardTip: LinearLayout
            lateinit var buttonShare: View
            var extraTitle: TextView? = null
                private set
            var extraImage: ImageView? = null
                private set

            init {
                if (viewType == headerType) {
                    title = view.findViewById(R.id.textTitle)
                    imageRecipe = view.findViewById(R.id.imageRecipe)
                    prot = view.findViewById(R.id.textProt)
                    fat = view.findViewById(R.id.textFat)
                    carb = view.findViewById(R.id.textCarb)
                    kcal = view.findViewById(R.id.textKcal)
                    kcalLayout = view.findViewById(R.id.kcalLayout)
                    mark = view.findViewById(R.id.textMark)
                    reviewCount = view.findViewById(R.id.textKol)
                    rating = view.findViewById(R.id.ratingBar)
                    portions = view.findViewById(R.id.kolPortion)
                    portionLayout = view.findViewById(R.id.portionLayout)
                    rateView = view.findViewById(R.id.rateView)
                    calend = view.findViewById(R.id.textCalendar)
                    made = view.findViewById(R.id.textMade)
                    favor = view.findViewById(R.id.buttonFavor)
                    authorPhoto = view.findViewById(R.id.photoUser)
                    authorName = view.findViewById(R.id.nameUser)
                    authorLayout = view.findViewById(R.id.authorLayout)
                    buttonRead = view.findViewById(R.id.buttonReadAll)
                    buttonWrite = view.findViewById(R.id.addLayout)
                    markCount = view.findViewById(R.id.textMarks)
                    reviewsLayout = view.findViewById(R.id.reviewsLayout)
                    imageCategory = view.findViewById(R.id.imageCategory)
                    nameCategory = view.findViewById(R.id.nameCategory)
                    categoryLayout = view.findViewById(R.id.categoryLayout)
                    cardTip = view.findViewById(R.id.cardAddTip)
                    buttonShare = view.findViewById(R.id.buttonShare)
                } else if (viewType == footerType) {
                    buttonPlanFooter = view.findViewById(R.id.buttonPlanFooter)
                    directionLayout = view.findViewById(R.id.directionsLayout)
                    moreLayout = view.findViewById(R.id.moreLayout)
                    buttonUp = view.findViewById(R.id.buttonUp)
                } else if (viewType == buttonAllType) {
                    buttonAll = view.findViewById(R.id.buttonAll)
                } else {
                    extraTitle = view.findViewById(R.id.extra_title)
                    extraImage = view.findViewById(R.id.extra_image)
                }
            }
        }
    }
}
