/*
 * Shows a filtered list of the recipes held in ArrayStore. onCreate reads "num", sets up the list
 * and, when allowed, a spinner. showRecipes refills the shared recipes list from ArrayStore and
 * renames the toolbar for the current num. The adapter holds that same list, so each refill
 * followed by notifyDataSetChanged updates the rows in place, and a tapped row gives its numArray
 * back to openRecipe.
 */
package com.seltaria.microvawerecipes

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.binding.CardItemBinding
import app.binding.ListScreenBinding
import app.res.RecipeImageLoader

/**
 * The recipes of one category ("num" a category index; the recipes number categories from 1), one
 * meal ("num" 100..103, the recipes' meal) or the new recipes ("num" 1000). The spinner switches
 * between the entries of the same group; callers that pass "isVisible" = false get the list without
 * it.
 */
class CategoryActivity : AppCompatActivity() {
    private lateinit var binding: ListScreenBinding
    private lateinit var adapter: RecipeCardAdapter
    private val recipes = ArrayList<Recipes>()
    private var num = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Phones are locked to portrait; tablets, as set by the isTablet resource, may rotate.
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        binding = ListScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Loads the recipes here when nothing has filled ArrayStore yet, so the filter below has
        // data.
        if (ArrayStore.recipes.isEmpty()) {
            ArrayStore.recipes = RecipeLoader(this).loadRecipes()
        }
        num = intent.getIntExtra("num", 0)

        binding.topToolbar.setNavigationIcon(R.drawable.arrow_back)
        binding.topToolbar.setNavigationOnClickListener { onBackPressed() }

        // The adapter keeps a reference to recipes, not a copy, and showRecipes clears and refills
        // that list.
        adapter = RecipeCardAdapter(recipes) { openRecipe(it) }
        binding.rv.layoutManager = LinearLayoutManager(this)
        binding.rv.adapter = adapter

        // Categories switch among the categories, meals among the meals; the new recipes have no
        // group.
        val names = resources.getStringArray(if (num >= 100) R.array.mealNames else R.array.categoryNames)
        // first converts between num and spinner position: meal 102 is position 2, and category 3
        // is position 3.
        val first = if (num >= 100) 100 else 0
        // Both a false isVisible and num 1000 hide abl, leaving no spinner to switch with.
        if (!intent.getBooleanExtra("isVisible", true) || num == 1000) {
            binding.abl.visibility = View.GONE
        } else {
            binding.spinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, names)
            binding.spinner.setSelection(num - first, false)
            binding.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // The spinner position maps back to num, and then the list and title are
                    // rebuilt.
                    num = first + position
                    showRecipes()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
        showRecipes()
    }

    private fun showRecipes() {
        recipes.clear()
        for (recipe in ArrayStore.recipes) {
            // Worked cases: num 2 keeps recipes whose category is 3 and titles the screen
            // categoryNames[2]; num 101 keeps meal 101 and titles it mealNames[1].
            val inGroup = when {
                num == 1000 -> recipe.new != 0
                num >= 100 -> recipe.meal == num
                else -> recipe.category == num + 1
            }
            if (inGroup) {
                recipes.add(recipe)
            }
        }
        binding.topToolbar.title = when {
            num == 1000 -> getString(R.string.newRecipes)
            num >= 100 -> resources.getStringArray(R.array.mealNames)[num - 100]
            else -> resources.getStringArray(R.array.categoryNames)[num]
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * num indexes ArrayStore.recipes. The single recipe is sent inside an ArrayList under
     * "numRecipe", as HomeActivity sends it.
     */
    fun openRecipe(num: Int) {
        val intent = Intent(this, RecipeActivity::class.java)
        val numRecipeList = ArrayList<Any?>()
        numRecipeList.add(ArrayStore.recipes[num])
        intent.putExtra("numRecipe", numRecipeList)
        startActivity(intent)
    }
}

/**
 * One row per recipe: image, title and the ingredient and step counts. A tap hands the recipe's
 * numArray to open.
 */
class RecipeCardAdapter(private val items: ArrayList<Recipes>, private val open: (Int) -> Unit) :
    RecyclerView.Adapter<RecipeCardAdapter.CardViewHolder>() {

    class CardViewHolder(val binding: CardItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        return CardViewHolder(CardItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val recipe = items[position]
        val context = holder.itemView.context
        // A new loader per bind is enough because it keeps no state; it tags the image view, so a
        // row recycled before its picture arrives still shows the right one.
        RecipeImageLoader().load(recipe.number.toString(), holder.binding.flagImage, context)
        holder.binding.choiceName.text = recipe.title
        // Counts are lines: the text is split at newlines and trailing empty pieces are dropped,
        // so "a\nb\n\n" counts 2.
        holder.binding.ranking.text = context.getString(
            R.string.ingredientsCount,
            recipe.ingredients.split("\n").dropLastWhile { it.isEmpty() }.size.toString(),
            recipe.direction.split("\n").dropLastWhile { it.isEmpty() }.size.toString()
        )
        // The click hands back numArray, the recipe's index in ArrayStore, not its position in
        // this filtered list.
        holder.itemView.setOnClickListener { open(recipe.numArray) }
    }
}
