/*
 * Binds the app-bar and pager layout. inflate builds R.layout.appBarPager unattached, optionally
 * adds it to a parent, and passes the root to bind. bind looks up nine children by id in a fixed
 * nested order and takes the root itself as mainLayout. Only then does it call the private
 * constructor, so a missing child never produces a partial instance. The first missing id is
 * reported through a NullPointerException, and getRoot hands back the root ConstraintLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import com.seltaria.microvawerecipes.R;

/**
 * Holds the children of the app-bar and pager layout. All fields are non-null once an instance
 * exists, and mainLayout is the root itself.
 */
public final class AppBarPagerBinding implements ViewBinding {
    public final AppBarLayout appBar;
    public final ConstraintLayout footer;
    public final CoordinatorLayout coordinator;
    public final ConstraintLayout mainLayout;
    public final ImageView image;
    public final ViewPager pager;
    public final View divider;
    public final ImageView icon;
    public final TabLayout tabs;
    public final TextView tabTitle;
    /**
     * Same object as mainLayout; getRoot returns it typed as ConstraintLayout.
     */
    private final ConstraintLayout rootView;

    /**
     * The root arrives twice, as rootView and as mainLayout, so keep the argument
     * order in bind matched to this parameter list.
     */
    private AppBarPagerBinding(ConstraintLayout rootView, AppBarLayout appBar, ImageView image, ViewPager pager, View dividerView, ConstraintLayout mainLayout, ImageView icon, TabLayout tabs, ConstraintLayout footer, TextView tabTitle, CoordinatorLayout coordinator) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.image = image;
        this.pager = pager;
        this.divider = dividerView;
        this.mainLayout = mainLayout;
        this.icon = icon;
        this.tabs = tabs;
        this.footer = footer;
        this.tabTitle = tabTitle;
        this.coordinator = coordinator;
    }

    /**
     * Not every field name matches its id: pager is found under R.id.content, tabTitle under
     * R.id.title and coordinator under R.id.coordinatorLayout. Renaming one of those ids in the
     * layout therefore means changing the matching lookup here.
     */
    public static AppBarPagerBinding bind(View view) {
        int id = R.id.appBar;
        AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(view, id);
        if (appBar != null) {
            id = R.id.image;
            ImageView image = (ImageView) ViewBindings.findChildViewById(view, id);
            if (image != null) {
                id = R.id.content;
                ViewPager pager = (ViewPager) ViewBindings.findChildViewById(view, id);
                if (pager != null) {
                    id = R.id.divider;
                    View dividerView = ViewBindings.findChildViewById(view, id);
                    if (dividerView != null) {
                        // mainLayout is not looked up; the root itself is cast. A root of another
                        // type throws ClassCastException before any further lookup, rather than
                        // the NullPointerException below.
                        ConstraintLayout mainLayout = (ConstraintLayout) view;
                        id = R.id.icon;
                        ImageView icon = (ImageView) ViewBindings.findChildViewById(view, id);
                        if (icon != null) {
                            id = R.id.tabs;
                            TabLayout tabs = (TabLayout) ViewBindings.findChildViewById(view, id);
                            if (tabs != null) {
                                id = R.id.footer;
                                ConstraintLayout footer = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
                                if (footer != null) {
                                    id = R.id.title;
                                    TextView tabTitle = (TextView) ViewBindings.findChildViewById(view, id);
                                    if (tabTitle != null) {
                                        id = R.id.coordinatorLayout;
                                        CoordinatorLayout coordinator = (CoordinatorLayout) ViewBindings.findChildViewById(view, id);
                                        if (coordinator != null) {
                                            // The root is passed a second time as mainLayout, so
                                            // mainLayout and getRoot() return the same view.
                                            return new AppBarPagerBinding(mainLayout, appBar, image, pager, dividerView, mainLayout, icon, tabs, footer, tabTitle, coordinator);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id holds the last id assigned, which is the one whose lookup returned null. For
        // instance, if everything up to tabs is found and footer is missing, the message names
        // R.id.footer.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Delegates with a null parent and no attachment.
     */
    public static AppBarPagerBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflates with attachToParent false so bind sees this layout's root. The view is added to
     * viewGroup afterwards only when attachToParent is true, and then viewGroup must be non-null.
     */
    public static AppBarPagerBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.appBarPager, viewGroup, false);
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
