/*
 * Binds the recipe-list layout: inflate builds the tree from recipes, and bind finds the
 * RecyclerView and the empty-state text. It returns a binding only when both are present and
 * throws otherwise.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltaria.microvawerecipes.R;

/**
 * Holds a recipe list and the text shown in its place when the list is empty (favourites and the
 * user's own recipes).
 */
public final class RecipesBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final RecyclerView recyclerView;
    public final TextView emptyView;

    private RecipesBinding(ConstraintLayout rootView, RecyclerView recyclerView, TextView emptyView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
    }

    public static RecipesBinding bind(View view) {
        // id is set before each lookup, so the exception below names recyclerView when the list is
        // missing and emptyView when only the text is.
        int id = R.id.recyclerView;
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
        if (recyclerView != null) {
            id = R.id.emptyView;
            TextView emptyView = (TextView) ViewBindings.findChildViewById(view, id);
            if (emptyView != null) {
                // Both views are in the tree together; bind sets no visibility, so which one shows
                // is left to the caller.
                return new RecipesBinding((ConstraintLayout) view, recyclerView, emptyView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static RecipesBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static RecipesBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflated detached and attached by addView afterwards, so viewGroup must not be null when
        // attachToParent is true.
        View root = layoutInflater.inflate(R.layout.recipes, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
