/*
 * Shows a shopping list of ingredients grouped by recipe in an expandable list, lets the user tick
 * items and remove the ticked ones or whole groups, and stores the list as JSON in a local file
 * and, for a signed-in user, under a Firebase Realtime Database node. The list lives in three
 * parallel lists indexed by group, then by item: groupRecipes (a map holding the padded recipe
 * "number"), ingredientLists and checkLists, so every add or remove must touch all three at the
 * same index. onResume reads the file through loadIngredients, builds the adapter, expands every
 * group and attaches the database listener; onPause detaches it. removeCheckedItems and
 * removeGroup rebuild shoppingJson from the lists and write it to the file and the database. The
 * ingredientsSynced flag lets the listener skip the change event caused by this fragment's own
 * upload.
 */
package com.seltaria.microvawerecipes

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.ktx.Firebase

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter

import app.res.IngredientsFileReader
import app.res.RecipeImageLoader

import app.binding.ItemIconBinding
import app.binding.RelativeItemBinding
import app.binding.ShoppingListFragmentBinding

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Fragment that owns the shopping list state and its expandable list view.
 */
class ShoppingListFragment : Fragment() {
    /**
     * Kept so onCreateView inflates the layout and adds the footer only once; later calls return
     * the same view.
     */
    private var rootView: View? = null
    private lateinit var adapter: IngredientAdapter
    /**
     * Set in onCreate from requireContext and used by the adapter, file paths and the file reader.
     */
    private lateinit var context: Context
    private lateinit var auth: FirebaseAuth
    /**
     * Assigned only when a user is signed in; every write to it is guarded by a currentUser check.
     */
    private lateinit var ingredientsRef: DatabaseReference
    private lateinit var databaseRef: DatabaseReference
    /**
     * Handle kept so onPause can remove exactly this listener.
     */
    private var ingredientsListener: ValueEventListener? = null
    private var currentUser: FirebaseUser? = null
    /**
     * Set true just before this fragment uploads, so the onDataChange caused by that upload is
     * skipped once and the flag is reset.
     */
    private var ingredientsSynced = false
    /**
     * Number of ticked items; the remove button is shown only while it is above zero.
     */
    private var checkedCount = 0

    private var binding: ShoppingListFragmentBinding? = null

    /**
     * Last JSON read from the file or rebuilt after a removal; its text is what gets written to
     * the file and the database.
     */
    private var shoppingJson: JSONObject = JSONObject()
    private var ingredientsArray: JSONArray = JSONArray()
    private var groupRecipes: ArrayList<Map<String, String>> = ArrayList()
    private var ingredientLists: ArrayList<ArrayList<Map<String, String>>> = ArrayList()
    private var checkLists: ArrayList<ArrayList<Map<String, Boolean>>> = ArrayList()
    /**
     * Previous lists held by loadIngredients so tick state can be kept when the file content is
     * unchanged.
     */
    private var savedGroupRecipes: ArrayList<Map<String, String>> = ArrayList()
    private var savedIngredientLists: ArrayList<ArrayList<Map<String, String>>> = ArrayList()
    private var savedCheckLists: ArrayList<ArrayList<Map<String, Boolean>>> = ArrayList()

    /**
     * Valid only after onCreateView has inflated the layout; calling it earlier throws.
     */
    private fun getBinding(): ShoppingListFragmentBinding = binding!!

    /**
     * Groups come from groupList, while children and tick state are read from the fragment's own
     * ingredientLists and checkLists; groupList is the groupRecipes object at construction, so the
     * adapter must be rebuilt whenever loadIngredients replaces that list.
     */
    inner class IngredientAdapter(
        private val context: Context,
        private val groupList: ArrayList<Map<String, String>>
    ) : BaseExpandableListAdapter() {

        override fun getChild(groupPosition: Int, childPosition: Int): Any {
            return ingredientLists[groupPosition][childPosition]
        }

        override fun getChildId(groupPosition: Int, childPosition: Int): Long {
            // Ids are plain positions, which is why hasStableIds returns false.
            return childPosition.toLong()
        }

        override fun getChildView(
            groupPosition: Int,
            childPosition: Int,
            isLastChild: Boolean,
            convertView: View?,
            parent: ViewGroup
        ): View {
            // A fresh row is inflated on every call and convertView is not reused, so the icon is
            // set from checkLists each time.
            val childBinding = RelativeItemBinding.inflate(layoutInflater)
            val rowView: View = childBinding.root
            val check: Boolean = checkLists[groupPosition][childPosition].getValue("check")
            if (check) {
                childBinding.image.setImageResource(R.drawable.btn_on)
            } else {
                childBinding.image.setImageResource(R.drawable.btn)
            }
            // Tapping a row toggles its tick by replacing the stored map with a new one, since the
            // lists hold read-only Map values.
            childBinding.container.setOnClickListener { view ->
                val map = HashMap<String, Boolean>()
                // The listener keeps the positions it was bound with, and the lists may have
                // shrunk since then, so out-of-range taps are ignored.
                if (groupPosition < checkLists.size && childPosition < checkLists[groupPosition].size) {
                    val checkedNow: Boolean = checkLists[groupPosition][childPosition].getValue("check")
                    if (checkedNow) {
                        childBinding.image.setImageResource(R.drawable.btn)
                        map["check"] = false
                        checkLists[groupPosition][childPosition] = map
                        // For example, with one ticked item, unticking it brings the count from 1
                        // to 0 and hides the remove button.
                        checkedCount--
                        if (checkedCount == 0) {
                            getBinding().removeButton.visibility = View.INVISIBLE
                        }
                    } else {
                        childBinding.image.setImageResource(R.drawable.btn_on)
                        map["check"] = true
                        checkLists[groupPosition][childPosition] = map
                        checkedCount++
                        if (getBinding().removeButton.visibility != View.VISIBLE) {
                            getBinding().removeButton.visibility = View.VISIBLE
                        }
                    }
                }
            }
            childBinding.label.text = ingredientLists[groupPosition][childPosition]["ingredient"].toString()
            return rowView
        }

        override fun getChildrenCount(groupPosition: Int): Int {
            // Child counts come from ingredientLists, which must stay the same length as
            // groupList.
            return ingredientLists[groupPosition].size
        }

        override fun getGroupCount(): Int {
            return groupList.size
        }

        override fun getGroup(groupPosition: Int): Any {
            return groupList[groupPosition]
        }

        override fun getGroupId(groupPosition: Int): Long {
            return groupPosition.toLong()
        }

        override fun getGroupView(
            groupPosition: Int,
            isExpanded: Boolean,
            convertView: View?,
            parent: ViewGroup
        ): View {
            val groupBinding = ItemIconBinding.inflate(layoutInflater)
            val view = groupBinding.root
            // An empty listener makes the header consume taps; it is replaced below when a
            // matching recipe is found.
            view.setOnClickListener { }
            // The first group has no separator line above it.
            if (groupPosition == 0) groupBinding.seperator.visibility = View.GONE
            // Recipes are loaded once into the shared ArrayStore cache and reused by later group
            // views and by sharing.
            if (ArrayStore.recipes == null) ArrayStore.recipes = RecipeLoader(context).loadRecipes()
            val recipes = ArrayStore.recipes!!
            for (k in recipes.indices) {
                // Group numbers are stored padded to six digits, so the recipe number is padded
                // before comparing; recipe 42 matches a group number of "000042".
                if (padRecipeNumber(recipes[k].number.toString()) == groupList[groupPosition]["number"].toString()) {
                    RecipeImageLoader().load(
                        recipes[k].number.toString(),
                        groupBinding.iconRight,
                        context,
                        resources.getDimension(R.dimen.recipe_thumb).toInt()
                    )
                    view.setOnClickListener {
                        (activity as HomeActivity).openRecipe(ArrayStore.recipes!![k].numArray)
                    }
                    groupBinding.text.text = recipes[k].title
                    break
                }
            }
            // The left icon removes the whole group at the position this header was bound with.
            groupBinding.iconLeft.setOnClickListener { removeGroup(groupPosition) }
            return view
        }

        override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true

        override fun hasStableIds(): Boolean = false

        override fun areAllItemsEnabled(): Boolean = false
    }

    // Left-pads the recipe number with zeros to six digits.
    fun padRecipeNumber(recipeNumber: String): String {
        // Each of the five steps adds one zero only while the text is shorter than six characters,
        // so "7" becomes "000007", "123" becomes "000123", and text of six or more characters is
        // returned unchanged.
        var number = recipeNumber
        if (number.length < 6) number = "0$number"
        if (number.length < 6) number = "0$number"
        if (number.length < 6) number = "0$number"
        if (number.length < 6) number = "0$number"
        if (number.length < 6) number = "0$number"
        return number
    }

    /**
     * Drops every ticked item, drops groups left empty, then rebuilds shoppingJson, writes it to
     * the file and database, and resets the tick count and visibility.
     */
    private fun removeCheckedItems() {
        var checkRemoved = false
        if (checkLists.size > 0) {
            // Groups and items are walked from the end so removeAt does not shift indices that are
            // still to be visited.
            for (g in checkLists.indices.reversed()) {
                for (i in checkLists[g].indices.reversed()) {
                    if (checkLists[g][i]["check"] ?: error("")) {
                        checkLists[g].removeAt(i)
                        ingredientLists[g].removeAt(i)
                        // A group that has lost its last item is removed from all three lists,
                        // keeping them parallel.
                        if (checkLists[g].size == 0) {
                            groupRecipes.removeAt(g)
                            ingredientLists.removeAt(g)
                            checkLists.removeAt(g)
                        }
                        checkRemoved = true
                    }
                }
            }
            if (checkRemoved) {
                // The JSON is rebuilt only when something was removed; each ingredient becomes an
                // object keyed by its new index within the group, such as {"0":"2 eggs"}, inside a
                // group object such as {"000042":[...]}, matching what loadIngredients reads back.
                var ingredArray = JSONArray()
                ingredientsArray = JSONArray()
                for (i in ingredientLists.indices) {
                    for (x in ingredientLists[i].indices) {
                        try {
                            val ingredientEntry = JSONObject()
                            ingredientEntry.put(x.toString(), ingredientLists[i][x]["ingredient"])
                            ingredArray.put(ingredientEntry)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                    val groupEntry = JSONObject()
                    try {
                        groupEntry.put(groupRecipes[i].getValue("number"), ingredArray)
                        // A new array is started so the next group does not inherit this group's
                        // ingredients.
                        ingredArray = JSONArray()
                        ingredientsArray.put(groupEntry)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                try {
                    shoppingJson = JSONObject()
                    shoppingJson.put("IngredientsNew", ingredientsArray)
                } catch (ew: JSONException) {
                    ew.printStackTrace()
                }
            }
            // The adapter sees the in-place removals because its groupList is the same
            // groupRecipes object.
            adapter.notifyDataSetChanged()
            try {
                // The file is deleted and written again from scratch with the current JSON text.
                val filename = "data/data/" + context.packageName + "/shoplist.json"
                val oldFile = File(filename)
                oldFile.delete()
                val outStream = FileOutputStream(oldFile)
                val outWriter = OutputStreamWriter(outStream)
                outWriter.write(shoppingJson.toString())
                if (currentUser != null) {
                    // The flag is set before the upload so the listener skips the echo of this
                    // write.
                    ingredientsSynced = true
                    ingredientsRef.setValue(shoppingJson.toString())
                }
                outWriter.close()
            } catch (t: Throwable) {
                showSnackbar("Exception: $t")
            }
            showSnackbar(getText(R.string.shop_item_removed) as String)
        }
        // All ticked items are gone, so the count returns to zero and the remove button is hidden.
        checkedCount = 0
        getBinding().removeButton.visibility = View.INVISIBLE
        // An empty list shows the empty view, expands the app bar and hides the share action;
        // otherwise the content and share action are shown.
        if (groupRecipes.isNotEmpty()) {
            getBinding().emptyView.visibility = View.INVISIBLE
            getBinding().contentView.visibility = View.VISIBLE
            HomeActivity.shareShopping.visibility = View.VISIBLE
        } else {
            getBinding().emptyView.visibility = View.VISIBLE
            getBinding().contentView.visibility = View.GONE
            HomeActivity.appBar.setExpanded(true, true)
            HomeActivity.shareShopping.visibility = View.INVISIBLE
        }
    }

    private fun onRemoveClicked(view: View) {
        removeCheckedItems()
    }

    /**
     * Builds plain text with each recipe title, a blank line and its ingredients indented by four
     * spaces, with groups separated by a blank line, then opens a chooser; nothing happens when
     * the list is empty.
     */
    private fun onShareClicked(view: View) {
        var name = ""
        if (ingredientLists.size > 0) {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            val ingredients = StringBuilder()
            for (i in 0 until ingredientLists.size) {
                // ArrayStore.recipes is used with non-null assertions and is filled by
                // getGroupView when the list is shown.
                for (k in ArrayStore.recipes!!.indices)
                    if (padRecipeNumber(ArrayStore.recipes!![k].number.toString()) == groupRecipes[i]["number"].toString()) {
                        name = ArrayStore.recipes!![k].title
                        break
                    }
                if (i != 0) ingredients.append("\n")
                ingredients.append(name).append("\n").append("\n")
                for (x in ingredientLists[i].indices) ingredients.append("    ").append(ingredientLists[i][x]["ingredient"]!!).append("\n")
            }
            shareIntent.putExtra(Intent.EXTRA_TEXT, ingredients.toString())
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.shared_ingredients))
            startActivity(Intent.createChooser(shareIntent, getText(R.string.shared_ingredients)))
            // Logs the share under the event name "share_shoppingcart".
            logShareEvent("share_shoppingcart", "share", "share_shoppingcart")
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun restoreState(savedState: Bundle) {
        // Keys match those written in onSaveInstanceState; loadIngredients in onResume may replace
        // these lists afterwards.
        groupRecipes = savedState.getSerializable("group") as ArrayList<Map<String, String>>
        ingredientLists = savedState.getSerializable("ingredients") as ArrayList<ArrayList<Map<String, String>>>
        checkLists = savedState.getSerializable("check") as ArrayList<ArrayList<Map<String, Boolean>>>
    }

    /**
     * The event is logged under eventName; itemId and contentType fill the ITEM_ID and
     * CONTENT_TYPE parameters.
     */
    private fun logShareEvent(itemId: String, contentType: String, eventName: String) {
        val firebaseAnalytics = Firebase.analytics
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId)
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType)
        firebaseAnalytics.logEvent(eventName, params)
    }

    private fun showSnackbar(text: String) {
        Snackbar.make(
            requireView().findViewById<ConstraintLayout>(R.id.content),
            text,
            Snackbar.LENGTH_SHORT
        ).show()
    }

    /**
     * Listens on IngredientsNew/<uid>; keepSynced keeps a local copy of that node current.
     */
    private fun attachDatabaseListener() {
        currentUser = auth.currentUser
        databaseRef = FirebaseDatabase.getInstance().reference
        if (currentUser != null) {
            ingredientsRef = databaseRef.child("IngredientsNew").child(currentUser!!.uid)
            ingredientsRef.keepSynced(true)
            ingredientsListener = ingredientsRef.addValueEventListener(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // The flag is set by this fragment's own upload; that change event is skipped once.
                    if (!isIngredientsSynced()) {
                        // Unless this is the echo of an own upload, a remote value that looks like
                        // a shopping list replaces the local file and list, and any other value,
                        // including none, is overwritten by the local list.
                        val contentObj = dataSnapshot.value
                        if (contentObj != null) {
                            // The remote value is stored as a JSON string, so it is recognised by
                            // a text prefix rather than by parsing.
                            if (contentObj.toString().startsWith("{\"IngredientsNew\"")) {
                                try {
                                    val filename = "data/data/" + context.packageName + "/shoplist.json"
                                    val oldFile = File(filename)
                                    oldFile.delete()
                                    val outStream = FileOutputStream(oldFile)
                                    val outWriter = OutputStreamWriter(outStream)
                                    outWriter.write(contentObj.toString())
                                    outWriter.close()
                                } catch (t: Throwable) {
                                    Log.i("getShopFile", t.message!!)
                                }
                                loadIngredients()
                                // A new adapter is needed because loadIngredients replaced the
                                // groupRecipes object.
                                adapter = IngredientAdapter(context, groupRecipes)
                                getBinding().expandableList.setAdapter(adapter)
                                for (i in groupRecipes.indices) getBinding().expandableList.expandGroup(i)
                            } else {
                                // The remote node is empty or unrecognised, so the local list is
                                // uploaded and the resulting event is marked to be skipped.
                                setIngredientsSynced(true)
                                ingredientsRef.setValue(shoppingJson.toString())
                            }
                        } else {
                            setIngredientsSynced(true)
                            ingredientsRef.setValue(shoppingJson.toString())
                        }
                    } else setIngredientsSynced(false)
                }
                // Cancellation is ignored and the local list stays as it is.
                override fun onCancelled(databaseError: DatabaseError) {}
            })
        }
    }

    override fun onResume() {
        super.onResume()
        // The list is read and the adapter built before the listener attaches, since its callback
        // may replace the adapter and removals call notifyDataSetChanged on it.
        loadIngredients()
        adapter = IngredientAdapter(context, groupRecipes)
        getBinding().expandableList.setAdapter(adapter)
        currentUser = auth.currentUser
        if (currentUser != null) attachDatabaseListener()
        for (i in groupRecipes.indices) {
            getBinding().expandableList.expandGroup(i)
        }
        // loadIngredients has recomputed the count from the tick state that was kept.
        if (checkedCount > 0)
            getBinding().removeButton.visibility = View.VISIBLE
        else
            getBinding().removeButton.visibility = View.INVISIBLE
        // The activity's share action is pointed at this fragment each time it resumes.
        HomeActivity.shareShopping.setOnClickListener { onShareClicked(it) }
    }

    override fun onPause() {
        super.onPause()
        // onResume attaches the listener again.
        ingredientsListener?.let { ingredientsRef.removeEventListener(it) }
        ingredientsListener = null
    }

    /**
     * Context and auth are set here because later lifecycle callbacks use them; saved lists are
     * restored when a bundle is present.
     */
    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        context = requireContext()
        auth = FirebaseAuth.getInstance()
        savedState?.let { restoreState(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflation, the footer and the remove listener are set up only on the first call, so the
        // footer is not added twice.
        if (rootView == null) {
            binding = ShoppingListFragmentBinding.inflate(inflater, container, false)
            rootView = getBinding().root
            checkedCount = 0
            val footerView = View.inflate(context, R.layout.shop_list_footer, null)
            getBinding().expandableList.addFooterView(footerView)

            getBinding().removeButton.setOnClickListener { onRemoveClicked(it) }
        }
        return rootView
    }

    /**
     * The lists are saved as Serializable under the keys restoreState reads.
     */
    override fun onSaveInstanceState(savedState: Bundle) {
        super.onSaveInstanceState(savedState)
        savedState.putSerializable("group", groupRecipes)
        savedState.putSerializable("ingredients", ingredientLists)
        savedState.putSerializable("check", checkLists)
    }

    /**
     * Returns the current number of ticked items.
     */
    fun getCheckedCount(): Int = checkedCount

    fun isIngredientsSynced(): Boolean = ingredientsSynced

    /**
     * Removes one group from all three lists, then rebuilds shoppingJson with the same per-group
     * index keys as removeCheckedItems, writes it to the file and database, and updates
     * visibility.
     */
    fun removeGroup(groupIndex: Int) {
        groupRecipes.removeAt(groupIndex)
        ingredientLists.removeAt(groupIndex)
        checkLists.removeAt(groupIndex)
        var ingredArray = JSONArray()
        ingredientsArray = JSONArray()
        for (i in ingredientLists.indices) {
            for (x in ingredientLists[i].indices) {
                try {
                    val ingredientEntry = JSONObject()
                    ingredientEntry.put(x.toString(), ingredientLists[i][x]["ingredient"])
                    ingredArray.put(ingredientEntry)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            val groupEntry = JSONObject()
            try {
                // The group's padded recipe number is the single key of its JSON object.
                groupEntry.put(groupRecipes[i].getValue("number"), ingredArray)
                ingredArray = JSONArray()
                ingredientsArray.put(groupEntry)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        try {
            shoppingJson = JSONObject()
            shoppingJson.put("IngredientsNew", ingredientsArray)
        } catch (ew: JSONException) {
            ew.printStackTrace()
        }
        adapter.notifyDataSetChanged()
        try {
            val filename = "data/data/" + context.packageName + "/shoplist.json"
            val oldFile = File(filename)
            oldFile.delete()
            val outStream = FileOutputStream(oldFile)
            val outWriter = OutputStreamWriter(outStream)
            outWriter.write(shoppingJson.toString())
            if (currentUser != null) {
                // The flag is set before the upload so the listener skips the echo of this write.
                ingredientsSynced = true
                ingredientsRef.setValue(shoppingJson.toString())
            }
            outWriter.close()
        } catch (t: Throwable) {
            showSnackbar("Exception: $t")
        }
        showSnackbar(getText(R.string.shop_item_removed) as String)
        if (groupRecipes.isNotEmpty()) {
            getBinding().emptyView.visibility = View.INVISIBLE
            getBinding().contentView.visibility = View.VISIBLE
            HomeActivity.shareShopping.visibility = View.VISIBLE
        } else {
            getBinding().emptyView.visibility = View.VISIBLE
            getBinding().contentView.visibility = View.GONE
            HomeActivity.appBar.setExpanded(true, true)
            HomeActivity.shareShopping.visibility = View.INVISIBLE
        }
        // The remove button is hidden after any group removal.
        getBinding().removeButton.visibility = View.INVISIBLE
    }

    /**
     * Reads the file into fresh lists with every item unticked; if the ingredients match the
     * previous lists, the previous lists are kept so ticks survive a resume.
     */
    fun loadIngredients() {
        savedGroupRecipes = groupRecipes
        savedIngredientLists = ingredientLists
        savedCheckLists = checkLists
        shoppingJson = JSONObject()
        ingredientsArray = JSONArray()
        // The reader's result replaces the empty object set just above.
        shoppingJson = IngredientsFileReader(context).readIngredients()
        groupRecipes = ArrayList()
        ingredientLists = ArrayList()
        checkLists = ArrayList()
        try {
            // Parsing stops at the first malformed entry and the error is printed.
            ingredientsArray = shoppingJson.getJSONArray("IngredientsNew")
            for (i in 0 until ingredientsArray.length()) {
                val groupEntry = ingredientsArray.getJSONObject(i)
                val keys = groupEntry.names()
                // Each group object holds one key, the recipe number; only the first name is used.
                val recipeNumber: String = keys!!.get(0).toString()
                val group = HashMap<String, String>()
                group["number"] = recipeNumber
                groupRecipes.add(group)
                val groupIngredients = groupEntry.getJSONArray(recipeNumber)
                val ingredientsList = ArrayList<Map<String, String>>()
                val checkList = ArrayList<Map<String, Boolean>>()
                for (x in 0 until groupIngredients.length()) {
                    val mapIngredient = HashMap<String, String>()
                    val ingredientEntry = groupIngredients.getJSONObject(x)
                    val key = x.toString()
                    // Each ingredient is read by its index as text, matching how the removal
                    // methods write it.
                    mapIngredient["ingredient"] = ingredientEntry.getString(key)
                    ingredientsList.add(mapIngredient)
                    val mapCheck = HashMap<String, Boolean>()
                    mapCheck["check"] = false
                    checkList.add(mapCheck)
                }
                ingredientLists.add(ingredientsList)
                checkLists.add(checkList)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // ArrayList equality compares contents, so an unchanged file keeps the old lists and their
        // ticks, while any change in ingredient text or order resets all ticks.
        if (ingredientLists == savedIngredientLists) {
            groupRecipes = savedGroupRecipes
            ingredientLists = savedIngredientLists
            checkLists = savedCheckLists
        }
        // For example, groups ticked as [true, false] and [true] give a count of 2.
        checkedCount = checkLists.sumOf { group -> group.count { it["check"] == true } }
        // Same visibility rules as after a removal, applied to the freshly loaded list.
        if (groupRecipes.isNotEmpty()) {
            getBinding().emptyView.visibility = View.INVISIBLE
            getBinding().contentView.visibility = View.VISIBLE
            HomeActivity.shareShopping.visibility = View.VISIBLE
        } else {
            getBinding().emptyView.visibility = View.VISIBLE
            getBinding().contentView.visibility = View.GONE
            HomeActivity.appBar.setExpanded(true, true)
            HomeActivity.shareShopping.visibility = View.INVISIBLE
        }
    }

    /**
     * Overrides the tick count without changing the list itself.
     */
    fun setCheckedCount(count: Int) {
        checkedCount = count
    }

    /**
     * Sets the flag that makes the listener skip the next change event.
     */
    fun setIngredientsSynced(synced: Boolean) {
        ingredientsSynced = synced
    }
}
