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

/**
 * Holds the children of the toolbar layout with a banner ad and a list. All fields are non-null
 * once an instance exists.
 */
public final class AdToolbarBinding implements ViewBinding {
    public final AdView banner;
    public final CoordinatorLayout coordinator;
    public final TextView labelFive;
    public final TextView labelFour;
    public final TextView labelOne;
    public final TextView labelThree;
    public final TextView labelTwo;
    public final RecyclerView list;
    private final ConstraintLayout rootView;
    public final View separator;
    public final androidx.appcompat.widget.Toolbar toolbar;

    /**
     * The separator arrives as the plain View parameter named view, which is not the root. The
     * root is the first parameter.
     */
    private AdToolbarBinding(ConstraintLayout constraintLayout, AdView adView, CoordinatorLayout coordinatorLayout, RecyclerView recyclerView, View view, TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, androidx.appcompat.widget.Toolbar toolbar) {
        this.rootView = constraintLayout;
        this.banner = adView;
        this.coordinator = coordinatorLayout;
        this.list = recyclerView;
        this.separator = view;
        this.labelOne = textView;
        this.labelTwo = textView2;
        this.labelThree = textView3;
        this.labelFour = textView4;
        this.labelFive = textView5;
        this.toolbar = toolbar;
    }

    /**
     * All ten children are required. The root must be a ConstraintLayout, but that cast only
     * happens after every lookup has succeeded.
     */
    public static AdToolbarBinding bind(View view) {
        // id is reassigned before each lookup so a failed check leaves the missing view's ID for
        // the exception message.
        int id = R.id.banner;
        AdView adView = (AdView) ViewBindings.findChildViewById(view, id);
        if (adView != null) {
            id = R.id.coordinator;
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) ViewBindings.findChildViewById(view, id);
            if (coordinatorLayout != null) {
                id = R.id.list;
                RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
                if (recyclerView != null) {
                    id = R.id.separator;
                    // The separator is only checked to exist and is not cast, so any view class is
                    // accepted for it.
                    View separatorView = ViewBindings.findChildViewById(view, id);
                    if (separatorView != null) {
                        id = R.id.labelOne;
                        TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                        if (textView != null) {
                            id = R.id.labelTwo;
                            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
                            if (textView2 != null) {
                                id = R.id.labelThree;
                                TextView textView3 = (TextView) ViewBindings.findChildViewById(view, id);
                                if (textView3 != null) {
                                    id = R.id.labelFour;
                                    TextView textView4 = (TextView) ViewBindings.findChildViewById(view, id);
                                    if (textView4 != null) {
                                        id = R.id.labelFive;
                                        TextView textView5 = (TextView) ViewBindings.findChildViewById(view, id);
                                        if (textView5 != null) {
                                            id = R.id.toolbar;
                                            // This is the AppCompat Toolbar, written fully
                                            // qualified. A platform Toolbar under this ID would
                                            // fail the cast.
                                            androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) ViewBindings.findChildViewById(view, id);
                                            if (toolbar != null) {
                                                return new AdToolbarBinding((ConstraintLayout) view, adView, coordinatorLayout, recyclerView, separatorView, textView, textView2, textView3, textView4, textView5, toolbar);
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
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Inflates with no parent and does not attach, so the root's layout attributes take effect
     * only once it is added to a parent.
     */
    public static AdToolbarBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static AdToolbarBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // viewGroup is passed while attach is false so layout params can be built for the root.
        // When z is true, viewGroup must not be null.
        View inflate = layoutInflater.inflate(R.layout.adToolbar, viewGroup, false);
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
