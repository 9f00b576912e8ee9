/*
 * Gives typed access to the ad-and-toolbar layout. inflate builds the view tree from
 * R.layout.adToolbar, optionally adds it to a parent, and hands the root to bind. bind looks up
 * ten child views by id and passes them, with the root, to the private constructor. That
 * constructor is reached only after every lookup returns non-null, so each public field of a built
 * instance holds a view. A missing child stops construction with a NullPointerException that names
 * its id, and getRoot returns the ConstraintLayout root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.AdView;

import com.seltaria.microvawerecipes.R;

public final class AdToolbarBinding implements ViewBinding {
    public final AdView banner;
    public final CoordinatorLayout coordinator;
    public final TextView labelFive;
    public final TextView labelFour;
    public final TextView labelOne;
    public final TextView labelThree;
    public final TextView labelTwo;
    public final RecyclerView list;
    /**
     * Kept private and exposed through getRoot, whose return type narrows ViewBinding's View to
     * ConstraintLayout.
     */
    private final ConstraintLayout rootView;
    public final View separator;
    public final androidx.appcompat.widget.Toolbar toolbar;

    /**
     * The separator arrives as a plain View, which is not the root. The root is the first
     * parameter.
     */
    private AdToolbarBinding(ConstraintLayout rootView, AdView banner, CoordinatorLayout coordinator, RecyclerView list, View separator, TextView labelOne, TextView labelTwo, TextView labelThree, TextView labelFour, TextView labelFive, androidx.appcompat.widget.Toolbar toolbar) {
        this.rootView = rootView;
        this.banner = banner;
        this.coordinator = coordinator;
        this.list = list;
        this.separator = separator;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
        this.labelFive = labelFive;
        this.toolbar = toolbar;
    }

    /**
     * Lookups run in a fixed order, and each one is nested inside the previous null check, so the
     * first missing view ends the chain. findChildViewById searches the children of view, not view
     * itself, and yields null when nothing matches. For example, if banner and coordinator are
     * found but list is not, control falls through with id still holding R.id.list.
     */
    public static AdToolbarBinding bind(View view) {
        // id is reassigned before each lookup so that, on failure, it names the view that was
        // missing rather than the last one found.
        int id = R.id.banner;
        AdView banner = (AdView) ViewBindings.findChildViewById(view, id);
        if (banner != null) {
            id = R.id.coordinator;
            CoordinatorLayout coordinator = (CoordinatorLayout) ViewBindings.findChildViewById(view, id);
            if (coordinator != null) {
                id = R.id.list;
                RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(view, id);
                if (list != null) {
                    id = R.id.separator;
                    View separatorView = ViewBindings.findChildViewById(view, id);
                    if (separatorView != null) {
                        id = R.id.labelOne;
                        TextView labelOne = (TextView) ViewBindings.findChildViewById(view, id);
                        if (labelOne != null) {
                            id = R.id.labelTwo;
                            TextView labelTwo = (TextView) ViewBindings.findChildViewById(view, id);
                            if (labelTwo != null) {
                                id = R.id.labelThree;
                                TextView labelThree = (TextView) ViewBindings.findChildViewById(view, id);
                                if (labelThree != null) {
                                    id = R.id.labelFour;
                                    TextView labelFour = (TextView) ViewBindings.findChildViewById(view, id);
                                    if (labelFour != null) {
                                        id = R.id.labelFive;
                                        TextView labelFive = (TextView) ViewBindings.findChildViewById(view, id);
                                        if (labelFive != null) {
                                            id = R.id.toolbar;
                                            androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) ViewBindings.findChildViewById(view, id);
                                            if (toolbar != null) {
                                                // The root is cast only here, after all children are
                                                // found, so a root that is not a ConstraintLayout
                                                // throws ClassCastException instead of the
                                                // NullPointerException below.
                                                return new AdToolbarBinding((ConstraintLayout) view, banner, coordinator, list, separatorView, labelOne, labelTwo, labelThree, labelFour, labelFive, toolbar);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the numeric id into its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Inflates with no parent and no attachment, so no parent supplies layout params for the root.
     */
    public static AdToolbarBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static AdToolbarBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // viewGroup is passed while attach is false so layout params can be built for the root.
        // When attachToParent is true, viewGroup must not be null.
        View root = layoutInflater.inflate(R.layout.adToolbar, viewGroup, false);
        // Adding the view here, instead of letting the inflater attach it, keeps root as the
        // layout's own root for bind.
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
