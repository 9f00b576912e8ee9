package com.seltaria.microvawerecipes

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import app.res.DrawableRes
import app.res.IdRes
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.bumptech.glide.Glide
import databinding.ActivityMicrovawe1Binding
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlin.math.pow
import q0.h_2

class RecipeActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMicrovawe1Binding
    private var adView: View? = null
    private var interstitialAd2: MaxInterstitialAd? = null



    /**
     * Drives interstitial reloading. backoff counts consecutive load failures and is shared with
     * the creator of the listener through the Ref.
     */
    private class InterstitialAdListener(private val activity: RecipeActivity, private val backoff: Ref.DoubleRef) :
        MaxAdListener {
        override fun onAdLoaded(p0: MaxAd) {
            // A successful load ends the failure streak, so the next failure waits 2 seconds
            // again.
            backoff.element = 0.0
            // Each finished load also zeroes the "numbers" counter in the "openstointerstitial"
            // preferences.
            val sharedPreference = activity.getSharedPreferences("openstointerstitial",
                Context.MODE_PRIVATE)
            val editor = sharedPreference.edit()
            editor.putInt("numbers", 0)
            editor.apply()
        }

        override fun onAdDisplayed(p0: MaxAd) {

        }

        /**
         * Requests the next interstitial as soon as one is dismissed. interstitialAd2 must already
         * be set.
         */
        override fun onAdHidden(p0: MaxAd) {
            activity.interstitialAd2!!.loadAd()
        }

        override fun onAdClicked(p0: MaxAd) {

        }

        override fun onAdLoadFailed(p0: String, p1: MaxError) {
            // Retry with exponential backoff, capped at 2^6 seconds
            backoff.element++
            val delayMillis = TimeUnit.SECONDS.toMillis(2.0.pow(kotlin.math.min(6.0, backoff.element)).toLong())
            // Delays run 2, 4, 8, 16 and 32 seconds, then stay at 64 seconds from the sixth
            // failure until a load succeeds. The retry runs on the main thread.
            Handler(Looper.getMainLooper()).postDelayed({
                reloadAd(activity)
            }, delayMillis.toLong())
        }

        override fun onAdDisplayFailed(p0: MaxAd, p1: MaxError) {
            activity.interstitialAd2!!.loadAd()
        }

        private fun reloadAd(activity: RecipeActivity) {
            activity.interstitialAd2!!.loadAd()
        }
    }



    private class AdViewListener(private val activity: RecipeActivity) : MaxAdViewAdListener {
        override fun onAdDisplayFailed(maxAd: MaxAd, maxError: MaxError) = TODO("Not yet implemented")

        override fun onAdLoadFailed(adUnitId: String, maxError: MaxError) = TODO("Not yet implemented")

        override fun onAdLoaded(maxAd: MaxAd) {
            // Keep the content above the loaded banner
            val constraintSet = ConstraintSet()
            constraintSet.n(activity.binding.content)
            // Pins the bottom of main_content to the top of the banner. adView must already be
            // assigned when this fires.
            constraintSet.connect(IdRes.main_content,ConstraintSet.BOTTOM,activity.adView!!.id,ConstraintSet.TOP)
            constraintSet.i(activity.binding.content)
        }
        override fun onAdClicked(p0: MaxAd) {

        }

        override fun onAdCollapsed(p0: MaxAd) {

        }

        override fun onAdDisplayed(p0: MaxAd) {

        }

        override fun onAdExpanded(p0: MaxAd) {

        }

        override fun onAdHidden(p0: MaxAd) {

        }


    }

    private class ImageListener(
        private val activity: RecipeActivity,
        private val holder: RecipeAdapter.RecipeViewHolder
    ) : c6.g_2 {
        override fun b(tasksSnapshot: com.google.firebase.database.a_2) {
            // With no network nothing is requested, and the holder's author photo is left as it
            // was.
            if(activity.checkNetwork(activity.appContext)){
            val requestOption = h_2()
                .X(ContextCompat.getDrawable(activity.appContext,DrawableRes.author_placeholder))
                .i()
                .c()
                .e()
                .h0(true)
                .h(c0.a_2.b)
            val glide = Glide.with(activity.appContext).load(tasksSnapshot.e())
            glide.apply(requestOption).into(holder.getAuthorPhoto())
        }}

        override fun a(error: c6.a_2) {

        }
    }

    private class FullImageLoader(private val activity: RecipeActivity, private val view: ImageView) : (Uri) -> Unit{
        override fun invoke(uri: Uri) {
             loadImage(uri)
        }
        /**
         * Skipped with no network. Otherwise it is the same request as ThumbnailLoader, but passes
         * 512 instead of 256 to W.
         */
        fun loadImage(uri: Uri){
            if(activity.checkNetwork(activity.appContext)){
            val glide = Glide.with(activity.appContext).i()
            val requestOptions = h_2()
                .X(ContextCompat.getDrawable(activity.appContext,DrawableRes.image_placeholder))
                .c()
                .h(c0.a_2.a)
                .W(512, 512)
            glide.apply(requestOptions).H0(g0.h_2(uri.toString())).into(view)
        }}
    }
    private class ThumbnailLoader(private val activity: RecipeActivity, private val view: ImageView) : (Uri) -> Unit{
        override fun invoke(uri: Uri) {
            loadImage(uri)
        }
        fun loadImage(uri: Uri){
            if(activity.checkNetwork(activity.appContext)){
            val glide = Glide.with(activity.appContext).i()
            val requestOptions = h_2()
                .X(ContextCompat.getDrawable(activity.appContext,DrawableRes.image_placeholder))
                .c()
                .h(c0.a_2.a)
                .W(256, 256)
            glide.apply(requestOptions).H0(g0.h_2(uri.toString())).into(view)
            }
        }
    }


}
