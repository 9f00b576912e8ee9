package app.res

import android.content.Context
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException

/**
 * Reads the shopping list that the recipe screen and the shopping-list tab write to
 * data/data/<package>/shoplist.json: {"IngredientsNew":[{"<6-digit recipe number>":[{"0":"…"},{"1":"…"}]}, …]}.
 */
class IngredientsFileReader(private val context: Context) {

    /**
     * The stored list, or an empty object when there is no file or its text is not JSON (the
     * callers then find no "IngredientsNew" and show an empty list).
     */
    fun readIngredients(): JSONObject {
        val file = File("data/data/" + context.packageName + "/shoplist.json")
        if (!file.exists()) return JSONObject()
        return try {
            JSONObject(file.readText())
        } catch (e: JSONException) {
            JSONObject()
        } catch (e: IOException) {
            JSONObject()
        }
    }
}
