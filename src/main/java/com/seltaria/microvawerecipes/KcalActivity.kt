/*
 * Shows a fixed nutrition table from a bundled raw JSON file and, unless ads are switched off, a
 * banner ad. onCreate sets the five header labels, reads the file into one string and hands the
 * parsed list to NutritionAdapter. It then either hides the banner or configures it and loads an
 * ad. The banner then follows the activity's lifecycle: paused in onPause, resumed in onResume and
 * destroyed in onDestroy.
 */
package com.seltaria.microvawerecipes

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.binding.AdToolbarBinding

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize

import org.json.JSONArray

import java.util.concurrent.TimeUnit

/**
 * The nutrition table (per 100 g) of the JSON array in res/raw/nutrition.json, under a header row
 * of the five column names.
 */
class KcalActivity : AppCompatActivity() {
    private lateinit var binding: AdToolbarBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        binding = AdToolbarBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.title = getString(R.string.kcalTitle)
        binding.toolbar.setNavigationIcon(R.drawable.arrow_back)
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }

        binding.labelOne.setText(R.string.kcalName)
        binding.labelTwo.setText(R.string.kcalProtein)
        binding.labelThree.setText(R.string.kcalFat)
        binding.labelFour.setText(R.string.kcalCarbs)
        binding.labelFive.setText(R.string.kcalValue)

        // The whole file is read on the main thread, and use closes the reader even if reading
        // throws. Malformed JSON makes the JSONArray constructor throw, so onCreate fails.
        val text = resources.openRawResource(R.raw.nutrition).bufferedReader().use { it.readText() }
        binding.list.layoutManager = LinearLayoutManager(this)
        binding.list.adapter = NutritionAdapter(NutritionInfo.parseList(JSONArray(text)))

        // When ads are on, the unit id and the size are set before loadAd, in that order.
        if (isAdsRemoved()) {
            binding.banner.visibility = View.GONE
        } else {
            binding.banner.adUnitId = getString(R.string.banner_admob_id)
            binding.banner.setAdSize(AdSize.BANNER)
            binding.banner.loadAd(AdRequest.Builder().build())
        }
    }

    /**
     * A non-empty "premium" value, or a "reward" timestamp less than a day old, removes the
     * banner.
     */
    private fun isAdsRemoved(): Boolean {
        // Both preferences store their value under "numbers". A missing value falls back to the
        // empty default, so the `!!` operator always has a string.
        val premium = getSharedPreferences("premium", Context.MODE_PRIVATE).getString("numbers", "")!!
        val reward = getSharedPreferences("reward", Context.MODE_PRIVATE).getString("numbers", "")!!
        // The length check keeps an empty value away from toLong. Example: stored
        // 1,000,000,000,000 and now 1,000,050,000,000 gives 50,000,000 ms, which is under the
        // 86,400,000 ms of one day, so ads stay off.
        return premium.isNotEmpty() ||
            (reward.length > 1 && System.currentTimeMillis() - reward.toLong() < TimeUnit.DAYS.toMillis(1))
    }

    override fun onPause() {
        // The banner pauses before super.onPause, and onResume mirrors this by resuming it after
        // super.
        binding.banner.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.banner.resume()
    }

    override fun onDestroy() {
        binding.banner.destroy()
        super.onDestroy()
    }

    /**
     * A plain nested class: it needs only the parsed list, nothing from the activity.
     */
    class NutritionAdapter(private val items: ArrayList<NutritionInfo>) :
        RecyclerView.Adapter<NutritionAdapter.NutritionViewHolder>() {

        /**
         * The five TextViews are looked up once per holder, so binding a row does not search the
         * view tree again.
         */
        class NutritionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.findViewById(R.id.kcalName)
            val protein: TextView = view.findViewById(R.id.kcalProtein)
            val fat: TextView = view.findViewById(R.id.kcalFat)
            val carbs: TextView = view.findViewById(R.id.kcalCarbs)
            val kcal: TextView = view.findViewById(R.id.kcalValue)
        }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NutritionViewHolder {
            return NutritionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.kcal_item, parent, false))
        }

        override fun onBindViewHolder(holder: NutritionViewHolder, position: Int) {
            holder.name.text = items[position].name
            holder.protein.text = items[position].prot
            holder.fat.text = items[position].fat
            holder.carbs.text = items[position].carb
            holder.kcal.text = items[position].kcal
        }
    }
}
