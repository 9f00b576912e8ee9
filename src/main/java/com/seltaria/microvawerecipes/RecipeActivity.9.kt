package com.seltaria.microvawerecipes

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieProperty
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.bumptech.glide.Glide
import com.seltaria.microvawerecipes.databinding.ActivityRecipeBinding
import com.seltaria.microvawerecipes.databinding.AddNoteBinding
import com.seltaria.microvawerecipes.databinding.DirectionItemBinding
import com.seltaria.microvawerecipes.databinding.KcalButtonBinding
import com.seltaria.microvawerecipes.databinding.MoreRecipesBinding
import com.seltaria.microvawerecipes.databinding.NoteBinding
import com.seltaria.microvawerecipes.databinding.ReviewItemBinding
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.floor
import kotlin.math.max

class RecipeActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRecipeBinding
    private lateinit var maxInterstitialAd: MaxInterstitialAd
    private lateinit var maxAdView: MaxAdView
    private lateinit var preferences: SharedPreferences
    private lateinit var userPreferences: SharedPreferences
    private lateinit var appPreferences: SharedPreferences
    private lateinit var recipe: ArrayList<Recipes>
    private lateinit var reviewsList: ArrayList<HashMap<String, Any>>
    private lateinit var moreRecipes: ArrayList<Int>
    private lateinit var auth: FirebaseAuth
    private lateinit var adapter: RecyclerView.Adapter<*>
    private lateinit var recipeJson: JSONObject
    private lateinit var mDatabase: DatabaseReference
    private lateinit var reviewRef: DatabaseReference
    private lateinit var cartRef: DatabaseReference
    private lateinit var recipeRef: DatabaseReference
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var appContext: Context
    private lateinit var reviewInfo: c6.g
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var interstitialAd: InterstitialAd
    private var time: Long = 0
    private var isFavorite = false
    private var inList = false
    private var ingredientsText: String = ""
    private var recipeImageUrl: String = ""
    private var favoriteRecipes: String? = null
    private var ingredientsJson: JSONArray? = null
    private var favorites: HashMap<String, Any>? = null
    private val directions = ArrayList<String>()
    /**
     * Parallel to moreRecipes: index i holds the star value for the i-th suggested recipe, and
     * kolArray holds its review count.
     */
    private val kolStarsArray = ArrayList<Float>()
    private var kolArray = ArrayList<Int>()
    /**
     * One entry per ingredient, indexed like items. A null entry makes binding that ingredient row
     * throw.
     */
    private var checkedList = ArrayList<Boolean?>()

    /**
     * Rows by position: 0 is the header, the last row holds directions and more recipes, the row
     * before it holds the save button, and every other row is one ingredient. Position 0 is tested
     * first, so with a single row the header wins over the footer.
     */
    inner class RecipeAdapter(private val items: ArrayList<String>?) :
        RecyclerView.Adapter<RecipeAdapter.RecipeViewHolder>() {

        override fun onBindViewHolder(holder: RecipeViewHolder, position: Int) {
            when {
                position == 0 -> {
                    holder.kcal2.text = ingredientsText
                    loadSmallImage(recipeImageUrl, holder.imageRecipe)
                    val kcals = recipe[0].kcal.split("/")
                    // With fewer than four fields, the portion and nutrition blocks are hidden
                    // instead of filled.
                    if (kcals.size > 3) {
                        // Needs a fifth slash-separated field in recipe kcal. Servings are
                        // floor(field5 * 0.7 / 200), at least 1. For example 600 gives 2.1, shown
                        // as 2, and 200 gives 0.7, shown as 1.
                        val portions = max(1, (kcals[4].toFloat() * 0.7 / 200).toInt())
                        holder.kcalLayout.text = String.format(
                            getString(R.string.kcalWithValue, roundUp(kcals[0].toFloat(), 1).toString())
                        )
                        holder.prot.text = String.format(
                            getString(R.string.protWithValue, roundUp(kcals[1].toFloat(), 1).toString())
                        )
                        holder.carb.text = String.format(
                            getString(R.string.carbWithValue, roundUp(kcals[2].toFloat(), 1).toString())
                        )
                        holder.fat.text = String.format(
                            getString(R.string.fatWithValue, roundUp(kcals[3].toFloat(), 1).toString())
                        )
                        holder.portions.text = portions.toString()
                    } else {
                        holder.portionLayout.visibility = View.GONE
                        holder.nutritionLayout.visibility = View.GONE
                    }
                    if (reviewsList.isNotEmpty()) {
                        holder.ratingLayout.setOnClickListener { openReviews() }
                    }
                    if (reviewsList.isEmpty()) {
                        holder.buttonAllReviews.visibility = View.GONE
                    } else {
                        holder.buttonAllReviews.visibility = View.VISIBLE
                        holder.buttonAllReviews.setOnClickListener { openAllReviews() }
                    }
                    holder.buttonReview.setOnClickListener { writeReview() }
                    // Resets to the empty state first (placeholder, zero stars, "0", zero marks)
                    // so a reused holder never keeps figures from an earlier bind. The block below
                    // overwrites these only when reviews exist.
                    holder.reviewsContainer.removeAllViews()
                    val emptyReviews = View.inflate(appContext, R.layout.no_reviews, null)
                    holder.reviewsContainer.addView(emptyReviews)
                    holder.ratingBar.setStar(0f)
                    holder.markText.text = "0"
                    holder.marksCountText.text = String.format(getString(R.string.textMarksWithValue), 0)
                    if (reviewsList.size > 0) {
                        // indexes of well-rated reviews with a text, candidates for the preview
                        val array = ArrayList<Int>()
                        var sum = 0f
                        for (i in 0 until reviewsList.size) {
                            // RATING must be integer text. A value like "4.5" or a missing key
                            // makes toLong() throw NumberFormatException.
                            sum += reviewsList[i]["RATING"].toString().toLong().toFloat()
                            // Only reviews rated 4 or more whose BODY has at least 3 characters
                            // may appear in the preview. Every review still counts toward the
                            // average.
                            if (reviewsList[i]["RATING"].toString().toLong() >= 4L &&
                                reviewsList[i]["BODY"].toString().length >= 3
                            ) {
                                array.add(i)
                            }
                        }
                        val count = reviewsList.size
                        holder.roundsText.text = String.format(getString(R.string.kolWithRounds), count)
                        // count is at least 1 here, so there is no division by zero. For example,
                        // ratings 5, 4 and 3 give 12 / 3 = 4.0.
                        val mark = sum / count
                        holder.ratingBar.setStar(mark)
                        holder.markText.text = String.format(roundUp(mark, 1).toString())
                        holder.marksCountText.text = String.format(getString(R.string.textMarksWithValue), count)
                        val marksRef = mDatabase.child(getText(R.string.databaseNode).toString()).child("marks")
                            .child(recipeKey(recipe[0].number.toString()))
                        // The mark rounded to one decimal and the review count are put under the
                        // keys "mark" and "quantity" for the recipe's marks node. This runs on
                        // every bind of the header.
                        val map: MutableMap<String, Any> = HashMap()
                        map["mark"] = roundUp(mark, 1).toString()
                        map["quantity"] = count
                        marksRef.l(map)
                        if (array.size > 0) {
                            // The placeholder is removed only when there is a preview candidate.
                            // If every review is low-rated or too short, the "no reviews" view
                            // stays even though reviews exist.
                            holder.reviewsContainer.removeAllViews()
                            // Shows at most two previews. Each pick is removed from array, so the
                            // same review never appears twice.
                            for (i in 0 until 2) {
                                if (array.size > 0) {
                                    val bindReview = ReviewItemBinding.inflate(layoutInflater)
                                    val layout = bindReview.root
                                    val j = (0 until array.size).random()
                                    val index = array[j]
                                    array.removeAt(j)
                                    bindReview.textName.text = reviewsList[index]["NAME"].toString()
                                    bindReview.textBody.text = reviewsList[index]["BODY"].toString()
                                    bindReview.textRating.text = reviewsList[index]["RATING"].toString()
                                    // Offline, no preview view is added. Because the placeholder
                                    // was already removed, the container is then left empty.
                                    if (isOnline(appContext)) {
                                        Glide.with(appContext)
                                            .load(reviewsList[index]["IMAGE"].toString())
                                            .a(
                                                q0.h().X(ContextCompat.getDrawable(appContext, R.drawable.avatar))
                                                    .i().c().e().h0(true).h(c0.a.b)
                                            )
                                            .into(bindReview.imageAvatar)
                                        holder.reviewsContainer.addView(layout)
                                    }
                                }
                            }
                        }
                    }
                    val group: ViewGroup
                    // Shows the saved note when one exists. Otherwise it shows an add-note button,
                    // and the container is cleared so only one of the two is present.
                    if (noteText().isNotEmpty()) {
                        val bindNote = NoteBinding.inflate(layoutInflater)
                        group = bindNote.root
                        bindNote.textNote.setOnClickListener { editNote() }
                        bindNote.textNote.text = noteText()
                    } else {
                        val bindAddNote = AddNoteBinding.inflate(layoutInflater)
                        group = bindAddNote.root
                        bindAddNote.buttonAddNote.setOnClickListener { addNote() }
                    }
                    holder.noteContainer.removeAllViews()
                    holder.noteContainer.addView(group)
                    holder.buttonShare.setOnClickListener { shareRecipe() }
                    holder.listButton.setOnClickListener { toggleShoppingList(holder) }
                    holder.favoriteAnimation.setOnClickListener { toggleFavorite(holder) }
                    // Progress is reset before the state is applied because the holder may come
                    // from another bind.
                    holder.favoriteAnimation.progress = 0f
                    if (isFavorite) {
                        holder.favoriteAnimation.progress = 1f
                        holder.favoriteAnimation.addValueCallback(k.e("**"), LottieProperty.COLOR_FILTER) {
                            selectedColorFilter()
                        }
                    } else {
                        holder.favoriteAnimation.addValueCallback(k.e("**"), LottieProperty.COLOR_FILTER) {
                            unselectedColorFilter()
                        }
                    }
                    if (inList) {
                        holder.listButton.setTextColor(ContextCompat.getColor(appContext, R.color.activeText))
                    } else {
                        holder.listButton.setTextColor(ContextCompat.getColor(appContext, R.color.inactiveText))
                    }
                    // Hidden by default so a reused holder does not keep an earlier author. It is
                    // shown only when uid is longer than 2 characters.
                    holder.authorLayout.visibility = View.GONE
                    if (recipe[0].uid.length > 2) {
                        holder.authorLayout.visibility = View.VISIBLE
                        holder.authorText.text = recipe[0].author
                        holder.authorText.setOnClickListener { openAuthor() }
                        val photoRef = mDatabase.child("Users").child(recipe[0].uid).child("photoUrl")
                        photoRef.keepSynced(true)
                        photoRef.b(PhotoListener(this@RecipeActivity, holder))
                    }
                    // Meal codes 100 to 103 choose the image and label. Any other positive code
                    // loads an empty image name and leaves mealText unchanged, and zero or below
                    // hides the block.
                    if (recipe[0].meal > 0) {
                        val imageName: String
                        when (recipe[0].meal) {
                            100 -> {
                                imageName = getString(R.string.imageBreakfast)
                                holder.mealText.text = getString(R.string.textBreakfast)
                            }
                            101 -> {
                                imageName = getString(R.string.imageSupper)
                                holder.mealText.text = getString(R.string.textSupper)
                            }
                            102 -> {
                                imageName = getString(R.string.imageLaunch)
                                holder.mealText.text = getString(R.string.textLaunch)
                            }
                            103 -> {
                                imageName = getString(R.string.imageDinner)
                                holder.mealText.text = getString(R.string.textDinner)
                            }
                            else -> imageName = ""
                        }
                        loadSmallImage(imageName, holder.mealImage)
                        holder.mealLayout.setOnClickListener { openMeal() }
                    } else {
                        holder.mealLayout.visibility = View.GONE
                    }
                }
                position == itemCount - 1 -> {
                    holder.footerView.setOnClickListener { onFirstMoreClick(it) }
                    holder.directionsContainer.removeAllViews()
                    for (i in 0 until directions.size) {
                        val bindDir = DirectionItemBinding.inflate(layoutInflater)
                        val layout = bindDir.root
                        bindDir.textStepNumber.text =
                            String.format(getString(R.string.stepWithNumber), (i + 1).toString())
                        // Each step is expected as "N. text", and the text after ". " is shown.
                        // For example "1. Mix well" shows "Mix well". Without ". ", indexOf gives
                        // -1 and the text is shown from its second character.
                        val dot = directions[i].indexOf(". ")
                        bindDir.textStep.text = String.format(
                            getString(R.string.stepValue),
                            directions[i].substring(dot + 2, directions[i].length)
                        )
                        holder.directionsContainer.addView(layout)
                        // The calorie button goes right after the second step, or after the only
                        // step when there is just one. With no directions it is never added.
                        if (directions.size < 2 || i == 1) {
                            val bindKcal = KcalButtonBinding.inflate(layoutInflater)
                            val layoutKcal = bindKcal.root
                            bindKcal.buttonKcal.setOnClickListener { openKcalCalculator() }
                            holder.directionsContainer.addView(layoutKcal)
                        }
                    }
                    holder.moreContainer.removeAllViews()
                    // favoriteRecipes is read as back-to-back 6-character keys. A '*' is added
                    // after each key so contains() below is tested against the marked string, not
                    // the raw one.
                    var markedRecipes = ""
                    if (favoriteRecipes != null) {
                        var count = favoriteRecipes!!.length / 6
                        markedRecipes = favoriteRecipes!!
                        // appends '*' after every 6-character key
                        while (count > 0) {
                            val end = count * 6
                            val start = end - 6
                            val part = markedRecipes.substring(start, end)
                            markedRecipes = markedRecipes.replaceRange(start, end, "$part*")
                            count--
                        }
                    }
                    // A tablet shows one card with four recipes. A phone shows two cards of two
                    // recipes each. Both need at least four entries in moreRecipes, kolArray and
                    // kolStarsArray, in the same order.
                    if (resources.getBoolean(R.bool.isTablet)) {
                        val bindMore = MoreRecipesBinding.inflate(layoutInflater)
                        val view = bindMore.root

                        val first = moreRecipes[0]
                        loadImage(recipeKey(ArrayStore.allRecipes[first].number.toString()), bindMore.imageRecipe)
                        bindMore.titleRecipe.text = ArrayStore.allRecipes[first].title
                        // Counts lines of ingredients and steps. Trailing empty strings are
                        // dropped, so a final newline does not add one. For example "a\nb\n"
                        // counts 2.
                        val info = getString(R.string.textIngredients) + " " +
                            ArrayStore.allRecipes[first].ingredients.split("\n".toRegex())
                                .dropLastWhile { it.isEmpty() }.toTypedArray().size +
                            "\n" + getString(R.string.textSteps) + " " +
                            ArrayStore.allRecipes[first].direction.split("\n".toRegex())
                                .dropLastWhile { it.isEmpty() }.toTypedArray().size
                        bindMore.infoRecipe.text = info
                        bindMore.cardRecipe.setOnClickListener { openMoreRecipe(0) }
                        bindMore.favoriteRecipe.progress = 0f
                        if (markedRecipes.contains(recipeKey(ArrayStore.allRecipes[first].number.toString()))) {
                            bindMore.favoriteRecipe.progress = 1f
                            bindMore.favoriteRecipe.addValueCallback(k.e("**"), LottieProperty.COLOR_FILTER) {
                                selectedColorFilter()
                            }
                        } else {
                            bindMore.favoriteRecipe.addValueCallback(k.e("**"), LottieProperty.COLOR_FILTER) {
                                unselectedColorFilter()
                            }
                        }
                        // markedRecipes is captured as it was at bind time. A toggle works from
                        // that snapshot until the row is bound again.
                        bindMore.favoriteRecipe.setOnClickListener { toggleMoreFavorite(markedRecipes, bindMore, 0) }
                        bindMore.reviewsRecipe.text = kolArray[0].toString()
                        // A whole-number rating is shown with no decimals, for example "4".
                        // Otherwise it is rounded to one decimal, for example "4.3".
                        if (floor(kolStarsArray[0]) == kolStarsArray[0]) {
                            bindMore.starsRecipe.text = String.format(roundUp(kolStarsArray[0], 0).toString())
                        } else {
                            bindMore.starsRecipe.text = String.format(roundUp(kolStarsArray[0], 1).toString())
                        }

                        val second = moreRecipes[1]
                        loadImage(recipeKey(ArrayStore.allRecipes[second].number.toString()), bindMore.imageRecipe2)
                        bindMore.titleRecipe2.text = ArrayStore.allRecipes[second].title
                        val info2 = getString(R.string.textIngredients) + " " +
                            ArrayStore.allRecipes[second].ingredients.split("\n".toRegex())
                                .dropLastWhile { it.isEmpty() }.toTypedArray().size +
                            "\n" + getString(R.string.textSteps) + " " +
                            ArrayStore.allRecipes[second].direction.split("\n".toRegex())
                                .dropLastWhile { it.isEmpty() }.toTypedArray().size
                        bindMore.infoRecipe2.text = info2
                        bindMore.cardRecipe2.setOnClickListener { openMoreRecipe(1) }
                        bindMore.favoriteRecipe2.progress = 0f
                        if (markedRecipes.contains(recipeKey(ArrayStore.allRecipes[second].number.toString()))) {
                            bindMore.favoriteRecipe2.addValueCallback(k.e("**"), LottieProperty.COLOR_FILTER) {
                                selectedColorFilter()
                            }
                            bindMore.favoriteRecipe2.progress = 1f
                        } else {
                            bindMore.favoriteRecipe2.addValueCallback(k.e("**"), LottieProperty.COLOR_FILTER) {
                                unselectedColorFilter()
                            }
                        }
                        bindMore.favoriteRecipe2.setOnClickListener { toggleMoreFavorite(markedRecipes, bindMore, 1) }
                        bindMore.reviewsRecipe2.text = kolArray[1].toString()
                        if (floor(kolStarsArray[1]) == kolStarsArray[1]) {
                            bindMore.starsRecipe2.text = String.format(roundUp(kolStarsArray[1], 0).toString())
                        } else {
                            bindMore.starsRecipe2.text = String.format(roundUp(kolStarsArray[1], 1).toString())
                        }

                        val third = moreRecipes[2]
                        // The third and fourth slots are nullable in the binding, and the tablet
                        // branch requires them to be present, so the !! throws if they are
                        // missing.
                        loadImage(recipeKey(ArrayStore.allRecipes[third].number.toString()), bindMore.imageRecipe3!!)
                        bindMore.titleRecipe3!!.text = ArrayStore.allRecipes[third].title
                        val info3 = getString(R.string.textIngredients) + " " +
                            ArrayStore.allRecipes[third].ingredients.split("\n".toRegex())
                                .dropLastWhile { it.isEmpty() }.toTypedArray().size +
                            "\n" + getString(R.string.textSteps) + " " +
                            ArrayStore.allRecipes[third].direction.split("\n".toRegex())
                                .dropLastWhile { it.isEmpty() }.toTypedArray().size
                        bindMore.infoRecipe3!!.text = info3
                        bindMore.cardRecipe3!!.setOnClickListener { openMoreRecipe(2) }
                        bindMore.favoriteRecipe3!!.progress = 0f
                        if (markedRecipes.contains(recipeKey(ArrayStore.allRecipes[third].number.toString()))) {
                            bindMore.favoriteRecipe3.progress = 1f
                            bindMore.favoriteRecipe3.addValueCallback(k.e("**"), LottieProperty.COLOR_FILTER) {
                                selectedColorFilter()
                            }
                        } else {
                            bindMore.favoriteRecipe3.addValueCallback(k.e("**"), LottieProperty.COLOR_FILTER) {
                                unselectedColorFilter()
                            }
                        }
                        bindMore.favoriteRecipe3.setOnClickListener { toggleMoreFavorite(markedRecipes, bindMore, 2) }
                        bindMore.reviewsRecipe3!!.text = kolArray[2].toString()
                        if (floor(kolStarsArray[2]) == kolStarsArray[2]) {
                            bindMore.starsRecipe3!!.text = String.format(roundUp(kolStarsArray[2], 0).toString())
                        } else {
                            bindMore.starsRecipe3!!.text = String.format(roundUp(kolStarsArray[2], 1).toString())
                        }

                        val fourth = moreRecipes[3]
                        loadImage(recipeKey(ArrayStore.allRecipes[fourth].number.toString()), bindMore.imageRecipe4!!)
                        bindMore.titleRecipe4!!.text = ArrayStore.allRecipes[fourth].title
                        val info4 = getString(R.string.textIngredients) + " " +
                            ArrayStore.allRecipes[fourth].ingredients.split("\n".toRegex())
                                .dropLastWhile { it.isEmpty() }.toTypedArray().size +
                            "\n" + getString(R.string.textSteps) + " " +
                            ArrayStore.allRecipes[fourth].direction.split("\n".toRegex())
                                .dropLastWhile { it.isEmpty() }.toTypedArray().size
                        bindMore.infoRecipe4!!.text = info4
                        bindMore.cardRecipe4!!.setOnClickListener { openMoreRecipe(3) }
                        bindMore.favoriteRecipe4!!.progress = 0f
                        if (markedRecipes.contains(recipeKey(ArrayStore.allRecipes[fourth].number.toString()))) {
                            bindMore.favoriteRecipe4.progress = 1f
                            bindMore.favoriteRecipe4.addValueCallback(k.e("**"), LottieProperty.COLOR_FILTER) {
                                selectedColorFilter()
                            }
                        } else {
                            bindMore.favoriteRecipe4.addValueCallback(k.e("**"), LottieProperty.COLOR_FILTER) {
                                unselectedColorFilter()
                            }
                        }
                        bindMore.favoriteRecipe4.setOnClickListener { toggleMoreFavorite(markedRecipes, bindMore, 3) }
                        bindMore.reviewsRecipe4!!.text = kolArray[3].toString()
                        if (floor(kolStarsArray[3]) == kolStarsArray[3]) {
                            bindMore.starsRecipe4!!.text = String.format(roundUp(kolStarsArray[3], 0).toString())
                        } else {
                            bindMore.starsRecipe4!!.text = String.format(roundUp(kolStarsArray[3], 1).toString())
                        }
                        holder.moreContainer.addView(view)
                    } else {
                        // Card i shows moreRecipes[i] on the left and moreRecipes[i + 2] on the
                        // right, so the phone order is 0/2, then 1/3. The indices passed to
                        // openMoreRecipe and toggleMoreFavorite follow that same mapping.
                        for (i in 0 until 2) {
                            val bindMore = MoreRecipesBinding.inflate(layoutInflater)
                            val view = bindMore.root

                            val left = moreRecipes[i]
                            loadImage(recipeKey(ArrayStore.allRecipes[left].number.toString()), bindMore.imageRecipe)
                            bindMore.titleRecipe.text = ArrayStore.allRecipes[left].title
                            val info = getString(R.string.textIngredients) + " " +
                                ArrayStore.allRecipes[left].ingredients.split("\n".toRegex())
                                    .dropLastWhile { it.isEmpty() }.toTypedArray().size +
                                "\n" + getString(R.string.textSteps) + " " +
                                ArrayStore.allRecipes[left].direction.split("\n".toRegex())
                                    .dropLastWhile { it.isEmpty() }.toTypedArray().size
                            bindMore.infoRecipe.text = info
                            bindMore.cardRecipe.setOnClickListener { openMoreRecipe(i) }
                            bindMore.favoriteRecipe.progress = 0f
                            if (markedRecipes.contains(recipeKey(ArrayStore.allRecipes[left].number.toString()))) {
                                bindMore.favoriteRecipe.progress = 1f
                                bindMore.favoriteRecipe.addValueCallback(k.e("**"), LottieProperty.COLOR_FILTER) {
                                    selectedColorFilter()
                                }
                            } else {
                                bindMore.favoriteRecipe.addValueCallback(k.e("**"), LottieProperty.COLOR_FILTER) {
                                    unselectedColorFilter()
                                }
                            }
                            bindMore.favoriteRecipe.setOnClickListener {
                                toggleMoreFavorite(markedRecipes, bindMore, i)
                            }
                            bindMore.reviewsRecipe.text = kolArray[i].toString()
                            if (floor(kolStarsArray[i]) == kolStarsArray[i]) {
                                bindMore.starsRecipe.text = String.format(roundUp(kolStarsArray[i], 0).toString())
                            } else {
                                bindMore.starsRecipe.text = String.format(roundUp(kolStarsArray[i], 1).toString())
                            }

                            val right = moreRecipes[i + 2]
                            loadImage(recipeKey(ArrayStore.allRecipes[right].number.toString()), bindMore.imageRecipe2)
                            bindMore.titleRecipe2.text = ArrayStore.allRecipes[right].title
                            val info2 = getString(R.string.textIngredients) + " " +
                                ArrayStore.allRecipes[right].ingredients.split("\n".toRegex())
                                    .dropLastWhile { it.isEmpty() }.toTypedArray().size +
                                "\n" + getString(R.string.textSteps) + " " +
                                ArrayStore.allRecipes[right].direction.split("\n".toRegex())
                                    .dropLastWhile { it.isEmpty() }.toTypedArray().size
                            bindMore.infoRecipe2.text = info2
                            bindMore.cardRecipe2.setOnClickListener { openMoreRecipe(i + 2) }
                            bindMore.favoriteRecipe2.progress = 0f
                            if (markedRecipes.contains(recipeKey(ArrayStore.allRecipes[right].number.toString()))) {
                                bindMore.favoriteRecipe2.progress = 1f
                                bindMore.favoriteRecipe2.addValueCallback(k.e("**"), LottieProperty.COLOR_FILTER) {
                                    selectedColorFilter()
                                }
                            } else {
                                bindMore.favoriteRecipe2.addValueCallback(k.e("**"), LottieProperty.COLOR_FILTER) {
                                    unselectedColorFilter()
                                }
                            }
                            bindMore.favoriteRecipe2.setOnClickListener {
                                toggleMoreFavorite(markedRecipes, bindMore, i + 2)
                            }
                            bindMore.reviewsRecipe2.text = kolArray[i + 2].toString()
                            if (floor(kolStarsArray[i + 2]) == kolStarsArray[i + 2]) {
                                bindMore.starsRecipe2.text =
                                    String.format(roundUp(kolStarsArray[i + 2], 0).toString())
                            } else {
                                bindMore.starsRecipe2.text =
                                    String.format(roundUp(kolStarsArray[i + 2], 1).toString())
                            }
                            holder.moreContainer.addView(view)
                        }
                    }
                    holder.buttonMore.setOnClickListener { openAllRecipes() }
                }
                position == itemCount - 2 -> {
                    // The label follows isSaved() at bind time. The row must be bound again for it
                    // to change.
                    holder.buttonAll.setOnClickListener { openMoreRecipeTwo(it) }
                    if (isSaved()) {
                        holder.buttonAll.text = getText(R.string.buttonSaved)
                    } else {
                        holder.buttonAll.text = getText(R.string.buttonSave)
                    }
                }
                else -> {
                    // Ingredient rows start at position 1, so items and checkedList share the
                    // index position - 1. A null in checkedList at that index throws on !!.
                    val index = position - 1
                    holder.title3!!.text = items!![index]
                    if (!checkedList[index]!!) {
                        holder.checkImage!!.setImageResource(R.drawable.checkbox_off)
                    } else {
                        holder.checkImage!!.setImageResource(R.drawable.checkbox_on)
                    }
                    // The adapter is passed along with the holder and the index so the row can be
                    // updated after toggling.
                    holder.itemView.setOnClickListener { toggleIngredient(index, holder, this@RecipeAdapter) }
                }
            }
        }
    }

    companion object {
        /**
         * Held in the companion, so it is shared by every RecipeActivity instance rather than
         * owned by one.
         */
        var adView: AdView? = null
    }
}
