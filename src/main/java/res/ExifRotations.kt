/*
 * Reads a picture's EXIF orientation through a ContentResolver and maps it to the clockwise turn
 * in degrees that shows the picture upright; callers pass the result of readOrientation to
 * toDegrees.
 */
package res

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import java.io.IOException

/**
 * The EXIF orientation of a picture and the clockwise turn that shows it upright.
 */
object ExifRotations {

    /**
     * Reads the orientation tag of the picture at imageUri. A picture without the tag, or one that
     * cannot be read, gives ORIENTATION_UNDEFINED.
     */
    fun readOrientation(context: Context, resolver: ContentResolver, imageUri: Uri): Int {
        // When openInputStream gives null, the elvis operator supplies ORIENTATION_UNDEFINED. use
        // closes the stream once the tag has been read.
        return try {
            resolver.openInputStream(imageUri)?.use {
                ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
            } ?: ExifInterface.ORIENTATION_UNDEFINED
        } catch (e: IOException) {
            ExifInterface.ORIENTATION_UNDEFINED
        }
    }

    /**
     * 90, 180 or 270 for the turned orientations; 0 for normal, flipped and unknown ones.
     */
    fun toDegrees(orientation: Int): Int {
        // For example, ORIENTATION_ROTATE_270 gives 270, while ORIENTATION_TRANSPOSE falls to else
        // and gives 0.
        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    }
}
