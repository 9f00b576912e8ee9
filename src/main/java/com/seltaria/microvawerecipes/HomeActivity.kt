/*
 * Runs the app's main screen: a five-tab ViewPager with custom tab views, a side drawer of
 * actions, and bottom banner and rewarded ads that try AdMob first and fall back to AppLovin MAX.
 * Play Billing sells a single no-ads product. A successful purchase query writes "1" or an empty
 * string under the "numbers" key of the "premium" preferences, and a granted reward writes a
 * timestamp to the "reward" preferences. isAdsRemoved combines the two, so banners load, and the
 * tabs get a bottom margin, only when neither applies. In onCreate, the binding, mSettings, appBar
 * and shareShopping must be ready before the ad thread, billing callbacks or any tab selection use
 * them. Firebase auth keeps the signed-in user and their favourites node in step with local
 * preferences between onStart and onStop.
 */
package com.seltaria.microvawerecipes

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings
import com.applovin.sdk.AppLovinSdkUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.model.DividerDrawerItem
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem

import app.binding.AppBarPagerBinding
import app.binding.ChoiceBinding
import app.binding.RadioGroupBinding

import com.seltaria.microvawerecipes.FavoritesFragment
import ui.ProfileFragment

import java.util.concurrent.TimeUnit

import kotlin.math.min
import kotlin.math.pow

/**
 * Implements MaxRewardedAdListener itself, so every AppLovin rewarded callback below arrives on
 * this activity once loadRewardedAd has registered it.
 */
class HomeActivity : AppCompatActivity(), MaxRewardedAdListener {

    /**
     * Created in setupViewPager. The tab listener reads index 0 back as a HomeFragment, so the
     * order of its fragments matters.
     */
    private lateinit var adapter: TabPagerAdapter

    /**
     * Assigned in requestConsentInfo. loadConsentForm reads its status after each form load.
     */
    private lateinit var consentInformation: ConsentInformation
    /**
     * Replaced on every successful form load, including the reload that follows each dismissal.
     */
    private lateinit var consentForm: ConsentForm
    private lateinit var binding: AppBarPagerBinding
    /**
     * The "premium" preferences, assigned in onCreate before the ad thread and the billing client
     * start, because both read it through isAdsRemoved and the purchase handlers.
     */
    private lateinit var mSettings: SharedPreferences
    /**
     * Wall-clock millis of the last back press on the home tab. It defines the two-second window
     * for exiting with a double press.
     */
    private var lastBackPressTime: Long = 0
    private lateinit var billingClient: BillingClient
    /**
     * Set only by purchasesListener, from the list delivered with a completed purchase flow.
     */
    private lateinit var purchasesList: List<Purchase>
    /**
     * Fetched again from the "reward" preferences on each use, so it always points at the same
     * file.
     */
    private lateinit var mSettings2: SharedPreferences

    //banner
    private var adView: AdView? = null
    /**
     * AppLovin banner, created only after the AdMob banner fails to load. It is null again after
     * its own load failure.
     */
    private var maxAdView: MaxAdView? = null
    /**
     * Pixel height of whichever banner loaded last. It is applied as the bottom margin of the tabs
     * so they sit above the banner.
     */
    private var adBottomMargin = 0
    /**
     * AdMob rewarded ad from the last successful load. A failed AdMob load sets it to null, which
     * steers showRewardedAdOrUnlock to its unlock branch.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Re-created by each loadRewardedAd call. retryLoadRewardedAd and the MAX callbacks use
     * whichever instance was made last.
     */
    private lateinit var maxRewardedAd: MaxRewardedAd
    /**
     * Main-looper handler for delayed MAX retries. onDestroy clears its pending callbacks.
     */
    private val rewardedRetryHandler = Handler(Looper.getMainLooper())
    /**
     * A Double because it feeds 2.0.pow. It resets to zero whenever a MAX rewarded ad loads.
     */
    private var retryAttempt = 0.0
    /**
     * Set in onCreate when the intent action is "favorites" or "shoppingCart".
     */
    private var fromShortcut = false

    //auth
    private lateinit var auth: FirebaseAuth
    private lateinit var authListener: FirebaseAuth.AuthStateListener
    /**
     * Mirrors FirebaseAuth's user on each auth callback. sendRecipe and drawer item 0 test it.
     */
    private var currentUser: FirebaseUser? = null
    /**
     * Keeps the reference together with its listener, so onStop can detach exactly the listener
     * that was added. Each auth callback with a user replaces the pair.
     */
    private var favoritesWatch: Pair<DatabaseReference, ValueEventListener>? = null

    /**
     * Null until setupDrawer builds it, which is why onBackPressed checks it first.
     */
    private var drawer: Drawer? = null

    /**
     * Read from the launching intent, with 50 when the extra is absent. It reaches HomeFragment as
     * the "numDay" argument.
     */
    private var dayRecipe = 50
    private var homeFragment: HomeFragment? = null

    /**
     * Key inside the "premium" preferences. rewardKey uses the same literal, but in the separate
     * "reward" file, so the two values never collide.
     */
    private val numbersKey = "numbers"
    /**
     * Filled by onProductDetailsQueried and keyed by product id. buyProduct finds nothing here
     * until a details query has succeeded.
     */
    private val productDetailsMap = HashMap<String, ProductDetails>()
    private val noAdsProductId = "no_ads_app"
    private val rewardPrefsName = "reward"
    private val rewardKey = "numbers"
    /**
     * Holds the activity itself. The many context!! calls rely on it staying non-null.
     */
    private var context: Context? = this

    // Listener for purchase updates
    private val purchasesListener = PurchasesUpdatedListener { billingResult, purchases ->
        if (billingResult.responseCode == 0 && purchases != null) {
            // Refreshes productDetailsMap before the purchases are acknowledged and scanned.
            queryProductDetails()
            // Acknowledge purchases for unconsumed items
            for (purchase in purchases) {
                acknowledgePurchase(purchase)
            }
            purchasesList = purchases

            var isNoAds = false
            for (purchase in purchasesList) {
                // Only the first product id of each purchase is compared with noAdsProductId.
                val sku = purchase.products[0]

                when {
                    TextUtils.equals(noAdsProductId, sku) -> {
                        // Hide ads
                        removeAds()
                        isNoAds = true
                    }
                }
            }
            // When no purchase in this list is the no-ads product, the flag becomes empty, and
            // isAdsRemoved then falls back to the reward window.
            if (!isNoAds) {
                val editor = mSettings.edit()
                editor.putString(numbersKey, "")
                editor.apply()
            }
        }
    }

    /**
     * Acknowledges only completed purchases that are not yet acknowledged, so pending ones are
     * skipped until a later update. Play Billing refunds purchases left unacknowledged, and the
     * callback result here is ignored.
     */
    private fun acknowledgePurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            billingClient.acknowledgePurchase(params) { billingResult -> }
        }
    }

    /**
     * Starts the purchase flow for productId, or returns silently when its details have not been
     * queried yet, for example before the billing connection finishes. The outcome arrives in
     * purchasesListener.
     */
    private fun buyProduct(productId: String) {
        val productDetails = productDetailsMap[productId] ?: return

        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build()
        )

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()

        billingClient.launchBillingFlow(this, billingFlowParams)
    }

    /**
     * Loads the consent form and shows it while the consent status is REQUIRED. Dismissing the
     * form calls this method again, so the cycle ends only once the status changes. Load errors
     * are ignored.
     */
    private fun loadConsentForm() {
        UserMessagingPlatform.loadConsentForm(
            this,
            { consentForm ->
                this.consentForm = consentForm
                if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                    this.consentForm.show(this) { loadConsentForm() }
                }
            }, { formError ->
                // Handle the error.
            }
        )
    }

    /**
     * Shows a rewarded ad as soon as one loads, with no prefetching. AdMob is tried first. Its
     * failure triggers a MAX load, and the MAX onAdLoaded callback then shows that ad. The MAX
     * instance and listener are set before the AdMob request so the fallback can use them.
     */
    private fun loadRewardedAd() {
        maxRewardedAd = MaxRewardedAd.getInstance(getString(R.string.appLovinReward), this)
        maxRewardedAd.setListener(this)
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(this,
            getString(R.string.admobRewardedId), adRequest, object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Try loading from AppLovin if AdMob fails
                    rewardedAd = null
                    maxRewardedAd.loadAd()
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    // An AdMob ad is shown the moment it arrives, and its reward is handled by
                    // onRewardItemEarned.
                    showRewardedAdOrUnlock()
                }
            })
    }

    /**
     * Reloads the MAX instance created by the last loadRewardedAd call, so that method must have
     * run first.
     */
    private fun retryLoadRewardedAd() {
        maxRewardedAd.loadAd()
    }

    /**
     * With an AdMob ad in hand, shows it and leaves the reward to onRewardItemEarned. Otherwise it
     * grants the reward at once. This is the branch reached from onUserRewarded after AdMob
     * failed. It stamps the current time, hides both banners and removes the margin they reserved.
     */
    private fun showRewardedAdOrUnlock() {
        if (rewardedAd != null) {
            rewardedAd?.show(this) {
                onRewardItemEarned(it)
            }
        } else {
            // The millisecond timestamp, stored as a string, is what isRecentlyRewarded compares
            // with a one-day span.
            val currentDate = System.currentTimeMillis()
            mSettings2 = getSharedPreferences(rewardPrefsName, 0)
            val editor = mSettings2.edit()
            editor.putString(rewardKey, currentDate.toString())
            editor.apply()
            // Hide ads
            maxAdView?.let {
                it.setVisibility(View.GONE)
            }
            adView?.let {
                it.setVisibility(View.GONE)
                it.destroy()
            }

            // Removing the bottom margin lets the tabs drop into the space the banner used.
            var lParams = binding.tabs.layoutParams as ConstraintLayout.LayoutParams
            lParams.setMargins(0, 0, 0, 0)
            binding.tabs.layoutParams = lParams
            showSnackbar(getString(R.string.adsOff))
        }
    }

    /**
     * Grants the day without banners only for reward types "coins" or "reward". Any other type
     * changes nothing. Unlike the unlock branch above, it also destroys the MAX banner.
     */
    private fun onRewardItemEarned(it: RewardItem) {

        if (it.type == "coins" || it.type == "reward") {
            val currentDate = System.currentTimeMillis()
            mSettings2 = getSharedPreferences(rewardPrefsName, 0)
            val editor = mSettings2.edit()
            editor.putString(rewardKey, currentDate.toString())
            editor.apply()
            // Hide ads
            maxAdView?.let {
                it.setVisibility(View.GONE)
                it.destroy()
            }
            adView?.let {
                it.setVisibility(View.GONE)
                it.destroy()
            }

            var lParams = binding.tabs.layoutParams as ConstraintLayout.LayoutParams
            lParams.setMargins(0, 0, 0, 0)
            binding.tabs.layoutParams = lParams

            showSnackbar(getString(R.string.adsOff))
        }
    }

    /**
     * A loaded MAX ad is shown immediately, and the backoff counter starts over.
     */
    override fun onAdLoaded(maxAd: MaxAd) {
        retryAttempt = 0.0
        maxRewardedAd.showAd()
    }

    override fun onAdDisplayed(maxAd: MaxAd) {

    }

    override fun onAdHidden(maxAd: MaxAd) {

    }

    override fun onAdClicked(maxAd: MaxAd) {

    }

    /**
     * Each failure waits 2^min(6, attempts) seconds before reloading. The first failure waits 2 s,
     * the second 4 s, the fifth 32 s, and the sixth and every later one 64 s.
     */
    override fun onAdLoadFailed(s: String, maxError: MaxError) {
        // Retry with exponential backoff, capped at 2^6 seconds
        retryAttempt++
        val delayMillis =
            TimeUnit.SECONDS.toMillis(2.0.pow(min(6.0, retryAttempt)).toLong())

        rewardedRetryHandler.postDelayed({ retryLoadRewardedAd() }, delayMillis)
    }

    /**
     * Loads a new ad after a display failure. Its onAdLoaded then shows it straight away.
     */
    override fun onAdDisplayFailed(maxAd: MaxAd, maxError: MaxError) {
        maxRewardedAd.loadAd()
    }

    /**
     * When AdMob failed to load, rewardedAd is null here, so showRewardedAdOrUnlock takes its
     * unlock branch and grants the ad-free day.
     */
    override fun onUserRewarded(maxAd: MaxAd, maxReward: MaxReward) {
        // Rewarded ad was displayed and user should receive the reward
        retryAttempt++
        showRewardedAdOrUnlock()
    }

    override fun onRewardedVideoStarted(maxAd: MaxAd) {
    }

    override fun onRewardedVideoCompleted(p0: MaxAd) {
    }

    /**
     * Offers the app through the system chooser with a plain-text and an HTML body, each ending in
     * the store listing link built from packageName. When nothing can handle the chooser, a
     * snackbar appears instead.
     */
    private fun shareApp() {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        val message: String = getText(R.string.shareMessage).toString() + "\n" + "\n"
        sharingIntent.putExtra(
            Intent.EXTRA_TEXT,
            message + "http://play.google.com/store/apps/details?id=" + packageName
        )
        sharingIntent.putExtra(
            Intent.EXTRA_HTML_TEXT,
            Html.fromHtml("<p><b>$message</b></p><a> http://play.google.com/store/apps/details?id=$packageName</a>")
        )
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.subjectText))

        try {
            logAnalytics("share_app", "app", "share_app")
            startActivityCompat(this@HomeActivity, Intent.createChooser(sharingIntent, getText(R.string.shareChooserTitle)))
        } catch (ex: ActivityNotFoundException) {
            val errorMessage = getText(R.string.shareError) as String
            showSnackbar(errorMessage)

        }
    }

    /**
     * Runs on the background thread started in onCreate. It sets AppLovin to MAX mediation and
     * initialises it muted, then initialises Mobile Ads, whose completion callback starts the
     * banner load. Ads play at a tenth of the app volume.
     */
    private fun initAds(activity: Activity, self: HomeActivity) {

        AppLovinSdk.getInstance(activity).setMediationProvider(AppLovinMediationProvider.MAX)
        val initConfig = AppLovinSdkSettings(activity)
        initConfig.setMuted(true)
        val appLovinSdk = AppLovinSdk.getInstance(self.getString(R.string.appLovinSdkKey), initConfig, activity)
        appLovinSdk.initializeSdk { configuration ->
        }

        MobileAds.initialize(activity) {
            onAdsReady(self)
        }
        MobileAds.setAppVolume(0.1f)

    }

    /**
     * Posts to the UI thread so that loadBannerAd, which adds views, runs on the main thread
     * whichever thread the init callback arrives on.
     */
    private fun onAdsReady(activity: HomeActivity) {
        activity.runOnUiThread {
            activity.loadBannerAd()
        }
    }

    private fun onMenuButtonClick(activity: HomeActivity, view: View) {
        activity.toggleDrawer()
    }

    /**
     * Adds an AdMob adaptive banner pinned to the bottom of mainLayout and keeps it hidden until
     * it loads. It requests an ad only when isAdsRemoved is false, so with ads removed the view
     * stays attached but gone. An AdMob failure swaps in an AppLovin banner.
     */
    private fun loadBannerAd() {
        adView = AdView(this)
        // ConstraintSet connects views by id, so the new view needs a unique one before the
        // constraints are built.
        adView!!.id = View.generateViewId()
        binding.mainLayout.addView(adView)
        var constraintSet = ConstraintSet()
        // Cloning copies the constraints already on mainLayout, so applyTo keeps the other
        // children's positions while adding the banner's.
        constraintSet.clone(binding.mainLayout)
        constraintSet.connect(adView!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
        constraintSet.connect(adView!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0)
        constraintSet.connect(adView!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0)
        constraintSet.applyTo(binding.mainLayout)

        adView!!.adUnitId = getString(R.string.admobBannerId)
        adView!!.setAdSize(createAdSize())

        // Stays gone until onAdLoaded, so no blank strip shows while the ad loads.
        adView!!.visibility = View.GONE
        if (!isAdsRemoved()) {

            val adRequest = AdRequest.Builder().build()
            adView!!.loadAd(adRequest)
            adView!!.adListener = object : AdListener() {
                // The AdMob view is removed and destroyed before the MAX banner takes the same
                // bottom slot.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Try loading from AppLovin if AdMob fails
                    binding.mainLayout.removeView(adView)
                    adView?.destroy()
                    adView = null
                    // The MAX banner uses the adaptive banner height in dp, converted to pixels.
                    // That same pixel value later becomes the tabs' bottom margin.
                    maxAdView = MaxAdView(getString(R.string.appLovinBannerId), context)
                    val width = ViewGroup.LayoutParams.MATCH_PARENT
                    maxAdView!!.id = View.generateViewId()
                    val heightDp = MaxAdFormat.BANNER.getAdaptiveSize(this@HomeActivity).height
                    val heightPx = AppLovinSdkUtils.dpToPx(context, heightDp)
                    maxAdView?.layoutParams = FrameLayout.LayoutParams(width, heightPx)
                    maxAdView?.setExtraParameter("adaptive_banner", "true")
                    maxAdView!!.setBackgroundColor(ContextCompat.getColor(context!!, R.color.md_theme_light_shadow))
                    binding.mainLayout.addView(maxAdView)
                    var constraintSet = ConstraintSet()
                    constraintSet.clone(binding.mainLayout)
                    constraintSet.connect(maxAdView!!.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
                    constraintSet.connect(maxAdView!!.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0)
                    constraintSet.connect(maxAdView!!.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0)
                    constraintSet.applyTo(binding.mainLayout)
                    maxAdView!!.visibility = View.GONE
                    // Checked again because a purchase or reward may have arrived while AdMob was
                    // failing.
                    if (!isAdsRemoved()) {
                        maxAdView!!.loadAd()
                        maxAdView!!.setListener(object : MaxAdViewAdListener {

                            override fun onAdExpanded(p0: MaxAd) {
                            }

                            override fun onAdCollapsed(p0: MaxAd) {
                            }

                            // No further fallback follows a MAX failure. Both fields end up null,
                            // and the tabs keep whatever margin they had.
                            override fun onAdLoadFailed(p0: String, error: MaxError) {
                                binding.mainLayout.removeView(maxAdView)
                                maxAdView?.destroy()
                                maxAdView = null
                                adView = null
                            }

                            override fun onAdClicked(p0: MaxAd) {
                            }

                            // Reveals the banner and lifts the tabs by heightPx, so the banner
                            // does not cover them.
                            override fun onAdLoaded(ad: MaxAd) {
                                adBottomMargin = heightPx
                                maxAdView?.visibility = View.VISIBLE
                                val lParams = binding.tabs.layoutParams as ConstraintLayout.LayoutParams
                                lParams.setMargins(0, 0, 0, adBottomMargin)
                                binding.tabs.layoutParams = lParams
                            }

                            override fun onAdDisplayFailed(ad: MaxAd, maxError: MaxError) {
                            }

                            override fun onAdDisplayed(ad: MaxAd) {
                            }

                            // Hides the banner but leaves the tabs' margin unchanged.
                            override fun onAdHidden(ad: MaxAd) {
                                maxAdView?.visibility = View.GONE
                            }
                        })
                    }
                    super.onAdFailedToLoad(adError)
                }

                // The tabs' margin equals the banner's pixel height. For example, a 50 dp banner
                // at density 3 gives 150 pixels of bottom margin.
                override fun onAdLoaded() {
                    adBottomMargin = adView!!.adSize!!.getHeightInPixels(context!!)
                    adView!!.visibility = View.VISIBLE
                    val lParams = binding.tabs.layoutParams as ConstraintLayout.LayoutParams
                    lParams.setMargins(0, 0, 0, adBottomMargin)
                    binding.tabs.layoutParams = lParams
                    if (adView!!.visibility == View.INVISIBLE && fromShortcut) {
                        fromShortcut = false
                        adView!!.visibility = View.VISIBLE
                        val shortcutParams = binding.tabs.layoutParams as ConstraintLayout.LayoutParams
                        shortcutParams.setMargins(0, 0, 0, adBottomMargin)
                        binding.tabs.layoutParams = shortcutParams
                    }
                }
            }
        }
    }

    /**
     * Only opens the drawer, which must already be built. Closing is left to the drawer itself and
     * to onBackPressed.
     */
    private fun toggleDrawer() {
        drawer!!.openDrawer()
    }

    fun openAccount() {
        val intent = Intent(this@HomeActivity, AccountActivity::class.java)

        startActivityCompat(this@HomeActivity, intent)
    }

    /**
     * Passes the category number under "num" and collapses the shared app bar without animation
     * while the category screen opens.
     */
    fun openCategory(num: Int) {
        val intent = Intent(this@HomeActivity, CategoryActivity::class.java)
        intent.putExtra("num", num)
        startActivityCompat(this@HomeActivity, intent)

        appBar.setExpanded(false, false)

    }

    /**
     * num indexes ArrayStore.recipes, and a value outside its range throws. The single recipe
     * is sent inside an ArrayList under "numRecipe".
     */
    fun openRecipe(num: Int) {
        val intent = Intent(this@HomeActivity, RecipeActivity::class.java)
        val numRecipeList = ArrayList<Any?>()
        numRecipeList.add(ArrayStore.recipes[num])
        intent.putExtra("numRecipe", numRecipeList)
        startActivityCompat(this@HomeActivity, intent)
    }

    /**
     * The category arrives as a string and goes out unchanged under "numCategory".
     */
    fun openSearch(numCategory: String) {
        val intent = Intent(this@HomeActivity, SearchActivity::class.java)
        intent.putExtra("numCategory", numCategory)
        startActivityCompat(this@HomeActivity, intent)
    }

    /**
     * Opens the recipe form only for a signed-in user, as seen by the auth listener. Anyone else
     * gets a sign-in hint.
     */
    fun sendRecipe() {

        if (currentUser != null) {
            logAnalytics("send_new_recipe", "share", "send_new_recipe")
            val intent = Intent(this@HomeActivity, SendRecipeActivity::class.java)
            startActivityCompat(this@HomeActivity, intent)
        } else {
            showSnackbar(getString(R.string.signInToAdd))
        }

    }

    /**
     * Stores "1", and isAdsRemoved treats any non-empty value as removed. It then hides and
     * destroys both banners and drops the tabs' bottom margin. Both purchase paths call it for
     * each matching purchase.
     */
    private fun removeAds() {
        val currentDate = "1"
        val editor = mSettings.edit()
        editor.putString(numbersKey, currentDate)
        editor.apply()
        // Hide ads
        maxAdView?.let {
            it.setVisibility(View.GONE)
            it.destroy()
        }
        adView?.let {
            it.setVisibility(View.GONE)
            it.destroy()
        }

        var lParams = binding.tabs.layoutParams as ConstraintLayout.LayoutParams
        lParams.setMargins(0, 0, 0, 0)
        binding.tabs.layoutParams = lParams
    }

    /**
     * A checked choice buys the no-ads product. Otherwise it loads a rewarded ad, unless one was
     * granted within the last day. The dialog closes in every case.
     */
    private fun onAdsDialogButtonClick(
        bindingDialog: ChoiceBinding,
        activity: HomeActivity, adsDialog: Dialog, view: View
    ) {
        if (bindingDialog.choice.isChecked) {
            activity.buyProduct(activity.noAdsProductId)
            adsDialog.dismiss()
        } else {
            if (!activity.isRecentlyRewarded()) {
                activity.loadRewardedAd()
            } else {
                // A reward was already granted less than a day ago
                val text =
                    activity.getText(R.string.alreadyRewarded) as String
                activity.showSnackbar(text)
            }
            adsDialog.dismiss()
        }
    }

    /**
     * Shows the remove-ads choice in a custom untitled dialog. The negative button only dismisses,
     * and the positive one hands the checked state to onAdsDialogButtonClick.
     */
    private fun showAdsDialog() {
        val adsDialog = Dialog(context!!)
        adsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        adsDialog.window!!.setBackgroundDrawableResource(R.drawable.choice_dialog)
        adsDialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        val bindingDialog = ChoiceBinding.inflate(layoutInflater)
        val viewDialog: View = bindingDialog.root

        adsDialog.setContentView(viewDialog)
        adsDialog.setCancelable(true)
        bindingDialog.btnNegative.setOnClickListener {
            adsDialog.dismiss()
        }

        bindingDialog.btnPositive.setOnClickListener {
            onAdsDialogButtonClick(bindingDialog, this, adsDialog, it)
        }

        adsDialog.show()
    }

    /**
     * On an OK result, stores or replaces each product's details under its id. A failed query
     * leaves the map unchanged.
     */
    private fun onProductDetailsQueried(billingResult: BillingResult, productDetailsList: MutableList<ProductDetails>) {
        if (billingResult.responseCode == 0) {
            for (productDetails in productDetailsList) {
                val productId = productDetails.productId
                productDetailsMap[productId] = productDetails
            }
        }
    }

    /**
     * Same scan as purchasesListener, but run on the owned purchases reported at billing setup.
     * The stored flag therefore follows the store's record on each start of this activity. Nothing
     * is acknowledged here.
     */
    private fun onInAppPurchasesQueried(billingResult: BillingResult, purchaseList: MutableList<Purchase>) {
        if (billingResult.responseCode == 0) {
            var isNoAds = false
            for (purchase in purchaseList) {
                val sku = purchase.products[0]
                when {

                    TextUtils.equals(noAdsProductId, sku) -> {
                        // Hide ads
                        removeAds()
                        isNoAds = true
                    }
                }
            }
            if (!isNoAds) {
                val editor = mSettings.edit()
                editor.putString(numbersKey, "")
                editor.apply()

            }
        }
    }

    /**
     * Asks only for one-time ("inapp") purchases. The result goes to onInAppPurchasesQueried.
     */
    private fun queryPurchases() {
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType("inapp")
                .build()
        ) { billingResult1, purchases ->
            onInAppPurchasesQueried(
                billingResult1,
                purchases
            )
        }
    }

    /**
     * content becomes the event name, item becomes ITEM_ID and category becomes CONTENT_TYPE. For
     * example, shareApp logs the event "share_app" with ITEM_ID "share_app" and CONTENT_TYPE
     * "app".
     */
    private fun logAnalytics(item: String, category: String, content: String) {
        val mFirebaseAnalytics: FirebaseAnalytics = Firebase.analytics
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, item)
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, category)
        mFirebaseAnalytics.logEvent(content, bundle)
    }

    private fun requestConsentInfo() {
        // Set tag for under age of consent. Here, false means users are not under the age of consent.
        val params = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()
        // Consent info is refreshed on every onCreate, and the form loads only when one is
        // available. The ad SDK initialisation started later in onCreate does not wait for this
        // result.
        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        consentInformation.requestConsentInfoUpdate(this, params,
            {
                if (consentInformation.isConsentFormAvailable) {
                    loadConsentForm()
                }
            }, { requestConsentError ->
                // Handle the error.
            }
        )
    }

    /**
     * ACTION_SENDTO with a bare mailto: URI matches only email apps. The subject comes from a
     * string resource.
     */
    private fun sendEmail() {
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.data = Uri.parse("mailto:")

        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.subjectText))

        try {
            startActivityCompat(this@HomeActivity, Intent.createChooser(emailIntent, getText(R.string.emailChooserTitle)))
        } catch (ex: ActivityNotFoundException) {
            showSnackbar("There are no email clients installed.")
        }
    }

    /**
     * Builds the billing client with purchasesListener, which receives every purchase update. Once
     * connected with an OK result, it queries product details and then owned purchases. A
     * disconnect triggers no reconnect here.
     */
    private fun setupBillingClient() {
        billingClient = BillingClient.newBuilder(this)
            .setListener(purchasesListener)
            .enablePendingPurchases()
            .build()

        // Start the connection
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == 0) {
                    // Query for available products
                    queryProductDetails()
                    // Query for unconsumed purchases
                    queryPurchases()
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    /**
     * Queries details for the single no-ads in-app product. The result reaches productDetailsMap
     * through onProductDetailsQueried.
     */
    fun queryProductDetails() {
        val productList = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(noAdsProductId)
                .setProductType("inapp")
                .build()
        )

        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        billingClient.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
            onProductDetailsQueried(
                billingResult,
                productDetailsList
            )
        }
    }

    /**
     * Prepares the auth listener that onStart registers. For a signed-in user it watches
     * Favorites/<uid> and seeds that node from the "myfavoritesnew" preferences when the node is
     * missing.
     */
    private fun setupAuth() {
        auth = FirebaseAuth.getInstance()

        val mSettingsFavor = getSharedPreferences("myfavoritesnew", MODE_PRIVATE)
        val mDatabase = FirebaseDatabase.getInstance().reference
        val appPreferencesNumberFavor = "numbers"
        // The listener is registered in onStart and removed in onStop, with the favourites listener
        // it adds. currentUser is therefore null until the first callback after onStart.
        authListener = FirebaseAuth.AuthStateListener { firebaseAuth: FirebaseAuth ->
            currentUser = firebaseAuth.currentUser
            if (currentUser != null) {
                val favoritesRef = mDatabase.child("Favorites").child(currentUser!!.uid)
                // keepSynced keeps a local copy of this node current even while no listener is
                // attached.
                favoritesRef.keepSynced(true)
                // Only the newest reference and listener pair is kept, and that is the pair onStop
                // removes.
                favoritesWatch = favoritesRef to favoritesRef.addValueEventListener(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // Upload locally stored favorites when the user has none in the database
                        if (!dataSnapshot.exists() && mSettingsFavor.contains(appPreferencesNumberFavor)) {
                            val favoriteNumbers: String = mSettingsFavor.getString(appPreferencesNumberFavor, "")!!
                            // Stored as the screens keep it: one string of six-digit numbers.
                            favoritesRef.setValue(favoriteNumbers)
                        }
                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                    }
                })
            }
        }
    }

    private fun requestReview() {
        requestReviewFlow()
    }

    /**
     * Asks for POST_NOTIFICATIONS only on Android 13 and later, only while it is not granted, and
     * only when shouldAskNotification agrees. That check comes last, so its counter advances only
     * on launches where a request is possible.
     */
    private fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
            && shouldAskNotification()
        ) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
        }
    }

    /**
     * Holds the five tab fragments in the order they were added.
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible page resumed.
     */
    inner class TabPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        private val fragmentList: MutableList<Fragment> = ArrayList()
        private val fragmentTitleList: MutableList<CharSequence> = ArrayList()
        override fun getCount(): Int {
            return fragmentList.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return fragmentTitleList[position]
        }

        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        /**
         * Keeps the fragment and title lists the same length, so the nth call defines page n and
         * its title.
         */
        fun addFragment(fragment: Fragment, title: String) {
            fragmentList.add(fragment)
            fragmentTitleList.add(title)
        }
    }

    /**
     * Replaces the views of tabs 0 to 4 with custom icon-and-label views, so it must run after
     * setupWithViewPager has created the tabs. Tab 0 starts in the selected surface colour and the
     * rest in white. The listener moves that highlight and the screen title as the selection
     * changes.
     */
    private fun setupTabs() {
        val tabLayout = binding.tabs

        ///////////////////////////////////////////////////////////////////////////////////
        var tab = View.inflate(context, R.layout.tab_item, null)
        tab.findViewById<TextView>(R.id.textTabItem).setText(R.string.textHome)
        Glide.with(context!!).load(R.drawable.icons8_home_page)
            .apply(RequestOptions().dontAnimate().centerInside().diskCacheStrategy(DiskCacheStrategy.ALL))
            .into(tab.findViewById<ImageView>(R.id.iconTabItem))
        val text = tab.findViewById<TextView>(R.id.textTabItem)
        text.setTextColor(ContextCompat.getColor(context!!, R.color.md_theme_light_surface))
        var icon = tab.findViewById<ImageView>(R.id.iconTabItem)
        icon.setColorFilter(ContextCompat.getColor(context!!, R.color.md_theme_light_surface))
        tabLayout.getTabAt(0)!!.setCustomView(tab)
        ///////////////////////////////////////////////////////////////////////////////////
        var tab2 = View.inflate(this.context, R.layout.tab_item, null)
        tab2.findViewById<TextView>(R.id.textTabItem).setText(R.string.textFavMain)
        var icon2 = tab2.findViewById<ImageView>(R.id.iconTabItem)
        Glide.with(context!!).load(R.drawable.icons8_favorite)
            .apply(RequestOptions().dontAnimate())
            .centerInside()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(icon2)
        icon2.setColorFilter(ContextCompat.getColor(context!!, R.color.white))
        tabLayout.getTabAt(1)!!.setCustomView(tab2)
        ///////////////////////////////////////////////////////////////////////////////////
        var tab3 = View.inflate(this.context, R.layout.tab_item, null)
        tab3.findViewById<TextView>(R.id.textTabItem).setText(R.string.titleSearch)
        var icon3 = tab3.findViewById<ImageView>(R.id.iconTabItem)
        Glide.with(context!!).load(R.drawable.gray_logo)
            .apply(RequestOptions().centerInside().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL))
            .into(icon3)
        icon3.setColorFilter(ContextCompat.getColor(context!!, R.color.white))
        tabLayout.getTabAt(2)!!.setCustomView(tab3)
        ///////////////////////////////////////////////////////////////////////////////////
        var tab4 = View.inflate(this.context, R.layout.tab_item, null)
        tab4.findViewById<TextView>(R.id.textTabItem).setText(R.string.textCart)
        var icon4 = tab4.findViewById<ImageView>(R.id.iconTabItem)
        Glide.with(context!!).load(R.drawable.icons8_shopping_trolley)
            .apply(RequestOptions().dontAnimate().centerInside().diskCacheStrategy(DiskCacheStrategy.ALL))
            .into(icon4)
        icon4.setColorFilter(ContextCompat.getColor(context!!, R.color.white))
        tabLayout.getTabAt(3)!!.setCustomView(tab4)
        ///////////////////////////////////////////////////////////////////////////////////
        var tab5 = View.inflate(this.context, R.layout.tab_item, null)
        tab5.findViewById<TextView>(R.id.textTabItem).setText(R.string.textProfile)
        var icon5 = tab5.findViewById<ImageView>(R.id.iconTabItem)
        Glide.with(context!!).load(R.drawable.icons8_male_user)
            .apply(RequestOptions().dontAnimate().centerInside().diskCacheStrategy(DiskCacheStrategy.ALL))
            .into(icon5)
        icon5.setColorFilter(ContextCompat.getColor(context!!, R.color.white))
        tabLayout.getTabAt(4)!!.setCustomView(tab5)
        ///////////////////////////////////////////////////////////////////////////////////

        var isAlreadySelectedTab1 = false

        binding.tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Sets the screen title, recolours the selected tab and re-expands the app bar. Index
            // 4 picks its title from whether a user is signed in.
            override fun onTabSelected(it: TabLayout.Tab) {
                when (it.position) {
                    0 -> {
                        binding.tabTitle.text = getString(R.string.textHome)

                        var tv = it.customView!!.findViewById<TextView>(R.id.textTabItem)
                        tv.setTextColor(ContextCompat.getColor(context!!, R.color.md_theme_light_surface))
                        var tabIcon = it.customView!!.findViewById<ImageView>(R.id.iconTabItem)
                        tabIcon.setColorFilter(ContextCompat.getColor(context!!, R.color.md_theme_light_surface))
                        // The flag is set only by onTabUnselected for index 1 and cleared for every
                        // other index. The home list scrolls to the top only when the flag is set and
                        // the fragment is attached.
                        if (isAlreadySelectedTab1) {
                            // The cast holds because setupViewPager adds the HomeFragment first.
                            var fragment = adapter.getItem(0) as HomeFragment
                            if (fragment.isAdded) {
                                fragment.scrollToTop()
                            }
                        }
                    }
                    1 -> {
                        binding.tabTitle.text = getString(R.string.titleFavorites)
                        var tv = it.customView!!.findViewById<TextView>(R.id.textTabItem)
                        tv.setTextColor(ContextCompat.getColor(context!!, R.color.md_theme_light_surface))
                        var tabIcon = it.customView!!.findViewById<ImageView>(R.id.iconTabItem)
                        tabIcon.setColorFilter(ContextCompat.getColor(context!!, R.color.md_theme_light_surface))

                    }
                    2 -> {
                        binding.tabTitle.text = getString(R.string.searchTabTitle)
                        var tv = it.customView!!.findViewById<TextView>(R.id.textTabItem)
                        tv.setTextColor(ContextCompat.getColor(context!!, R.color.md_theme_light_surface))
                        var tabIcon = it.customView!!.findViewById<ImageView>(R.id.iconTabItem)
                        tabIcon.setColorFilter(ContextCompat.getColor(context!!, R.color.md_theme_light_surface))

                    }
                    3 -> {
                        binding.tabTitle.text = getString(R.string.textCart)
                        // The share button shows only on tab 3, and onTabUnselected hides it again for
                        // that index.
                        shareShopping.visibility = View.VISIBLE
                        var tv = it.customView!!.findViewById<TextView>(R.id.textTabItem)
                        tv.setTextColor(ContextCompat.getColor(context!!, R.color.md_theme_light_surface))
                        var tabIcon = it.customView!!.findViewById<ImageView>(R.id.iconTabItem)
                        tabIcon.setColorFilter(ContextCompat.getColor(context!!, R.color.md_theme_light_surface))
                    }
                    4 -> {
                        var tv = it.customView!!.findViewById<TextView>(R.id.textTabItem)
                        tv.setTextColor(ContextCompat.getColor(context!!, R.color.md_theme_light_surface))
                        var tabIcon = it.customView!!.findViewById<ImageView>(R.id.iconTabItem)
                        tabIcon.setColorFilter(ContextCompat.getColor(context!!, R.color.md_theme_light_surface))

                        // Reads FirebaseAuth directly rather than the currentUser field, so the
                        // title is right even before the first auth callback.
                        if (auth.currentUser == null) {
                            binding.tabTitle.text = getString(R.string.signInTitle)
                        } else {
                            binding.tabTitle.text = getString(R.string.textProfile)
                        }
                    }
                }
                appBar.setExpanded(true, true)
            }

            // Restores the white colour and records whether the tab being left is index 1, which
            // onTabSelected reads for index 0.
            override fun onTabUnselected(it: TabLayout.Tab) {
                if (it.position == 3) {
                    shareShopping.visibility = View.GONE
                }
                if (it.position == 1) {
                    isAlreadySelectedTab1 = true
                } else {
                    isAlreadySelectedTab1 = false
                }
                var tv = it.customView!!.findViewById<TextView>(R.id.textTabItem)
                tv.setTextColor(ContextCompat.getColor(context!!, R.color.white))
                var tabIcon = it.customView!!.findViewById<ImageView>(R.id.iconTabItem)
                tabIcon.setColorFilter(ContextCompat.getColor(context!!, R.color.white))
            }

            override fun onTabReselected(it: TabLayout.Tab) {
            }
        })
    }

    /**
     * Builds the side drawer with fixed items. Its width in dp is a fraction of the screen width
     * divided by density: a 1080-pixel phone at density 3 gets 1080*11/15 = 792 px, which is 264
     * dp. A 2560-pixel landscape tablet at density 2 gets 853 px, or 426 dp.
     */
    private fun setupDrawer() {
        val displayMetrics = resources.displayMetrics
        val density = displayMetrics.density
        // Narrower drawer on tablets in landscape
        val drawerWidth = ((if (resources.getBoolean(R.bool.isTablet) && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            displayMetrics.widthPixels * 5 / 15
        } else {
            displayMetrics.widthPixels * 11 / 15
        }) / density).toInt()

        val typeface = ResourcesCompat.getFont(context!!, R.font.appFont)
        drawer = DrawerBuilder().withActivity(this)
            .withSliderBackgroundColor(ContextCompat.getColor(this, R.color.md_theme_light_shadow))
            .withDrawerGravity(Gravity.START)
            .withDisplayBelowStatusBar(true)
            .withTranslucentStatusBar(false)
            .withDrawerWidthDp(drawerWidth)
            .addDrawerItems(
                PrimaryDrawerItem().withName(R.string.menuSendRecipe).withTypeface(typeface).withIcon(R.drawable.icons8_add_tag_2)
                    .withIconTintingEnabled(true).withIconColorRes(R.color.deep_blue).withTextColor(ContextCompat.getColor(this, R.color.drawerItemText))
                    .withSelectable(false),
                PrimaryDrawerItem().withName(R.string.menuRemoveAds).withTypeface(typeface).withIcon(R.drawable.icons8_order_history)
                    .withIconTintingEnabled(true).withIconColorRes(R.color.deep_blue).withTextColor(ContextCompat.getColor(this, R.color.drawerItemText))
                    .withSelectable(false),

                PrimaryDrawerItem().withName(R.string.menuDarkTheme).withTypeface(typeface).withIcon(R.drawable.icons8_night_mode)
                    .withIconTintingEnabled(true).withIconColorRes(R.color.deep_blue).withTextColor(ContextCompat.getColor(this, R.color.drawerItemText))
                    .withSelectable(false),

                DividerDrawerItem(),

                PrimaryDrawerItem().withName(R.string.menuShareApp).withTypeface(typeface).withIcon(R.drawable.icons8_disc_sharing)
                    .withIconTintingEnabled(true).withIconColorRes(R.color.deep_blue).withTextColor(ContextCompat.getColor(this, R.color.drawerItemText))
                    .withSelectable(false),
                PrimaryDrawerItem().withName(R.string.menuRateApp).withTypeface(typeface).withIcon(R.drawable.icons8_high_five)
                    .withIconTintingEnabled(true).withIconColorRes(R.color.deep_blue).withTextColor(ContextCompat.getColor(this, R.color.drawerItemText))
                    .withSelectable(false),

                DividerDrawerItem(),

                PrimaryDrawerItem().withName(R.string.menuOurApps).withTypeface(typeface).withIcon(R.drawable.icons8_info)
                    .withIconTintingEnabled(true).withIconColorRes(R.color.deep_blue).withTextColor(ContextCompat.getColor(this, R.color.drawerItemText))
                    .withSelectable(false),

                PrimaryDrawerItem().withName(R.string.menuContactUs).withTypeface(typeface).withIcon(R.drawable.icons8_send_mail)
                    .withIconTintingEnabled(true).withIconColorRes(R.color.deep_blue).withTextColor(ContextCompat.getColor(this, R.color.drawerItemText))
                    .withSelectable(false),
            )

            .withOnDrawerListener(object : Drawer.OnDrawerListener {
                override fun onDrawerOpened(drawerView: View) {
                }

                override fun onDrawerClosed(drawerView: View) {
                }

                // Moves the main layout by the drawer's width times the slide offset, from 0 to 1,
                // so the content slides along with the drawer. At half open, a 792-pixel drawer
                // shifts it by 396 pixels.
                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                    val slideAmount = drawerView.width * slideOffset
                    binding.mainLayout.translationX = slideAmount
                }
            })

            .withOnDrawerItemClickListener(object : Drawer.OnDrawerItemClickListener {
                // Positions follow the order of the items passed to addDrawerItems above, and the
                // two DividerDrawerItem entries take positions 3 and 6. So send recipe is 0, remove ads 1,
                // theme 2, share 4, rate 5, our apps 7 and contact 8. Reordering that list means
                // updating these cases.
                override fun onItemClick(view: View?, position: Int, drawerItem: IDrawerItem<*>): Boolean {
                    when (position) {
                        8 -> {
                            // Every item except the theme dialog checks for a connected active
                            // network first. Offline, most show a snackbar, but item 0 does
                            // nothing.
                            val conMgr = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                            val netInfo: NetworkInfo? = conMgr.activeNetworkInfo
                            if (netInfo != null && netInfo.isConnected) {
                                sendEmail()
                            } else {
                                showSnackbar(getText(R.string.noInternet) as String)
                            }
                        }
                        // Opens the store app's publisher search and falls back to the web page
                        // when no app handles the market: scheme.
                        7 -> {
                            val conMgr = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                            val netInfo: NetworkInfo? = conMgr.activeNetworkInfo
                            if (netInfo != null && netInfo.isConnected) {
                                try {
                                    val intent: Intent =
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("market://search?q=pub:Example Publisher")
                                        )
                                    startActivityCompat(this@HomeActivity, intent)
                                } catch (ex: ActivityNotFoundException) {
                                    val intent: Intent =
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")
                                        )
                                    startActivityCompat(this@HomeActivity, intent)
                                }
                                logAnalytics("all_our_apps", "app", "all_our_apps")
                            } else {
                                showSnackbar(getText(R.string.noInternet) as String)
                            }
                        }
                        // Opens this app's store page with the same app-then-web fallback as item
                        // 7.
                        5 -> {
                            val conMgr = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                            val netInfo: NetworkInfo? = conMgr.activeNetworkInfo
                            if (netInfo != null && netInfo.isConnected) {
                                try {
                                    val intent: Intent =
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=$packageName")
                                        )
                                    startActivityCompat(this@HomeActivity, intent)
                                } catch (ex: ActivityNotFoundException) {
                                    val intent: Intent =
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                                        )
                                    startActivityCompat(this@HomeActivity, intent)
                                }
                            } else {
                                showSnackbar(getText(R.string.noInternet) as String)
                            }
                        }

                        4 -> {
                            val conMgr = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                            val netInfo = conMgr.activeNetworkInfo
                            if (netInfo != null && netInfo.isConnected) {
                                shareApp()
                            } else {
                                showSnackbar(getText(R.string.noInternet) as String)
                            }
                        }

                        2 -> {
                            showThemeDialog()
                        }

                        1 -> {

                            val conMgr = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                            val netInfo: NetworkInfo? = conMgr.activeNetworkInfo
                            if (netInfo != null && netInfo.isConnected) {
                                showAdsDialog()
                            } else {
                                showSnackbar(getText(R.string.noInternet) as String)
                            }
                        }
                        0 -> {
                            val conMgr = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                            val netInfo: NetworkInfo? = conMgr.activeNetworkInfo
                            if (netInfo != null && netInfo.isConnected) {

                                // A signed-out user is taken to the profile tab, index 4, instead.
                                if (currentUser != null) {
                                    sendRecipe()
                                } else {
                                    binding.tabs.getTabAt(4)!!.select()
                                }
                            }
                        }
                    }
                    // Returning false leaves the click unconsumed, so the drawer applies its
                    // default handling.
                    return false
                }
            })
            .build()
        // Selection -1 leaves no item highlighted, since every item is unselectable.
        drawer!!.setSelection(-1L)
        // A transparent scrim, because the content already slides aside with the drawer.
        drawer!!.drawerLayout.setScrimColor(ContextCompat.getColor(this, android.R.color.transparent))
        drawer!!.drawerLayout.setDrawerElevation(resources.getDimension(R.dimen.drawerElevation))
    }

    /**
     * Preselects the stored night mode. MODE_NIGHT_NO checks rus and MODE_NIGHT_YES checks mda.
     * Both a missing key and a stored MODE_NIGHT_FOLLOW_SYSTEM give -1, which checks eng.
     */
    private fun showThemeDialog() {
        val darkDialog = Dialog(context!!)
        darkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        darkDialog.window!!.setBackgroundDrawableResource(R.drawable.choice_dialog)
        darkDialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        val bindingDialog = RadioGroupBinding.inflate(layoutInflater)
        val viewDialog: View = bindingDialog.root

        darkDialog.setContentView(viewDialog)
        darkDialog.setCancelable(true)

        val sharedPrefDarkT = getSharedPreferences("dark_theme", MODE_PRIVATE)
        var sharedPrefSelT = -1
        if (sharedPrefDarkT.contains("mode")) {
            sharedPrefSelT = sharedPrefDarkT.getInt("mode", -1)
        }
        if (sharedPrefSelT != -1) {
            when (sharedPrefSelT) {
                AppCompatDelegate.MODE_NIGHT_NO -> bindingDialog.rus.isChecked = true
                AppCompatDelegate.MODE_NIGHT_YES -> bindingDialog.mda.isChecked = true
            }
        } else {
            bindingDialog.eng.isChecked = true
        }

        bindingDialog.btnNegative.setOnClickListener {
            darkDialog.dismiss()
        }

        bindingDialog.btnPositive.setOnClickListener {
            onThemeDialogButtonClick(bindingDialog, darkDialog, this, it)
        }

        darkDialog.show()

    }

    /**
     * Applies the checked radio's mode and closes the dialog. When no radio is checked, nothing
     * happens and the dialog stays open.
     */
    private fun onThemeDialogButtonClick(
        bindingDialog: RadioGroupBinding,
        darkDialog: Dialog,
        activity: HomeActivity,
        view: View
    ) {
        if (bindingDialog.eng.isChecked) {
            darkDialog.dismiss()

            activity.applyTheme(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

        } else if (bindingDialog.mda.isChecked) {
            darkDialog.dismiss()

            // The mode stored here must equal the constant that showThemeDialog compares with,
            // or the radio will not be preselected next time. The same holds for MODE_NIGHT_NO
            // below.
            activity.applyTheme(AppCompatDelegate.MODE_NIGHT_YES)

        } else if (bindingDialog.rus.isChecked) {
            darkDialog.dismiss()

            activity.applyTheme(AppCompatDelegate.MODE_NIGHT_NO)

        }
    }

    /**
     * Pops the fragment back stack to its first entry while state is not yet saved, which avoids
     * the exception a pop after onSaveInstanceState throws. It then switches the app's night mode,
     * which recreates started activities, and stores the mode that onCreate and showThemeDialog
     * read.
     */
    private fun applyTheme(mode: Int) {

        if (!supportFragmentManager.isStateSaved) {
            supportFragmentManager.popBackStack(0, 0)
        }

        AppCompatDelegate.setDefaultNightMode(mode)

        val sharedDarkTheme =
            getSharedPreferences("dark_theme", MODE_PRIVATE)
        val editDark = sharedDarkTheme!!.edit()
        editDark.putInt("mode", mode)
        editDark.apply()
    }

    /**
     * Steps in order: close an open drawer, otherwise return to the home tab. On the home tab, a
     * press within 2000 ms of the previous one exits, or requests a review when shouldAskRate
     * agrees. For example, presses at 10000 and 11500 ms exit, while 10000 and 12500 ms only show
     * the hint again.
     */
    override fun onBackPressed() {
        if (drawer != null) {
            if (drawer!!.isDrawerOpen) {
                drawer!!.closeDrawer()
                return
            }
        }
        val firstTab = binding.tabs.getTabAt(0)!!
        if (!firstTab.isSelected) {
            binding.tabs.getTabAt(0)!!.select()
        } else {
            if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                if (shouldAskRate()) {
                    requestReview()
                } else {
                    supportFragmentManager.popBackStack()
                    super.onBackPressed()
                }
            } else {
                val text = getText(R.string.pressBackAgain) as String
                showSnackbar(text)
            }
            lastBackPressTime = System.currentTimeMillis()
        }
    }

    /**
     * Anchors the short snackbar to mainLayout, so it appears within the main content.
     */
    private fun showSnackbar(text: String) {
        Snackbar.make(
            binding.mainLayout,
            text,
            Snackbar.LENGTH_SHORT
        ).show()
    }

    /**
     * Asks the review manager for a review flow and launches it when the request succeeds. It then
     * logs "rate_app" once the flow completes.
     */
    private fun requestReviewFlow() {
        val manager = ReviewManagerFactory.create(context!!)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val flow = manager.launchReviewFlow(this@HomeActivity, task.result)

                // The flow has finished. The API does not indicate whether the user
                // reviewed or not, or even whether the review dialog was shown.
                flow.addOnCompleteListener {
                    logAnalytics("rate_app", "app", "rate_app")
                }
            }
        }
    }

    private fun goBack(activity: HomeActivity) {
        activity.onBackPressed()
    }

    /**
     * Runs the full back logic 500 ms later on the main thread: closing the drawer, returning to
     * the home tab, or the double-press exit.
     */
    fun goBackDelayed() {
        Handler(Looper.getMainLooper()).postDelayed({ goBack(this) }, 500L)
    }

    /**
     * Counts calls in the "isAskNotification" preferences and returns true once the count reaches
     * 5 and at least five days have passed since the last true result. A missing or one-character
     * "days" value counts as five days. On a fresh install, the count goes 2, 3, 4, 5, so the
     * fourth call returns true. It then resets to 0 and needs five more calls and five more days.
     */
    private fun shouldAskNotification(): Boolean {

        var starts = 1
        val elapsed: Long

        val sharedPrefAsk =
            getSharedPreferences("isAskNotification", MODE_PRIVATE)

        if (sharedPrefAsk.contains("starts")) {
            starts = sharedPrefAsk.getInt("starts", 0)
        }

        if (sharedPrefAsk.contains("days")) {
            val days = sharedPrefAsk.getString("days", "")!!
            elapsed = if (days.length > 1) {
                System.currentTimeMillis() - days.toLong()
            } else {
                TimeUnit.DAYS.toMillis(5)
            }

        } else {
            elapsed = TimeUnit.DAYS.toMillis(5)
        }
        val editAsk = sharedPrefAsk.edit()
        starts++
        if (starts >= 5 && elapsed >= TimeUnit.DAYS.toMillis(5)) {
            editAsk.putString("days", System.currentTimeMillis().toString())
            editAsk.apply()
            starts = 0
            editAsk.putInt("starts", starts)
            editAsk.apply()

            return true
        }
        editAsk.putInt("starts", starts)
        editAsk.apply()

        return false
    }

    /**
     * Reads the "isAskRate" preferences and returns true when the stored count is at least 5 or
     * three days have passed since the stored "days". It then writes the current time and a count
     * of 0. With neither key stored, both values are zero, so it returns false and writes nothing.
     */
    private fun shouldAskRate(): Boolean {

        var starts = 0
        val elapsed: Long

        val sharedPrefAsk =
            getSharedPreferences("isAskRate", MODE_PRIVATE)

        if (sharedPrefAsk.contains("starts")) {
            starts = sharedPrefAsk.getInt("starts", 0)
        }

        if (sharedPrefAsk.contains("days")) {
            val days = sharedPrefAsk.getString("days", "")!!
            elapsed = if (days.length > 1) {
                System.currentTimeMillis() - days.toLong()
            } else {
                TimeUnit.DAYS.toMillis(0)
            }

        } else {
            elapsed = TimeUnit.DAYS.toMillis(0)
        }
        val editAsk = sharedPrefAsk.edit()
        if (starts >= 5 || elapsed >= TimeUnit.DAYS.toMillis(3)) {
            editAsk.putString("days", System.currentTimeMillis().toString())
            editAsk.apply()
            starts = 0
            editAsk.putInt("starts", starts)
            editAsk.apply()

            return true
        }

        return false
    }

    /**
     * Compares the stored reward timestamp with now. A timestamp stored 23 hours ago gives true,
     * and one 24 hours old or older gives false. A missing or empty value fails the length check
     * and gives false.
     */
    private fun isRecentlyRewarded(): Boolean {
        val currentDate = System.currentTimeMillis()
        mSettings2 = getSharedPreferences(rewardPrefsName, 0)
        var name: String? = ""
        if (mSettings2.contains(rewardKey)) {
            name = mSettings2.getString(rewardKey, "")
        }
        // Rewarded ads switch banners off for one day
        return name!!.length > 1 && currentDate - name.toLong() < TimeUnit.DAYS.toMillis(1)
    }

    /**
     * True when the premium flag is non-empty, which happens after a no-ads purchase was found. It
     * is also true when the flag is missing or empty but a reward was granted within the last day.
     */
    fun isAdsRemoved(): Boolean {
        var name: String? = ""
        if (mSettings.contains(numbersKey)) {
            name = mSettings.getString(numbersKey, "")
        }

        if (name != null && name.isEmpty() && isRecentlyRewarded()) {
            name = "1"
        }
        return name!!.isNotEmpty()
    }

    /**
     * Width for the adaptive banner in dp: for example, 1080 pixels at density 2.625 is 411 dp.
     * The height depends on the current orientation.
     */
    private fun createAdSize(): AdSize {
        val outMetrics = resources.displayMetrics
        val widthPixels = outMetrics.widthPixels
        val density = outMetrics.density
        val adWidth = (widthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The stored theme, also when an app shortcut starts this screen without the splash screen.
        AppCompatDelegate.setDefaultNightMode(getSharedPreferences("dark_theme", MODE_PRIVATE).getInt("mode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM))
        super.onCreate(savedInstanceState)

        // The recipe list is loaded into the shared ArrayStore only while it is empty, so later
        // creations reuse it.
        if (ArrayStore.recipes.isEmpty()) {
            ArrayStore.recipes = RecipeLoader(context!!).loadRecipes()
        }

        // Phones are locked to portrait, and tablets may rotate, which lets setupDrawer choose its
        // landscape width.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        binding = AppBarPagerBinding.inflate(layoutInflater)

        setContentView(binding.root)

        // Runs every time the activity is created, so each creation advances the notification
        // counter when the other conditions hold.
        requestNotificationPermission()

        dayRecipe = intent.getIntExtra("dayRecipe", 50)

        homeFragment = HomeFragment()

        // view pager
        setupViewPager(binding.pager)
        // set the view pager
        binding.tabs.setupWithViewPager(binding.pager)
        // call the tabs
        setupTabs()

        // Must be assigned before the ad thread and the billing client start below, because both
        // reach it through isAdsRemoved or the purchase handlers.
        mSettings = getSharedPreferences("premium", 0)

        requestConsentInfo()

        // Ad SDK initialisation runs off the main thread. Banner loading comes back to it through
        // onAdsReady.
        Thread { initAds(this@HomeActivity, this@HomeActivity) }.start()

        setupBillingClient()

        // setupTabs already registered a listener that calls appBar.setExpanded. Any tab selection
        // before this assignment would throw, so the shortcut selections below must stay after it.
        appBar = binding.appBar

        setupAuth()

        setupDrawer()

        binding.image.setOnClickListener { onMenuButtonClick(this@HomeActivity, it) }
        // Must be assigned before a shortcut selects tab 3, whose listener changes this view's
        // visibility.
        shareShopping = binding.icon

        if ("favorites" == intent.action) {
            fromShortcut = true
            binding.tabs.getTabAt(1)!!.select()
        } else {
            if ("shoppingCart" == intent.action) {
                fromShortcut = true
                binding.tabs.getTabAt(3)!!.select()

            }
        }

        val numOpenRecipe: String = intent.getStringExtra("numOpenRecipe") ?: ""
        if (numOpenRecipe.isNotEmpty()) {
            // The notification is opening the recipe
            val numOpenRecipeMod = numOpenRecipe.replaceRange(0, 1, "0").toString()

            for (i in ArrayStore.recipes.indices) {

                val currentItem: String = ArrayStore.recipes[i].number.toString()

                if (padNumber(currentItem) == padNumber(numOpenRecipeMod)) {
                    // Stores the remote config count "numbersOfRecipesToInterstitial" minus one
                    // under "numbers" in the "openstointerstitial" preferences before the recipe
                    // opens.
                    val numbers =
                        Firebase.remoteConfig.getLong("numbersOfRecipesToInterstitial").toInt() - 1
                    val sharedPrefToInterstitial: SharedPreferences =
                        getSharedPreferences("openstointerstitial", MODE_PRIVATE)

                    val editToInterstitial = sharedPrefToInterstitial.edit()
                    editToInterstitial.putInt("numbers", numbers)
                    editToInterstitial.apply()

                    openRecipe(ArrayStore.recipes[i].numArray)
                }

            }
        }

        val manager = AppUpdateManagerFactory.create(context!!)
        val appUpdateInfoTask = manager.appUpdateInfo

        val updateType = AppUpdateType.FLEXIBLE

        // When the store reports an update, it starts the flexible in-app update flow with this
        // activity.
        appUpdateInfoTask.addOnSuccessListener { info: AppUpdateInfo ->
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                manager.startUpdateFlowForResult(info, updateType, this, 111001)
            }
        }
    }

    /**
     * Left-pads with zeros to six characters, adding at most five. For example, "7" becomes
     * "000007", and strings of six or more characters come back unchanged. An empty string becomes
     * "00000", because the loop runs only five times.
     */
    fun padNumber(numOpenRecipe: String): String {
        var numOpenRecipeMod = numOpenRecipe
        repeat(5) {
            if (numOpenRecipeMod.length < 6) {
                numOpenRecipeMod = "0$numOpenRecipeMod"
            }
        }
        return numOpenRecipeMod
    }

    /**
     * Ends the billing connection, drops pending MAX retries so none runs after destruction, and
     * destroys both banners.
     */
    override fun onDestroy() {
        // Release BillingClient resources
        billingClient.endConnection()
        rewardedRetryHandler.removeCallbacksAndMessages(null)
        adView?.destroy()
        maxAdView?.destroy()
        super.onDestroy()
    }

    /**
     * Pauses the AdMob banner and stops MAX auto-refresh while the screen is not in the
     * foreground. onResume reverses both.
     */
    override fun onPause() {
        adView?.pause()
        maxAdView?.stopAutoRefresh()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
        maxAdView?.startAutoRefresh()
    }

    override fun onStart() {
        super.onStart()
        auth.addAuthStateListener(authListener)
    }

    /**
     * Detaches the auth listener and the latest favourites listener, so neither fires while the
     * activity is stopped.
     */
    override fun onStop() {
        super.onStop()
        auth.removeAuthStateListener(authListener)
        favoritesWatch?.let { (reference, listener) -> reference.removeEventListener(listener) }
    }

    /**
     * The order of addFragment calls fixes the tab indices 0 to 4 that setupTabs, the tab
     * listener, the drawer, the shortcuts and onBackPressed use. The home fragment gets dayRecipe
     * as "numDay".
     */
    private fun setupViewPager(viewPager: ViewPager) {
        val bundle = Bundle()
        bundle.putInt("numDay", dayRecipe)
        homeFragment!!.arguments = bundle
        adapter = TabPagerAdapter(supportFragmentManager)
        adapter.addFragment(homeFragment!!, getString(R.string.textHome))
        adapter.addFragment(FavoritesFragment(), getString(R.string.textFavMain))
        adapter.addFragment(SearchFragment(), getString(R.string.titleSearch))
        adapter.addFragment(ShoppingListFragment(), getString(R.string.textCart))
        adapter.addFragment(ProfileFragment(), getString(R.string.textProfile))
        viewPager.adapter = adapter
    }

    /**
     * Held in the companion, so they are reachable without an instance. Reading either before
     * onCreate assigns it throws, because both are lateinit.
     */
    companion object {
        lateinit var shareShopping: ImageView
        lateinit var appBar: AppBarLayout

        /**
         * Ignores a null intent and otherwise calls startActivity directly.
         * ActivityNotFoundException reaches the caller, which is why the share, email and store
         * actions catch it.
         */
        @JvmStatic
        fun startActivityCompat(context: Context, intent: Intent?) {
            if (intent == null) {
                return
            }

            context.startActivity(intent)
        }
    }
}
