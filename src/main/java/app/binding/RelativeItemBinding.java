/*
 * Binds a list item whose RelativeLayout root holds an image and a label. inflate builds
 * R.layout.relativeItem and optionally attaches it, and bind finds both children by id before
 * constructing the binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltaria.microvawerecipes.R;

public final class RelativeItemBinding implements ViewBinding {
    public final RelativeLayout container;
    public final ImageView image;
    public final TextView label;
    private final RelativeLayout rootView;

    private RelativeItemBinding(RelativeLayout rootView, ImageView image, RelativeLayout container, TextView label) {
        this.rootView = rootView;
        this.image = image;
        this.container = container;
        this.label = label;
    }

    public static RelativeItemBinding bind(View view) {
        int id = R.id.itemImage;
        ImageView image = (ImageView) ViewBindings.findChildViewById(view, id);
        if (image != null) {
            // The root is cast only after the image is found, and it is passed twice, as rootView
            // and as container, so container and getRoot() are the same view.
            RelativeLayout container = (RelativeLayout) view;
            id = R.id.itemLabel;
            TextView label = (TextView) ViewBindings.findChildViewById(view, id);
            if (label != null) {
                return new RelativeItemBinding(container, image, container, label);
            }
        }
        // id is R.id.itemImage if the image is missing, and R.id.itemLabel if only the label is
        // missing; the message names that id.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Inflates with no parent and without attaching.
     */
    public static RelativeItemBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflates unattached so bind receives this layout's root. When attachToParent is true,
     * viewGroup must not be null.
     */
    public static RelativeItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.relativeItem, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @Override
    public RelativeLayout getRoot() {
        return this.rootView;
    }
}
