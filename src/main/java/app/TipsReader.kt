package app

import android.content.Context
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException

/**
 * Reads the recipe notes that the recipe screen writes to data/data/<package>/tipslist.json:
 * {"tips":[{"<6-digit recipe number>":"…"}, …]}.
 */
class TipsReader(private val context: Context) {

    /**
     * The stored notes, or an empty object when there is no file or its text is not JSON (the
     * recipe screen then finds no "tips" and starts an empty list).
     */
    fun load(): JSONObject {
        val file = File("data/data/" + context.packageName + "/tipslist.json")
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
