package app

import android.content.Context
import app.res.readDataFile
import org.json.JSONObject

/**
 * Reads the recipe notes that the recipe screen writes to data/data/<package>/tipslist.json:
 * {"tips":[{"<6-digit recipe number>":"…"}, …]}.
 */
class TipsReader(private val context: Context) {

    /**
     * The stored notes, or an empty object when there is no file or its text is not JSON (the
     * recipe screen then finds no "tips" and starts an empty list).
     */
    fun load(): JSONObject = readDataFile(context, "tipslist.json")
}
