package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltaria.microvawerecipes.R;

/**
 * Holds an image inside a CardView root. card is that same root.
 */
public final class CardImageBinding implements ViewBinding {
    public final CardView card;
    public final ImageView image;
    private final CardView rootView;

    private CardImageBinding(CardView cardView, CardView cardView2, ImageView imageView) {
        this.rootView = cardView;
        this.card = cardView2;
        this.image = imageView;
    }

    public static CardImageBinding bind(View view) {
        // The cast comes before the lookup, so a root that is not a CardView fails with
        // ClassCastException first.
        CardView cardView = (CardView) view;
        int id = R.id.cardImage;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
        if (imageView != null) {
            // The root goes in as both rootView and card, so card and getRoot() return the same
            // view.
            return new CardImageBinding((CardView) view, cardView, imageView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static CardImageBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflates unattached so bind receives this layout's root. When z is true, viewGroup must not
     * be null.
     */
    public static CardImageBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.cardImage, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    public CardView getRoot() {
        return this.rootView;
    }
}
