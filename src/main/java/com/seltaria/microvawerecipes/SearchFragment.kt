/*
 * Builds the search screen: a general search button, four meal buttons and a column of category
 * rows created at runtime. The general and meal handlers log a Firebase Analytics event and then
 * pass a fixed code string to the host HomeActivity's openSearch. The category handlers pass only
 * a digit code and log nothing. The view binding lives from onCreateView to onDestroyView. The
 * first loaded recipe's meal value decides whether the meal buttons are hidden or wired.
 */
package com.seltaria.microvawerecipes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.binding.FragmentSearchBinding
import app.binding.TitleTextBinding
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import java.util.Locale

class SearchFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws outside that
     * window.
     */
    private var _binding: FragmentSearchBinding? = null
    private val binding get() = _binding!!

    /**
     * The host activity must be HomeActivity, or the cast throws ClassCastException; the general
     * search passes an empty code.
     */
    private fun onSearchAllClick(view: View) {
        logSearchEvent("search_general", "search", "search_general")
        (activity as HomeActivity).openSearch("")
    }

    /**
     * The meal codes are 100 for breakfast, 101 for supper, 102 for lunch and 103 for dinner, and
     * each handler logs its own event name as the item id too.
     */
    private fun onSearchBreakfastClick(view: View) {
        logSearchEvent("search_breakfast", "search", "search_breakfast")
        (activity as HomeActivity).openSearch("100")
    }

    private fun onCategory5Click(view: View) {
        (activity as HomeActivity).openSearch("5")
    }

    private fun onCategory6Click(view: View) {
        (activity as HomeActivity).openSearch("6")
    }

    private fun onSearchLunchClick(view: View) {
        logSearchEvent("search_lunch", "search", "search_lunch")
        (activity as HomeActivity).openSearch("102")
    }

    private fun onSearchDinnerClick(view: View) {
        logSearchEvent("search_dinner", "search", "search_dinner")
        (activity as HomeActivity).openSearch("103")
    }

    private fun onSearchSupperClick(view: View) {
        logSearchEvent("search_supper", "search", "search_supper")
        (activity as HomeActivity).openSearch("101")
    }

    /**
     * The category handlers send a digit string from 0 to 6 and log no event.
     */
    private fun onCategory0Click(view: View) {
        (activity as HomeActivity).openSearch("0")
    }

    private fun onCategory1Click(view: View) {
        (activity as HomeActivity).openSearch("1")
    }

    private fun onCategory2Click(view: View) {
        (activity as HomeActivity).openSearch("2")
    }

    private fun onCategory3Click(view: View) {
        (activity as HomeActivity).openSearch("3")
    }

    private fun onCategory4Click(view: View) {
        (activity as HomeActivity).openSearch("4")
    }

    /**
     * Logs one event named eventName, with the item id and the content type as its parameters.
     */
    private fun logSearchEvent(itemId: String, contentType: String, eventName: String) {
        val firebaseAnalytics = Firebase.analytics
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.ITEM_ID, itemId)
            putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType)
        }
        firebaseAnalytics.logEvent(eventName, bundle)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference lets the old view hierarchy be garbage-collected while the
        // fragment instance itself can live on.
        _binding = null
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSearchBinding.inflate(inflater, container, false)
        val view = binding.root


        binding.searchGeneral.setOnClickListener(View.OnClickListener { v: View -> onSearchAllClick(v) })

        // ArrayStore.recipes must not be empty, because index 0 is read here. The text length of
        // that meal value decides the meal buttons: a meal of 5 has length 1 and hides all four,
        // while 100 has length 3 and wires them.
        val recipeLen = ArrayStore.recipes[0].meal.toString().length
        if (recipeLen < 3) {
            binding.searchBreakfast.visibility = View.GONE
            binding.searchLunch.visibility = View.GONE
            binding.searchDinner.visibility = View.GONE
            binding.searchSupper.visibility = View.GONE
        } else {

            binding.searchBreakfast.setOnClickListener(View.OnClickListener { v: View -> onSearchBreakfastClick(v) })
            binding.searchLunch.setOnClickListener(View.OnClickListener { v: View -> onSearchLunchClick(v) })
            binding.searchDinner.setOnClickListener(View.OnClickListener { v: View -> onSearchDinnerClick(v) })
            binding.searchSupper.setOnClickListener(View.OnClickListener { v: View -> onSearchSupperClick(v) })
        }

        // The language code of the device's default locale decides whether the extra category row
        // is built.
        val lang = Locale.getDefault().language


        // One more category is shown for uk, ru, kk, az, be, ky, ka and hy.
        val showExtraCategory = lang == "uk" || lang == "ru" || lang == "kk" || lang == "az" ||
                lang == "be" || lang == "ky" || lang == "ka" || lang == "hy"

        var i = 0
        var currentButton: TitleTextBinding
        // i runs from 0 to lastButton inclusive, which gives three rows normally and four when the
        // extra category applies.
        val lastButton = if (showExtraCategory) 3 else 2
        while (i <= lastButton) {
            // Each row is inflated without a parent and added to categoryContainer at the end of
            // its iteration, so rows appear in index order.
            currentButton = TitleTextBinding.inflate(layoutInflater)
            val rowView = currentButton.root
            when (i) {
                0 -> {
                    currentButton.text.text = getString(R.string.category_all)
                    currentButton.text.setOnClickListener(View.OnClickListener { v: View -> onCategory0Click(v) })
                }

                1 -> {
                    currentButton.text.text = getString(R.string.category_first)
                    currentButton.text.setOnClickListener(View.OnClickListener { v: View -> onCategory1Click(v) })
                }

                2 -> {
                    currentButton.text.text = getString(R.string.category_second)
                    currentButton.text.setOnClickListener(View.OnClickListener { v: View -> onCategory2Click(v) })
                }

                3 -> {
                    currentButton.text.text = getString(R.string.category_third)
                    currentButton.text.setOnClickListener(View.OnClickListener { v: View -> onCategory3Click(v) })
                }

                4 -> {
                    currentButton.text.text = getString(R.string.category_fourth)
                    currentButton.text.setOnClickListener(View.OnClickListener { v: View -> onCategory4Click(v) })
                }

                5 -> {
                    currentButton.text.text = getString(R.string.category_fifth)
                    currentButton.text.setOnClickListener(View.OnClickListener { v: View -> onCategory5Click(v) })
                }

                6 -> {
                    currentButton.text.text = getString(R.string.category_sixth)
                    currentButton.text.setOnClickListener(View.OnClickListener { v: View -> onCategory6Click(v) })
                }

            }
            // Even indices get the alternate colour: with four rows, rows 0 and 2 are tinted, and
            // rows 1 and 3 keep the default background.
            if (i % 2 == 0) rowView.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.alternate_row
                )
            )
            binding.categoryContainer.addView(rowView)
            i++
        }

        return view
    }
}
