/*
 * Maps a recipe number or category name to a storage path and asks Firebase Storage for that
 * path's download URL. It then either shows the result in an ImageView through Glide or only fills
 * Glide's disk cache. show and preload share downloadUrl, which rebuilds the storage reference
 * from string resources on each call, and pad runs first on every name so numbers match the
 * six-digit file names.
 */
package app.res

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.android.gms.tasks.Task
import com.seltaria.microvawerecipes.R

/**
 * Recipe and category pictures from the app's storage (the bucket database_name, the folder
 * storage_folder): imagesSmall/img<6 digits>.webp for list cards, images/img<6 digits>.webp for
 * large pictures. The view shows recipe_placeholder until a picture arrives, and keeps it when
 * the storage has none.
 */
class RecipeImageLoader {

    /** The small picture of a recipe, scaled to size x size pixels when size is given. */
    fun load(number: String, view: ImageView, ctx: Context, size: Int = 0) {
        // size 0, the default, leaves Glide to size the picture to the view; any positive size
        // requests a square of that many pixels.
        show("imagesSmall/img" + pad(number) + ".webp", view, ctx, size)
    }

    /** The large picture of a recipe. */
    fun loadRecipeImage(number: String, view: ImageView, ctx: Context) {
        show("images/img" + pad(number) + ".webp", view, ctx, 0)
    }

    /** A category tile: the picture named by the category's string, or a recipe's by its number. */
    fun loadCategoryImage(name: String, view: ImageView, ctx: Context) {
        show("images/img" + pad(name) + ".webp", view, ctx, 0)
    }

    /** Fetches a recipe's small picture into Glide's disk cache before a card shows it. */
    fun cacheRecipeImage(number: String, ctx: Context) {
        preload("imagesSmall/img" + pad(number) + ".webp", ctx)
    }

    /** Fetches the large picture of the recipe of the day into Glide's disk cache. */
    fun cacheDayImage(number: String, ctx: Context) {
        preload("images/img" + pad(number) + ".webp", ctx)
    }

    private fun downloadUrl(path: String, ctx: Context): Task<Uri> {
        val folder: StorageReference = FirebaseStorage.getInstance(ctx.getString(R.string.database_name)).reference
            .child(ctx.getString(R.string.storage_folder))
        return folder.child(path).downloadUrl
    }

    private fun show(path: String, view: ImageView, ctx: Context, size: Int) {
        // The placeholder is set before the asynchronous URL lookup, so a recycled view never
        // keeps the previous recipe's picture while it waits.
        view.setImageResource(R.drawable.recipe_placeholder)
        // A recycled view may be asked for another picture before this answer comes.
        view.setTag(R.id.recipeImagePath, path)
        downloadUrl(path, ctx).addOnSuccessListener { uri ->
            if (view.getTag(R.id.recipeImagePath) == path) {
                var options = RequestOptions().placeholder(R.drawable.recipe_placeholder)
                    .error(R.drawable.recipe_placeholder).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                // override makes the picture a square, and centerCrop above fills it by cropping
                // the longer side.
                if (size > 0) options = options.override(size, size)
                // The load is tied to the application context, so it is not bound to the lifecycle
                // of the screen that asked for it.
                Glide.with(ctx.applicationContext).load(uri).apply(options).into(view)
            }
        }
    }

    private fun preload(path: String, ctx: Context) {
        val app = ctx.applicationContext
        downloadUrl(path, app).addOnSuccessListener { uri ->
            Glide.with(app).load(uri).diskCacheStrategy(DiskCacheStrategy.ALL).preload()
        }
    }

    /** Recipe numbers are stored with six digits ("42" is "000042"); other names stay as they are. */
    private fun pad(name: String): String =
        if (name.isNotEmpty() && name.all { it.isDigit() }) name.padStart(6, '0') else name
}
