package com.seltaria.microvawerecipes

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.CalendarContract
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res.AppColors
import app.res.AppStrings
import app.res.DrawableRes
import app.TipsReader
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import app.binding.ListToolbarBinding
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RecipeActivity : AppCompatActivity() {
    companion object {
        /**
         * This is held in the companion, so every instance of the activity shares one banner
         * reference.
         */
        var adView: AdView? = null
    }

    private lateinit var binding: ListToolbarBinding
    private var favoriteKey = ""
    private val databasePath = String(charArrayOf('r', 'e', 'c', 'i', 'p', 'e', 's'))
    private val imageBaseUrl = String(
        charArrayOf(
            'h', 't', 't', 'p', 's', ':', '/', '/', 'r', 'e', 'c', 'i', 'p', 'e', 's', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e', '/', 'm', 'i', 'c', 'r', 'o', 'w', 'a', 'v', 'e', '/', 'a', 'p', 'p', 's', '1', '/', 'm', 'i', 'c', 'r', 'o', 'n', 'u', 'm', 'b', 'e', 'r', 's',
            '/', 'n'
        )
    )
    private val listKey = String(charArrayOf('l', 'i', 's', 't'))
    private val columnCount = 100
    private lateinit var favoriteList: ArrayList<String>
    private lateinit var imageName: String
    private lateinit var currentTag: String
    private lateinit var appContext: Context
    private var interstitialAd2: InterstitialAd? = null
    private var interstitialAd: MaxInterstitialAd? = null
    private var maxAdView: MaxAdView? = null
    private lateinit var auth: FirebaseAuth
    private lateinit var databaseRef: DatabaseReference
    private var ratingsRef: DatabaseReference? = null
    private var reviewRef: DatabaseReference? = null
    private lateinit var cartRef: DatabaseReference
    private lateinit var recipeListener: ValueEventListener
    private lateinit var adapter: RecyclerView.Adapter<*>
    private lateinit var layoutManager: LinearLayoutManager

    private lateinit var shareSubject: String
    private lateinit var analytics: FirebaseAnalytics
    private lateinit var ingredientsText: String
    private var hasFirstMark = false
    private var moreLoaded = false
    private var adsLoaded = false
    private lateinit var currentNumbers: String
    private lateinit var currentQuery: String
    private lateinit var settings: SharedPreferences
    private lateinit var cachePrefs: SharedPreferences
    private lateinit var reviewsList: ArrayList<HashMap<String, String>>
    private lateinit var history: ArrayList<String>
    @Suppress("ArrayInDataClass")
    private lateinit var excludedItems: ArrayList<String>
    private var favorites: HashMap<*,*>? = null
    private lateinit var ingredientsJson: JSONArray
    private var ingredientIndex: Int = 0
    private lateinit var tipText: String
    private lateinit var recipesJson: JSONArray
    private var tipIndex = 0

    private fun loadTips() {
        // recipesJson is reset first, so a parse failure leaves an empty array. tipIndex keeps its
        // earlier value when no entry has favoriteKey.
        recipesJson = JSONArray()
        val jsonObject = TipsReader(appContext).load()
        try {
            recipesJson = jsonObject.getJSONArray("tips")

            (0 until recipesJson.length()).forEach {
                val itemJson = recipesJson.getJSONObject(it)
                if (itemJson.has(favoriteKey)) {
                    tipText = itemJson.getString(favoriteKey)
                    tipIndex = it
                    // The search stops at the first entry holding favoriteKey.
                    return
                }
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun loadInterstitial() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this, getString(AppStrings.interstitialAdUnitId), adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    interstitialAd2 = null
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd2 = ad
                    // Loading an ad resets the "numbers" counter in "openstointerstitial" to 0.
                    getSharedPreferences(
                        "openstointerstitial", Context.MODE_PRIVATE
                    ).edit {
                        putInt("numbers", 0)
                    }
                }
            })
    }

    private fun loadMaxInterstitial() {
        var isReady = false
        interstitialAd = MaxInterstitialAd(getString(AppStrings.maxInterstitialAdUnitId), this)
        interstitialAd!!.setListener(object : MaxAdListener {
            override fun onAdLoaded(maxAd: MaxAd) {
                isReady = true
                if (BuildConfig.DEBUG) {
                    // The snackbar is posted through runOnUiThread so it is created on the main
                    // thread. It only appears in debug builds.
                    runOnUiThread {
                        showSnackbar(maxAd.adUnitId)
                    }
                }
            }

            override fun onAdDisplayed(maxAd: MaxAd) {}
            override fun onAdHidden(maxAd: MaxAd) {
                // A shown interstitial cannot be shown again, so the next one is loaded as soon as
                // this one closes.
                interstitialAd!!.loadAd()
            }

            override fun onAdClicked(maxAd: MaxAd) {}
            override fun onAdLoadFailed(ar: String, maxErr: MaxError) {
                if (BuildConfig.DEBUG) {
                    runOnUiThread {
                        showSnackbar("$ar Error: " + maxErr.message)
                    }
                }
                // Failed loads are retried only until the first successful load. After that, a new
                // load is started when the ad is hidden or fails to display.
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

    private fun saveTips() {
        val json = JSONObject()
        val fullJson = JSONObject()
        try {
            json.put(
                favoriteKey,
                tipText
            )

            // A non-negative tipIndex overwrites that slot in place. A negative one appends the
            // entry and records its new position.
            if (tipIndex >= 0) {
                recipesJson.put(tipIndex, json)
            } else {
                tipIndex = recipesJson.length()
                recipesJson.put(json)
            }
            fullJson.put("tips", recipesJson)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        try {
            // The whole file is deleted and rewritten with every tip, not only the changed entry.
            val file = File("data/data/$packageName/${"tipslist"}.json")
            file.delete()

            val outputStream = FileOutputStream(file)
            val writer = OutputStreamWriter(outputStream)
            writer.write(fullJson.toString())
            writer.close()
        } catch (e: Throwable) {
            showSnackbar("Exception: $e")
        }
    }

    private fun logAnalytics(itemId: String, itemName: String, itemCategory: String) {
        val firebaseAnalytics = Firebase.analytics
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId)
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, itemName)
        // itemCategory becomes the event name, so it must follow the Firebase event-name rules:
        // letters, digits and underscores, starting with a letter, up to 40 characters. itemName
        // is sent as CONTENT_TYPE.
        firebaseAnalytics.logEvent(itemCategory, bundle)
    }

    private fun initFirebase() {
        analytics = FirebaseAnalytics.getInstance(this)

        val bundle = Bundle()
        bundle.putString("full_text", "recipe screen")
        analytics.logEvent("recipe_screen", bundle)

        cartRef = FirebaseDatabase.getInstance().reference
        @Suppress("SpellCheckingInspection")
        databaseRef = cartRef.child(getText(AppStrings.databaseRoot).toString())
            .child(
                String(
                    charArrayOf('u', 's', 'e', 'r', '-', 'p', 'o', 's', 't', 's')
                )
            )
            .child(favoriteKey)
        // keepSynced keeps this path cached locally, so reads also work from the cache while
        // offline.
        databaseRef.keepSynced(true)
        auth = FirebaseAuth.getInstance()

        recipeListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val numberQueries = dataSnapshot.childrenCount.toInt()

                // Each change rebuilds the list from scratch, so entries removed on the server
                // disappear here too.
                reviewsList.clear()

                if (numberQueries > 0) {

                    // Each child must be a map. Missing fields become the text "null" through
                    // toString.
                    val infoList = (dataSnapshot.value as Map<*, *>?)!!.values.toTypedArray()

                    (0 until numberQueries).forEachIndexed { _, i ->
                        val favoriteRec = HashMap<String, String>()
                        with(favoriteRec) {
                            put(
                                getStarKey(this@RecipeActivity),
                                (infoList[i] as HashMap<*, *>)["starCount"].toString()
                            )
                            put(getAuthorKey(this@RecipeActivity), (infoList[i] as HashMap<*, *>)["author"].toString())
                            put(imageName, (infoList[i] as HashMap<*, *>)["body"].toString())
                            put(getTitle2(this@RecipeActivity), (infoList[i] as HashMap<*, *>)["uid"].toString())
                            put(getRecipeName(this@RecipeActivity), (infoList[i] as HashMap<*, *>)["photoUser"].toString())
                        }
                        reviewsList.add(favoriteRec)
                    }
                    // Only row 0 is refreshed, so the reviews are shown through that single item.
                    adapter.notifyItemChanged(0)
                }
            }
            override fun onCancelled(databaseError: DatabaseError) {}
        }
        databaseRef.addValueEventListener(recipeListener)

        loadRatings()
    }

    private fun setupToolbar() {
        with(binding) {
            // The title is cleared so the toolbar does not show the activity label.
            toolbar.title = ""
            ResourcesCompat.getDrawable(resources, DrawableRes.navigationIcon, null)!!.let { drawable ->
                val wrappedDrawable = DrawableCompat.wrap(drawable)
                DrawableCompat.setTint(
                    wrappedDrawable,
                    ContextCompat.getColor(appContext, AppColors.navigationIconTint)
                )
                toolbar.navigationIcon = wrappedDrawable
            }
            setSupportActionBar(toolbar)
            toolbar.setNavigationOnClickListener { onBackPressed() }
        }
    }

    private fun showSnackbar(s: String) {
        // binding must be initialized before any snackbar is shown, including the debug ones from
        // ad callbacks.
        Snackbar.make(binding.content, s, Snackbar.LENGTH_SHORT).show()
    }

    // Add the prepared recipe to a calendar
    private fun addRecipeToCalendar() {
        try {
            val calendarIntent = Intent(Intent.ACTION_INSERT)
            // ACTION_INSERT with this event MIME type opens the calendar app's new-event editor
            // with the title and description filled in. Nothing is saved until the user confirms.
            calendarIntent.type = "vnd.android.cursor.item/event"
            val titleIntent = "${getText(AppStrings.recipeCalendarTitle)} \"$currentQuery \""
            calendarIntent.putExtra(
                CalendarContract.Events.TITLE,
                titleIntent
            )
            val descriptionIntent = "${getText(AppStrings.recipeCalendarDescription)} \"$currentQuery \""
            calendarIntent.putExtra(
                CalendarContract.Events.DESCRIPTION,
                descriptionIntent
            )

            startActivity(calendarIntent)

            logAnalytics("add_recipe_to_calend", "recipe", "add_recipe_to_calend")
        } catch (anfe: ActivityNotFoundException) {
            Log.i("AddToCalend", anfe.message!!)
        }
    }

    private fun requestAddRecipeToCalendar() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_CALENDAR)
                != PackageManager.PERMISSION_GRANTED
            ) {
                // columnCount (100) is the request code. Both calendar actions share it, so the
                // permission result alone cannot tell which action asked.
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_CALENDAR),
                    columnCount
                )
            } else {
                this.addRecipeToCalendar()
            }
        } else {
            // Below API 23, permissions are granted at install, so no runtime check is made.
            this.addRecipeToCalendar()
        }

    }

    // Add the ingredients to a calendar
    private fun addIngredientsToCalendar() {
        try {
            val calendarIntent = Intent(Intent.ACTION_INSERT)
            calendarIntent.type = "vnd.android.cursor.item/event"
            val titleIntent = "${getText(AppStrings.ingredientsCalendarTitle)} \"$currentQuery \""
            calendarIntent.putExtra(
                CalendarContract.Events.TITLE,
                titleIntent
            )
            val descriptionIntent = "${getText(AppStrings.ingredientsCalendarDescription)} \"$currentQuery \""
            calendarIntent.putExtra(
                CalendarContract.Events.DESCRIPTION,
                descriptionIntent
            )
            startActivity(calendarIntent)

            logAnalytics("add_ingredients_to_calend", "recipe", "add_ingredients_to_calend")
        } catch (anfe: ActivityNotFoundException) {
            Log.i("AddToCalend", anfe.message!!)
        }
    }

    private fun requestAddIngredientsToCalendar() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_CALENDAR)
                != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_CALENDAR),
                    columnCount
                )
            } else {
                this.addIngredientsToCalendar()
            }
        } else {
            this.addIngredientsToCalendar()
        }
    }

    private fun loadShoppingList() {

        cartRef = FirebaseDatabase.getInstance().reference
        // auth is assigned in initFirebase, so that must have run before this.
        val user = auth.currentUser
        // The local list is loaded before the user check, so it shows even when no one is signed
        // in.
        loadIngredients()
        if (user != null) {

            ratingsRef = cartRef.child(
                String(
                    charArrayOf('I', 'n', 'g', 'r', 'e', 'd', 'i', 'e', 'n', 't', 's', 'N', 'e', 'w')
                )
            ).child(user.uid)
            ratingsRef!!.keepSynced(true)

            ratingsRef!!.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {}
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // When isMoreLoaded reports true, this pass neither reads nor uploads, and
                    // only the moreLoaded field is cleared.
                    if (!isMoreLoaded(this@RecipeActivity)) {
                        val valRef = dataSnapshot.value
                        if (valRef != null) {
                            val entries = dataSnapshot.value!!.toString()
                            // A remote value with this prefix is treated as a full shopping list:
                            // it replaces the local file and the local list is reloaded. Any other
                            // non-null value is overwritten by the local list.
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
                                adapter.notifyDataSetChanged()
                            } else {
                                if (getIngredientsRef(this@RecipeActivity) != null)
                                    getIngredientsRef(this@RecipeActivity)!!.setValue(
                                        getIngredientsObject(
                                            this@RecipeActivity
                                        ).toString()
                                    )
                            }
                        } else {
                            if (getIngredientsRef(this@RecipeActivity) != null)
                                getIngredientsRef(this@RecipeActivity)!!.setValue(
                                    getIngredientsObject(
                                        this@RecipeActivity
                                    ).toString()
                                )
                        }
                    } else
                        moreLoaded = false
                }
            })
        }
    }

    private fun loadFavorites() {
        val user = auth.currentUser

        // This uses cartRef and auth, which are lateinit, so initFirebase or loadShoppingList must
        // run first.
        if (user != null) {

            reviewRef = cartRef.child(
                String(
                    charArrayOf('F', 'a', 'v', 'o', 'r', 'i', 't', 'e', 's')
                )
            ).child(user.uid)
            reviewRef!!.keepSynced(true)

            reviewRef!!.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {}
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.value != null) {
                        currentTag = dataSnapshot.value!!.toString()
                        // This is reset before the scan, so the flag is true only if some record
                        // in the current string matches getFavoriteKey.
                        hasFirstMark = false
                        if (getFavoritesString(this@RecipeActivity) != null) {
                            // The favorites string is read as fixed six-character records, and a
                            // trailing partial record is dropped. For example, a length of 20
                            // gives three records at offsets 0, 6 and 12, and the last 2
                            // characters are ignored.
                            for (i in 0 until getFavoritesString(this@RecipeActivity)!!.length / 6) {
                                val itemAuthor = getFavoritesString(this@RecipeActivity)!!.substring(
                                    i * 6,
                                    i * 6 + 6
                                )

                                if (itemAuthor == getFavoriteKey(this@RecipeActivity))
                                    hasFirstMark = true
                            }
                        }
                    }
                }
            })
        }
    }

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

        // A missing key or a value of 0 or 1 characters means no reward. A longer value must parse
        // as epoch milliseconds, because toLong throws on any other text.
        return if (lastDate!!.length > 1) {
            val storedDate = lastDate.toLong()
            val res = dateNow - storedDate
            // The reward lasts 24 hours (86,400,000 ms) from the stored time. For example, a value
            // stored 23 hours ago gives true and one stored 25 hours ago gives false.
            res < TimeUnit.DAYS.toMillis(1)
        } else
            false
    }

}
