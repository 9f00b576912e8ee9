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

/**
 * Holds an image and a label inside a RelativeLayout root. container is that same root.
 */
public final class RelativeItemBinding implements ViewBinding {
    public final RelativeLayout container;
    public final ImageView image;
    public final TextView label;
    private final RelativeLayout rootView;

    private RelativeItemBinding(RelativeLayout relativeLayout, ImageView imageView, RelativeLayout relativeLayout2, TextView textView) {
        this.rootView = relativeLayout;
        this.image = imageView;
        this.container = relativeLayout2;
        this.label = textView;
    }

    /**
     * Both children are required. The root cast happens only after the image lookup, so with no
     * image the missing-view message comes first.
     */
    public static RelativeItemBinding bind(View view) {
        int id = R.id.itemImage;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
        if (imageView != null) {
            RelativeLayout relativeLayout = (RelativeLayout) view;
            id = R.id.itemLabel;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView != null) {
                // The root is passed twice, so container and getRoot() are the same view.
                return new RelativeItemBinding(relativeLayout, imageView, relativeLayout, textView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static RelativeItemBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflates unattached so bind receives this layout's root. When z is true, viewGroup must not
     * be null.
     */
    public static RelativeItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.relativeItem, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    public RelativeLayout getRoot() {
        return this.rootView;
    }
}
