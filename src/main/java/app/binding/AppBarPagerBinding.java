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
    private final ConstraintLayout rootView;

    /**
     * The root arrives twice, as constraintLayout and as constraintLayout2, so keep the argument
     * order in bind matched to this parameter list.
     */
    private AppBarPagerBinding(ConstraintLayout constraintLayout, AppBarLayout appBarLayout, ImageView imageView, ViewPager viewPager, View dividerView, ConstraintLayout constraintLayout2, ImageView imageView2, TabLayout tabLayout, ConstraintLayout constraintLayout3, TextView textView, CoordinatorLayout coordinatorLayout) {
        this.rootView = constraintLayout;
        this.appBar = appBarLayout;
        this.image = imageView;
        this.pager = viewPager;
        this.divider = dividerView;
        this.mainLayout = constraintLayout2;
        this.icon = imageView2;
        this.tabs = tabLayout;
        this.footer = constraintLayout3;
        this.tabTitle = textView;
        this.coordinator = coordinatorLayout;
    }

    /**
     * All nine children are required. The lookup order decides which ID a failure message names
     * when several are missing.
     */
    public static AppBarPagerBinding bind(View view) {
        int id = R.id.appBar;
        AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(view, id);
        if (appBarLayout != null) {
            id = R.id.image;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
            if (imageView != null) {
                // The pager is bound through the content ID, not an ID named after the pager.
                id = R.id.content;
                ViewPager viewPager = (ViewPager) ViewBindings.findChildViewById(view, id);
                if (viewPager != null) {
                    id = R.id.divider;
                    View dividerView = ViewBindings.findChildViewById(view, id);
                    if (dividerView != null) {
                        // The cast only runs after four lookups have succeeded. A root of another
                        // type therefore fails at this point with ClassCastException, not with the
                        // missing-view message.
                        ConstraintLayout constraintLayout = (ConstraintLayout) view;
                        id = R.id.icon;
                        ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, id);
                        if (imageView2 != null) {
                            id = R.id.tabs;
                            TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(view, id);
                            if (tabLayout != null) {
                                id = R.id.footer;
                                ConstraintLayout constraintLayout2 = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
                                if (constraintLayout2 != null) {
                                    id = R.id.title;
                                    TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                                    if (textView != null) {
                                        id = R.id.coordinatorLayout;
                                        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) ViewBindings.findChildViewById(view, id);
                                        if (coordinatorLayout != null) {
                                            // The root is passed a second time as mainLayout, so
                                            // mainLayout and getRoot() return the same view.
                                            return new AppBarPagerBinding(constraintLayout, appBarLayout, imageView, viewPager, dividerView, constraintLayout, imageView2, tabLayout, constraintLayout2, textView, coordinatorLayout);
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
     * Inflates with no parent and does not attach. The root's layout attributes then take effect
     * only once it is added to a parent.
     */
    public static AppBarPagerBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static AppBarPagerBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // viewGroup is still passed while attach is false, so the inflater can build layout params
        // for the root from it.
        View inflate = layoutInflater.inflate(R.layout.appBarPager, viewGroup, false);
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
