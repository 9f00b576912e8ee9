package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltaria.microvawerecipes.R;

/**
 * Holds the shopping list: the groups of ingredients with their remove button, and the text shown
 * instead of them when the list is empty.
 */
public final class ShoppingListFragmentBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final ConstraintLayout contentView;
    public final TextView emptyView;
    public final ExpandableListView expandableList;
    public final Button removeButton;

    private ShoppingListFragmentBinding(ConstraintLayout constraintLayout, ConstraintLayout constraintLayout2, TextView textView, ExpandableListView expandableListView, Button button) {
        this.rootView = constraintLayout;
        this.contentView = constraintLayout2;
        this.emptyView = textView;
        this.expandableList = expandableListView;
        this.removeButton = button;
    }

    public static ShoppingListFragmentBinding bind(View view) {
        int id = R.id.contentView;
        ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
        if (constraintLayout != null) {
            id = R.id.emptyView;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView != null) {
                id = R.id.expandableList;
                ExpandableListView expandableListView = (ExpandableListView) ViewBindings.findChildViewById(view, id);
                if (expandableListView != null) {
                    id = R.id.removeButton;
                    Button button = (Button) ViewBindings.findChildViewById(view, id);
                    if (button != null) {
                        return new ShoppingListFragmentBinding((ConstraintLayout) view, constraintLayout, textView, expandableListView, button);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ShoppingListFragmentBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ShoppingListFragmentBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.shoppingListFragment, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
