/*
 * Shows a grid of saved recipes whose six-digit numbers are kept as one concatenated string in
 * SharedPreferences. On each resume the string is read, split into numbers, matched against the
 * shared ArrayStore recipe list and turned into one HashMap row per match; then a fresh adapter is
 * built and a Firebase Realtime Database listener is attached per row to fill in its quantity and
 * mark. onPause detaches those listeners, so the next resume rebuilds rows and listeners from
 * scratch. Tapping a card opens the recipe and remembers its index for scrolling back; tapping the
 * remove icon deletes the number from the saved string and the row from the list.
 */
package com.seltaria.microvawerecipes

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.LottieShapeBinding
import app.binding.RecipesBinding
import app.res.RecipeImageLoader
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.math.BigDecimal
import java.math.RoundingMode

class RecipesFragment: Fragment() {


    /**
     * Both references are set in onCreateView and nulled in onDestroyView, so every binding!!
     * below is valid only while the view exists.
     */
    private var _binding: RecipesBinding? = null
    private var binding: RecipesBinding? = null

    private lateinit var adapter: RecyclerView.Adapter<*>
    private lateinit var layoutManager: GridLayoutManager

    /**
     * Six characters per recipe, e.g. "000012000345" holds recipes 12 and 345; stays empty when
     * the preference key is absent.
     */
    private var numbers: String? = ""
    /**
     * Index of the last opened row, set by onItemClick and used by onResume to scroll back to it.
     */
    private var position: Int = 0
    private lateinit var settings: SharedPreferences
    private lateinit var context: Context

    /**
     * Layout manager state read from the saved bundle in onCreate, applied once by setupRecycler
     * and then cleared in onResume.
     */
    private var recycleState: Parcelable? = null

    /**
     * The row keys below reappear as literal strings in loadMarks and bindItem ("NUMBER", "KOL",
     * "MARK", ...), so changing one key means changing those literals too.
     */
    private val prefsName = "mymade"
    private val numbersKey = "numbers"
    private val titleKey = "TITLE"
    private val numberKey = "NUMBER"
    private val numArrayKey = "NUMARRAY"
    private val ingredientsKey = "INGREDIENTS"
    private val directionsKey = "DIRECTIONS"
    private val markCountKey = "KOL"
    private val markKey = "MARK"

    private val numberList : ArrayList<String> = ArrayList()
    /**
     * Each reference is kept with its listener so onPause can detach exactly the listeners that
     * loadMarks attached.
     */
    private val markListeners = ArrayList<Pair<DatabaseReference, ValueEventListener>>()
    private var recipeNameList  =  ArrayList<HashMap<String, Any>>()

    private fun refreshList() {
        var row: HashMap<String, Any>

        numberList.clear()
        // A new list is created rather than reusing the old one, so setupRecycler must build a new
        // adapter around it.
        recipeNameList = ArrayList()
        recipeNameList.clear()
        val charArray = CharArray(6)

        // The saved numbers are a concatenation of six-digit recipe numbers
        if (numbers != null) {
            // Integer division drops a trailing partial chunk: a 14-character string yields two
            // numbers and its last two characters are ignored.
            for (i in 0 until (numbers!!.length / 6)) {

                // Copies characters [i*6, i*6+6) into the reused buffer; String(charArray) then
                // makes an independent copy for each number.
                numbers!!.toCharArray(charArray, 0, i * 6, i * 6 + 6)
                numberList.add(String(charArray))
            }
        }
        // The recipe catalogue is loaded once and shared through ArrayStore across later
        // refreshes.
        if (ArrayStore.recipes.isEmpty()) {
            ArrayStore.recipes = RecipeLoader(context).loadRecipes()
        }
        // Numbers without a matching recipe produce no row, and a number saved twice produces two
        // rows.
        for (index in 0 until numberList.size) {
            // Leading zeros vanish here, so "000012" becomes 12 and the row later stores "12";
            // padNumber restores the six-digit form.
            val recipeNumber = numberList[index].toInt()
            for (recipeIndex in 0 until ArrayStore.recipes!!.size) {
                if (ArrayStore.recipes!![recipeIndex].number == recipeNumber) {
                    row = HashMap()
                    row[titleKey] = ArrayStore.recipes!![recipeIndex].title
                    row[numberKey] = ArrayStore.recipes!![recipeIndex].number.toString()
                    row[numArrayKey] = ArrayStore.recipes!![recipeIndex].numArray
                    row[ingredientsKey] = ArrayStore.recipes!![recipeIndex].ingredients
                    row[directionsKey] = ArrayStore.recipes!![recipeIndex].direction
                    // Defaults shown until MarkListener receives data for this row.
                    row[markCountKey] = 0
                    row[markKey] = 0f
                    recipeNameList.add(row)
                    break

                }
            }
        }
        if (recipeNameList.isNotEmpty()) {
            binding!!.recyclerView.visibility = View.VISIBLE
            binding!!.emptyView.visibility = View.INVISIBLE

        } else {
            binding!!.recyclerView.visibility = View.INVISIBLE
            binding!!.emptyView.visibility = View.VISIBLE
        }
        // The adapter must exist before marks are loaded, because MarkListener notifies it after
        // writing into a row.
        setupRecycler()
        loadMarks()
    }

    /**
     * Creates a new layout manager and adapter on every refresh; the span count is 4 on tablets
     * and 2 otherwise, matching the column logic in bindItem.
     */
    private fun setupRecycler() {
        binding!!.recyclerView.setHasFixedSize(true)

        val isTablet = resources.getBoolean(R.bool.isTablet)

        if (isTablet) {
            layoutManager = GridLayoutManager(context, 4)
        } else {
            layoutManager = GridLayoutManager(context, 2)
        }
        binding!!.recyclerView.layoutManager = layoutManager

        adapter = RecipeAdapter(recipeNameList)

        binding!!.recyclerView.adapter = adapter

        // Restores the previous scroll position once the new adapter is attached; onResume clears
        // the state afterwards.
        if (recycleState != null) {
            binding!!.recyclerView.layoutManager!!.onRestoreInstanceState(recycleState)
        }
    }

    /**
     * When the key is missing, numbers keeps whatever it held before.
     */
    private fun loadSettings() {
        // Load the number
        if (this.settings.contains(numbersKey)) {
            numbers = settings.getString(numbersKey, "")
        }
    }

    /**
     * Attaches one listener per row at <database_root>/marks/<six-digit number>.
     */
    private fun loadMarks() {

        val ref = FirebaseDatabase.getInstance().reference

        for (i in 0 until recipeNameList.size) {
            // Get the recipe number
            val number = recipeNameList[i]["NUMBER"] as String

            // Pad the number to six digits
            val paddedNumber = padNumber(number)

            // Create a firebase listener
            val recipeRef = ref.child(getString(R.string.database_root)).child("marks").child(paddedNumber)
            // Keeps this path's local cache synchronised even while no listener is attached.
            recipeRef.keepSynced(true)

            // The listener fires once with the current value and again on each change, writing
            // into this row wherever it stands then. onPause removes it.
            markListeners.add(recipeRef to recipeRef.addValueEventListener(MarkListener(recipeNameList[i], this)))
        }
    }

    /**
     * Prepends at most five zeros, one per check, until the length reaches six: "12" becomes
     * "012", "0012", "00012" and then "000012"; strings of six or more characters come back
     * unchanged.
     */
    fun padNumber(value: String): String {
        var number = value
        if (number.length < 6) {
            number = "0$number"
        }
        if (number.length < 6) {
            number = "0$number"
        }
        if (number.length < 6) {
            number = "0$number"
        }
        if (number.length < 6) {
            number = "0$number"
        }
        return if (number.length < 6) "0$number" else number
    }

    /**
     * Going through the Float's string form rounds the printed decimal, so 4.25f becomes "4.25"
     * and then 4.3 at one digit with HALF_UP.
     */
    fun roundUp(value: Float, digits: Int): BigDecimal {
        return BigDecimal("" + value).setScale(digits, RoundingMode.HALF_UP)
    }

    /**
     * Holds its row by identity so it can find the row's current index, which shifts when earlier
     * rows are removed.
     */
    class MarkListener(private val row: HashMap<String, Any>,
                       private val fragment : RecipesFragment) : ValueEventListener {

        override fun onDataChange(snapshot: DataSnapshot) {
            if (snapshot.exists()) {
                // Rows keep the defaults of 0 quantity and 0f mark until data arrives. The row is
                // looked up now, as removals shift the rows after it; a removed row is skipped.
                val index = fragment.recipeNameList.indexOfFirst { it === row }
                if (index >= 0) {
                    // Expects both "quantity" and "mark" children to be present as numeric values;
                    // the quantity text must parse as an integer.
                    val quantityText = snapshot.child("quantity").value.toString()
                    fragment.recipeNameList[index][fragment.markCountKey] = Integer.valueOf(quantityText)

                    val markValue =
                        snapshot.child("mark").value.toString()
                    fragment.recipeNameList[index][fragment.markKey] = markValue.toFloat()
                    // Rebinds only the changed card, redrawing its quantity and mark text.
                    fragment.adapter.notifyItemChanged(index)

                }
            }
        }

        /**
         * On cancellation the row keeps its defaults of 0 and 0f.
         */
        override fun onCancelled(databaseError: DatabaseError) {

        }

    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        _binding = RecipesBinding.inflate(inflater, container, false)
        binding = _binding!!
        // The layout is the favourites' one; its empty text is this list's own.
        binding!!.emptyView.setText(R.string.emptyMade)

        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        binding = null
    }

    /**
     * Detaching here stops callbacks while paused; loadMarks attaches fresh listeners on the next
     * resume.
     */
    override fun onPause() {
        super.onPause()
        // loadMarks adds the marks listeners again on the next resume.
        for ((ref, listener) in markListeners) ref.removeEventListener(listener)
        markListeners.clear()
    }

    /**
     * Settings must be loaded before refreshList because the list is built from numbers;
     * refreshList also creates layoutManager before it is used here.
     */
    override fun onResume() {
        super.onResume()

        loadSettings()
        refreshList()
        if (recycleState == null) {
            if (position != -1) {
                // Guards against an index past the end, e.g. after the opened recipe was removed
                // from the saved list.
                if (position < layoutManager.itemCount)
                    layoutManager.scrollToPosition(position)
            }
        }
        // The saved state is applied once; later resumes scroll back to the opened row.
        recycleState = null
    }

    /**
     * Saved under the same key that onCreate reads back into recycleState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (binding != null) {
            if (binding!!.recyclerView.layoutManager != null) {
                outState.putParcelable("recycleState", binding!!.recyclerView.layoutManager!!.onSaveInstanceState())
            }
        }
    }

    /**
     * settings and context are lateinit and first used in onResume, so they must be set here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.settings = requireActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        this.context = requireContext()
        this.recycleState = savedInstanceState?.getParcelable("recycleState")

    }

    // RecipeAdapter class
    inner class RecipeAdapter(private val items: ArrayList<HashMap<String, Any>>) : RecyclerView.Adapter<RecipeAdapter.RecipeViewHolder>() {

        /**
         * Wraps one card's view binding so bindItem can reach its title, footer, subtitle, detail,
         * avatar and animation views.
         */
        inner class RecipeViewHolder(val binding: LottieShapeBinding) : RecyclerView.ViewHolder(binding.root)

        // itemCount's override fun
        // Simply return the size of the dataSet
        override fun getItemCount(): Int {
            return items.size
        }

        // onCreateViewHolder's override fun
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecipeViewHolder {
            // Create a new view, which defines the UI of the list item
            val binding = LottieShapeBinding.inflate(LayoutInflater.from(parent.context), parent, false)

            return RecipeViewHolder(binding)
        }

        // onBindViewHolder's override fun
        override fun onBindViewHolder(holder: RecipeViewHolder, position: Int) {
            bindItem(holder, position)
        }

        // Function to bind the views for each item in the RecyclerView's
        fun bindItem(holder: RecipeViewHolder, position: Int) {

            // The click lambdas below capture this index at bind time, so rows must be rebound
            // whenever their positions change.
            val adapterPosition = holder.adapterPosition

            // Initialize the image loader variable
            val imageLoader = RecipeImageLoader()

            // Load the recipe image
            val number = items[adapterPosition]["NUMBER"].toString()

            imageLoader.load(number, holder.binding.avatar, holder.itemView.context)

            // Count the non-trailing lines of ingredients and directions
            val ingr = items[adapterPosition]["INGREDIENTS"].toString().split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().size
            val dir = items[adapterPosition]["DIRECTIONS"].toString().split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().size

            // The title shows the ingredient and direction line counts through the
            // ingredientsCount format string.
            holder.binding.title.text = String.format(this@RecipesFragment.getString(R.string.ingredientsCount, ingr.toString(), dir.toString()))
            holder.binding.footer.text = items[adapterPosition]["TITLE"] as CharSequence
            // Subtitle shows the quantity, which is 0 until MarkListener fills it.
            holder.binding.subtitle.text = items[adapterPosition]["KOL"].toString()

            val markVal = items[adapterPosition]["MARK"] as Float

            // Whole marks show no decimals (4.0 shows "4"), others show one (4.25 shows "4.3").
            if (Math.floor(markVal.toDouble()).toFloat() == markVal) {
                holder.binding.detail.text = String.format(
                this@RecipesFragment.roundUp(
                    markVal,
                    0
                ).toString())
            } else {
                holder.binding.detail.text = String.format(
                this@RecipesFragment.roundUp(
                    markVal,
                    1
                ).toString())
            }

            // Open the recipe on click
            holder.itemView.setOnClickListener { view -> onItemClick(adapterPosition, this, this@RecipesFragment, view) }

            // Set margins
            val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
            // The column is the index modulo the span count: on tablets column 0 gets the outer
            // left margin, column 3 the outer right, and the middle columns add 8dp (density times
            // 8 px) on the sides shown.
            if (resources.getBoolean(R.bool.isTablet)) {
                val displayMetrics = resources.displayMetrics
                when (adapterPosition % 4) {
                    0 -> {
                        params.setMargins(resources.getDimension(R.dimen.marginOuter).toInt(),
                                resources.getDimension(R.dimen.marginInner).toInt(),
                                resources.getDimension(R.dimen.marginInner).toInt(),
                                resources.getDimension(R.dimen.marginInner).toInt())
                    }
                    1 -> {
                        params.setMargins(resources.getDimension(R.dimen.marginInner).toInt() + (8 * displayMetrics.density).toInt(),
                                resources.getDimension(R.dimen.marginInner).toInt(),
                                resources.getDimension(R.dimen.marginInner).toInt() + (8 * displayMetrics.density).toInt(),
                                resources.getDimension(R.dimen.marginInner).toInt())
                    }
                    2 -> {
                        params.setMargins(resources.getDimension(R.dimen.marginInner).toInt(),
                                resources.getDimension(R.dimen.marginInner).toInt(),
                                resources.getDimension(R.dimen.marginInner).toInt() + (8 * displayMetrics.density).toInt(),
                                resources.getDimension(R.dimen.marginInner).toInt())
                    }
                    else -> {
                        params.setMargins(resources.getDimension(R.dimen.marginInner).toInt(),
                                resources.getDimension(R.dimen.marginInner).toInt(),
                                resources.getDimension(R.dimen.marginOuter).toInt(),
                                resources.getDimension(R.dimen.marginInner).toInt())
                    }
                }
            } else {
                // On phones odd indices are the right column with the outer margin on the right,
                // and even indices get it on the left.
                if (adapterPosition % 2 != 0) {
                    params.setMargins(resources.getDimension(R.dimen.marginInner).toInt(),
                            resources.getDimension(R.dimen.marginInner).toInt(),
                            resources.getDimension(R.dimen.marginOuter).toInt(),
                            resources.getDimension(R.dimen.marginInner).toInt())
                } else {
                    params.setMargins(resources.getDimension(R.dimen.marginOuter).toInt(),
                            resources.getDimension(R.dimen.marginInner).toInt(),
                            resources.getDimension(R.dimen.marginInner).toInt(),
                            resources.getDimension(R.dimen.marginInner).toInt())
                }
            }
            // Reassigned so the margin changes take effect on the view.
            holder.itemView.layoutParams = params

            holder.binding.animation.apply {
                setImageResource(R.drawable.removeIcon)
                // Removal works on the position captured at bind time, kept current by the range
                // rebinding in onRemoveClick.
                setOnClickListener { view -> onRemoveClick(this@RecipesFragment, this@RecipeAdapter, adapterPosition, view) }
            }
        }

        // onItemClick's helper method
        private fun onItemClick(pos: Int, adapter: RecipeAdapter, fragment: RecipesFragment, @Suppress("UNUSED_PARAMETER") view: View) {
            // Skips a stale index that now lies past the end of the list.
            if (pos < adapter.items.size) {
                (fragment.activity as HomeActivity).openRecipe(adapter.items[pos]["NUMARRAY"] as Int)

                // Remembered so onResume scrolls back to this card after the recipe is closed.
                fragment.position = pos
            }
        }

        // onRemoveClick's helper method
        private fun onRemoveClick(fragment: RecipesFragment, adapter: RecipeAdapter, pos: Int, @Suppress("UNUSED_PARAMETER") view: View) {
            // The numbers string and the row list are updated together so the next refreshList
            // rebuilds the same rows.
            val editor = fragment.settings.edit()

            // Every six-character chunk equal to the padded number is removed, so a number saved
            // twice vanishes from the saved string even though only one row is removed here.
            fragment.numbers = fragment.numbers!!.chunked(6).filterNot {
                // Items store the number without zeros ("12"), so it is padded to "000012" to
                // match the saved chunks.
                it == fragment.padNumber(adapter.items[pos]["NUMBER"].toString())
            }.joinToString("")

            editor.putString(fragment.numbersKey, fragment.numbers)
            editor.apply()
            // recipeNameList is the same list the adapter holds, so this also removes the row from
            // adapter.items.
            fragment.recipeNameList.removeAt(pos)
            adapter.notifyItemRemoved(pos)
            // Rebinds every later row so their captured positions and column margins match their
            // new indices.
            adapter.notifyItemRangeChanged(pos, adapter.items.size - pos)

            // When the last row is removed, the list is hidden and the empty view shown, as
            // refreshList does for an empty list.
            if (adapter.items.size == 0) {
                fragment.binding!!.recyclerView.visibility = View.INVISIBLE

                fragment.binding!!.emptyView.visibility = View.VISIBLE
            }
        }
    }
}
