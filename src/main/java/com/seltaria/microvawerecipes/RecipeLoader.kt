/*
 * Builds the app's recipe list from two JSON sources: a raw resource named by a string resource,
 * and an optional update file under the app's data directory. Each source is read line by line
 * into a StringWriter and parsed as an object. The object's "Recipes" array goes to
 * Recipes.parseList, and the update recipes are appended after the bundled ones. Read errors are
 * logged and parse errors printed, so a source whose text does not parse adds no recipes and the
 * load still returns. Last, each recipe's numArray is set to its index in the merged list.
 */
package com.seltaria.microvawerecipes

import android.content.Context
import android.util.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStreamReader
import java.io.StringWriter

/**
 * Reads the bundled recipe JSON and an optional update file from the app's data
 * directory and merges them into one numbered recipe list.
 */
class RecipeLoader(private val mContext: Context) {

    /**
     * Loads the recipe list: the bundled recipes followed by the recipes of the
     * update file, if that file exists.
     */
    fun loadRecipes(): ArrayList<Recipes> {
        // Both names come from string resources; the main name is turned into a raw resource id
        // through getIdentifier.
        val mainFileName = mContext.getString(R.string.main_file_name)
        val updateName = mContext.getString(R.string.update_name)

        // ------------------------------------------------------------------ //
        // 1. Load the bundled raw resource
        // ------------------------------------------------------------------ //
        var inputStream = mContext.resources.openRawResource(
            mContext.resources.getIdentifier(
                mainFileName,
                "raw",
                mContext.packageName
            )
        )

        // Holds the bundled text until step 3, which parses it only after the update file has been
        // handled.
        val writer = StringWriter()

        try {
            val reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
            // readLine strips line terminators, so lines are joined with no separator; in JSON,
            // newlines between tokens are only whitespace, so valid input stays valid.
            var line: String? = reader.readLine()
            while (line != null) {
                writer.write(line)
                line = reader.readLine()
            }
        } catch (e: Exception) {
            Log.e("1", "Unhandled exception while using JSONResourceReader", e)
        } finally {
            // The stream is closed even when reading failed, and an error while closing is only
            // logged.
            try {
                inputStream.close()
            } catch (e: Exception) {
                Log.e("1", "Unhandled exception while using JSONResourceReader", e)
            }
        }

        // ------------------------------------------------------------------ //
        // 2. Load the optional update file already on disk
        // ------------------------------------------------------------------ //
        val file = File("data/data/" + mContext.packageName + "/" + updateName)
        // Stays empty when the update file is absent, so step 4 then appends nothing.
        var updateList = ArrayList<Recipes>()
        if (file.exists()) {
            try {
                inputStream = FileInputStream(file)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }

            val updateWriter = StringWriter()
            try {
                val reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
                var line: String? = reader.readLine()
                while (line != null) {
                    updateWriter.write(line)
                    line = reader.readLine()
                }
            } catch (e: Exception) {
                Log.e("1", "Unhandled exception while using JSONResourceReader", e)
            } finally {
                try {
                    inputStream.close()
                } catch (e: Exception) {
                    Log.e("1", "Unhandled exception while using JSONResourceReader", e)
                }
            }

            val updateString = updateWriter.toString()
            var updateRecipes = JSONArray()
            var jsonObjectUpdate: JSONObject? = JSONObject()
            // If the text does not parse, jsonObjectUpdate keeps the empty object, getJSONArray
            // below throws and is caught, and updateRecipes stays an empty array.
            try {
                jsonObjectUpdate = JSONObject(updateString)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            try {
                updateRecipes = jsonObjectUpdate!!.getJSONArray("Recipes")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            updateList = Recipes.parseList(updateRecipes)
        }

        // ------------------------------------------------------------------ //
        // 3. Parse the bundled raw resource
        // ------------------------------------------------------------------ //
        val jsonString = writer.toString()
        var recipes = JSONArray()
        var jsonObject: JSONObject? = JSONObject()
        try {
            jsonObject = JSONObject(jsonString)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        try {
            recipes = jsonObject!!.getJSONArray("Recipes")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // ------------------------------------------------------------------ //
        // 4. Merge: bundled recipes followed by the update file's recipes
        //    (updateList is cleared afterwards)
        // ------------------------------------------------------------------ //
        val updateSize = updateList.size
        val parseRecipeList = ArrayList<Recipes>()
        parseRecipeList.addAll(Recipes.parseList(recipes))
        if (updateSize > 0) {
            parseRecipeList.addAll(updateList)
            // Clearing the local list leaves the recipes already copied into parseRecipeList in
            // place.
            updateList.clear()
        }
        // Number each recipe by its position in the merged list.
        for (i in parseRecipeList.indices) {
            // Bundled recipes get the lowest indices: with 3 bundled and 2 update recipes,
            // numArray is 0, 1, 2 for the bundled ones and 3, 4 for the update ones.
            parseRecipeList[i].numArray = i
        }

        return parseRecipeList
    }
}
