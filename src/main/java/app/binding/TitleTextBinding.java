/*
 * Binds a ConstraintLayout root holding one TextView. inflate builds R.layout.titleText and
 * optionally adds it to a parent, and bind finds the text view under R.id.text before constructing
 * the binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltaria.microvawerecipes.R;

public final class TitleTextBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final TextView text;

    private TitleTextBinding(ConstraintLayout rootView, TextView text) {
        this.rootView = rootView;
        this.text = text;
    }

    public static TitleTextBinding bind(View view) {
        int id = R.id.text;
        TextView text = (TextView) ViewBindings.findChildViewById(view, id);
        if (text != null) {
            // The root is cast only after the text view is found; a root of another type throws
            // ClassCastException.
            return new TitleTextBinding((ConstraintLayout) view, text);
        }
        // Only R.id.text can be missing here, so the message always names that id.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Inflates with no parent and without attaching.
     */
    public static TitleTextBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflates unattached so bind receives this layout's root. When attachToParent is true,
     * viewGroup must not be null.
     */
    public static TitleTextBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.titleText, viewGroup, false);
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
