package com.seltaria.microvawerecipes

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import databinding.ActivityRecipeBinding
import databinding.DialogTipBinding
import org.json.JSONArray
import utils.ViewIdGenerator
import java.util.ArrayList
import java.util.Random

class RecipeActivity : AppCompatActivity() {

    private var interstitialAd: InterstitialAd? = null
    private var clickInterval: Long = 0

    private var adsLoaded: Boolean = false

    private val defaultCount: Int

    private val recipeImageUrl: String
    private var ingredientsText: String? = null

    private val databasePath: String

    private fun loadBannerAd() {
        // Ads are skipped when a stored id exists, and on first launch, because hasStoredKey()
        // treats that case as a stored id.
        if (!hasStoredKey()) {
            // Count screen openings; an interstitial is due once the count reaches the interval
            var numbers = 0
            val shared_Click: SharedPreferences =
                getSharedPreferences("openstointerstitial", Context.MODE_PRIVATE)


            if (shared_Click.contains("numbers")) {
                numbers = shared_Click.getInt("numbers", 0)
            }

            numbers = numbers + 1

            val editor = shared_Click.edit()
            editor.putInt("numbers", numbers)
            editor.apply()

            // The count only grows here, so once it reaches clickInterval every later opening asks
            // for an interstitial again.
            if ((numbers.compareTo(clickInterval) >= 0)) {
                loadInterstitial()
            }


            bannerAdView = AdView(this)

            binding.content.addView(bannerAdView)

            // addView on the ConstraintLayout gives the view ConstraintLayout params, so this cast
            // holds.
            val params = bannerAdView!!.layoutParams as ConstraintLayout.LayoutParams
            params.startToStart = R.id.content
            params.endToEnd = R.id.content
            params.bottomToBottom = R.id.content
            // The id must be set before onAdLoaded connects the recycler's bottom to it.
            bannerAdView!!.id = ViewCompat.generateViewId()


            bannerAdView!!.adUnitId = getString(R.string.banner_ad_unit_id)
            bannerAdView!!.setAdSize(adSize)
            val adRequest = AdRequest.Builder().build()
            bannerAdView!!.loadAd(adRequest)

            bannerAdView!!.adListener = object : AdListener() {

                override fun onAdFailedToLoad(p0: LoadAdError) {
                    super.onAdFailedToLoad(p0)

                    interstitialAd = null

                    // The failed AdMob banner is removed before the AppLovin banner goes into the
                    // same bottom slot, so only one banner is attached.
                    binding.content.removeView(bannerAdView)
                    bannerAdView = null

                    // numbers is the count captured when this listener was created.
                    if (numbers.compareTo(clickInterval) >= 0) {
                        loadInterstitial()
                    }

                    // Fall back to an AppLovin banner in the same place
                    adView =
                        MaxAdView(getString(R.string.applovin_banner_ad_unit_id), appContext)
                    adView!!.id = ViewIdGenerator.generate()

                    val heightPx = resources.getDimensionPixelSize(R.dimen.banner_height)

                    // addView turns these FrameLayout params into ConstraintLayout params with the
                    // same width and height, which is why the cast below holds.
                    adView?.layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        heightPx
                    )

                    binding.content.addView(adView)

                    val paramss = adView!!.layoutParams as ConstraintLayout.LayoutParams
                    paramss.startToStart = R.id.content
                    paramss.endToEnd = R.id.content
                    paramss.bottomToBottom = R.id.content

                    // This id replaces the one set above, and onAdLoaded reads this one.
                    adView!!.id = ViewCompat.generateViewId()


                    adView!!.loadAd()

                    adView!!.setListener(object : MaxAdViewAdListener {
                        override fun onAdLoaded(maxAd: MaxAd) {
                            // Pinning the recycler's bottom to the banner's top keeps the list
                            // from being hidden behind it. This only happens once an ad has
                            // loaded.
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

    private val listKey: String

    private lateinit var moreRecipes: ArrayList<Int>

    private lateinit var recipes: ArrayList<Int>
    private lateinit var ingredients: ArrayList<Int>

    private lateinit var layoutManager: LinearLayoutManager

    private var recipesJson: JSONArray? = null

    private lateinit var adapter: RecyclerView.Adapter<*>

    private var moreLoaded: Boolean = false

    var scrollPosition: Int = 0

    private lateinit var preferences: SharedPreferences

    private fun setupRecycler() {

        hideKeyboard()

        binding.recycler.setHasFixedSize(true)
        adapter = RecipeAdapter(favoriteList)
        layoutManager = LinearLayoutManager(this)
        binding.recycler.layoutManager = layoutManager
        binding.recycler.adapter = adapter
    }

    private fun hasStoredKey(): Boolean {
        // Side effect: this assigns the preferences field that other members read.
        preferences = getSharedPreferences(favoriteKey, Context.MODE_PRIVATE)

        var id: String? = ""

        if (preferences.contains(prefsKey)) {
            id = preferences.getString(prefsKey, "")
        }
        if (id!!.isEmpty() && isFirstLaunch()) {
            // First launch counts as a stored key, so no ads are loaded on that run.
            id = "1"
        }
        return !(id.isEmpty())
    }

    private lateinit var settings: SharedPreferences

    private var currentTag: String? = null

    private lateinit var cachePrefs: SharedPreferences

    private var currentNumbers: String? = null

    private fun loadSettings() {

        settings = getSharedPreferences(imageBaseUrl, Context.MODE_PRIVATE)

        if (settings.contains(listKey)) {
            currentTag = settings.getString(listKey, "")
        }

        cachePrefs = getSharedPreferences(recipeImageUrl, Context.MODE_PRIVATE)

        if (cachePrefs.contains(databasePath)) {
            ingredientsText = cachePrefs.getString(databasePath, "")
        }

        // The stored lists are runs of six-character recipe numbers
        hasFirstMark = false

        if (currentTag != null) {
            // Integer division drops a short tail. A 13-character string gives two runs, at 0..5
            // and 6..11, and the last character is ignored.
            val length = currentTag!!.length / 6

            for (i in 0 until length) {
                // A null recipeNumber never equals a substring, so the flag stays false.
                if (currentTag!!.substring(i * 6, i * 6 + 6) == recipeNumber) {
                    hasFirstMark = true
                }
            }
        }

        // adsLoaded is reused here to mark that recipeNumber appears in the stored ingredients
        // text.
        adsLoaded = false
        if (ingredientsText != null) {
            for (i in 0 until (ingredientsText!!.length / 6)) {
                if (ingredientsText!!.substring(i * 6, i * 6 + 6) ==
                    recipeNumber
                ) {
                    adsLoaded = true
                }
            }
        }

    }

    private val favoriteKey: String

    private val prefsKey: String

    private val imageBaseUrl: String

    private var shareSubject: String? = null

    private val favoriteList: ArrayList<Int>

    private val shownRecipes: ArrayList<Int>

    private var hasFirstMark = false

    private var excludedItems: ArrayList<Int>? = null
    private var favoriteListRecipes: ArrayList<Int>? = null

    private lateinit var cuisine: String

    private var recipeCategory: String? = null

    private var recipeNumber: String? = null

    private var tipText: String? = null

    private lateinit var binding: ActivityRecipeBinding

    private lateinit var appContext: Context

    private fun loadMarkForPosition(b: Int) {

        // A null currentNumbers passes every inequality, so it takes this branch.
        if ((currentNumbers != "ru") && (currentNumbers != "uk") && (currentNumbers != "kk") &&
            (currentNumbers != "az") && (currentNumbers != "be") && (currentNumbers != "ka") &&
            (currentNumbers != "ky") && (currentNumbers != "hy")
        ) {
            val recipeQuery: Query =
                cartRef.child(getText(R.string.language).toString()).child("marks").child(
                    formatNumber(ArrayStore.recipes[moreRecipes[b]].number.toString())
                )

            // keepSynced keeps this path cached locally, so repeat reads can be answered from the
            // local copy.
            recipeQuery.keepSynced(true)

            recipeQuery.addListenerForSingleValueEvent(object : ValueEventListener {
                // A cancelled read leaves scrollPosition unchanged, so the refresh at 4 does not
                // fire.
                override fun onCancelled(databaseError: DatabaseError) {
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.exists()) {
                        // Both children must hold numeric text. A missing child becomes "null",
                        // and toInt or toFloat then throws.
                        val quantity =
                            dataSnapshot.child("quantity").value.toString().toInt()
                        val rating =
                            dataSnapshot.child("mark").value.toString()
                                .toFloat()

                        allQuantityList[b] = quantity
                        ratingList[b] = rating
                        // scrollPosition counts finished positions. The row after the ingredients
                        // is refreshed only when exactly four have finished.
                        scrollPosition++

                        if (scrollPosition == 4) {
                            adapter.notifyItemChanged(selectedIngredients.size + 1)
                        }
                    }
                }
            })
        } else {
            // Pick a random recipe; an unrated or weak one is retried up to 20 times
            var nextRecipeNumber: Int
            val recipeQuery: Query

            if (ArrayStore.recipes.isNotEmpty()) {
                // The range stops before the last index. With 10 recipes it yields 0..8, and with
                // a single recipe the range is empty and random() throws.
                nextRecipeNumber = (0 until ArrayStore.recipes.size - 1).random()

                recipeQuery = cartRef.child(getText(R.string.language).toString()).child("marks")
                    .child(
                        formatNumber(ArrayStore.recipes[nextRecipeNumber].number.toString())
                    )

            } else {
                ArrayStore.recipes = RecipeLoader(appContext).loadRecipes()

                // nextInt(size - 1) also excludes the last index, and it throws when only one
                // recipe is loaded.
                nextRecipeNumber =
                    (Random().nextInt((ArrayStore.recipes).size - 1))

                recipeQuery = cartRef.child(getText(R.string.language).toString()).child("marks")
                    .child(
                        formatNumber(ArrayStore.recipes[nextRecipeNumber].number.toString())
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

                        // A pick is accepted only with at least two ratings and an average of 4.5
                        // or more.
                        if ((quantity >= 2) && (rating >= 4.5)) {
                            allQuantityList[b] = quantity
                            ratingList[b] = rating

                            // moreRecipes[b] is replaced only when a pick is settled, so the
                            // original entry stays while retries run.
                            moreRecipes[b] = nextRecipeNumber
                            scrollPosition++
                        } else {
                            // allQuantityList[b] doubles as the retry counter until a result is
                            // stored. Starting from 0, this allows 20 more random picks, 21 reads
                            // in total. After that, the last pick is kept whatever its rating.
                            if ((allQuantityList[b]).compareTo(20) < 0) {
                                allQuantityList[b] = allQuantityList[b] + 1

                                loadMarkForPosition(b)
                            } else {
                                allQuantityList[b] = quantity
                                ratingList[b] = rating
                                moreRecipes[b] = nextRecipeNumber

                                scrollPosition++
                            }
                        }

                    } else {
                        if ((allQuantityList[b]).compareTo(20) < 0) {
                            allQuantityList[b] = allQuantityList[b] + 1

                            loadMarkForPosition(b)
                        } else {
                            // With no data after the retries, the position gets zero ratings but
                            // still counts toward the four.
                            allQuantityList[b] = 0
                            ratingList[b] = 0F

                            moreRecipes[b] = nextRecipeNumber

                            scrollPosition++
                        }
                    }

                    if (scrollPosition == 4) {
                        adapter.notifyItemChanged(selectedIngredients.size + 1)

                    }
                }
            })
        }

    }

    companion object Extra {

        /**
         * The tip row is adapter position 0. Clearing sets the tip to an empty string, not null.
         */
        @JvmStatic
        private fun clearTip(thisActivity: RecipeActivity, tipDialog: Dialog, view: View) {
            thisActivity.tipText = ""
            tipDialog.dismiss()
            thisActivity.resetTipState()
            thisActivity.adapter.notifyItemChanged(0)
            thisActivity.refreshList()
        }

        @JvmStatic
        private fun saveTip(
            thisActivity: RecipeActivity,
            binding: DialogTipBinding,
            tipDialog: Dialog,
            view: View
        ) {
            // The edit text is stored as is, so an empty entry acts like clearing except that the
            // event is still logged.
            thisActivity.tipText = binding.tipEdit.text.toString()
            tipDialog.dismiss()
            thisActivity.resetTipState()
            thisActivity.adapter.notifyItemChanged(0)
            thisActivity.refreshList()
            thisActivity.logEvent("write_tip", "recipe", "write_tip")
        }

        /**
         * Kept in the companion object, so one banner reference is shared by every RecipeActivity
         * instance.
         */
        var bannerAdView: AdView? = null
    }

    private lateinit var cartRef: DatabaseReference

    private var recipeListener: ValueEventListener? = null
}
