/*
 * One shared, mutable list of recipes that any code may replace or read; it lives as long as the
 * process.
 */
package com.seltaria.microvawerecipes

/**
 * The recipes of the whole process: loaded by the splash screen (RecipeLoader) and read by every
 * screen by position (Recipes.numArray). Empty until loaded.
 */
object ArrayStore {
    var recipes: ArrayList<Recipes> = ArrayList()
}
