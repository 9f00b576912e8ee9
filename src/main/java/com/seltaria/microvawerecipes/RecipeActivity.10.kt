package com.seltaria.microvawerecipes

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import binding.RecipeBinding
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.b
import com.hedgehog.ratingbar.RatingBar
import listeners.DataListener
import org.json.JSONArray

/**
 * Applies to the whole class, so no cast warnings are reported anywhere in it.
 */
@Suppress("UNCHECKED_CAST")
class RecipeActivity : AppCompatActivity() {

    private lateinit var recipes: ArrayList<Any>
    private val recipeCategory: String
    private val recipeImageUrl: String
    private val imageBaseUrl: String
    private val databasePath: String
    private var recipeListener: DataListener? = null
    private lateinit var preferences: SharedPreferences
    private val cuisine: String
    private var moreRecipes: ArrayList<Any>? = null
    /**
     * Starts false for each new activity instance, independent of moreRecipes.
     */
    private var moreLoaded = false
    private val excludedItems: ArrayList<Any>
    private var favorites: ArrayList<Any>? = null
    private var history: ArrayList<Any>? = null
    private var currentTag: String? = null
    private var lastClickTime: Long = 0

    private lateinit var layoutManager: LinearLayoutManager
    private val columnCount: Int
    private var scrollPosition = 0
    private var currentQuery: String? = null
    private var currentNumbers: String? = null
    private var ingredientsText: String? = null
    private var cachePrefs: SharedPreferences? = null


    private var tipText: String? = null

    private var userName: String? = null
    private var cartRef: b? = null

    private var ingredientsArray: JSONArray? = null
    private var directionsArray: JSONArray? = null
    private lateinit var binding: RecipeBinding

    private var appContext: Context? = null
    /**
     * Starts false for each new activity instance.
     */
    private var hasFirstMark = false

    private var analytics: FirebaseAnalytics? = null
    private var interstitialAd2: InterstitialAd? = null
    private var reviewRef: b? = null
    private var marksRef: b? = null
    /**
     * Starts false for each new activity instance, while the shared adView can already hold a view
     * from an earlier one.
     */
    private var adsLoaded = false

    inner class RecipeAdapter internal constructor(
        private val items: ArrayList<Any>,
        val headerType: Int,
        val footerType: Int,
        val buttonAllType: Int
    ) :
        RecyclerView.Adapter<RecipeAdapter.RecipeViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecipeViewHolder {
            // Branches are tried in order: header, footer, then buttonAll. The three type values
            // must differ, or a later branch can never be reached. Any other viewType falls
            // through to the recipe_ing layout.
            return when (viewType) {
                headerType -> {
                    // attachToRoot is false because RecyclerView attaches the row itself. Passing
                    // parent still lets the root's layout params resolve against it.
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
         * Each holder binds only the views of its own viewType, so every other lateinit field
         * stays unset and throws UninitializedPropertyAccessException if read. Only extraTitle and
         * extraImage are nullable, so they are the only ones that can be checked safely on any
         * row.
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
            lateinit var kol: TextView
            lateinit var rating: RatingBar
            lateinit var portions: TextView
            lateinit var portionLayout: ConstraintLayout
            lateinit var rateView: View
            lateinit var calend: TextView
            lateinit var made: TextView
            lateinit var favor: LottieAnimationView
            lateinit var authorPhoto: ImageView
            lateinit var authorName: TextView
            lateinit var authotLayout: RelativeLayout
            lateinit var buttonRead: TextView
            lateinit var buttonWrite: ConstraintLayout
            lateinit var kolMarks: TextView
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
            /**
             * Set only in init, and only for the default view type, so it stays null on header,
             * footer and buttonAll rows.
             */
            var extraTitle: TextView? = null
                private set
            var extraImage: ImageView? = null
                private set

            /**
             * This chain must stay in step with onCreateViewHolder, so the viewType that picked a
             * layout also picks the ids looked up in it. An id missing from that layout leaves the
             * field without a view.
             */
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
                    kol = view.findViewById(R.id.textKol)
                    rating = view.findViewById(R.id.ratingBar)
                    portions = view.findViewById(R.id.kolPortion)
                    portionLayout = view.findViewById(R.id.portionLayout)
                    rateView = view.findViewById(R.id.rateView)
                    calend = view.findViewById(R.id.textCalendar)
                    made = view.findViewById(R.id.textMade)
                    favor = view.findViewById(R.id.buttonFavor)
                    authorPhoto = view.findViewById(R.id.photoUser)
                    authorName = view.findViewById(R.id.nameUser)
                    authotLayout = view.findViewById(R.id.authorLayout)
                    buttonRead = view.findViewById(R.id.buttonReadAll)
                    buttonWrite = view.findViewById(R.id.addLayout)
                    kolMarks = view.findViewById(R.id.textMarks)
                    reviewsLayout = view.findViewById(R.id.reviewsLayout)
                    imageCategory = view.findViewById(R.id.imageCategory)
                    nameCategory = view.findViewById(R.id.nameCategory)
                    categoryLayout = view.findViewById(R.id.categoryLayout)
                    cardTip = view.findViewById(R.id.cardAddTip)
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

    companion object {
        /**
         * The AdView is held in a static field shared by every instance of this activity. It stays
         * referenced until adView is set again.
         */
        @SuppressLint("StaticFieldLeak")
        private var adView2: AdView? = null

        /**
         * Plain pass-through to adView2; reads and writes have no side effects.
         */
        var adView: AdView?
            get() = adView2
            set(value) {
                adView2 = value
            }
    }
}
