/*
 * Holds one recipe as a serializable data class whose fields all have defaults, and builds lists
 * of them from a JSON array. Each object is read with opt calls, so a missing or unusable field
 * takes the same default as the constructor, while an element that is not an object is skipped.
 */
package com.seltaria.microvawerecipes

import androidx.annotation.Keep
import java.io.Serializable
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Keep marks the class to be kept when code is shrunk. number is the recipe number that
 * RecipeActivity pads to six characters, and numArray is the index that reloadRecipe reads from
 * ArrayStore.recipes.
 */
@Keep
data class Recipes(
    val title: String = "",
    val category: Int = 0,
    val ingredients: String = "",
    val direction: String = "",
    val number: Int = 0,
    val meal: Int = 0,
    val new: Int = 0,
    val author: String = "",
    val kcal: String ="",
    var mark: String = "",
    var feeds: Int = 0,
    var uid: String ="",
    var numArray: Int = 0): Serializable{
        companion object {
            /**
             * Arguments follow constructor order; optString and optInt return the given default
             * when a key is missing or its value cannot be converted.
             */
            private fun parseRecipe(json: JSONObject): Recipes {
                return Recipes(
                    json.optString("title", ""),
                    json.optInt("category", 0),
                    json.optString("ingredients", ""),
                    json.optString("direction", ""),
                    json.optInt("number", 0),
                    json.optInt("meal", 0),
                    json.optInt("new", 0),
                    json.optString("author", ""),
                    json.optString("kcal", ""),
                    json.optString("mark", ""),
                    json.optInt("feeds", 0),
                    json.optString("uid", ""),
                    json.optInt("numArray",0))
            }
            fun parseList(array: JSONArray): ArrayList<Recipes> {
                val microvaweList = ArrayList<Recipes>()
                val count = array.length()
                for (i in 0 until count) {
                    try {
                        // getJSONObject throws when element i is not an object, and the catch
                        // below skips it.
                        val json = array.getJSONObject(i)
                        microvaweList.add(parseRecipe(json))
                    } catch (je: JSONException) {
                        // Just skip over this item if it is malformed.
                    }
                }
                return microvaweList
            }
        }
    }
