/*
 * Binds a card layout whose root is a CardView holding one image. inflate builds
 * R.layout.cardImage, optionally adds it to a parent and passes the root to bind, which finds the
 * image by id and builds the instance.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltaria.microvawerecipes.R;

public final class CardImageBinding implements ViewBinding {
    public final CardView card;
    public final ImageView image;
    private final CardView rootView;

    private CardImageBinding(CardView rootView, CardView card, ImageView image) {
        this.rootView = rootView;
        this.card = card;
        this.image = image;
    }

    public static CardImageBinding bind(View view) {
        // The root is cast first, before any lookup, so a root that is not a CardView throws
        // ClassCastException. card and rootView end up as the same object.
        CardView card = (CardView) view;
        int id = R.id.cardImage;
        ImageView image = (ImageView) ViewBindings.findChildViewById(view, id);
        if (image != null) {
            return new CardImageBinding((CardView) view, card, image);
        }
        // Reached only when R.id.cardImage is not found among the root's children; the message
        // carries that id's resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static CardImageBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflates unattached so bind receives this layout's root. When attachToParent is true,
     * viewGroup must not be null.
     */
    public static CardImageBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.cardImage, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @Override
    public CardView getRoot() {
        return this.rootView;
    }
}
