/*
 * Robolectric tests for KcalActivity, each starting a fresh instance through start() and reading
 * its views. The table test takes its expected row count and first-row values from the raw
 * nutrition resource, so it follows the shipped data rather than fixed literals. The banner test
 * writes the "numbers" key of the "premium" and "reward" preference files before each start. Those
 * files persist between starts within a test, which is why premium is cleared before the reward
 * cases.
 */
package com.seltaria.microvawerecipes

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KcalActivityTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun start() = Robolectric.buildActivity(KcalActivity::class.java, Intent(context, KcalActivity::class.java)).setup().get()

    @Test
    fun theShippedTableIsShownUnderItsHeader() {
        val activity = start()
        assertEquals(
            listOf("Food, 100 g", "Protein", "Fat", "Carbs", "kcal"),
            listOf(R.id.labelOne, R.id.labelTwo, R.id.labelThree, R.id.labelFour, R.id.labelFive)
                .map { activity.findViewById<TextView>(it).text.toString() }
        )
        val shipped = JSONArray(context.resources.openRawResource(R.raw.nutrition).bufferedReader().readText())
        val list = activity.findViewById<RecyclerView>(R.id.list)
        assertEquals(shipped.length(), list.adapter!!.itemCount)
        // The RecyclerView has no child rows until it is measured and laid out; with unspecified
        // (0) measure specs and a 3000-pixel-tall layout, child 0 is the row for adapter position
        // 0.
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        val first = listOf(R.id.kcalName, R.id.kcalProtein, R.id.kcalFat, R.id.kcalCarbs, R.id.kcalValue)
            .map { list.getChildAt(0).findViewById<TextView>(it).text.toString() }
        val entry = shipped.getJSONObject(0)
        // The JSON key "carbo" feeds the carbs column, and values are compared as raw strings, so
        // a shipped "2.7" must appear exactly as "2.7".
        assertEquals(listOf("name", "protein", "fat", "carbo", "kcal").map { entry.getString(it) }, first)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.banner).visibility)
    }

    @Test
    fun premiumOrAFreshRewardHidesTheBanner() {
        context.getSharedPreferences("premium", Context.MODE_PRIVATE).edit().putString("numbers", "1").commit()
        assertEquals(View.GONE, start().findViewById<View>(R.id.banner).visibility)

        context.getSharedPreferences("premium", Context.MODE_PRIVATE).edit().clear().commit()
        val reward = context.getSharedPreferences("reward", Context.MODE_PRIVATE)
        reward.edit().putString("numbers", System.currentTimeMillis().toString()).commit()
        assertEquals(View.GONE, start().findViewById<View>(R.id.banner).visibility)
        // 25 × 3600 × 1000 ms dates the reward 25 hours back, which is expected to count as
        // expired and bring the banner back.
        reward.edit().putString("numbers", (System.currentTimeMillis() - 25 * 3600 * 1000L).toString()).commit()
        assertEquals(View.VISIBLE, start().findViewById<View>(R.id.banner).visibility)
    }
}
