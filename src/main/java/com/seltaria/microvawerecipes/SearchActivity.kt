/*
 * Filters recipes as the user types. onCreate narrows the shared ArrayStore.recipes to the
 * requested category or meal and keeps that subset in recipes. Every text change then runs search,
 * which rebuilds found from recipes and refreshes the adapter that draws found. ArrayStore.recipes
 * is loaded here only when it is still empty, so the data may already be in memory from earlier.
 */
package com.seltaria.microvawerecipes

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.binding.InputBinding

import java.util.Locale

/**
 * Searches the recipes of "numCategory" ("" or "0" all, "1".."6" a category, "100".."103" a meal) by
 * title and ingredients. An empty query lists them all.
 */
class SearchActivity : AppCompatActivity() {
    private lateinit var query: InputBinding
    private lateinit var adapter: RecipeCardAdapter
    /**
     * Filled once in onCreate with the category subset. found, below, holds the current matches
     * and is the list the adapter draws.
     */
    private val recipes = ArrayList<Recipes>()
    private val found = ArrayList<Recipes>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.activity_search)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.searchTitle)
        toolbar.setNavigationIcon(R.drawable.arrow_back)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // The recipes are loaded lazily: this runs only while the shared list is still empty.
        if (ArrayStore.recipes.isEmpty()) {
            ArrayStore.recipes = RecipeLoader(this).loadRecipes()
        }
        val numCategory = intent.getStringExtra("numCategory") ?: ""
        for (recipe in ArrayStore.recipes) {
            // Numbers from 100 up are matched against meal, smaller ones against category. For
            // example, "101" keeps recipes whose meal is 101, and "3" keeps those whose category
            // is 3.
            val inCategory = when {
                numCategory.isEmpty() || numCategory == "0" -> true
                numCategory.toInt() >= 100 -> recipe.meal == numCategory.toInt()
                else -> recipe.category == numCategory.toInt()
            }
            if (inCategory) {
                recipes.add(recipe)
            }
        }

        // The adapter has to exist before the first search, because search calls
        // notifyDataSetChanged on it.
        adapter = RecipeCardAdapter(found) { openRecipe(it) }
        val list = findViewById<RecyclerView>(R.id.list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter

        query = InputBinding.bind(findViewById(R.id.query))
        query.username.setHint(R.string.searchHint)
        query.username.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                search(s.toString())
            }
        })
        // Every string contains "", so this first call lists the whole category subset.
        search("")
    }

    private fun search(text: String) {
        // The query and the recipe text are lowercased with the same locale, and the query is
        // trimmed, so "  Soup " matches "soup".
        val words = text.trim().lowercase(Locale.getDefault())
        found.clear()
        for (recipe in recipes) {
            if (recipe.title.lowercase(Locale.getDefault()).contains(words) ||
                recipe.ingredients.lowercase(Locale.getDefault()).contains(words)) {
                found.add(recipe)
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * num indexes ArrayStore.recipes; the recipe goes inside an ArrayList under "numRecipe".
     */
    fun openRecipe(num: Int) {
        // The recipe travels inside a one-element ArrayList under the "numRecipe" key.
        val intent = Intent(this, RecipeActivity::class.java)
        val numRecipeList = ArrayList<Any?>()
        numRecipeList.add(ArrayStore.recipes[num])
        intent.putExtra("numRecipe", numRecipeList)
        startActivity(intent)
    }
}
