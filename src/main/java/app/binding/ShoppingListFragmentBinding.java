/*
 * Binds the shopping-list layout: inflate builds the tree from shoppingListFragment, and bind
 * looks up the content area, the empty text, the expandable list and the remove button in that
 * order. A binding is returned only when all four are found; otherwise the id of the first missing
 * one goes into a NullPointerException. The root itself is not looked up but cast to
 * ConstraintLayout.
 */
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
    /**
     * A separate container from rootView, though both are ConstraintLayouts; bind finds it under
     * the root by its own id.
     */
    public final ConstraintLayout contentView;
    public final TextView emptyView;
    public final ExpandableListView expandableList;
    public final Button removeButton;

    private ShoppingListFragmentBinding(ConstraintLayout rootView, ConstraintLayout contentView, TextView emptyView, ExpandableListView expandableList, Button removeButton) {
        this.rootView = rootView;
        this.contentView = contentView;
        this.emptyView = emptyView;
        this.expandableList = expandableList;
        this.removeButton = removeButton;
    }

    public static ShoppingListFragmentBinding bind(View view) {
        // Each nested check reassigns id before its lookup, so a fall-through to the throw carries
        // the id of the first view not found; for example, a missing removeButton reports
        // R.id.removeButton even though the other three were found.
        int id = R.id.contentView;
        ConstraintLayout contentView = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
        if (contentView != null) {
            id = R.id.emptyView;
            TextView emptyView = (TextView) ViewBindings.findChildViewById(view, id);
            if (emptyView != null) {
                id = R.id.expandableList;
                ExpandableListView expandableList = (ExpandableListView) ViewBindings.findChildViewById(view, id);
                if (expandableList != null) {
                    id = R.id.removeButton;
                    Button removeButton = (Button) ViewBindings.findChildViewById(view, id);
                    if (removeButton != null) {
                        return new ShoppingListFragmentBinding((ConstraintLayout) view, contentView, emptyView, expandableList, removeButton);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ShoppingListFragmentBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ShoppingListFragmentBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Never attaches during inflation; when attaching, viewGroup must be non-null.
        View root = layoutInflater.inflate(R.layout.shoppingListFragment, viewGroup, false);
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
