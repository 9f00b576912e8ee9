package com.seltaria.microvawerecipes

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.ListToolbarBinding
import app.res.IngredientsFileReader
import com.applovin.mediation.ads.MaxInterstitialAd
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.storage.d_2
import com.bumptech.glide.load.engine.GlideException
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import q0.h_2

class RecipeActivity : AppCompatActivity() {
    private var interstitialAd: MaxInterstitialAd? = null
    private lateinit var recipes: ArrayList<Recipes>
    private lateinit var ingredients: ArrayList<String>
    private lateinit var adapter: RecyclerView.Adapter<*>
    private lateinit var ingredientsObject: JSONObject
    private var ratingsRef: com.google.firebase.database.b_2? = null
    private var moreLoaded = false
    private lateinit var moreRecipes: ArrayList<Int>
    private lateinit var layoutManager: LinearLayoutManager
    private var scrollPosition = 0
    private var prefs: SharedPreferences? = null
    private var settings: SharedPreferences? = null
    private lateinit var context: Context
    private var adsLoaded = false
    private lateinit var databaseRef: com.google.firebase.database.b_2
    private lateinit var recipeListener: c6.g_2
    private var cartRef: com.google.firebase.database.b_2? = null
    private var reviewRef: com.google.firebase.database.b_2? = null
    private var analytics: FirebaseAnalytics? = null
    private var interstitialAd2: InterstitialAd? = null
    private val imageBaseUrl = ""
    private val recipeImageUrl = ""
    private val databasePath = ""
    private var ingredientsText: String? = null
    private var currentNumbers: String? = null
    private var currentQuery: String? = null
    private val favoriteList = ArrayList<String>()
    private val allTypes = ArrayList<String>()
    private var favoriteKey = ""
    private var analyticsEvent = ""
    private var ingredientsArray = JSONArray()
    private var ingredientsJson = JSONArray()
    private var ingredientIndex = 0
    private var ingredientMarks = HashMap<Int, Boolean>()
    private var favorites = ArrayList<Float>()
    private var history = ArrayList<Int>()
    private var tipText = ""

    companion object {

        var adView: AdView? = null

    }

    private fun hideKeyboard() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        val view = currentFocus
        // Hiding needs the window token of the focused view. With nothing focused this does
        // nothing.
        if (view != null && view.windowToken != null) {
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
    }

    private fun shareRecipe(){
        val link = Uri.parse(getString(R.string.site_url) + "recipe" + padRecipeNumber(favoriteKey) + ".html")
        val domain = getString(R.string.domen_deeplink)
        var ingredients = ""
        // The preview holds at most the first three ingredients, joined by newlines with none
        // trailing, e.g. "A\nB\nC".
        for (i in favoriteList.indices){
            ingredients += favoriteList[i]
            if (i == 2){
                break
            }
            ingredients += "\n"
        }
        val ingProvider = getText(R.string.storage_url)
        val ingProvider2 = getText(R.string.images_bucket)
        val ingredientsNumber = padRecipeNumber(favoriteKey)
        // The image link uses the same padded recipe number as the page link, so both point at the
        // same recipe.
        val ingredientsLink = Uri.parse("$ingProvider$ingProvider2${"images/img"}$ingredientsNumber${".jpg"}")
        val dynamicLinkBuilder = t6.b_2.c().a().e(link).d(domain)
        val androidParameters = t6.a_2.b_2.a_3(packageName)
        val dynamicLink = dynamicLinkBuilder
                .c(androidParameters.b(getString(R.string.version_for_share_link).toInt()).a())
                .g(t6.a_2.d_2.a_3()
                        .d(currentQuery)
                        .b(ingredients)
                        .c(ingredientsLink)
                        .a())
                .a()
        // Shortens the long link built above
        val option = t6.b_2.c().a().f(dynamicLink.a()).b()
        // Runs only after the short link succeeds, and reads recipes[0], so a recipe must be
        // loaded by then.
        option.addOnSuccessListener { shortDynamicLink ->
            val title = recipes[0].title
            val ingredientsHeader = getString(R.string.ingredients)
            val ingredientsText = recipes[0].ingredients
            val directionsHeader = getString(R.string.direction)
            val directions = recipes[0].direction
            val shortLink = shortDynamicLink.n()
            val message = "$title\n\n$ingredientsHeader\n\n$ingredientsText\n\n$directionsHeader\n\n$directions\n\n$shortLink"
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_TEXT, message)
            startActivity(Intent.createChooser(shareIntent, getText(R.string.share_with)))
            logAnalyticsEvent(
                "share_dynamic_link",
                "share", "share_dynamic_link"
            )
        }
    }

    private fun getAdSize(): AdSize {
        val outMetrics = resources.displayMetrics
        // Width in dp is pixels divided by density, e.g. 1080 px at density 3.0 gives 360.
        val density = outMetrics.run { outMetrics.widthPixels.div(outMetrics.density) }
        val adWidth = density.toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    fun loadSmallImage(num: String, image: ImageView){
        val number = padRecipeNumber(num)
        val uri = "${getText(R.string.storage_url)}${getText(R.string.small_images_bucket)}${"imagesSmall/img"}$number${".webp"}"
        // When offline nothing is requested and the view keeps whatever it showed before.
        val isLoaded =
                isOnline(this)
        if(isLoaded) {
            val builder = com.bumptech.glide.b_2.u(this).t(uri)
            val options = h_2()
                    .X(
                            ContextCompat.getDrawable(
                                    context, R.drawable.white_placeholder
                            )
                    )
                    .c()
                    .h(c0.a_2.a)
                    .W(256, 256)
            builder.a(options).E0(object : q0.g_2<Drawable> {
                override fun f(e: GlideException?,
                               model: Any?,
                               target: r0.h_2<Drawable>?,
                               isFirstResource: Boolean): Boolean {
                    // On failure, a second lookup is made for the same
                    // imagesSmall/img<number>.webp path under storage_folder, and its URL is
                    // loaded into the same view.
                    val storageRef
                            = d_2.f().o()
                    storageRef.a(getString(R.string.storage_folder)).a("imagesSmall/img$number.webp").f()
                            .addOnSuccessListener { downloadUri ->
                                com.bumptech.glide.b_2.u(this@RecipeActivity).t(downloadUri.toString()).C0(image)
                            }.addOnFailureListener { exception ->
                                b6.a_2.a(k7.a_2.a).c(exception)
                            }
                    return false
                }

                override fun i(resource: Drawable?,
                               model: Any?,
                               target: r0.h_2<Drawable>?,
                               dataSource: a0.a_2?,
                               isFirstResource: Boolean): Boolean {
                    return false
                }
            }).C0(image)
        }
    }

    fun getScrollPosition() = scrollPosition

    fun getTipText() = tipText

    fun allIngredientsChecked(): Boolean{
        var marksChecked = true
        // Assumes the mark keys run without gaps from 0, as loadIngredients fills them. An empty
        // map returns true.
        for (i in 0 until ingredientMarks.size){
            if (!ingredientMarks[i]!!){
                marksChecked = false
            }
        }
        return marksChecked
    }

    fun reloadRecipe(position: Int){
        databaseRef.g(recipeListener)
        scrollPosition = 0
        ingredients.clear()
        ingredientMarks.clear()
        recipes.clear()
        // position must be a valid index into ArrayStore.recipes.
        recipes.add(ArrayStore.recipes[position])
        if (ArrayStore.recipes == null || ArrayStore.recipes.isEmpty()) {
            ArrayStore.recipes =
                RecipeLoader(
                    context
                ).loadRecipes()
        }
        moreRecipes = ArrayList()
        history.clear()
        favorites.clear()
        // moreRecipes, history and favorites each get exactly four slots, because the loop below
        // indexes 0..3. The random pick runs from 0 to size - 2.
        for (i in 0 until 4) {
            if (ArrayStore.recipes == null && ArrayStore.recipes.size <= 0) {
                ArrayStore.recipes = RecipeLoader(context).loadRecipes()
                moreRecipes.add((0 until 50).random())
                history.add(0)
                favorites.add(0.0f)
            } else {
                moreRecipes.add((0 until ArrayStore.recipes.size - 1).random())
                history.add(0)
                favorites.add(0.0f)
            }
        }
        // This padded number is the JSON key for the saved shopping list and the number used in
        // share links.
        favoriteKey = padRecipeNumber(recipes[0].number.toString())
        currentNumbers = Locale.getDefault().language
        favoriteList.clear()
        ingredients.clear()
        allTypes.clear()
        moreLoaded = false
        // -1 means no saved list for this recipe yet, so the next save appends a new entry.
        ingredientIndex = -1
        tipText = ""
        loadRecipe()
        loadFavoriteState()
        loadRating()
        loadReviews()
        loadMoreRecipes()
        loadRecipeImage()
        loadNutrition()
        for (i in 0..3)
        {
            history[i] = 0
            favorites[i] = 0.0f
            loadMarkForPosition(i)
        }
    }

    fun openKcalActivity() {
        startActivity(Intent(this, KcalActivity::class.java))
    }

    fun showTipDialog() {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawableResource(R.drawable.trns_dialog)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        val toolbarRecyclerBinding = ListToolbarBinding.inflate(layoutInflater)
        val view = toolbarRecyclerBinding.root
        dialog.setContentView(view)
        dialog.setCancelable(true)
        // A click on content clears the tip, and a click on recycler saves it.
        toolbarRecyclerBinding.toolbar.text = tipText
        toolbarRecyclerBinding.content.setOnClickListener {
            clearTip(
                this,
                dialog,
                it
            )
        }
        toolbarRecyclerBinding.recycler.setOnClickListener {
            saveTip(
                this,
                toolbarRecyclerBinding,
                dialog,
                it
            )
        }
        dialog.show()
    }

    fun loadIngredients(){
        ingredientsObject = JSONObject()
        ingredientsArray = JSONArray()
        ingredientsJson = JSONArray()
        // context is lateinit and is assigned only here, so loadSmallImage and showTipDialog must
        // not run before loadIngredients.
        context = this
        ingredientsObject = IngredientsFileReader(
            this
        ).readIngredients()
        try {
            ingredientsArray = ingredientsObject.getJSONArray("IngredientsNew");
            // Only the first object holding favoriteKey is used. If none matches, ingredientIndex
            // and ingredientsJson keep the values set before the search.
            for (i in 0..(ingredientsArray.length() - 1)) {
                val item = ingredientsArray.getJSONObject(i)
                if (item.has(favoriteKey)){
                    ingredientsJson = item.getJSONArray(favoriteKey)
                    ingredientIndex = i
                    break
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // An empty favoriteList gives the range 0..-1, so no marks are created.
        val ingredientsNumber = favoriteList.size - 1
        for (i in 0..ingredientsNumber){
            ingredientMarks[i] = false
            for (j in 0..(ingredientsJson.length() - 1)) {
                var marker = ""
                try {
                    val item = ingredientsJson.getJSONObject(j)
                    // Each stored object is keyed by its own position, matching what
                    // saveShoppingList writes. A JSONException here is only logged and the scan
                    // goes on.
                    marker = item.getString(j.toString())
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                if (favoriteList[i] == marker){
                    ingredientMarks[i] = true
                    break
                }

            }
        }
    }

    fun roundToScale(number: Float, scale: Int) : BigDecimal {
        // Builds the BigDecimal from the float's shortest decimal text, not its binary value, so
        // 2.675f becomes "2.675" and rounds HALF_UP at scale 2 to 2.68.
        return BigDecimal(number.toString()).setScale(scale, RoundingMode.HALF_UP)
    }

    fun saveShoppingList(){
        // Fails early when the adapter has not been set up yet
        adapter
        val selectedIngredients = ArrayList<String>()
        // Mark i and favoriteList[i] refer to the same ingredient, so both must come from the same
        // loadIngredients pass.
        for (i in 0 until ingredientMarks.size){
            if (ingredientMarks[i]!!){
                selectedIngredients.add(favoriteList[i])
            }
        }
        val ingredientsList = JSONArray()
        // Each entry becomes its own object keyed by its index, e.g. ["Salt","Egg"] becomes
        // [{"0":"Salt"},{"1":"Egg"}].
        for (i in selectedIngredients.indices){
            try {
                val objectIngredient = JSONObject()
                objectIngredient.put(i.toString(), selectedIngredients[i])
                ingredientsList.put(objectIngredient)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        val objectIngredients = JSONObject()
        try {
            objectIngredients.put(favoriteKey, ingredientsList)
            val arrayIndex = ingredientIndex
            // An existing entry is replaced in place, or dropped by rebuilding the array without
            // it when nothing is selected. With no entry yet, the list is appended and its index
            // remembered.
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
                    val size = ingredientsArray.length()
                    ingredientIndex = size
                }
            } else {
                val itemsNumber = ingredientsArray.length()
                ingredientIndex = itemsNumber
                ingredientsArray.put(objectIngredients)
            }
            // Wraps the array under "IngredientsNew", the key loadIngredients reads back.
            ingredientsObject = JSONObject()
            ingredientsObject.put("IngredientsNew", ingredientsArray)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        try {
            val myFile = File("data/data/$packageName/shoplist.json")
            // Deleting first means the new write replaces the whole file instead of mixing with
            // old contents.
            myFile.delete()
            val fOut = FileOutputStream(myFile)
            val myOutWriter = OutputStreamWriter(fOut)
            myOutWriter.write(ingredientsObject.toString())
            if (ratingsRef != null) {
                ratingsRef!!.l(ingredientsObject.toString())
                moreLoaded = true
            }
            myOutWriter.close()
        } catch (e: Throwable) {
            showMessage("Exception: $e")
        }
    }

    fun scrollToTop(){
        layoutManager.R1(0)
    }

    fun setScrollPosition(position: Int){
        scrollPosition = position
    }

    override fun onBackPressed() {
        val mInterstitialAd = interstitialAd
        // Each interstitial is shown if available, and the back navigation goes ahead either way.
        if (mInterstitialAd != null && mInterstitialAd.isReady) {
            mInterstitialAd.showAd()
        }
        if (interstitialAd2 != null) {
            interstitialAd2!!.show(this)
        }
        super.onBackPressed()

    }
}
