package com.seltaria.microvawerecipes

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieFrameInfo
import com.airbnb.lottie.value.SimpleLottieValueCallback
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.DatabaseReference
import app.binding.ListToolbarBinding
import app.binding.StatsGridBinding
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

class RecipeActivity : AppCompatActivity() {
    companion object {
        /**
         * Because it lives in the companion, one AdView reference is shared by every
         * RecipeActivity instance and outlives any single one.
         */
        private var adView: AdView? = null

        fun getAdView(): AdView? {
            return adView
        }

        fun setAdView(adView: AdView?) {
            RecipeActivity.adView = adView
        }
    }

    private lateinit var recipe: ArrayList<Recipes>
    private var adapter: RecyclerView.Adapter<*>? = null
    private var ingredientsObject: JSONObject? = null
    private lateinit var moreRecipes: ArrayList<Int>
    private var scrollPosition: Int = 0
    private lateinit var mSettings: SharedPreferences
    private var cachePrefs: SharedPreferences? = null
    private lateinit var binding: ListToolbarBinding
    private lateinit var appContext: Context
    private var hasFirstMark = false
    private var adsLoaded: Boolean = false
    private var databaseRef: DatabaseReference? = null
    private var cartRef: DatabaseReference? = null
    private var interstitialAd: InterstitialAd? = null
    private lateinit var imageBaseUrl: String
    private lateinit var recipeImageUrl: String
    private lateinit var databasePath: String
    private lateinit var recipeCategory: String
    private lateinit var cuisine: String
    private var columnCount: Int = 0
    private var currentTag: String? = null
    private var currentQuery: String? = null
    private lateinit var favoriteList: ArrayList<Any?>
    private lateinit var excludedItems: ArrayList<Any?>
    private var favoriteKey: String? = null
    private var analyticsEvent: String? = null
    private var imageName: String? = null
    private var prefsKey: String? = null
    private var ingredientsArray: JSONArray? = null
    private var ingredientsJson: JSONArray? = null
    private var tipText: String? = null

    inner class RecipeAdapter(
        private val ingredients: ArrayList<Any?>?,
        val headerType: Int,
        val footerType: Int,
        val buttonAllType: Int
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Row layout: position 0 is the header, the last two rows are the "all" button and the
         * footer, and the ingredients fill positions 1 through size. With 5 ingredients, itemCount
         * is 8, so row 6 is the button and row 7 is the footer.
         */
        override fun getItemViewType(position: Int): Int {
            return when (position) {
                0 -> headerType
                itemCount - 2 -> buttonAllType
                itemCount - 1 -> footerType
                else -> super.getItemViewType(position)
            }
        }

        override fun getItemCount(): Int {
            // A null list still gives 3 rows (header at 0, button at 1, footer at 2), so the fixed
            // rows always render.
            return if (ingredients == null) 3 else ingredients.size + 3
        }

        /**
         * These filter helpers ignore both parameters and build a new filter on every call. The
         * "accent" ones use favoriteInactive and the "default" ones use favoriteActive. SRC_ATOP
         * tints only the pixels each layer already draws.
         */
        private fun accentIconFilterFirstOn(activity: RecipeActivity, frameInfo: LottieFrameInfo<ColorFilter>?): ColorFilter {
            val accentColor = ContextCompat.getColor(appContext, R.color.favoriteInactive)
            return PorterDuffColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP)
        }

        private fun accentIconFilterFirstOff(activity: RecipeActivity, frameInfo: LottieFrameInfo<ColorFilter>?): ColorFilter {
            val accentColor = ContextCompat.getColor(appContext, R.color.favoriteInactive)
            return PorterDuffColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP)
        }

        private fun defaultIconFilterFirstOff(activity: RecipeActivity, frameInfo: LottieFrameInfo<ColorFilter>?): ColorFilter {
            val accentColor = ContextCompat.getColor(appContext, R.color.favoriteActive)
            return PorterDuffColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP)
        }

        private fun accentIconFilterSecondOn(activity: RecipeActivity, frameInfo: LottieFrameInfo<ColorFilter>?): ColorFilter {
            val accentColor = ContextCompat.getColor(appContext, R.color.favoriteInactive)
            return PorterDuffColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP)
        }

        private fun accentIconFilterSecondOff(activity: RecipeActivity, frameInfo: LottieFrameInfo<ColorFilter>?): ColorFilter {
            val accentColor = ContextCompat.getColor(appContext, R.color.favoriteInactive)
            return PorterDuffColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP)
        }

        private fun defaultIconFilterSecondOff(activity: RecipeActivity, frameInfo: LottieFrameInfo<ColorFilter>?): ColorFilter {
            val accentColor = ContextCompat.getColor(appContext, R.color.favoriteActive)
            return PorterDuffColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP)
        }

        private fun defaultAnimFilterFirstOn(activity: RecipeActivity, frameInfo: LottieFrameInfo<ColorFilter>?): ColorFilter {
            val accentColor = ContextCompat.getColor(appContext, R.color.favoriteActive)
            return PorterDuffColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP)
        }

        private fun defaultIconFilterFirst(activity: RecipeActivity, frameInfo: LottieFrameInfo<ColorFilter>?): ColorFilter {
            val accentColor = ContextCompat.getColor(appContext, R.color.favoriteActive)
            return PorterDuffColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP)
        }

        private fun accentIconFilterFirst(activity: RecipeActivity, frameInfo: LottieFrameInfo<ColorFilter>?): ColorFilter {
            val accentColor = ContextCompat.getColor(appContext, R.color.favoriteInactive)
            return PorterDuffColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP)
        }

        private fun defaultAnimFilterSecondOff(activity: RecipeActivity, frameInfo: LottieFrameInfo<ColorFilter>?): ColorFilter {
            val accentColor = ContextCompat.getColor(appContext, R.color.favoriteActive)
            return PorterDuffColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP)
        }

        private fun onScrollToTopClick(activity: RecipeActivity, view: View) {
            activity.scrollToTop()
        }

        private fun onRefreshClick(activity: RecipeActivity, view: View) {
            activity.refreshFeed()
        }

        // Toggles the ingredient at this position in or out of the shopping cart
        private fun onCartItemClick(activity: RecipeActivity, position: Int, holder: RecipeViewHolder, view: View) {
            // cartMap must already hold an entry for this position, or the !! throws. Every toggle
            // saves the whole shopping list immediately.
            if (activity.cartMap[position]!!) {
                holder.cartItemButton!!.setImageResource(R.drawable.heart_broken_primary)
                activity.cartMap[position] = false
                val message = activity.getString(R.string.dellIngInshoppingCart)
                activity.showMessage(message)
                activity.saveShoppingList()
                // This rebinds the "all" button row so it reflects the changed cart state.
                notifyItemChanged(itemCount - 2)
            } else {
                holder.cartItemButton!!.setImageResource(R.drawable.heart_red)
                activity.cartMap[position] = true
                val message = activity.getString(R.string.addIngInshoppingCart)
                activity.showMessage(message)
                activity.saveShoppingList()
                notifyItemChanged(itemCount - 2)
            }
        }

        private fun onFavorClick(activity: RecipeActivity, holder: RecipeViewHolder, view: View) {
            activity.loadAnimation(holder.favor)
        }

        private fun onReviewClick(activity: RecipeActivity, view: View) {
            activity.openReviewScreen()
        }

        private fun onReviewCardClick(activity: RecipeActivity, view: View) {
            activity.openReviewScreen()
        }

        private fun onCartClick(activity: RecipeActivity, view: View) {
            activity.openCartActivity()
        }

        private fun onCategoryClick(activity: RecipeActivity, view: View) {
            activity.logAnalyticsEvent("open_category_from_recipe", "category", "open_category_from_recipe")
            val intent = Intent(activity, CategoryActivity::class.java)
            // This reads recipe[0], so the recipe list must be non-empty by the time the category
            // is opened.
            intent.putExtra("num", activity.recipe[0].meal)
            intent.putExtra("isVisible", false)
            activity.startActivity(intent)
        }

        private fun onPrintClick(activity: RecipeActivity, view: View) {
            activity.printRecipe()
        }

        private fun onMoreRecipesClick(activity: RecipeActivity, view: View) {
            activity.loadMoreRecipes()
        }

        private fun onFirstMoreRecipeClick(activity: RecipeActivity, view: View) {
            // moreRecipes holds indexes into ArrayStore.getRecipes(). The first and second
            // suggestion handlers need at least one and two entries respectively.
            val recipeMore = ArrayStore.getRecipes()[activity.moreRecipes[0]]
            activity.reloadRecipe(recipeMore.numArray)
        }

        private fun onInfoClick(activity: RecipeActivity, view: View) {
            activity.showInfo()
        }

        // The in-memory list keeps a "*" after each number; the stored copy has none
        private fun onFirstFavoriteClick(
            activity: RecipeActivity,
            favoritesNumbers: Ref.ObjectRef<String>,
            bindMore: StatsGridBinding,
            view: View
        ) {
            val editor = activity.mSettings.edit()
            if (favoritesNumbers.element.contains(activity.padRecipeNumber(ArrayStore.getRecipes()[activity.moreRecipes[0]].number.toString()))) {
                // A negative speed plays the animation backwards at four times the normal rate.
                // The add branch uses +4 to play it forwards.
                bindMore.animationOne.speed = -4f
                bindMore.animationOne.E()
                // The "**" key path matches every layer, so the whole animation is recolored.
                bindMore.animationOne.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER,
                    SimpleLottieValueCallback<ColorFilter> { frameInfo ->
                        accentIconFilterFirstOn(activity, frameInfo)
                    })

                // Removing number + "*" drops exactly that entry from the in-memory list, and
                // stripping the remaining stars gives the stored form. For example, in-memory
                // "A*B*" minus "A*" leaves "B*", which is saved as "B".
                favoritesNumbers.element = favoritesNumbers.element.replace(activity.padRecipeNumber(ArrayStore.getRecipes()[activity.moreRecipes[0]].number.toString()) + "*", "")
                val favorites = favoritesNumbers.element.replace("*", "")
                activity.updateFavoriteList(favorites)

                // Local prefs are always written, while the remote copy is only updated when
                // databaseRef has been set.
                editor.putString(activity.prefsKey, favorites)
                // apply() writes in the background and reports no failure to the caller.
                editor.apply()

                val b = Bundle()
                b.putString(FirebaseAnalytics.Param.ITEM_ID, "dell_from_wishlist")
                b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "recipe")
                activity.mFirebaseAnalytics.logEvent("dell_from_wishlist", b)

                if (activity.databaseRef != null) {
                    activity.databaseRef!!.setValue(favorites)
                }
                activity.showMessage(activity.getText(R.string.dell_in_bevanda) as String)
            } else {
                bindMore.animationOne.speed = 4f
                bindMore.animationOne.E()
                bindMore.animationOne.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER,
                    SimpleLottieValueCallback<ColorFilter> { frameInfo ->
                        defaultIconFilterFirst(activity, frameInfo)
                    })

                // The stored string is built from the star-free copy before the in-memory list
                // gets its new entry, so each copy keeps its own format. For example, "B*" is
                // saved as "B" followed by the new number, while memory becomes "B*" plus the
                // number plus "*".
                var favorites = favoritesNumbers.element.replace("*", "")
                favorites = favorites + activity.padRecipeNumber(ArrayStore.getRecipes()[activity.moreRecipes[0]].number.toString())
                activity.updateFavoriteList(favorites)

                editor.putString(activity.prefsKey, favorites)
                editor.apply()

                val b = Bundle()
                b.putString(FirebaseAnalytics.Param.ITEM_ID, "WISHLIST")
                b.putString(FirebaseAnalytics.Param.ITEM_NAME, "WISHLIST")
                activity.mFirebaseAnalytics.logEvent("add_to_wishlist", b)

                if (activity.databaseRef != null) {
                    activity.databaseRef!!.setValue(favorites)
                }
                // The new entry is appended last with its "*", so the removal branch can later
                // find it as number + "*".
                favoritesNumbers.element = favoritesNumbers.element + activity.padRecipeNumber(ArrayStore.getRecipes()[activity.moreRecipes[0]].number.toString()) + "*"
                activity.showMessage(activity.getText(R.string.aggiungi_in_bevanda) as String)
            }
        }

        private fun onSecondMoreRecipeClick(activity: RecipeActivity, view: View) {
            val recipeMore = ArrayStore.getRecipes()[activity.moreRecipes[1]]
            activity.reloadRecipe(recipeMore.numArray)
        }

        /**
         * This follows the same flow as the first suggestion, but for moreRecipes[1] and
         * animationTwo.
         */
        private fun onSecondFavoriteClick(
            activity: RecipeActivity,
            favoritesNumbers: Ref.ObjectRef<String>,
            bindMore: StatsGridBinding,
            view: View
        ) {
            val editor = activity.mSettings.edit()
            if (favoritesNumbers.element.contains(activity.padRecipeNumber(ArrayStore.getRecipes()[activity.moreRecipes[1]].number.toString()))) {
                bindMore.animationTwo.speed = -4f
                bindMore.animationTwo.E()
                bindMore.animationTwo.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER,
                    SimpleLottieValueCallback<ColorFilter> { frameInfo ->
                        activity.accentIconFilterSecond(activity, frameInfo)
                    })

                favoritesNumbers.element = favoritesNumbers.element.replace(activity.padRecipeNumber(ArrayStore.getRecipes()[activity.moreRecipes[1]].number.toString()) + "*", "")
                val favorites = favoritesNumbers.element.replace("*", "")
                activity.updateFavoriteList(favorites)

                editor.putString(activity.prefsKey, favorites)
                editor.apply()

                val b = Bundle()
                b.putString(FirebaseAnalytics.Param.ITEM_ID, "dell_from_wishlist")
                b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "recipe")
                activity.mFirebaseAnalytics.logEvent("dell_from_wishlist", b)

                if (activity.databaseRef != null) {
                    activity.databaseRef!!.setValue(favorites)
                }
                activity.showMessage(activity.getText(R.string.dell_in_bevanda) as String)
            } else {
                bindMore.animationTwo.speed = 4f
                bindMore.animationTwo.E()
                bindMore.animationTwo.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER,
                    SimpleLottieValueCallback<ColorFilter> { frameInfo ->
                        activity.defaultAnimFilterSecondOn(activity, frameInfo)
                    })

                var favorites = favoritesNumbers.element.replace("*", "")
                favorites = favorites + activity.padRecipeNumber(ArrayStore.getRecipes()[activity.moreRecipes[1]].number.toString())
                activity.updateFavoriteList(favorites)

                editor.putString(activity.prefsKey, favorites)
                editor.apply()

                val b = Bundle()
                b.putString(FirebaseAnalytics.Param.ITEM_ID, "WISHLIST")
                b.putString(FirebaseAnalytics.Param.ITEM_NAME, "WISHLIST")
                activity.mFirebaseAnalytics.logEvent("add_to_wishlist", b)

                if (activity.databaseRef != null) {
                    activity.databaseRef!!.setValue(favorites)
                }
                favoritesNumbers.element = favoritesNumbers.element + activity.padRecipeNumber(ArrayStore.getRecipes()[activity.moreRecipes[1]].number.toString()) + "*"
                activity.showMessage(activity.getText(R.string.aggiungi_in_bevanda) as String)
            }
        }
    }
}
