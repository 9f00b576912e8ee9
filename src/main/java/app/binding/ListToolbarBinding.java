/*
 * Binds a list layout with a RecyclerView and a toolbar under a ConstraintLayout root. inflate
 * builds R.layout.listToolbar and, after the optional attach, passes the root to bind. bind casts
 * the root, finds both children by id and constructs the binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltaria.microvawerecipes.R;

public final class ListToolbarBinding implements ViewBinding {
    public final ConstraintLayout content;
    public final RecyclerView recycler;
    private final ConstraintLayout rootView;
    public final androidx.appcompat.widget.Toolbar toolbar;

    private ListToolbarBinding(ConstraintLayout rootView, ConstraintLayout content, RecyclerView recycler, androidx.appcompat.widget.Toolbar toolbar) {
        this.rootView = rootView;
        this.content = content;
        this.recycler = recycler;
        this.toolbar = toolbar;
    }

    public static ListToolbarBinding bind(View view) {
        // The root is cast before any lookup and is passed twice, as rootView and as content, so
        // content and getRoot() return the same view. A root that is not a ConstraintLayout throws
        // ClassCastException here.
        ConstraintLayout content = (ConstraintLayout) view;
        int id = R.id.recycler;
        RecyclerView recycler = (RecyclerView) ViewBindings.findChildViewById(view, id);
        if (recycler != null) {
            id = R.id.toolbar;
            androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) ViewBindings.findChildViewById(view, id);
            if (toolbar != null) {
                return new ListToolbarBinding(content, content, recycler, toolbar);
            }
        }
        // Thrown when recycler or toolbar is missing; id still holds the id that was being looked
        // up when the chain stopped.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Same as calling the three-argument form with a null parent and attachToParent false.
     */
    public static ListToolbarBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ListToolbarBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflates unattached so bind receives this layout's root. The root is added afterwards
        // only when attachToParent is true, which needs a non-null viewGroup.
        View root = layoutInflater.inflate(R.layout.listToolbar, viewGroup, false);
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
