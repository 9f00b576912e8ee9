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
    private final ScrollView rootView;
    public final LinearLayout categoryContainer;
    public final TextView searchBreakfast;
    public final TextView searchDinner;
    public final TextView searchGeneral;
    public final TextView searchLunch;
    public final TextView searchSupper;

    private FragmentSearchBinding(ScrollView scrollView, LinearLayout linearLayout, TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5) {
        this.rootView = scrollView;
        this.categoryContainer = linearLayout;
        this.searchBreakfast = textView;
        this.searchDinner = textView2;
        this.searchGeneral = textView3;
        this.searchLunch = textView4;
        this.searchSupper = textView5;
    }

    public static FragmentSearchBinding bind(View view) {
        int id = R.id.categoryContainer;
        LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
        if (linearLayout != null) {
            id = R.id.searchBreakfast;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView != null) {
                id = R.id.searchDinner;
                TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
                if (textView2 != null) {
                    id = R.id.searchGeneral;
                    TextView textView3 = (TextView) ViewBindings.findChildViewById(view, id);
                    if (textView3 != null) {
                        id = R.id.searchLunch;
                        TextView textView4 = (TextView) ViewBindings.findChildViewById(view, id);
                        if (textView4 != null) {
                            id = R.id.searchSupper;
                            TextView textView5 = (TextView) ViewBindings.findChildViewById(view, id);
                            if (textView5 != null) {
                                return new FragmentSearchBinding((ScrollView) view, linearLayout, textView, textView2, textView3, textView4, textView5);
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

    public static FragmentSearchBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.fragmentSearch, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    public ScrollView getRoot() {
        return this.rootView;
    }
}
