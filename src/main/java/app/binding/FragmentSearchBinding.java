/*
 * Binds the search tab's layout: inflate builds the tree from fragmentSearch, and bind resolves
 * the category container and the five search fields by id. A binding is returned only when all six
 * exist. The nested checks run in a fixed order, and id is reassigned before each one, so the
 * exception after the nest names the first view that was absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltaria.microvawerecipes.R;

/**
 * Holds the search tab: the general search, the four meal searches and the container that the
 * category rows are added to.
 */
public final class FragmentSearchBinding implements ViewBinding {
    /**
     * The fields carry no nullability annotations, but bind sets each one to a found view, so none
     * is null once constructed.
     */
    private final ScrollView rootView;
    public final LinearLayout categoryContainer;
    public final TextView searchBreakfast;
    public final TextView searchDinner;
    public final TextView searchGeneral;
    public final TextView searchLunch;
    public final TextView searchSupper;

    private FragmentSearchBinding(ScrollView rootView, LinearLayout categoryContainer, TextView searchBreakfast, TextView searchDinner, TextView searchGeneral, TextView searchLunch, TextView searchSupper) {
        this.rootView = rootView;
        this.categoryContainer = categoryContainer;
        this.searchBreakfast = searchBreakfast;
        this.searchDinner = searchDinner;
        this.searchGeneral = searchGeneral;
        this.searchLunch = searchLunch;
        this.searchSupper = searchSupper;
    }

    public static FragmentSearchBinding bind(View view) {
        // id starts at the first lookup, and each nested level overwrites it only after the
        // previous view was found, so when the throw is reached it holds the id that failed; for
        // example, if searchLunch is absent, id is R.id.searchLunch when the nest falls through.
        int id = R.id.categoryContainer;
        LinearLayout categoryContainer = (LinearLayout) ViewBindings.findChildViewById(view, id);
        if (categoryContainer != null) {
            id = R.id.searchBreakfast;
            TextView searchBreakfast = (TextView) ViewBindings.findChildViewById(view, id);
            if (searchBreakfast != null) {
                id = R.id.searchDinner;
                TextView searchDinner = (TextView) ViewBindings.findChildViewById(view, id);
                if (searchDinner != null) {
                    id = R.id.searchGeneral;
                    TextView searchGeneral = (TextView) ViewBindings.findChildViewById(view, id);
                    if (searchGeneral != null) {
                        id = R.id.searchLunch;
                        TextView searchLunch = (TextView) ViewBindings.findChildViewById(view, id);
                        if (searchLunch != null) {
                            id = R.id.searchSupper;
                            TextView searchSupper = (TextView) ViewBindings.findChildViewById(view, id);
                            if (searchSupper != null) {
                                // The root is cast to ScrollView only after all lookups; any other
                                // root type fails here with a ClassCastException.
                                return new FragmentSearchBinding((ScrollView) view, categoryContainer, searchBreakfast, searchDinner, searchGeneral, searchLunch, searchSupper);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static FragmentSearchBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static FragmentSearchBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflates detached, then adds the root to viewGroup when asked; viewGroup must be
        // non-null in that case.
        View root = layoutInflater.inflate(R.layout.fragmentSearch, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @Override
    public ScrollView getRoot() {
        return this.rootView;
    }
}
