/*
 * Builds the home screen: a RecyclerView whose rows show meal cards, a recipe of the day, a short
 * list of new recipes and a category grid, with a different arrangement on tablets held in
 * landscape. onCreate picks the day recipe and three distinct recipe indexes from the end of
 * ArrayStore.recipes. onCreateView builds the adapter and then attaches database listeners that
 * fill in feedback counts and star ratings and ask the adapter to redraw the matching row.
 * Favourites live in maskedNumber as six-digit numbers each followed by "*". onStart loads them
 * from SharedPreferences or from the signed-in user's database node, and each favourite button
 * writes the changed string back to both. onDestroyView and onStop detach the listeners that
 * onCreateView and onStart attach.
 */
package com.seltaria.microvawerecipes

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.RecycledViewPool
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.bumptech.glide.Glide
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.google.firebase.ktx.Firebase
import app.res.RecipeImageLoader
import java.math.BigDecimal
import java.util.Locale
import kotlin.math.floor

/**
 * Keeps all home-screen state in fields shared by the three inner adapters. Those adapters read
 * the day index, the random indexes, the feedback lists and maskedNumber directly rather than
 * through constructor arguments, so a change to any of these fields shows up on the next bind.
 */
class HomeFragment : Fragment() {

    /**
     * Key under which the favourites string is kept in the "myfavoritesnew" preferences. The same
     * string, without separators, is what gets written to the user's database node.
     */
    private val storageKey = "numbers"

    /**
     * Root view inflated in onCreateView. setupCategoryList reaches the RecyclerView through it
     * with !!, and scrollToTop does nothing while it is null.
     */
    private var viewMain: View? = null

    /**
     * Assigned only in onCreateView. onStart reads it, so it relies on the fragment lifecycle
     * running onCreateView before onStart.
     */
    private lateinit var database: DatabaseReference
    private lateinit var auth: FirebaseAuth

    /**
     * Created by setupCategoryList. The feedback listeners and refreshMaskedNumber call
     * notifyItemChanged on it, so it has to exist before either of them can run.
     */
    private lateinit var adapter: MainAdapter
    /**
     * Index into ArrayStore.recipes of the recipe of the day. It is set from the "numDay"
     * argument, and saved and restored under that same key.
     */
    private var dayIndex: Int = 0
    /**
     * Scratch value for the picks made in onCreate; once that loop ends it equals the last entry
     * of randomIndices.
     */
    private var randomIndex: Int = 0

    /**
     * Indexes into ArrayStore.recipes for the new-recipes list. feedbackCounts and starRatings run
     * parallel to it, so entry i of each belongs to randomIndices[i], and RecipeListAdapter reads
     * all three by its own position.
     */
    private lateinit var randomIndices: ArrayList<Int>
    private lateinit var feedbackCounts: ArrayList<Int>
    private lateinit var starRatings: ArrayList<Float>
    /**
     * Feedback count and star rating of the day recipe. Both stay zero until the marks listener
     * for that recipe reports data.
     */
    private var dayFeedbackCount: Int = 0
    private var dayStarRating: Float = 0f

    /**
     * Favourites as six-digit numbers, each followed by "*", for example "000012*000345*". The
     * separator stops a six-digit search from matching across two neighbours: "123456789012"
     * contains "456789", but "123456*789012*" does not.
     */
    private var maskedNumber: String? = ""
    /**
     * Null while no user is signed in. The favourite buttons' setValue calls go through ?., so in
     * that case only the preferences change.
     */
    private var favoritesReference: DatabaseReference? = null
    private var favoritesListener: ValueEventListener? = null
    /**
     * Every marks listener added in onCreateView, stored together with its reference so that
     * onDestroyView can remove each one.
     */
    private val feedbackListeners = ArrayList<Pair<DatabaseReference, ValueEventListener>>()
    private lateinit var settings: SharedPreferences
    /**
     * Set once and kept across detach and reattach. Most methods use it with !!, so they depend on
     * onAttach having run first.
     */
    private var cachedContext: Context? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Because super.onAttach has already run, requireContext() returns the context just
        // attached. The null check keeps the first context ever stored.
        if (cachedContext == null) {
            cachedContext = requireContext()
        }
    }

    /**
     * Loads the recipes into the shared ArrayStore only when it is empty. It then chooses the day
     * recipe and the three new-recipe indexes, or restores them after recreation, and logs one
     * analytics event.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (ArrayStore.recipes.isEmpty()) {
            ArrayStore.recipes = RecipeLoader(cachedContext!!).loadRecipes()
        }
        settings = requireActivity().getSharedPreferences("myfavoritesnew", Context.MODE_PRIVATE)
        randomIndices = ArrayList()
        feedbackCounts = ArrayList()
        starRatings = ArrayList()

        if (savedInstanceState == null) {
            // With no "numDay" argument, or no arguments at all, the day recipe is index 50. A
            // negative value asks for a random index over the whole list: -1 with 300 recipes
            // gives a value in 0..299.
            dayIndex = arguments?.getInt("numDay", 50) ?: 50
            if (dayIndex < 0) {
                dayIndex = (0 until ArrayStore.recipes.size).random()
            }

            // Picks come from the last ten positions: with 120 recipes the range is 110 until 120,
            // so indexes 110 to 119. Each pick's image is cached before it is displayed, and a
            // zero count and a zero rating are added alongside it.
            randomIndex = (ArrayStore.recipes.size - 10 until ArrayStore.recipes.size).random()
            RecipeImageLoader().cacheRecipeImage(ArrayStore.recipes[randomIndex].number.toString(), cachedContext!!)
            feedbackCounts.add(0)
            starRatings.add(0f)
            randomIndices.add(randomIndex)
            // In the usual case the loop body runs once and ends at the break. If the second pick
            // equals the first, the loop continues and draws again. The inner loop then redraws
            // the third pick until it differs from both, giving three distinct indexes such as
            // 113, 117, 110.
            outer@ while (randomIndices.isNotEmpty()) {
                randomIndex = (ArrayStore.recipes.size - 10 until ArrayStore.recipes.size).random()
                if (randomIndex == randomIndices[0]) {
                    continue@outer
                }
                RecipeImageLoader().cacheRecipeImage(ArrayStore.recipes[randomIndex].number.toString(), cachedContext!!)
                randomIndices.add(randomIndex)
                feedbackCounts.add(0)
                starRatings.add(0f)
                while (randomIndices.isNotEmpty()) {
                    randomIndex = (ArrayStore.recipes.size - 10 until ArrayStore.recipes.size).random()
                    if (randomIndex != randomIndices[0] && randomIndex != randomIndices[1]) break
                }
                RecipeImageLoader().cacheRecipeImage(ArrayStore.recipes[randomIndex].number.toString(), cachedContext!!)
                randomIndices.add(randomIndex)
                feedbackCounts.add(0)
                starRatings.add(0f)
                break
            }
        } else {
            // After recreation only randomIndices and dayIndex come back from the bundle. The
            // counts and ratings restart as three zeros and are refilled once onCreateView
            // reattaches the marks listeners.
            for (i in 0..2) {
                feedbackCounts.add(0)
                starRatings.add(0f)
            }
            restoreState(savedInstanceState)
        }
        // onStart reads the current user from this instance.
        auth = FirebaseAuth.getInstance()

        // Firebase Analytics
        val firebaseAnalytics = FirebaseAnalytics.getInstance(cachedContext!!)
        // Logs "home_screen" on every run of onCreate, including recreation after a configuration
        // change.
        val bundle = Bundle().apply {
            putString("full_text", "home screen")
        }
        firebaseAnalytics.logEvent("home_screen", bundle)
    }

    /**
     * Reads the two values written by onSaveInstanceState. The list must have been saved, because
     * the !! throws otherwise.
     */
    private fun restoreState(savedInstanceState: Bundle) {
        dayIndex = savedInstanceState.getInt("numDay")
        randomIndices = savedInstanceState.getIntegerArrayList("listRandom")!!
    }

    /**
     * Only the picks are saved. Feedback numbers and favourites are fetched again after recreation
     * rather than saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.apply {
            putInt("numDay", dayIndex)
            putIntegerArrayList("listRandom", randomIndices)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates the layout, caches the day image and builds the adapter before any listener is
        // attached, because those listeners call notifyItemChanged on the adapter.
        viewMain = inflater.inflate(R.layout.fragmentHome, container, false)
        RecipeImageLoader().cacheDayImage(ArrayStore.recipes[dayIndex].number.toString(), cachedContext!!)
        setupCategoryList()

        database = FirebaseDatabase.getInstance().reference

        // Day recipe feedback
        val markReference = database.child(getText(R.string.database_root).toString()).child("marks")
            .child(formatNumber(ArrayStore.recipes[dayIndex].number.toString()))
        // The node path is database_root/marks/<six-digit number>. keepSynced keeps a local copy
        // of that node current.
        markReference.keepSynced(true)
        feedbackListeners.add(markReference to markReference.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {}
            // "quantity" is parsed with toInt and "mark" with toFloat, both from their string
            // forms. On tablets in landscape the day card sits inside row 0; elsewhere it is row
            // 1. onCancelled ignores errors, so the fields keep their earlier values.
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    dayFeedbackCount = "${dataSnapshot.child("quantity").value}".toInt()
                    dayStarRating = dataSnapshot.child("mark").value!!.toString().toFloat()
                    if (isTabletLandscape()) adapter.notifyItemChanged(0) else adapter.notifyItemChanged(1)
                }
            }
        }))

        // Random recipes feedback
        randomIndices.forEachIndexed { index, recipeIndex ->
            if (recipeIndex < ArrayStore.recipes.size) {
                // One listener per pick, and each closure keeps its index, so data for
                // randomIndices[index] lands in feedbackCounts[index] and starRatings[index].
                // Picks at or beyond the end of the list are skipped. The new-recipes list is in
                // row 0 on tablets in landscape and row 2 elsewhere.
                val markRefRandom = database.child(getText(R.string.database_root).toString()).child("marks")
                    .child(formatNumber(ArrayStore.recipes[randomIndices[index]].number.toString()))
                markRefRandom.keepSynced(true)
                feedbackListeners.add(markRefRandom to markRefRandom.addValueEventListener(object : ValueEventListener {
                    override fun onCancelled(databaseError: DatabaseError) {}
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        if (dataSnapshot.exists()) {
                            feedbackCounts[index] = "${dataSnapshot.child("quantity").value}".toInt()
                            starRatings[index] = dataSnapshot.child("mark").value!!.toString().toFloat()
                            if (isTabletLandscape()) adapter.notifyItemChanged(0) else adapter.notifyItemChanged(2)
                        }
                    }
                }))
            }
        }
        // Never null here, because it was assigned at the top of this method.
        return viewMain!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The feedback listeners write into this view's adapter; the next onCreateView adds its own.
        feedbackListeners.forEach { (reference, listener) -> reference.removeEventListener(listener) }
        // Clearing keeps the list limited to the listeners of the current view, since onCreateView
        // appends to the same list.
        feedbackListeners.clear()
    }

    /**
     * Builds a one-entry header list, which makes MainAdapter report 2 rows on tablets in
     * landscape and 4 elsewhere. Inside apply, the RecyclerView's own adapter property would be
     * chosen, so the fragment's field has to be reached through this@HomeFragment.
     */
    private fun setupCategoryList() {
        val headerList = ArrayList<Map<String, CharSequence>>().apply {
            add(HashMap<String, CharSequence>().apply {
                put("TITLE", getText(R.string.textCategory1))
            })
        }
        viewMain!!.findViewById<RecyclerView>(R.id.recycleView).apply {
            setHasFixedSize(false)
            layoutManager = LinearLayoutManager(cachedContext!!)
            this@HomeFragment.adapter = MainAdapter(headerList)
            this.setAdapter(this@HomeFragment.adapter)
        }
    }

    /**
     * Draws the outer rows. Outside tablet landscape, row 0 is the four meal cards, row 1 the day
     * recipe, row 2 the new recipes and row 3 the category grid. On a tablet in landscape, row 0
     * adds all three sections to one LinearLayout and row 1 is the grid. Each method calls
     * isTabletLandscape again, so a rotation can change the layout between binds.
     */
    inner class MainAdapter(private val items: ArrayList<Map<String, CharSequence>>) : RecyclerView.Adapter<MainAdapter.MainViewHolder>() {
        private val categoriesViewType = 2
        private val dayViewType = 1
        private val newRecipesViewType = 3
        /**
         * One pool for the inner lists. Each MainViewHolder with an inner list replaces this pool
         * with a new one when constructed, and onBindViewHolder gives its inner list whichever
         * pool is current at bind time.
         */
        private var recycledViewPool: RecycledViewPool? = null

        /**
         * Looks up only the views its own layout has; the others stay null. topLayout is assigned
         * only for the tablet-landscape day row, so reading it from any other holder would throw.
         */
        inner class MainViewHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView) {
            lateinit var topLayout: LinearLayout
            var headerText: TextView? = null
            var recyclerView: RecyclerView? = null
            var newRecipesRecyclerView: RecyclerView? = null
            var moreText: TextView? = null
            var breakfastCard: CardView? = null
            var lunchCard: CardView? = null
            var dinnerCard: CardView? = null
            var supperCard: CardView? = null
            var recipeTitle: TextView? = null
            var recipeImage: ImageView? = null
            var countView: TextView? = null
            var markView: TextView? = null
            var ingredientsView: TextView? = null
            var favoriteButton: LottieAnimationView? = null
            var shareButton: ImageView? = null
            var dayCard: CardView? = null

            init {
                if (isTabletLandscape()) {
                    if (viewType == dayViewType) {
                        topLayout = itemView.findViewById(R.id.headerLayout)
                    } else {
                        headerText = itemView.findViewById(R.id.headerText)
                        recyclerView = itemView.findViewById(R.id.recycleView)
                        setRecycledViewPool(RecycledViewPool())
                    }
                } else {
                    when (viewType) {
                        dayViewType -> {
                            recipeTitle = itemView.findViewById(R.id.textTitle)
                            recipeImage = itemView.findViewById(R.id.imageRecipe)
                            countView = itemView.findViewById(R.id.textKol)
                            markView = itemView.findViewById(R.id.textMark)
                            dayCard = itemView.findViewById(R.id.cardDayRecipe)
                            ingredientsView = itemView.findViewById(R.id.textIngredients)
                            favoriteButton = itemView.findViewById(R.id.buttonFavor)
                            shareButton = itemView.findViewById(R.id.buttonShare)
                        }
                        categoriesViewType -> {
                            breakfastCard = itemView.findViewById(R.id.cardBreakfast)
                            lunchCard = itemView.findViewById(R.id.cardLunch)
                            dinnerCard = itemView.findViewById(R.id.cardDinner)
                            supperCard = itemView.findViewById(R.id.cardSupper)
                        }
                        newRecipesViewType -> {
                            headerText = itemView.findViewById(R.id.headerText)
                            newRecipesRecyclerView = itemView.findViewById(R.id.recycleView)
                            moreText = itemView.findViewById(R.id.buttonMore)
                            setRecycledViewPool(RecycledViewPool())
                        }
                        else -> {
                            headerText = itemView.findViewById(R.id.headerText)
                            recyclerView = itemView.findViewById(R.id.recycleView)
                            setRecycledViewPool(RecycledViewPool())
                        }
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            // Counts the header entries plus fixed rows: 1 on tablets in landscape, 3 elsewhere.
            // With the single header from setupCategoryList this gives 2 and 4, which match the
            // positions onBindViewHolder handles.
            return if (isTabletLandscape()) if (items.size != 0) items.size + 1 else 1
            else if (items.size != 0) items.size + 3 else 3
        }

        /**
         * Tablets in landscape use the header layout for row 0 and the empty-item layout for every
         * other row. Elsewhere each view type has its own layout, and type 0 falls back to the
         * empty-item layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainViewHolder {
            var itemView: View
            if (isTabletLandscape()) {
                itemView = if (viewType == dayViewType) {
                    LayoutInflater.from(parent.context).inflate(R.layout.homeHeaderItem, parent, false)
                } else {
                    LayoutInflater.from(parent.context).inflate(R.layout.homeEmptyItem, parent, false)
                }
            } else {
                itemView = when (viewType) {
                    dayViewType -> LayoutInflater.from(parent.context).inflate(R.layout.homeDayRecipeItem, parent, false)
                    categoriesViewType -> LayoutInflater.from(parent.context).inflate(R.layout.homeCategoryCardsItem, parent, false)
                    newRecipesViewType -> LayoutInflater.from(parent.context).inflate(R.layout.homeNewRecipesItem, parent, false)
                    else -> LayoutInflater.from(parent.context).inflate(R.layout.homeEmptyItem, parent, false)
                }
            }
            return MainViewHolder(itemView, viewType)
        }

        /**
         * Fills a row by its position, not its view type, so positions here must stay in step with
         * getItemViewType.
         */
        override fun onBindViewHolder(holder: MainViewHolder, position: Int) {
            if (isTabletLandscape()) {
                if (position == 0) {
                    // The listeners rebind this row through notifyItemChanged, and every bind
                    // inflates fresh section views. Clearing first stops them from stacking up
                    // inside topLayout.
                    holder.topLayout.removeAllViews()

                    // The first recipe's meal field decides whether the meal cards appear at all;
                    // 0 leaves them out. Each card logs an event and passes a fixed number to
                    // HomeActivity.openCategory.
                    if (ArrayStore.recipes[0].meal != 0) {
                        val cardsView = View.inflate(cachedContext, R.layout.homeCategoryCardsItem, null)
                        val cardBreakfast = cardsView.findViewById<CardView>(R.id.cardBreakfast)
                        val cardLunch = cardsView.findViewById<CardView>(R.id.cardLunch)
                        val cardDinner = cardsView.findViewById<CardView>(R.id.cardDinner)
                        val cardSupper = cardsView.findViewById<CardView>(R.id.cardSupper)

                        cardBreakfast.setOnClickListener {
                            logAnalyticsEvent("open_breakfasts", "categories", "open_breakfasts")
                            (activity as HomeActivity).openCategory(100)
                        }
                        cardLunch.setOnClickListener {
                            logAnalyticsEvent("open_lunchs", "categories", "open_lunchs")
                            (activity as HomeActivity).openCategory(102)
                        }
                        cardDinner.setOnClickListener {
                            logAnalyticsEvent("open_dinners", "categories", "open_dinners")
                            (activity as HomeActivity).openCategory(103)
                        }
                        cardSupper.setOnClickListener {
                            logAnalyticsEvent("open_suppers", "categories", "open_suppers")
                            (activity as HomeActivity).openCategory(101)
                        }
                        // Loads the four bundled drawables into the card images. context!!
                        // requires the fragment to be attached when the row binds.
                        Glide.with(context!!)
                            .load(R.drawable.breakfastImage)
                            .into(cardsView.findViewById<ImageView>(R.id.imageBreakfast))
                        Glide.with(context!!)
                            .load(R.drawable.lunchImage)
                            .into(cardsView.findViewById<ImageView>(R.id.imageLunch))
                        Glide.with(context!!)
                            .load(R.drawable.dinnerImage)
                            .into(cardsView.findViewById<ImageView>(R.id.imageDinner))
                        Glide.with(context!!)
                            .load(R.drawable.supperImage)
                            .into(cardsView.findViewById<ImageView>(R.id.imageSupper))
                        // Weight 1 gives each child added to topLayout an equal share of the free
                        // space along its orientation.
                        val cardsParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        cardsParams.weight = 1f
                        cardsView.layoutParams = cardsParams
                        holder.topLayout.addView(cardsView)
                    }

                    // Rebuilds the day card from a fresh inflate. It is filled from
                    // ArrayStore.recipes[dayIndex] and from the dayFeedbackCount and dayStarRating
                    // fields that the marks listener updates.
                    val dayRecipeView = View.inflate(cachedContext, R.layout.homeDayRecipeItem, null)
                    val titleView = dayRecipeView.findViewById<TextView>(R.id.textTitle)
                    val recipeImageView = dayRecipeView.findViewById<ImageView>(R.id.imageRecipe)
                    val countView = dayRecipeView.findViewById<TextView>(R.id.textKol)
                    val markView = dayRecipeView.findViewById<TextView>(R.id.textMark)
                    val cardDayRecipe = dayRecipeView.findViewById<CardView>(R.id.cardDayRecipe)
                    val ingredientsView = dayRecipeView.findViewById<TextView>(R.id.textIngredients)
                    val favoriteButton = dayRecipeView.findViewById<LottieAnimationView>(R.id.buttonFavor)
                    val shareButton = dayRecipeView.findViewById<ImageView>(R.id.buttonShare)

                    titleView.text = ArrayStore.recipes[dayIndex].title
                    RecipeImageLoader().loadRecipeImage(
                        ArrayStore.recipes[dayIndex].number.toString(),
                        recipeImageView,
                        cachedContext!!
                    )
                    cardDayRecipe.setOnClickListener {
                        logAnalyticsEvent("open_day_recipe", "recipe", "open_day_recipe")
                        (activity as HomeActivity).openRecipe(ArrayStore.recipes[dayIndex].numArray)
                    }
                    countView.text = dayFeedbackCount.toString()
                    // Whole ratings show with no decimals and others with one, rounded half up:
                    // 4.0 shows "4" and 4.25 shows "4.3".
                    if (floor(dayStarRating.toDouble()).toFloat() == dayStarRating) {
                        markView.text = String.format(roundStars(dayStarRating, 0).toString())
                    } else {
                        markView.text = String.format(roundStars(dayStarRating, 1).toString())
                    }
                    // Counts ingredient and direction lines by splitting on newlines and dropping
                    // empty pieces at the end, so "egg\nmilk\n" counts 2, not 3.
                    ingredientsView.text = String.format(
                        getString(
                            R.string.ingredientsCount,
                            ArrayStore.recipes[dayIndex].ingredients.split("\n").dropLastWhile { it.isEmpty() }.size.toString(),
                            ArrayStore.recipes[dayIndex].direction.split("\n").dropLastWhile { it.isEmpty() }.size.toString()
                        )
                    )
                    // Progress 0 is the unselected frame and 1 the selected one, so the button
                    // shows its state without playing. KeyPath("**") matches every layer, so the
                    // colour filter tints the whole animation.
                    favoriteButton.setProgress(0f)
                    if (maskedNumber!!.contains(formatNumber(ArrayStore.recipes[dayIndex].number.toString()), false)) {
                        favoriteButton.addValueCallback(
                            KeyPath("**"),
                            LottieProperty.COLOR_FILTER
                        ) { colorFilterParams ->
                            PorterDuffColorFilter(
                                ContextCompat.getColor(cachedContext!!, R.color.favoriteActive),
                                PorterDuff.Mode.SRC_ATOP
                            )
                        }
                        favoriteButton.setProgress(1f)
                    } else {
                        favoriteButton.addValueCallback(
                            KeyPath("**"),
                            LottieProperty.COLOR_FILTER
                        ) { colorFilterParams ->
                            PorterDuffColorFilter(
                                ContextCompat.getColor(cachedContext!!, R.color.favoriteInactive),
                                PorterDuff.Mode.SRC_ATOP
                            )
                        }
                    }
                    // The click reads maskedNumber at click time, not bind time. Removing plays
                    // the animation backwards, deletes the number and its "*" from maskedNumber,
                    // and saves the remainder without separators. Adding saves the old numbers
                    // plus the new one, then appends the number and "*" to maskedNumber.
                    // Preferences and, when someone is signed in, the database node receive the
                    // same string.
                    favoriteButton.setOnClickListener {
                        val editor = settings.edit()
                        if (maskedNumber!!.contains(formatNumber(ArrayStore.recipes[dayIndex].number.toString()), false)) {
                            favoriteButton.setSpeed(-4f)
                            favoriteButton.playAnimation()
                            favoriteButton.addValueCallback(
                                KeyPath("**"),
                                LottieProperty.COLOR_FILTER
                            ) { colorFilterParams ->
                                PorterDuffColorFilter(
                                    ContextCompat.getColor(cachedContext!!, R.color.favoriteInactive),
                                    PorterDuff.Mode.SRC_ATOP
                                )
                            }
                            maskedNumber = maskedNumber!!.replace(formatNumber(ArrayStore.recipes[dayIndex].number.toString()) + "*", "")
                            val favoritesString = maskedNumber!!.replace("*", "")
                            editor.putString(storageKey, favoritesString)
                            editor.apply()
                            favoritesReference?.setValue(favoritesString)
                            showSnackbar(getText(R.string.removedFromFavorites) as String)
                        } else {
                            favoriteButton.addValueCallback(
                                KeyPath("**"),
                                LottieProperty.COLOR_FILTER
                            ) { colorFilterParams ->
                                PorterDuffColorFilter(
                                    ContextCompat.getColor(cachedContext!!, R.color.favoriteActive),
                                    PorterDuff.Mode.SRC_ATOP
                                )
                            }
                            favoriteButton.setSpeed(4f)
                            favoriteButton.playAnimation()
                            var favoritesString = maskedNumber!!.replace("*", "")
                            favoritesString += formatNumber(ArrayStore.recipes[dayIndex].number.toString())
                            editor.putString(storageKey, favoritesString)
                            editor.apply()
                            favoritesReference?.setValue(favoritesString)
                            maskedNumber += formatNumber(ArrayStore.recipes[dayIndex].number.toString()) + "*"
                            showSnackbar(getText(R.string.addedToFavorites) as String)
                        }
                    }
                    // Shares the day recipe. buildAndShareLink takes the title and text from
                    // dayIndex itself, so the number passed here only shapes the links.
                    shareButton.setOnClickListener {
                        buildAndShareLink(ArrayStore.recipes[dayIndex].number.toString())
                    }

                    // Equal-weight params, the same as for the meal cards.
                    val recipeParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    recipeParams.weight = 1f
                    dayRecipeView.layoutParams = recipeParams
                    holder.topLayout.addView(dayRecipeView)

                    // The first recipe's new field controls whether this section appears. Here the
                    // grid gets every pick except the last: with three picks, randomIndices[0] and
                    // [1], whose positions still line up with feedbackCounts and starRatings.
                    if (ArrayStore.recipes.first().new != 0) {
                        val newView = View.inflate(cachedContext, R.layout.homeNewRecipesItem, null)
                        val headerText = newView.findViewById<TextView>(R.id.headerText)
                        val newRecyclerView = newView.findViewById<RecyclerView>(R.id.recycleView)
                        val moreText = newView.findViewById<TextView>(R.id.buttonMore)
                        val newViewPool = RecycledViewPool()
                        newRecyclerView.setHasFixedSize(true)
                        newRecyclerView.setRecycledViewPool(newViewPool)
                        headerText.text = getString(R.string.newRecipesTitle)
                        // Two columns. Three items are prefetched when the grid is nested.
                        val newLayoutManager = GridLayoutManager(cachedContext!!, 2)
                        newLayoutManager.setInitialPrefetchItemCount(3)
                        newRecyclerView.layoutManager = newLayoutManager
                        val newRecipes = ArrayList<Int>()
                        for (j in 0 until randomIndices.size - 1) {
                            newRecipes.add(randomIndices[j])
                        }
                        newRecyclerView.adapter = RecipeListAdapter(newRecipes)
                        // Logs an event and passes 1000 to HomeActivity.openCategory.
                        moreText.setOnClickListener {
                            logAnalyticsEvent("open_new_recipes", "categories", "open_new_recipes")
                            (activity as HomeActivity).openCategory(1000)
                        }
                        val newParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        newParams.weight = 1f
                        newView.layoutParams = newParams
                        holder.topLayout.addView(newView)
                    }
                } else {
                    // Row 1 on tablets in landscape: the category grid in four columns. The tile
                    // list's values are never read, only its size: 3 tiles, or 4 when the device
                    // language is one of the listed codes.
                    holder.headerText!!.setText(getText(R.string.categoriesTitle))
                    val categoryTiles = ArrayList<Int>().apply {
                        add(0)
                        add(0)
                        add(0)
                        when (Locale.getDefault().language) {
                            "uk", "ru", "be", "hy", "az", "ka", "ky", "kk" -> add(0)
                        }
                    }
                    // Gives the inner grid the adapter's current pool; see recycledViewPool.
                    holder.recyclerView!!.setRecycledViewPool(recycledViewPool)
                    holder.recyclerView!!.layoutManager = GridLayoutManager(cachedContext!!, 4).apply {
                        setInitialPrefetchItemCount(3)
                    }
                    holder.recyclerView!!.setAdapter(CategoryAdapter(categoryTiles))
                }
            } else {
                // Rows outside tablet landscape, chosen by position.
                when (position) {
                    0 -> {
                        // The same meal check as the tablet row. When it is off, the row collapses
                        // to zero height and is hidden, so the list shows no gap.
                        if (ArrayStore.recipes[0].meal != 0) {
                            holder.breakfastCard!!.setOnClickListener {
                                logAnalyticsEvent("open_breakfasts", "categories", "open_breakfasts")
                                (activity as HomeActivity).openCategory(100)
                            }
                            holder.lunchCard!!.setOnClickListener {
                                logAnalyticsEvent("open_lunchs", "categories", "open_lunchs")
                                (activity as HomeActivity).openCategory(102)
                            }
                            holder.dinnerCard!!.setOnClickListener {
                                logAnalyticsEvent("open_dinners", "categories", "open_dinners")
                                (activity as HomeActivity).openCategory(103)
                            }
                            holder.supperCard!!.setOnClickListener {
                                logAnalyticsEvent("open_suppers", "categories", "open_suppers")
                                (activity as HomeActivity).openCategory(101)
                            }
                            Glide.with(context!!)
                                .load(R.drawable.breakfastImage)
                                .into(holder.itemView.findViewById<ImageView>(R.id.imageBreakfast))
                            Glide.with(context!!)
                                .load(R.drawable.lunchImage)
                                .into(holder.itemView.findViewById<ImageView>(R.id.imageLunch))
                            Glide.with(context!!)
                                .load(R.drawable.dinnerImage)
                                .into(holder.itemView.findViewById<ImageView>(R.id.imageDinner))
                            Glide.with(context!!)
                                .load(R.drawable.supperImage)
                                .into(holder.itemView.findViewById<ImageView>(R.id.imageSupper))
                        } else {
                            val params = holder.itemView.layoutParams
                            params.height = 0
                            holder.itemView.layoutParams = params
                            holder.itemView.visibility = View.GONE
                        }
                    }
                    1 -> {
                        // Row 1, the day recipe, bound into the views the holder found when it was
                        // created. Unlike the tablet row, nothing is inflated here, and the image
                        // loader gets the item view's context.
                        holder.recipeTitle!!.text = ArrayStore.recipes[dayIndex].title
                        RecipeImageLoader().loadRecipeImage(
                            ArrayStore.recipes[dayIndex].number.toString(),
                            holder.recipeImage!!,
                            holder.itemView.context
                        )
                        holder.dayCard!!.setOnClickListener {
                            logAnalyticsEvent("open_day_recipe", "recipe", "open_day_recipe")
                            (activity as HomeActivity).openRecipe(ArrayStore.recipes[dayIndex].numArray)
                        }
                        holder.countView!!.text = dayFeedbackCount.toString()
                        if (floor(dayStarRating.toDouble()).toFloat() == dayStarRating) {
                            holder.markView!!.text = String.format(roundStars(dayStarRating, 0).toString())
                        } else {
                            holder.markView!!.text = String.format(roundStars(dayStarRating, 1).toString())
                        }
                        holder.ingredientsView!!.text = String.format(
                            getString(
                                R.string.ingredientsCount,
                                ArrayStore.recipes[dayIndex].ingredients.split("\n").dropLastWhile { it.isEmpty() }.size.toString(),
                                ArrayStore.recipes[dayIndex].direction.split("\n").dropLastWhile { it.isEmpty() }.size.toString()
                            )
                        )
                        // The same display rule as the tablet day card: progress and tint follow
                        // whether maskedNumber contains this recipe's six-digit number.
                        holder.favoriteButton!!.setProgress(0f)
                        if (maskedNumber!!.contains(formatNumber(ArrayStore.recipes[dayIndex].number.toString()), false)) {
                            holder.favoriteButton!!.addValueCallback(
                                KeyPath("**"),
                                LottieProperty.COLOR_FILTER
                            ) { colorFilterParams ->
                                PorterDuffColorFilter(
                                    ContextCompat.getColor(cachedContext!!, R.color.favoriteActive),
                                    PorterDuff.Mode.SRC_ATOP
                                )
                            }
                            holder.favoriteButton!!.setProgress(1f)
                        } else {
                            holder.favoriteButton!!.addValueCallback(
                                KeyPath("**"),
                                LottieProperty.COLOR_FILTER
                            ) { colorFilterParams ->
                                PorterDuffColorFilter(
                                    ContextCompat.getColor(cachedContext!!, R.color.favoriteInactive),
                                    PorterDuff.Mode.SRC_ATOP
                                )
                            }
                        }
                        // The speed sign picks the direction: -4 runs the animation from selected
                        // back to unselected, and 4 runs it forward, both at four times normal
                        // speed.
                        holder.favoriteButton!!.setOnClickListener {
                            val editor = settings.edit()
                            if (maskedNumber!!.contains(formatNumber(ArrayStore.recipes[dayIndex].number.toString()), false)) {
                                holder.favoriteButton!!.setSpeed(-4f)
                                holder.favoriteButton!!.playAnimation()
                                holder.favoriteButton!!.addValueCallback(
                                    KeyPath("**"),
                                    LottieProperty.COLOR_FILTER
                                ) { colorFilterParams ->
                                    PorterDuffColorFilter(
                                        ContextCompat.getColor(cachedContext!!, R.color.favoriteInactive),
                                        PorterDuff.Mode.SRC_ATOP
                                    )
                                }
                                // Trace: with "000012*000345*" and recipe 12, "000012*" is
                                // removed, leaving "000345*"; stripping the stars gives the stored
                                // "000345".
                                maskedNumber = maskedNumber!!.replace(formatNumber(ArrayStore.recipes[dayIndex].number.toString()) + "*", "")
                                val favoritesString = maskedNumber!!.replace("*", "")
                                editor.putString(storageKey, favoritesString)
                                editor.apply()
                                favoritesReference?.setValue(favoritesString)
                                showSnackbar(getText(R.string.removedFromFavorites) as String)
                            } else {
                                holder.favoriteButton!!.addValueCallback(
                                    KeyPath("**"),
                                    LottieProperty.COLOR_FILTER
                                ) { colorFilterParams ->
                                    PorterDuffColorFilter(
                                        ContextCompat.getColor(cachedContext!!, R.color.favoriteActive),
                                        PorterDuff.Mode.SRC_ATOP
                                    )
                                }
                                holder.favoriteButton!!.setSpeed(4f)
                                holder.favoriteButton!!.playAnimation()
                                // Trace: with "000345*" and recipe 12, the stored string is
                                // "000345000012" and maskedNumber becomes "000345*000012*", the
                                // same form refreshMaskedNumber would build from that string.
                                var favoritesString = maskedNumber!!.replace("*", "")
                                favoritesString += formatNumber(ArrayStore.recipes[dayIndex].number.toString())
                                editor.putString(storageKey, favoritesString)
                                editor.apply()
                                favoritesReference?.setValue(favoritesString)
                                maskedNumber += formatNumber(ArrayStore.recipes[dayIndex].number.toString()) + "*"
                                showSnackbar(getText(R.string.addedToFavorites) as String)
                            }
                        }
                        holder.shareButton!!.setOnClickListener {
                            buildAndShareLink(ArrayStore.recipes[dayIndex].number.toString())
                        }
                    }
                    // Row 2: all the picks in a horizontal list. The first recipe's new field
                    // decides whether it shows; when that field is 0, the row collapses the same
                    // way as row 0.
                    2 -> {
                        if (ArrayStore.recipes.first().new != 0) {
                            holder.newRecipesRecyclerView!!.setHasFixedSize(true)
                            holder.newRecipesRecyclerView!!.setRecycledViewPool(recycledViewPool)
                            holder.headerText!!.setText(getString(R.string.newRecipesTitle))
                            holder.newRecipesRecyclerView!!.layoutManager = LinearLayoutManager(cachedContext!!, LinearLayoutManager.HORIZONTAL, false).apply {
                                setInitialPrefetchItemCount(3)
                            }
                            holder.newRecipesRecyclerView!!.setAdapter(RecipeListAdapter(randomIndices))
                            holder.moreText!!.setOnClickListener {
                                logAnalyticsEvent("open_new_recipes", "categories", "open_new_recipes")
                                (activity as HomeActivity).openCategory(1000)
                            }
                        } else {
                            val params = holder.itemView.layoutParams
                            params.height = 0
                            holder.itemView.layoutParams = params
                            holder.itemView.visibility = View.GONE
                        }
                    }
                    // Row 3: the category grid, four columns on tablets in portrait and two on
                    // phones. The tile count follows the same language rule as the tablet grid.
                    3 -> {
                        holder.headerText!!.setText(getText(R.string.categoriesTitle))
                        val categoryTiles = ArrayList<Int>().apply {
                            add(0)
                            add(0)
                            add(0)
                            when (Locale.getDefault().language) {
                                "uk", "ru", "be", "hy", "az", "ka", "ky", "kk" -> add(0)
                            }
                        }
                        holder.recyclerView!!.setRecycledViewPool(recycledViewPool)
                        val gridLayoutManager = if (cachedContext!!.resources.getBoolean(R.bool.isTablet)) {
                            GridLayoutManager(cachedContext!!, 4)
                        } else {
                            GridLayoutManager(cachedContext!!, 2)
                        }
                        gridLayoutManager.setInitialPrefetchItemCount(3)
                        holder.recyclerView!!.layoutManager = gridLayoutManager
                        holder.recyclerView!!.setAdapter(CategoryAdapter(categoryTiles))
                    }
                }
            }
        }

        /**
         * MainViewHolder and onCreateViewHolder choose their views by these types.
         * Every other position gets super's 0, which inflates the empty-item layout used for the
         * category grid.
         */
        override fun getItemViewType(position: Int): Int {
            return if (isTabletLandscape()) {
                if (position == 0) dayViewType else super.getItemViewType(position)
            } else {
                when (position) {
                    0 -> categoriesViewType
                    1 -> dayViewType
                    2 -> newRecipesViewType
                    else -> super.getItemViewType(position)
                }
            }
        }

        /**
         * Called from MainViewHolder's init; see recycledViewPool.
         */
        fun setRecycledViewPool(viewPool: RecycledViewPool) {
            recycledViewPool = viewPool
        }
    }

    /**
     * Shows category tiles. Only the list size is used, and each position picks its own image
     * string and title, and passes the position itself to openCategory.
     */
    inner class CategoryAdapter(private val categories: ArrayList<Int>) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {
        inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val categoryImage: ImageView = itemView.findViewById(R.id.imageRecipe)
            private val categoryTitle: TextView = itemView.findViewById(R.id.textCategory)
            fun categoryImage(): ImageView = categoryImage
            fun categoryTitle(): TextView = categoryTitle
        }

        /**
         * Equals the list size, so an empty list gives no tiles.
         */
        override fun getItemCount(): Int = if (categories.size != 0) categories.size else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.categoryItem, parent, false)
            return CategoryViewHolder(itemView)
        }

        /**
         * Positions 0 to 14 each have their own image and title resources; a position above 14
         * matches no branch and sets nothing. With 3 or 4 tiles, only the first cases run.
         */
        override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
            when (position) {
                0 -> {
                    RecipeImageLoader().loadCategoryImage(
                        getString(R.string.imageCategory1),
                        holder.categoryImage(),
                        holder.itemView.context
                    )
                    holder.itemView.setOnClickListener {
                        logAnalyticsEvent("open_category", "categories", "open_category")
                        (activity as HomeActivity).openCategory(position)
                    }
                    holder.categoryTitle().text = getString(R.string.textCategory1)
                }
                1 -> {
                    RecipeImageLoader().loadCategoryImage(
                        getString(R.string.imageCategory2),
                        holder.categoryImage(),
                        holder.itemView.context
                    )
                    holder.itemView.setOnClickListener {
                        logAnalyticsEvent("open_category", "categories", "open_category")
                        (activity as HomeActivity).openCategory(position)
                    }
                    holder.categoryTitle().text = getString(R.string.textCategory2)
                }
                2 -> {
                    RecipeImageLoader().loadCategoryImage(
                        getString(R.string.imageCategory3),
                        holder.categoryImage(),
                        holder.itemView.context
                    )
                    holder.itemView.setOnClickListener {
                        logAnalyticsEvent("open_category", "categories", "open_category")
                        (activity as HomeActivity).openCategory(position)
                    }
                    holder.categoryTitle().text = getString(R.string.textCategory3)
                }
                3 -> {
                    RecipeImageLoader().loadCategoryImage(
                        getString(R.string.imageCategory4),
                        holder.categoryImage(),
                        holder.itemView.context
                    )
                    holder.itemView.setOnClickListener {
                        logAnalyticsEvent("open_category", "categories", "open_category")
                        (activity as HomeActivity).openCategory(position)
                    }
                    holder.categoryTitle().text = getString(R.string.textCategory4)
                }
                4 -> {
                    RecipeImageLoader().loadCategoryImage(
                        getString(R.string.imageCategory5),
                        holder.categoryImage(),
                        holder.itemView.context
                    )
                    holder.itemView.setOnClickListener {
                        logAnalyticsEvent("open_category", "categories", "open_category")
                        (activity as HomeActivity).openCategory(position)
                    }
                    holder.categoryTitle().text = getString(R.string.textCategory5)
                }
                5 -> {
                    RecipeImageLoader().loadCategoryImage(
                        getString(R.string.imageCategory6),
                        holder.categoryImage(),
                        holder.itemView.context
                    )
                    holder.itemView.setOnClickListener {
                        logAnalyticsEvent("open_category", "categories", "open_category")
                        (activity as HomeActivity).openCategory(position)
                    }
                    holder.categoryTitle().text = getString(R.string.textCategory6)
                }
                6 -> {
                    RecipeImageLoader().loadCategoryImage(
                        getString(R.string.imageCategory7),
                        holder.categoryImage(),
                        holder.itemView.context
                    )
                    holder.itemView.setOnClickListener {
                        logAnalyticsEvent("open_category", "categories", "open_category")
                        (activity as HomeActivity).openCategory(position)
                    }
                    holder.categoryTitle().text = getString(R.string.textCategory7)
                }
                7 -> {
                    RecipeImageLoader().loadCategoryImage(
                        getString(R.string.imageCategory8),
                        holder.categoryImage(),
                        holder.itemView.context
                    )
                    holder.itemView.setOnClickListener {
                        logAnalyticsEvent("open_category", "categories", "open_category")
                        (activity as HomeActivity).openCategory(position)
                    }
                    holder.categoryTitle().text = getString(R.string.textCategory8)
                }
                8 -> {
                    RecipeImageLoader().loadCategoryImage(
                        getString(R.string.imageCategory9),
                        holder.categoryImage(),
                        holder.itemView.context
                    )
                    holder.itemView.setOnClickListener {
                        logAnalyticsEvent("open_category", "categories", "open_category")
                        (activity as HomeActivity).openCategory(position)
                    }
                    holder.categoryTitle().text = getString(R.string.textCategory9)
                }
                9 -> {
                    RecipeImageLoader().loadCategoryImage(
                        getString(R.string.imageCategory10),
                        holder.categoryImage(),
                        holder.itemView.context
                    )
                    holder.itemView.setOnClickListener {
                        logAnalyticsEvent("open_category", "categories", "open_category")
                        (activity as HomeActivity).openCategory(position)
                    }
                    holder.categoryTitle().text = getString(R.string.textCategory10)
                }
                10 -> {
                    RecipeImageLoader().loadCategoryImage(
                        getString(R.string.imageCategory11),
                        holder.categoryImage(),
                        holder.itemView.context
                    )
                    holder.itemView.setOnClickListener {
                        logAnalyticsEvent("open_category", "categories", "open_category")
                        (activity as HomeActivity).openCategory(position)
                    }
                    holder.categoryTitle().text = getString(R.string.textCategory11)
                }
                11 -> {
                    RecipeImageLoader().loadCategoryImage(
                        getString(R.string.imageCategory12),
                        holder.categoryImage(),
                        holder.itemView.context
                    )
                    holder.itemView.setOnClickListener {
                        logAnalyticsEvent("open_category", "categories", "open_category")
                        (activity as HomeActivity).openCategory(position)
                    }
                    holder.categoryTitle().text = getString(R.string.textCategory12)
                }
                12 -> {
                    RecipeImageLoader().loadCategoryImage(
                        getString(R.string.imageCategory13),
                        holder.categoryImage(),
                        holder.itemView.context
                    )
                    holder.itemView.setOnClickListener {
                        logAnalyticsEvent("open_category", "categories", "open_category")
                        (activity as HomeActivity).openCategory(position)
                    }
                    holder.categoryTitle().text = getString(R.string.textCategory13)
                }
                13 -> {
                    RecipeImageLoader().loadCategoryImage(
                        getString(R.string.imageCategory14),
                        holder.categoryImage(),
                        holder.itemView.context
                    )
                    holder.itemView.setOnClickListener {
                        logAnalyticsEvent("open_category", "categories", "open_category")
                        (activity as HomeActivity).openCategory(position)
                    }
                    holder.categoryTitle().text = getString(R.string.textCategory14)
                }
                14 -> {
                    RecipeImageLoader().loadCategoryImage(
                        getString(R.string.imageCategory15),
                        holder.categoryImage(),
                        holder.itemView.context
                    )
                    holder.itemView.setOnClickListener {
                        logAnalyticsEvent("open_category", "categories", "open_category")
                        (activity as HomeActivity).openCategory(position)
                    }
                    holder.categoryTitle().text = getString(R.string.textCategory15)
                }
            }
        }
    }

    /**
     * Lists recipes by their indexes into ArrayStore.recipes. Feedback is read by list position,
     * so items must be randomIndices or a prefix of it, which is what both MainAdapter call sites
     * pass.
     */
    inner class RecipeListAdapter(private val items: ArrayList<Int>) : RecyclerView.Adapter<RecipeListAdapter.RecipeViewHolder>() {
        inner class RecipeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val titleView: TextView = itemView.findViewById(R.id.textTitle)
            private val recipeImage: ImageView = itemView.findViewById(R.id.imageRecipe)
            private val countView: TextView = itemView.findViewById(R.id.textKol)
            private val markView: TextView = itemView.findViewById(R.id.textMark)
            private val ingredientsView: TextView = itemView.findViewById(R.id.textIngredients)
            private val favoriteButton: LottieAnimationView = itemView.findViewById(R.id.buttonFavor)

            fun favoriteButton(): LottieAnimationView = favoriteButton
            fun recipeImage(): ImageView = recipeImage
            fun countView(): TextView = countView
            fun ingredientsView(): TextView = ingredientsView
            fun markView(): TextView = markView
            fun titleView(): TextView = titleView
        }

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecipeViewHolder {
            // Every row uses the same item layout, whatever its view type.
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.randomListItem, parent, false)
            return RecipeViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: RecipeViewHolder, position: Int) {
            // Binds title, image, count, rating and favourite state for one pick. The recipe image
            // goes through loadCategoryImage with the recipe number.
            holder.titleView().text = ArrayStore.recipes[items[position]].title
            RecipeImageLoader().loadCategoryImage(
                ArrayStore.recipes[items[position]].number.toString(),
                holder.recipeImage(),
                holder.itemView.context
            )
            // The click captures position at bind time and passes the recipe's numArray value to
            // HomeActivity.openRecipe.
            holder.itemView.setOnClickListener {
                (activity as HomeActivity).openRecipe(ArrayStore.recipes[items[position]].numArray)
            }
            // feedbackCounts[position] belongs to items[position] only because items keeps the
            // order of randomIndices.
            holder.countView().text = feedbackCounts[position].toString()
            if (floor(starRatings[position].toDouble()).toFloat() == starRatings[position]) {
                holder.markView().text = String.format(roundStars(starRatings[position], 0).toString())
            } else {
                holder.markView().text = String.format(roundStars(starRatings[position], 1).toString())
            }
            holder.ingredientsView().text = String.format(
                getString(
                    R.string.ingredientsCount,
                    ArrayStore.recipes[items[position]].ingredients.split("\n").dropLastWhile { it.isEmpty() }.size.toString(),
                    ArrayStore.recipes[items[position]].direction.split("\n").dropLastWhile { it.isEmpty() }.size.toString()
                )
            )
            // The same favourite display rule, keyed on this row's recipe number.
            holder.favoriteButton().setProgress(0f)
            if (maskedNumber!!.contains(formatNumber(ArrayStore.recipes[items[position]].number.toString()), false)) {
                holder.favoriteButton().addValueCallback(
                    KeyPath("**"),
                    LottieProperty.COLOR_FILTER
                ) { colorFilterParams ->
                    PorterDuffColorFilter(
                        ContextCompat.getColor(cachedContext!!, R.color.favoriteActive),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
                holder.favoriteButton().setProgress(1f)
            } else {
                holder.favoriteButton().addValueCallback(
                    KeyPath("**"),
                    LottieProperty.COLOR_FILTER
                ) { colorFilterParams ->
                    PorterDuffColorFilter(
                        ContextCompat.getColor(cachedContext!!, R.color.favoriteInactive),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
            }
            // The same toggle as on the day cards, applied to this row's recipe. No row is redrawn
            // afterwards, so the button's own animation and tint show the change until the next
            // bind.
            holder.favoriteButton().setOnClickListener {
                val editor = settings.edit()
                if (maskedNumber!!.contains(formatNumber(ArrayStore.recipes[items[position]].number.toString()), false)) {
                    holder.favoriteButton().setSpeed(-4f)
                    holder.favoriteButton().playAnimation()
                    holder.favoriteButton().addValueCallback(
                        KeyPath("**"),
                        LottieProperty.COLOR_FILTER
                    ) { colorFilterParams ->
                        PorterDuffColorFilter(
                            ContextCompat.getColor(cachedContext!!, R.color.favoriteInactive),
                            PorterDuff.Mode.SRC_ATOP
                        )
                    }
                    maskedNumber = maskedNumber!!.replace(formatNumber(ArrayStore.recipes[items[position]].number.toString()) + "*", "")
                    val favoritesString = maskedNumber!!.replace("*", "")
                    editor.putString(storageKey, favoritesString)
                    editor.apply()
                    favoritesReference?.setValue(favoritesString)
                    showSnackbar(getText(R.string.removedFromFavorites) as String)
                } else {
                    holder.favoriteButton().addValueCallback(
                        KeyPath("**"),
                        LottieProperty.COLOR_FILTER
                    ) { colorFilterParams ->
                        PorterDuffColorFilter(
                            ContextCompat.getColor(cachedContext!!, R.color.favoriteActive),
                            PorterDuff.Mode.SRC_ATOP
                        )
                    }
                    holder.favoriteButton().setSpeed(4f)
                    holder.favoriteButton().playAnimation()
                    var favoritesString = maskedNumber!!.replace("*", "")
                    favoritesString += formatNumber(ArrayStore.recipes[items[position]].number.toString())
                    editor.putString(storageKey, favoritesString)
                    editor.apply()
                    favoritesReference?.setValue(favoritesString)
                    maskedNumber += formatNumber(ArrayStore.recipes[items[position]].number.toString()) + "*"
                    showSnackbar(getText(R.string.addedToFavorites) as String)
                }
            }
        }
    }

    /**
     * When signed in, listens to Favorites/<uid>, whose value replaces the local favourites. When
     * signed out, rebuilds maskedNumber from preferences alone. In both cases refreshMaskedNumber
     * then redraws the rows that hold favourite buttons.
     */
    override fun onStart() {
        super.onStart()
        val firebaseUser = auth.currentUser
        if (firebaseUser != null) {
            // One favourites string per signed-in user, stored under that user's id.
            favoritesReference = database.child("Favorites").child(firebaseUser.uid)
            favoritesReference!!.keepSynced(true)
            favoritesListener = favoritesReference!!.addValueEventListener(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {}
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // The remote value is written to preferences before refreshMaskedNumber runs,
                    // because that method reads it back from there to add the separators. An empty
                    // node leaves the local copy, which refreshMaskedNumber reads.
                    if (dataSnapshot.value != null) {
                        maskedNumber = dataSnapshot.value!!.toString()
                        val editor = settings.edit()
                        editor.putString(storageKey, maskedNumber)
                        editor.apply()
                    }
                    refreshMaskedNumber()
                }
            })
        } else {
            refreshMaskedNumber()
        }
    }

    override fun onStop() {
        super.onStop()
        // onStart listens again.
        favoritesListener?.let { favoritesReference?.removeEventListener(it) }
    }

    /**
     * Brings the home list back to its first row (HomeActivity calls it when the home tab is
     * selected again coming from favourites).
     */
    fun scrollToTop() {
        viewMain?.findViewById<RecyclerView>(R.id.recycleView)?.scrollToPosition(0)
    }

    /**
     * Rebuilds maskedNumber from the stored string and then redraws the rows that show favourite
     * buttons. If preferences have no entry, the current value of maskedNumber is used.
     */
    fun refreshMaskedNumber() {
        if (settings.contains(storageKey)) {
            maskedNumber = settings.getString(storageKey, "")
        }
        // Every six-digit recipe number is followed by a "*" separator
        if (maskedNumber != null) {
            // Inserts from the end so that earlier offsets stay valid. "000012000345" (length 12)
            // gets "*" at 12 and then at 6, giving "000012*000345*". For a length of 0 to 5 the
            // loop does not run.
            for (i in maskedNumber!!.length / 6 downTo 1) {
                maskedNumber = StringBuilder(maskedNumber!!).insert(i * 6, "*").toString()
            }
        }
        // On tablets in landscape every favourite button is in row 0; elsewhere rows 1 and 2 hold
        // them.
        if (isTabletLandscape()) {
            adapter.notifyItemChanged(0)
        } else {
            adapter.notifyItemChanged(1)
            adapter.notifyItemChanged(2)
        }
    }

    /**
     * Builds a long dynamic link to the recipe page and asks for a short one. On success it shares
     * the full recipe text, ending with the short link, through the system chooser.
     */
    private fun buildAndShareLink(numDay: String) {
        // The deep link is the base from resources, then "recipe", the six-digit number and
        // ".html"; number 42 gives "...recipe000042.html".
        val deepLink = Uri.parse(getString(R.string.shareLinkBase) + "recipe" + formatNumber(numDay) + ".html")
        // The minimum app version is parsed from a string resource. The preview's title comes from
        // the day recipe, and its image URL ends in img<six-digit number>.jpg under the storage
        // folder.
        val dynamicLink: Uri = FirebaseDynamicLinks.getInstance()
            .createDynamicLink()
            .setLink(deepLink)
            .setDomainUriPrefix(getString(R.string.domen_deeplink))
            .setAndroidParameters(DynamicLink.AndroidParameters.Builder(requireActivity().packageName).setMinimumVersion(getString(R.string.version_for_share_link).toInt()).build())
            .setSocialMetaTagParameters(
                DynamicLink.SocialMetaTagParameters.Builder()
                    .setTitle(ArrayStore.recipes[dayIndex].title)
                    .setImageUrl(
                        Uri.parse(
                            getText(R.string.storage_url).toString() +
                                getText(R.string.storage_folder).toString() +
                                "images/img" + formatNumber(numDay) + ".jpg"
                        )
                    )
                    .build()
            )
            .buildDynamicLink().uri

        // Shortening runs asynchronously and only success is handled, so if it fails nothing is
        // shared.
        val task: Task<ShortDynamicLink> = FirebaseDynamicLinks.getInstance().createDynamicLink().setLongLink(dynamicLink).buildShortDynamicLink()
        task.addOnSuccessListener { shortDynamicLink ->
            val fullRecipe = ArrayStore.recipes[dayIndex].title + "\n\n" + getString(R.string.ingredientsTitle) + "\n\n" +
                ArrayStore.recipes[dayIndex].ingredients + "\n\n" + getString(R.string.directionTitle) + "\n\n" +
                ArrayStore.recipes[dayIndex].direction + "\n\n" + shortDynamicLink.shortLink
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_TEXT, fullRecipe)
            // The result can arrive after the fragment has left its activity; the isAdded check
            // stops startActivity from running in that case.
            if (isAdded) startActivity(Intent.createChooser(shareIntent, getText(R.string.shareChooserTitle)))
        }
    }

    /**
     * Puts itemId and contentType under the standard analytics item-id and content-type keys and
     * logs them under eventName. The callers pass the same text for itemId and eventName.
     */
    private fun logAnalyticsEvent(itemId: String, contentType: String, eventName: String) {
        val firebaseAnalytics = Firebase.analytics
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.ITEM_ID, itemId)
            putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType)
        }
        firebaseAnalytics.logEvent(eventName, bundle)
    }

    private fun showSnackbar(message: String) {
        // Anchors the snackbar to the activity's rootLayout, so it needs an activity that has that
        // view.
        Snackbar.make(requireActivity().findViewById<ConstraintLayout>(R.id.rootLayout), message, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Left-pads with zeros up to six characters: "42" becomes "000042" and "7" becomes "000007";
     * strings of six or more characters come back unchanged. These six-digit forms are the keys in
     * the marks path, in maskedNumber and in share links.
     */
    fun formatNumber(number: String): String {
        var formattedNumber = number
        if (formattedNumber.length < 6) formattedNumber = "0$formattedNumber"
        if (formattedNumber.length < 6) formattedNumber = "0$formattedNumber"
        if (formattedNumber.length < 6) formattedNumber = "0$formattedNumber"
        if (formattedNumber.length < 6) formattedNumber = "0$formattedNumber"
        if (formattedNumber.length < 6) formattedNumber = "0$formattedNumber"
        return formattedNumber
    }

    /**
     * scale is the number of decimal places kept, rounding half up.
     */
    fun roundStars(stars: Float, scale: Int): BigDecimal {
        // Goes through stars.toString() so the BigDecimal holds the float's short decimal form:
        // 4.1f becomes 4.1, not the long binary expansion that BigDecimal(Double) would produce.
        return BigDecimal(stars.toString()).setScale(scale, java.math.RoundingMode.HALF_UP)
    }

    /**
     * Read fresh from the current configuration on every call, and it needs cachedContext, which
     * onAttach sets.
     */
    fun isTabletLandscape(): Boolean =
        cachedContext!!.resources.getBoolean(R.bool.isTablet) &&
            cachedContext!!.resources.configuration.orientation ==
            android.content.res.Configuration.ORIENTATION_LANDSCAPE
}
