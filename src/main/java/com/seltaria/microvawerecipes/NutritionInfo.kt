/*
 * Turns a JSON array of nutrition entries into NutritionInfo objects that keep every value as a
 * string. parseList walks the array and hands each element to parseNutrition.
 */
package com.seltaria.microvawerecipes

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class NutritionInfo(
    val name: String,
    val prot: String,
    val fat: String,
    val carb: String,
    val kcal: String,
) {
    companion object {
        private fun parseNutrition(jsonObject: JSONObject): NutritionInfo {
            // Missing keys become empty strings instead of errors, so a partial entry still yields
            // an object, and org.json gives numeric values back in their text form.
            val name = jsonObject.optString("name", "")
            val prot = jsonObject.optString("protein", "")
            val fat = jsonObject.optString("fat", "")
            val carb = jsonObject.optString("carbo", "")
            val kcal = jsonObject.optString("kcal", "")

            return NutritionInfo(name, prot, fat, carb, kcal)
        }

        fun parseList(array: JSONArray): ArrayList<NutritionInfo> {
            val list = ArrayList<NutritionInfo>()
            val length = array.length()
            for (i in 0 until length) {
                // An element that is not a JSON object throws here and is skipped, so the result
                // can be shorter than the array.
                try {
                    list.add(parseNutrition(array.getJSONObject(i)))
                } catch (e: JSONException) {
                    continue
                }
            }

            return list
        }
    }
}
