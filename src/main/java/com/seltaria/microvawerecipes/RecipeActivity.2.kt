package com.seltaria.microvawerecipes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.appindexing.FirebaseAppIndex
import com.google.firebase.appindexing.Indexable
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.storage.FirebaseStorage

import app.binding.ListToolbarBinding

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONObject

class RecipeActivity : AppCompatActivity() {
    private var interstitialAd: MaxInterstitialAd? = null
    private lateinit var adView : MaxAdView
    private lateinit var settings2: SharedPreferences
    private lateinit var recipes: ArrayList<Recipes>
    private lateinit var auth: FirebaseAuth
    private var myCartIngredients: ArrayList<String>? = null
    private lateinit var adapter: RecyclerView.Adapter<*>
    private var ingredientsObject: JSONObject? = null
    private var recipeRatingsRef: DatabaseReference? = null
    private var hasLiked : Boolean = false
    private var cartList: ArrayList<String>? = null
    private var layoutManager: LinearLayoutManager? =null
    private var lastClickTime = 0L
    private var clickCount = 0
    private lateinit var settings: SharedPreferences
    private lateinit var cachePrefs: SharedPreferences
    private lateinit var binding: ListToolbarBinding
    private lateinit var appContext: Context
    private var hasFirstMark : Boolean = false
    private var hasAddedToList : Boolean = false
    private var cartRef: DatabaseReference? = null
    private var recipeListener: c6.g_2? = null
    private var favoritesRef: DatabaseReference? = null
    private var reviewRef: DatabaseReference? = null
    private lateinit var analytics: FirebaseAnalytics
    private var interstitialAd2: InterstitialAd? = null
    private val favoritesPrefsName = "myfavoritesnew"
    private val favoritesKey = "numbers"
    private val madePrefsName = "mymade"
    private val madeKey = "numbers"
    private val premiumPrefsName = "premium"
    private val premiumKey = "numbers"
    private val maxCount = 20
    private var favoriteNumbers: String? = ""
    private var madeNumbers: String? = ""
    private var premiumNumbers: String? = ""
    private var currentTitle = ""
    private val list = ArrayList<String>()
    private val steps = ArrayList<String>()
    private var currentNumber = ""
    private var cartDescriptionKey = "NAME"
    private var userRatingKey = "RATING"
    private var cartImageKey = "IMAGE"
    private var userCommentKey = "BODY"
    private var userUidKey = "UID"
    private var ingredientsArray = JSONArray()
    private var stepsArray = JSONArray()
    private var selectedRecipeIndex = -1
    private var mapIngredientChecks = HashMap<Int, Boolean>()
    private var myHistory = ArrayList<String>()
    private var myNotes = ArrayList<String>()
    private var tip = ""
    private var recipesJson = JSONArray()
    private var selectedIngredientPos = -1

    private fun loadRecipeImage(recipeNumberForImage: String, imageView: ImageView) {

        val recipeName = formatRecipeNumber(recipeNumberForImage)

        val highQualityUrl = "${getText(R.string.storageUrl)}${getText(R.string.storageRecipesPath)}images/img$recipeName.webp"
        val smallImageUrl = "${getText(R.string.storageUrl)}${getText(R.string.storageRecipesPath)}imagesSmall/img$recipeName.webp"

        if (isActivityAlive(context = this)) {
            // Glide rejects loads for a destroyed activity, so loading is skipped once the
            // activity is finishing or destroyed.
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
                        .c()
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
                            .child(getString(R.string.storageRecipesFolder))
                            .child("images/img$recipeName.webp")

                        storageReference.downloadUrl
                            .addOnSuccessListener { uri ->
                                if (isActivityAlive(context = this@RecipeActivity)) {
                                    Glide.with(this@RecipeActivity)
                                        .load(uri)
                                        .into(imageView)
                                }
                            }
                            .addOnFailureListener { }

                        // Returning false lets Glide go on with its own failure handling. The
                        // Storage lookup below then loads the image later, if it succeeds.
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

    private fun isActivityAlive(context: Context?): Boolean {
        // Only an Activity can be reported as not alive. Any other non-null context always counts
        // as alive.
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

    private fun shareContent() {

        var notes1 = ""
        notes1 += "\n"
        for (i in steps.indices) {
            notes1 += "${steps[i]}, "
        }
        var ingr1 = ""
        for (i in list.indices) {
            ingr1 += "${list[i]}, "
        }
        // The image link uses the raw currentNumber with .jpg, while the page link uses the
        // formatted number.
        val image = "${getText(R.string.storageUrl)}${getText(R.string.storageSharePath)}images/img$currentNumber.jpg"
        val url = "${getText(R.string.myRecipeLink)}recipe${formatRecipeNumber(currentNumber)}"

        // The description is ingredients, then a newline, then the steps, each followed by ", ".
        // For example, "eggs, milk, \nMix, Bake, ".
        val indexable = Indexable.Builder()
            .setName(currentTitle)
            .setDescription("$ingr1$notes1")
            .setImage(image)
            .setUrl(url)
            .build()
        FirebaseAppIndex.getInstance(this)
            .update(indexable)

    }

    private fun parseRecipeLists() {
        // The ingredient list is rebuilt from scratch each time, while steps are added on top of
        // whatever it already holds.
        list.clear()
        // Only the first entry of recipes is used. An empty list throws here.
        currentTitle = recipes[0].title
        val delimiter = "\n"
        val stepsStr = recipes[0].direction
        // Splitting on "\n" keeps empty lines in the middle but drops trailing ones. For example,
        // "Mix\n\nBake\n" gives "Mix", "", "Bake".
        val stepsLines = stepsStr.split(delimiter.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (i in stepsLines.indices) {
            steps.add(stepsLines[i])
        }
        val ingrStr = recipes[0].ingredients
        val ingrLines = ingrStr.split(delimiter.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (i in ingrLines.indices) {
            list.add(ingrLines[i])
        }
    }

    private fun toggleAllIngredients() {
        // When every box is already checked, this clears all of them. Any partial selection,
        // including none, is switched to fully checked.
        if (allIngredientsChecked()) {
            // Если все выбраны, снимаем выбор со всех
            for (i in 0 until mapIngredientChecks.size) {
                mapIngredientChecks[i] = false
                adapter.notifyItemChanged(i + 1) // Обновляем состояния чекбоксов
            }
            saveShoppingList()
            // This refreshes the row just after the last ingredient. With 3 ingredients that is
            // rows 1-3, then row 4.
            adapter.notifyItemChanged(mapIngredientChecks.size + 1)
            val mText = getString(R.string.dellIngInshoppingCart)
            showMessage(mText)
        } else {
            // Если не все выбраны, выбираем все
            for (i in 0 until mapIngredientChecks.size) {
                mapIngredientChecks[i] = true
                adapter.notifyItemChanged(i + 1) // Обновляем состояния чекбоксов
            }
            saveShoppingList()
            adapter.notifyItemChanged(mapIngredientChecks.size + 1)
            val mText = getString(R.string.addIngInshoppingCart)
            showMessage(mText)

        }
    }

    private fun openUserRecipes() {
        val changeIntent = Intent(this, UserRecipesListActivity::class.java)
        changeIntent.putExtra("userUid", recipes[0].uid)
        startActivity(changeIntent)
    }

    private fun toggleMade(textMade : TextView) {
        // Получаем редактор
        val cacheEditor = cachePrefs.edit()
        if (!hasAddedToList) {
            textMade.setTextColor(ContextCompat.getColor(this, R.color.colorTrans))
            hasAddedToList = true
            // Appending without checking for duplicates relies on hasAddedToList matching whether
            // currentNumber is already stored.
            madeNumbers = madeNumbers!! + currentNumber
            cacheEditor.putString(madeKey, madeNumbers)
            cacheEditor.apply()
            logAnalyticsEvent("add_to_made", "recipe", "add_to_made")
            val mText = getText(R.string.addedToMade) as String
            showMessage(mText)
        } else {
            textMade.setTextColor(ContextCompat.getColor(this, R.color.colorText))
            hasAddedToList = false
            // Numbers are stored back to back, six characters each; drop the current recipe
            var newNumbers = ""
            // Only whole six-character chunks are read, so a trailing partial chunk is dropped
            // when the string is rebuilt. For example, "000012000034" with currentNumber "000012"
            // becomes "000034". If currentNumber is not six characters long, nothing ever matches.
            for (i in 0 until madeNumbers!!.length / 6) {
                val number = madeNumbers!!.substring(i * 6, i * 6 + 6)
                if (number != currentNumber) {
                    newNumbers += number
                }
            }
            // The preference is written only when a chunk was actually removed. If the number was
            // not stored, the saved value stays as it was.
            if (newNumbers != madeNumbers) {
                madeNumbers = newNumbers
                cacheEditor.putString(madeKey, newNumbers)
                cacheEditor.apply()
            }
            val mText = getText(R.string.deletedFromMade) as String
            showMessage(mText)
            logAnalyticsEvent("dell_from_made", "recipe", "dell_from_made")
        }
    }

    private fun toggleFavor(like: LottieAnimationView) {
        // Получаем редактор
        val editor = settings.edit()
        if (!hasFirstMark) {
            hasFirstMark = true
            // The "**" key path applies the color filter to every layer of the animation.
            like.addValueCallback(
                KeyPath("**"), LottieProperty.COLOR_FILTER
            ) {
                ContextCompat.getColor(
                    appContext,
                    R.color.colorAccentNight
                ).let {
                    PorterDuffColorFilter(
                        it, PorterDuff.Mode.SRC_ATOP
                    )
                }
            }
            like.setSpeed(4f)
            like.E()
            // Like the "made" list, this relies on hasFirstMark being false only when
            // currentNumber is not yet stored.
            favoriteNumbers = favoriteNumbers!! + currentNumber
            editor.putString(favoritesKey, favoriteNumbers)
            editor.apply()  //сохраняем изменения
            logAnalyticsEvent("add_to_favor", "recipe", "add_to_favor")
            // A null reference skips the remote copy, so the change is kept only in local
            // preferences.
            favoritesRef?.setValue(favoriteNumbers)
            val mText = getText(R.string.addedToFavor) as String
            showMessage(mText)
        } else {
            like.addValueCallback(
                KeyPath("**"), LottieProperty.COLOR_FILTER
            ) {
                ContextCompat.getColor(
                    appContext,
                    R.color.colorGrey
                ).let {
                    PorterDuffColorFilter(
                        it, PorterDuff.Mode.SRC_ATOP
                    )
                }
            }
            // A negative speed plays the animation backwards, undoing the "liked" state.
            like.setSpeed(-4f)
            like.E()
            hasFirstMark = false
            // Numbers are stored back to back, six characters each; drop the current recipe
            var newNumbers = ""
            // Same fixed-width scan as the "made" list. Both branches still push favoriteNumbers
            // to favoritesRef, even when nothing changed.
            for (i in 0 until favoriteNumbers!!.length / 6) {
                val number = favoriteNumbers!!.substring(i * 6, i * 6 + 6)
                if (number != currentNumber) {
                    newNumbers += number
                }
            }
            if (newNumbers != favoriteNumbers) {
                favoriteNumbers = newNumbers
                editor.putString(favoritesKey, newNumbers)
                //сохраняем изменения
                editor.apply()
            }
            logAnalyticsEvent("dell_from_favor", "recipe", "dell_from_favor")
            favoritesRef?.setValue(favoriteNumbers)
            val mText = getText(R.string.delFromFavor) as String
            showMessage(mText)
        }
    }

    private fun openFeedbacks() {
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        val isConnected: Boolean = activeNetwork?.isConnected == true

        // Feedback only needs a network connection; no sign-in is checked.
        if (isConnected) {

            val feedbackIntent = Intent(this, FeedbacksActivity::class.java).putExtra("numRecipe", currentNumber).putExtra("titleRecipe", currentTitle)
            startActivity(feedbackIntent)

        } else {

            val mText = getText(R.string.checkInternetConnection) as String
            showMessage(mText)

        }
    }

    private fun openReview() {

        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        val isConnected: Boolean = activeNetwork?.isConnected == true

        if (isConnected) {
            // Writing a review needs both a network connection and a signed-in user. Users who are
            // not signed in are sent to registration, tagged with the "Recipe" origin.
            if (auth.currentUser != null) {
                val feedbackIntent = Intent(this, WriteReviewActivity::class.java).putExtra("numRecipe", currentNumber).putExtra("titleRecipe", currentTitle)
                startActivity(feedbackIntent)
            } else{
                startActivity(Intent(this, RegistrationActivity::class.java).putExtra("fromActivity", "Recipe"))
            }
        } else {

            val mText = getText(R.string.checkInternetConnection) as String
            showMessage(mText)

        }


    }

    private fun onMenuItemClick(activityRecipe: RecipeActivity, item: MenuItem): Boolean {
        activityRecipe.shareRecipe()
        // Returning false reports the item as not consumed, so normal menu handling still runs
        // after sharing.
        return false
    }

    companion object {
        fun getAdView(): AdView? {
            return adView2
        }

        fun setAdView(adView2: AdView?) {
            Companion.adView2 = adView2
        }

        /**
         * This lives in the companion object, so one value is shared by every RecipeActivity
         * instance.
         */
        private var adView2: AdView? =null
    }
}
