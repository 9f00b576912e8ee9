package com.seltaria.microvawerecipes

import android.content.Context
import android.content.SharedPreferences
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.DatabaseReference
import databinding.MoreRecipesBinding
import kotlin.jvm.internal.Ref
import org.json.JSONArray

/**
 * Activity state holder; the inner RecipeAdapter reads mSettings, moreRecipes, cartRef and
 * appContext directly, so these must be set before any toggle or open handler runs.
 */
class RecipeActivity : AppCompatActivity() {

    private val prefsKey: String
    private val jsonFileString: String
    private val imageName: String
    private val settingsName: String
    private val recipesQuantity: Int
    private lateinit var mSettings: SharedPreferences
    private lateinit var lastSettings: SharedPreferences
    private lateinit var appContext: Context
    private var adsLoaded = false
    private var cartRef: DatabaseReference? = null
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    private lateinit var mInterstitialAd: InterstitialAd
    private lateinit var moreRecipes: ArrayList<Int>
    private val favoritesList: ArrayList<Boolean> = ArrayList()
    private var recipeName: String? = null
    private var url: String? = null
    private var urlImage: String? = null
    private var favoritesString: String? = null
    private var recipeCategory: String? = null
    private var recipeDescription: String? = null
    private var ingredientsJson: JSONArray? = null
    private var recipesJson: JSONArray? = null
    private var ingredientsArray: JSONArray? = null
    private lateinit var adapter: RecyclerView.Adapter<*>

    companion object {
        var adView: AdView? = null
    }

    /**
     * Inner class, so every handler reaches the enclosing activity's fields and helpers without
     * passing them in.
     */
    inner class RecipeAdapter internal constructor(
        private val itemType: Int,
        private val spanNumber: Int
    ) :
        RecyclerView.Adapter<RecipeAdapter.ViewHolder>() {

        /**
         * Toggles the favorite state of the recipe at moreRecipes[3], whatever row is bound.
         * favoritesNumbers is a shared Ref, so the caller sees the updated list after this
         * returns.
         */
        private fun toggleThirdFavorite(
            favoritesNumbers: Ref.ObjectRef<String>,
            bindMore: MoreRecipesBinding
        ) {
            val editor = mSettings.edit()
            // Membership is a substring test on the encoded number, without the trailing "*".
            if (favoritesNumbers.element.contains(
                    setTwoIntToString(ArrayStore.recipes[moreRecipes[3]].number.toString())
                )
            ) {
                // A negative Lottie speed plays the animation backwards, here at four times normal
                // speed, undoing the "added" animation.
                bindMore.wishlistThird.speed = -4f
                bindMore.wishlistThird.playAnimation()
                // KeyPath("**") matches every layer, so the whole animation is tinted with the
                // unsaved colour.
                bindMore.wishlistThird.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) {
                    PorterDuffColorFilter(
                        ContextCompat.getColor(appContext, R.color.colorStar),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
                // The number is removed together with its "*". With element "A*B*" and encoded
                // number B, this leaves "A*", and "A" is stored.
                favoritesNumbers.element = favoritesNumbers.element.replace(
                    setTwoIntToString(ArrayStore.recipes[moreRecipes[3]].number.toString()) + "*",
                    ""
                )
                // The stored value has no separators; the in-memory list keeps "*" after each number
                val favoritesToSave = favoritesNumbers.element.replace("*", "")
                // The same separator-free string goes to saveFavorites, to local preferences under
                // prefsKey, and to cartRef when present, so all three copies match.
                saveFavorites(favoritesToSave)
                editor.putString(prefsKey, favoritesToSave)
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so this handler does not block on I/O.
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
                mFirebaseAnalytics.logEvent(
                    "dell_from_wishlist",
                    itemFavorite
                )
                //Add and dell wishlist database
                if (cartRef != null) {
                    // The remote copy is written only when a database reference exists. Without
                    // one, only the local copies change.
                    cartRef!!.setValue(favoritesToSave)
                }
                showSnackBar(getText(R.string.remove_favorites) as String)
            } else {
                bindMore.wishlistThird.speed = 4f
                bindMore.wishlistThird.playAnimation()
                bindMore.wishlistThird.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) {
                    PorterDuffColorFilter(
                        ContextCompat.getColor(appContext, R.color.star),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
                // The snapshot is built from the old list before the in-memory element is changed.
                // With element "A*" and new number B, "AB" is saved.
                val favoritesWithoutStars = favoritesNumbers.element.replace("*", "")
                val favoritesToSave = favoritesWithoutStars +
                        setTwoIntToString(ArrayStore.recipes[moreRecipes[3]].number.toString())
                saveFavorites(favoritesToSave)
                editor.putString(prefsKey, favoritesToSave)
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
                mFirebaseAnalytics.logEvent(
                    FirebaseAnalytics.Event.ADD_TO_WISHLIST,
                    itemFavorite
                )
                //Add and dell wishlist database
                if (cartRef != null) {
                    cartRef!!.setValue(favoritesToSave)
                }
                // The in-memory list is extended only after saving, and it keeps the "*" after the
                // new entry. Continuing the example, element becomes "A*B*".
                favoritesNumbers.element = favoritesNumbers.element +
                        setTwoIntToString(ArrayStore.recipes[moreRecipes[3]].number.toString()) + "*"
                showSnackBar(getText(R.string.add_favorites) as String)
            }
        }

        /**
         * The first slot of a row shows moreRecipes[position]. The second slot shows
         * moreRecipes[position + 2].
         */
        private fun openFirstRecipe(position: Int) {
            openRecipe(ArrayStore.recipes[moreRecipes[position]].numArray)
        }

        /**
         * Tint for a saved favorite. It matches the colour set when adding in the toggle handlers.
         */
        private fun firstSavedFilter(): ColorFilter {
            return PorterDuffColorFilter(
                ContextCompat.getColor(appContext, R.color.star),
                PorterDuff.Mode.SRC_ATOP
            )
        }

        private fun onMoreClick() {
            handleMoreClick()
        }

        /**
         * Tint for an unsaved favorite. It matches the colour set when removing in the toggle
         * handlers.
         */
        private fun firstUnsavedFilter(): ColorFilter {
            return PorterDuffColorFilter(
                ContextCompat.getColor(appContext, R.color.colorStar),
                PorterDuff.Mode.SRC_ATOP
            )
        }

        /**
         * Same toggle as for the third slot, but for moreRecipes[position] and the wishlistFirst
         * animation. moreRecipes needs more than position entries, or the lookup throws.
         */
        private fun toggleFirstFavorite(
            favoritesNumbers: Ref.ObjectRef<String>,
            position: Int,
            bindMore: MoreRecipesBinding
        ) {
            val editor = mSettings.edit()
            if (favoritesNumbers.element.contains(
                    setTwoIntToString(ArrayStore.recipes[moreRecipes[position]].number.toString())
                )
            ) {
                bindMore.wishlistFirst.speed = -4f
                bindMore.wishlistFirst.playAnimation()
                bindMore.wishlistFirst.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) {
                    PorterDuffColorFilter(
                        ContextCompat.getColor(appContext, R.color.colorStar),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
                favoritesNumbers.element = favoritesNumbers.element.replace(
                    setTwoIntToString(ArrayStore.recipes[moreRecipes[position]].number.toString()) + "*",
                    ""
                )
                // The stored value has no separators; the in-memory list keeps "*" after each number
                val favoritesToSave = favoritesNumbers.element.replace("*", "")
                saveFavorites(favoritesToSave)
                editor.putString(prefsKey, favoritesToSave)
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
                mFirebaseAnalytics.logEvent(
                    "dell_from_wishlist",
                    itemFavorite
                )
                //Add and dell wishlist database
                if (cartRef != null) {
                    cartRef!!.setValue(favoritesToSave)
                }
                showSnackBar(getText(R.string.remove_favorites) as String)
            } else {
                bindMore.wishlistFirst.speed = 4f
                bindMore.wishlistFirst.playAnimation()
                bindMore.wishlistFirst.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) {
                    PorterDuffColorFilter(
                        ContextCompat.getColor(appContext, R.color.star),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
                val favoritesWithoutStars = favoritesNumbers.element.replace("*", "")
                val favoritesToSave = favoritesWithoutStars +
                        setTwoIntToString(ArrayStore.recipes[moreRecipes[position]].number.toString())
                saveFavorites(favoritesToSave)
                editor.putString(prefsKey, favoritesToSave)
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
                mFirebaseAnalytics.logEvent(
                    FirebaseAnalytics.Event.ADD_TO_WISHLIST,
                    itemFavorite
                )
                //Add and dell wishlist database
                if (cartRef != null) {
                    cartRef!!.setValue(favoritesToSave)
                }
                favoritesNumbers.element = favoritesNumbers.element +
                        setTwoIntToString(ArrayStore.recipes[moreRecipes[position]].number.toString()) + "*"
                showSnackBar(getText(R.string.add_favorites) as String)
            }
        }

        /**
         * For example, row 0 opens moreRecipes[2] and row 1 opens moreRecipes[3], so moreRecipes
         * needs at least position + 3 entries.
         */
        private fun openSecondRecipe(position: Int) {
            openRecipe(ArrayStore.recipes[moreRecipes[position + 2]].numArray)
        }

        private fun secondSavedFilter(): ColorFilter {
            return PorterDuffColorFilter(
                ContextCompat.getColor(appContext, R.color.star),
                PorterDuff.Mode.SRC_ATOP
            )
        }

        private fun secondUnsavedFilter(): ColorFilter {
            return PorterDuffColorFilter(
                ContextCompat.getColor(appContext, R.color.colorStar),
                PorterDuff.Mode.SRC_ATOP
            )
        }

        private fun onTitleClick(holder: ViewHolder) {
            handleTextClick(holder.recipeTitle)
        }

        /**
         * Same toggle as for the first slot, applied to the second slot's recipe and the
         * wishlistSecond animation.
         */
        private fun toggleSecondFavorite(
            favoritesNumbers: Ref.ObjectRef<String>,
            position: Int,
            bindMore: MoreRecipesBinding
        ) {
            val editor = mSettings.edit()
            // Same offset as openSecondRecipe, so the star toggles the same recipe that the second
            // slot opens.
            val index = position + 2
            if (favoritesNumbers.element.contains(
                    setTwoIntToString(ArrayStore.recipes[moreRecipes[index]].number.toString())
                )
            ) {
                bindMore.wishlistSecond.speed = -4f
                bindMore.wishlistSecond.playAnimation()
                bindMore.wishlistSecond.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) {
                    PorterDuffColorFilter(
                        ContextCompat.getColor(appContext, R.color.colorStar),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
                favoritesNumbers.element = favoritesNumbers.element.replace(
                    setTwoIntToString(ArrayStore.recipes[moreRecipes[index]].number.toString()) + "*",
                    ""
                )
                // The stored value has no separators; the in-memory list keeps "*" after each number
                val favoritesToSave = favoritesNumbers.element.replace("*", "")
                // The save order matches the other toggles: helper, then preferences, then
                // database.
                saveFavorites(favoritesToSave)
                editor.putString(prefsKey, favoritesToSave)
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
                mFirebaseAnalytics.logEvent(
                    "dell_from_wishlist",
                    itemFavorite
                )
                //Add and dell wishlist database
                if (cartRef != null) {
                    cartRef!!.setValue(favoritesToSave)
                }
                showSnackBar(getText(R.string.remove_favorites) as String)
            } else {
                bindMore.wishlistSecond.speed = 4f
                bindMore.wishlistSecond.playAnimation()
                bindMore.wishlistSecond.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER) {
                    PorterDuffColorFilter(
                        ContextCompat.getColor(appContext, R.color.star),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
                val favoritesWithoutStars = favoritesNumbers.element.replace("*", "")
                val favoritesToSave = favoritesWithoutStars +
                        setTwoIntToString(ArrayStore.recipes[moreRecipes[index]].number.toString())
                saveFavorites(favoritesToSave)
                editor.putString(prefsKey, favoritesToSave)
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
                mFirebaseAnalytics.logEvent(
                    FirebaseAnalytics.Event.ADD_TO_WISHLIST,
                    itemFavorite
                )
                //Add and dell wishlist database
                if (cartRef != null) {
                    cartRef!!.setValue(favoritesToSave)
                }
                // Appended after the save, as in the first slot, so the saved string never holds
                // "*".
                favoritesNumbers.element = favoritesNumbers.element +
                        setTwoIntToString(ArrayStore.recipes[moreRecipes[index]].number.toString()) + "*"
                showSnackBar(getText(R.string.add_favorites) as String)
            }
        }
    }
}
