package utils

import android.view.View

/**
 * Ids for views made in code (the ad banners), unique among the ids aapt gives the layouts.
 */
object ViewIdGenerator {
    @JvmStatic
    fun generate(): Int = View.generateViewId()
}
