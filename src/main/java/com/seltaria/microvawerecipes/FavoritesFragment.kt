/*
 * Shows the user's favorite recipes in a grid and keeps each card's rating up to date from
 * Firebase Realtime Database. On every resume, loadSettings reads the saved string of 6-character
 * recipe numbers. loadRecipes then matches those numbers against ArrayStore.recipes, installs a
 * fresh FavoritesAdapter and calls getMarks, which attaches one MarkValueListener per row; onPause
 * detaches them. Rows are HashMaps keyed by the string fields below, shared by the fragment, the
 * adapter and the listeners. Tapping a card's animation removes that recipe from preferences, from
 * the list and, when signed in, from the user's Favorites node.
 */
package com.seltaria.microvawerecipes

import android.content.Context
import android.content.SharedPreferences
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.RecipesBinding
import app.binding.LottieShapeBinding
import app.res.RecipeImageLoader
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.SimpleLottieValueCallback
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.floor

class FavoritesFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; mBinding always refers to the same binding
     * object.
     */
    private var fragmentBinding: RecipesBinding? = null
    private var mBinding: RecipesBinding? = null
    /**
     * Points to Favorites/<uid> only if a user was signed in when onCreate ran; otherwise it stays
     * null and removals update only local preferences.
     */
    private var databaseRef: DatabaseReference? = null
    private lateinit var layoutManager: GridLayoutManager
    private lateinit var adapter: RecyclerView.Adapter<*>

    private lateinit var auth: FirebaseAuth
    /**
     * loadRecipes replaces this list, and the new adapter holds that same instance, so rows
     * removed through either reference disappear from both.
     */
    private lateinit var recipeNameList: ArrayList<HashMap<String, Any>>
    /**
     * Assigned in onCreate, so it must not be read before then.
     */
    private lateinit var context: Context
    private lateinit var settings: SharedPreferences


    /**
     * Changing this file name or the key in numbersKey makes favorites saved under the old ones unreadable.
     */
    private val preferencesName = "myfavoritesnew"
    private val numbersKey = "numbers"


    /**
     * Position of the last tapped card; onResume scrolls back to it when no saved layout state is
     * pending.
     */
    private var scrollPosition = 0
    /**
     * Read from the bundle in onCreate, restored by setupRecyclerView, then cleared at the end of
     * onResume so it is used once.
     */
    private var savedRecycleState: Parcelable? = null
    private var recipeNumbers: String? = ""

    /**
     * Holds the 6-character blocks cut from recipeNumbers, in saved order, with duplicates kept.
     */
    private val recipeNumberList = ArrayList<String>()
    /**
     * Each reference is stored with its listener so onPause can detach exactly the listeners
     * getMarks added.
     */
    private val markListeners = ArrayList<Pair<DatabaseReference, ValueEventListener>>()


    /**
     * Keys into each row map. markCount holds an Int and mark holds a Float; onBindViewHolder
     * casts mark to Float, so the listener must keep writing that type.
     */
    private val title = "TITLE"//заголовок
    private val number = "NUMBER"//номер
    private val numarray = "NUMARRAY"//номер в массиве
    private var ingredients = "INGREDIENTS"
    private var directions = "DIRECTIONS"
    private var markCount = "KOL"//количество оценок
    private var mark = "MARK"//оценка


    /**
     * Rebuilds all rows and needs mBinding, so it may run only while the view exists. Example:
     * "000012000345" yields blocks "000012" and "000345", so recipes 12 and 345 are matched. A
     * trailing block shorter than 6 characters is skipped by the integer division. A number with
     * no matching recipe adds no row. Marks start at zero until Firebase answers.
     */
    private fun loadRecipes() {
        recipeNumberList.clear()
        recipeNameList = ArrayList()
        recipeNameList.clear()
        val ids = CharArray(6)
        if (recipeNumbers != null) {
            // saved numbers are stored as consecutive 6-character blocks
            for (i in 0 until recipeNumbers!!.length / 6) {
                // Copies characters 6*i up to 6*i+6 into the reused ids buffer, which is then
                // turned into a new String.
                recipeNumbers!!.toCharArray(ids, 0, 6 * i, 6 * i + 6)
                recipeNumberList.add(String(ids))
            }
        }
        // Recipes are loaded into the shared ArrayStore only when it is empty, so later calls
        // reuse them.
        if (ArrayStore.recipes.isEmpty()) {
            ArrayStore.recipes = RecipeLoader(context).loadRecipes()
        }
        for (i in recipeNumberList.indices) {
            // toInt throws on a block that is not all digits; "000012" parses as 12.
            val recipeNumber = recipeNumberList[i].toInt()
            for (recipe in ArrayStore.recipes) {
                if (recipe.number == recipeNumber) {
                    val row = HashMap<String, Any>()
                    row[title] = recipe.title
                    row[number] = recipe.number.toString()
                    row[numarray] = recipe.numArray
                    row[ingredients] = recipe.ingredients
                    row[directions] = recipe.direction
                    row[markCount] = 0
                    row[mark] = 0.0f
                    recipeNameList.add(row)
                    break
                }
            }
        }
        if (recipeNameList.isNotEmpty()) {
            mBinding!!.recyclerView.visibility = View.VISIBLE
            mBinding!!.emptyView.visibility = View.INVISIBLE
        } else {
            mBinding!!.recyclerView.visibility = View.INVISIBLE
            mBinding!!.emptyView.visibility = View.VISIBLE
        }
        // The adapter must exist before getMarks, because the listeners call
        // adapter.notifyItemChanged.
        setupRecyclerView()
        getMarks()
    }

    /**
     * Creates a new layout manager and adapter on every call: 4 columns when the isTablet resource
     * is true, otherwise 2.
     */
    private fun setupRecyclerView() {

        mBinding!!.recyclerView.setHasFixedSize(true)
        if (resources.getBoolean(R.bool.isTablet)) {
            layoutManager = GridLayoutManager(context, 4)
        } else {
            layoutManager = GridLayoutManager(context, 2)
        }
        mBinding!!.recyclerView.layoutManager = layoutManager
        adapter = FavoritesAdapter(recipeNameList)
        mBinding!!.recyclerView.adapter = adapter
        // Saved layout state is applied only after the adapter is set, so the restored scroll has
        // items to refer to.
        if (savedRecycleState != null) {
            mBinding!!.recyclerView.layoutManager!!.onRestoreInstanceState(savedRecycleState)
        }
    }

    /**
     * If the key is missing, recipeNumbers keeps its previous value, which starts as "".
     */
    private fun loadSettings() {
        //загрузка сохраненных рецептов=======================================
        if (settings.contains(numbersKey)) recipeNumbers = settings.getString(numbersKey, "")
    }

    /**
     * Listens at <database_root>/marks/<padded number> for each row; for example, number "42"
     * becomes child "000042". keepSynced keeps that node in the local cache.
     */
    private fun getMarks() {
        val rootRef = FirebaseDatabase.getInstance().reference

        for (i in recipeNameList.indices) {

            val rcNumber: String = padNumber((recipeNameList[i][number] as String?)!!)

            val marksRef = rootRef.child(getString(R.string.database_root))
                .child("marks")
                .child(rcNumber)
            marksRef.keepSynced(true)
            // addValueEventListener returns the listener it registered, which is stored with its
            // reference.
            markListeners.add(marksRef to marksRef.addValueEventListener(MarkValueListener(recipeNameList[i], this)))
        }
    }

    /**
     * Holds the row object itself rather than an index, so it can still find the row after earlier
     * rows are removed.
     */
    class MarkValueListener(
        private val row: HashMap<String, Any>,
        private val fragment: FavoritesFragment
    ) : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            // Removals shift the rows after them, so the row's position is looked up now. A
            // removed row is no longer found.
            val position = fragment.recipeNameList.indexOfFirst { it === row }
            // If no snapshot exists, the row keeps its zero mark and count.
            if (dataSnapshot.exists() && position >= 0) {
                val quantityText = dataSnapshot.child("quantity").value.toString()
                // The quantity and mark children are expected to hold numbers; a non-numeric value
                // makes toInt or toFloat throw.
                val quantity = quantityText.toInt()
                fragment.recipeNameList[position][fragment.markCount] = quantity
                val markUpdated = dataSnapshot.child("mark").value.toString()
                fragment.recipeNameList[position][fragment.mark] = markUpdated.toFloat()
                fragment.adapter
                    .notifyItemChanged(position)
            }
        }

        /**
         * Cancellation is ignored, so the row keeps its last values.
         */
        override fun onCancelled(databaseError: DatabaseError) {}
    }

    /**
     * Inner class so it can use the fragment's key fields, settings, recipeNumbers and padNumber.
     */
    inner class FavoritesAdapter(private val recipes: ArrayList<HashMap<String, Any>>) :
        RecyclerView.Adapter<FavoritesAdapter.RecipeViewHolder>() {

        inner class RecipeViewHolder(val binding: LottieShapeBinding) : RecyclerView.ViewHolder(binding.root)

        override fun getItemCount() = recipes.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecipeViewHolder {
            val binding = LottieShapeBinding.inflate(
                LayoutInflater.from(parent.context)
                , parent
                , false
            )
            return RecipeViewHolder(binding)
        }

        override fun onBindViewHolder(holder: RecipeViewHolder, position: Int) {

            // Read at bind time and captured by both click lambdas; this is why removal rebinds
            // the items that follow.
            val adapterPosition = holder.adapterPosition
            val imgLoader = RecipeImageLoader()
            val recipeNumber = recipes[adapterPosition][number].toString()
            imgLoader.load(recipeNumber, holder.binding.avatar, holder.itemView.context)

            // Counts lines after dropping trailing empty ones, e.g. "a\nb\n" splits into
            // ["a","b",""] and gives 2.
            val ingr = "" + (recipes[adapterPosition][ingredients].toString()
                .split("\n".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray().size)
            val dir = "" + (recipes[adapterPosition][directions].toString()
                .split("\n".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray().size)
            val countsText = getString(R.string.ingredientsCount, ingr, dir)
            holder.binding.title.text = String.format(
                countsText
            )

            holder.binding.footer.text = recipes[adapterPosition][title] as CharSequence?
            holder.binding.subtitle.text = recipes[adapterPosition][markCount].toString()

            // Whole marks show without decimals (4.0 gives "4"); others show one decimal (4.25
            // gives "4.3" with HALF_UP).
            val markValue = recipes[adapterPosition][mark] as Float
            if (floor(markValue.toDouble()).toFloat() == markValue) {
                holder.binding.detail.text = String.format(
                    roundMark(markValue, 0).toString()
                )
            } else {
                holder.binding.detail.text = String.format(
                    roundMark(markValue, 1).toString()
                )
            }

            holder.itemView.setOnClickListener {
                // Guards against a stale position after removals have shrunk the list.
                if (adapterPosition < recipes.size) {
                    (this@FavoritesFragment.activity as HomeActivity).openRecipe(
                        recipes[adapterPosition][numarray] as Int)
                    // Remembered so onResume can scroll back to this card after returning from the
                    // recipe.
                    scrollPosition = adapterPosition
                }
            }

            //====================margin depend on device
            val params =
                holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
            // On phones, even positions form the left column and get the outer margin on the left;
            // odd positions get it on the right.
            val marginInner = resources.getDimension(R.dimen.MARG).toInt()
            val marginOuter = resources.getDimension(R.dimen.MARG0).toInt()
            if (resources.getBoolean(R.bool.isTablet)) {
                val metrics = resources.displayMetrics
                // Outer columns get the marginOuter edge margin. Inner columns get an extra 8dp converted
                // to pixels, e.g. 16px at density 2.0.
                when (adapterPosition % 4) {
                    0 -> params.setMargins(marginOuter, marginInner, marginInner, marginInner)
                    1 -> params.setMargins(
                        marginInner + (8 * metrics.density).toInt(),
                        marginInner,
                        marginInner + (8 * metrics.density).toInt(),
                        marginInner
                    )

                    2 -> params.setMargins(marginInner, marginInner, marginInner + (8 * metrics.density).toInt(), marginInner)
                    else -> params.setMargins(marginInner, marginInner, marginOuter, marginInner)
                }
            } else if (adapterPosition % 2 == 0) {
                params.setMargins(marginOuter, marginInner, marginInner, marginInner)
            } else {
                params.setMargins(marginInner, marginInner, marginOuter, marginInner)
            }
            // The params are assigned back so the changed margins take effect.
            holder.itemView.layoutParams = params

            //========================================= LottieAnimation

            holder.binding.animation.progress = 1f
            // KeyPath "**" matches every layer, so the whole animation is tinted favoriteActive.
            // Progress is set to 1, which shows the last frame.
            val keyPath = KeyPath("**")
            val callback = SimpleLottieValueCallback<ColorFilter> {
                PorterDuffColorFilter(
                    ContextCompat.getColor(context, R.color.favoriteActive),
                    PorterDuff.Mode.SRC_ATOP
                )
            }
            holder.binding.animation.addValueCallback(
                keyPath,
                LottieProperty.COLOR_FILTER,
                callback
            )

            //========================================= LottieAnimation
            holder.binding.animation.setOnClickListener {

                // Removal order: saved string, preferences, list, remote copy, then adapter
                // notifications. apply() writes the preferences asynchronously.
                val editor = settings.edit()
                // Removes every 6-character block equal to the padded number from the saved string.
                recipeNumbers = recipeNumbers!!.chunked(6).filterNot {
                    // The number is padded because saved blocks are always 6 characters, e.g. "42"
                    // is matched against "000042".
                    it == padNumber(recipes[adapterPosition][number].toString())
                }.joinToString("")
                editor.putString(numbersKey, recipeNumbers)
                editor.apply()
                // This is the same list as recipes, so recipes.size drops by one here.
                recipeNameList.removeAt(adapterPosition)

                if (databaseRef != null) {
                    // Overwrites the user's remote favorites with the whole remaining string.
                    databaseRef!!.setValue(recipeNumbers)
                }
                notifyItemRemoved(adapterPosition)
                // Rebinds the following items so that their captured adapterPosition matches their new
                // position.
                notifyItemRangeChanged(adapterPosition, recipes.size - adapterPosition)

                showSnackbar(getText(R.string.removedFromFavorites) as String)
                // After the last card is removed, the empty view replaces the grid.
                if (recipes.size == 0) {
                    mBinding!!.recyclerView.visibility = View.INVISIBLE
                    mBinding!!.emptyView.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun showSnackbar(string: String) {
        // Needs a ConstraintLayout with id rootLayout in the hosting activity's layout.
        Snackbar.make(requireActivity().findViewById<ConstraintLayout>(R.id.rootLayout), string, Snackbar.LENGTH_SHORT)
            .show()
    }

    /**
     * The bindings are cleared so the destroyed view is not kept; anything using mBinding!! must
     * not run after this.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        fragmentBinding = null
        mBinding = null
    }

    override fun onPause() {
        // Without this, every resume would add another listener per row.
        super.onPause()
        // getMarks adds the marks listeners again on the next resume.
        for ((ref, listener) in markListeners) ref.removeEventListener(listener)
        markListeners.clear()
    }

    /**
     * loadSettings must run before loadRecipes, which reads recipeNumbers. The last tapped
     * position is used only when no restored state exists and it is within the item count.
     */
    override fun onResume() {
        super.onResume()

        loadSettings()
        loadRecipes()
        if (savedRecycleState == null) {
            if (scrollPosition != -1) {
                if (scrollPosition < layoutManager.itemCount) {
                    layoutManager.scrollToPosition(scrollPosition)
                }
            }
        }
        // The restored state is applied once; later resumes scroll back to the opened item.
        savedRecycleState = null
    }

    /**
     * Saved under "recycleState", the same key onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Save RecyclerView state
        if (mBinding != null) {
            if (mBinding!!.recyclerView.layoutManager != null) {
                outState.putParcelable(
                    "recycleState",
                    mBinding!!.recyclerView.layoutManager!!.onSaveInstanceState()
                )
            }
        }
    }

    /**
     * Left-pads with zeros through five checks until the string is 6 characters: "7" becomes
     * "000007" and "1234" becomes "001234". Strings of 6 or more characters are returned
     * unchanged.
     */
    fun padNumber(number: String) : String {
        var padded = number

        val maxl = 6
        if (padded.length < maxl) {
            padded = "0$padded"
        }
        if (padded.length < maxl) {
            padded = "0$padded"
        }
        if (padded.length < maxl) {
            padded = "0$padded"
        }
        if (padded.length < maxl) {
            padded = "0$padded"
        }
        if (padded.length < maxl) {
            padded = "0$padded"
        }
        return padded
    }

    /**
     * Built from the Float's decimal string, so 4.25f rounds as 4.25 rather than its binary value;
     * with HALF_UP, 3.45 at scale 1 becomes 3.5.
     */
    fun roundMark(
        number: Float,
        scale: Int
    ): BigDecimal {
        return BigDecimal(
            "" + number
        ).setScale(scale, RoundingMode.HALF_UP)
    }

    /**
     * databaseRef is fixed here, so signing in after creation does not set it. Preferences come
     * from the activity under preferencesName.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        auth = FirebaseAuth.getInstance()
        val rootRef = FirebaseDatabase.getInstance().reference
        if (auth.currentUser != null) {
            databaseRef = rootRef
                .child("Favorites")
                .child(auth.currentUser!!.uid)
        }
        settings = requireActivity().getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
        context = requireContext()
        if (savedInstanceState != null) {
            savedRecycleState = savedInstanceState.getParcelable("recycleState")
        }
    }

    /**
     * Inflated without attaching to the container; the fragment manager adds the returned root
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentBinding =
            RecipesBinding.inflate(inflater, container, false)
        mBinding = fragmentBinding
        return mBinding!!.root

    }

}
