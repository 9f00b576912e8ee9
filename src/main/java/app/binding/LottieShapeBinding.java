/*
 * Binds a row that combines a Lottie animation, a shaped avatar, an icon and four text views under
 * a ConstraintLayout root. inflate builds R.layout.lottieShape and passes its root to bind. bind
 * looks up the seven children in a nested chain and calls the private constructor only after all
 * of them are found, so every public field of a returned instance is non-null. getRoot returns the
 * root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.imageview.ShapeableImageView;

import com.seltaria.microvawerecipes.R;

public final class LottieShapeBinding implements ViewBinding {
    public final LottieAnimationView animation;
    public final ShapeableImageView avatar;
    public final TextView detail;
    public final TextView footer;
    public final ImageView icon;
    private final ConstraintLayout rootView;
    public final TextView subtitle;
    public final TextView title;

    private LottieShapeBinding(ConstraintLayout rootView, LottieAnimationView animation, ShapeableImageView avatar, ImageView icon, TextView title, TextView subtitle, TextView detail, TextView footer) {
        this.rootView = rootView;
        this.animation = animation;
        this.avatar = avatar;
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.footer = footer;
    }

    /**
     * Each child is found under an id with the One suffix, such as R.id.animationOne and
     * R.id.footerOne, while the fields drop the suffix. A lookup that returns null ends the chain
     * at once and leaves id set to that view's id.
     */
    public static LottieShapeBinding bind(View view) {
        int id = R.id.animationOne;
        LottieAnimationView animation = (LottieAnimationView) ViewBindings.findChildViewById(view, id);
        if (animation != null) {
            id = R.id.avatarOne;
            ShapeableImageView avatar = (ShapeableImageView) ViewBindings.findChildViewById(view, id);
            if (avatar != null) {
                id = R.id.iconOne;
                ImageView icon = (ImageView) ViewBindings.findChildViewById(view, id);
                if (icon != null) {
                    id = R.id.titleOne;
                    TextView title = (TextView) ViewBindings.findChildViewById(view, id);
                    if (title != null) {
                        id = R.id.subtitleOne;
                        TextView subtitle = (TextView) ViewBindings.findChildViewById(view, id);
                        if (subtitle != null) {
                            id = R.id.detailOne;
                            TextView detail = (TextView) ViewBindings.findChildViewById(view, id);
                            if (detail != null) {
                                id = R.id.footerOne;
                                TextView footer = (TextView) ViewBindings.findChildViewById(view, id);
                                if (footer != null) {
                                    // The root is cast only after all seven lookups succeed, so a
                                    // root of another type surfaces as ClassCastException rather
                                    // than as a missing-view error.
                                    return new LottieShapeBinding((ConstraintLayout) view, animation, avatar, icon, title, subtitle, detail, footer);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Builds the message from the resource name of the first id whose lookup failed. For
        // example, if animation, avatar and icon are present but title is absent, it names
        // R.id.titleOne.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Inflates without attaching, so bind always receives this layout's own root and not the
     * parent. The root is added afterwards only when attachToParent is true, and then viewGroup
     * must not be null. This class has no single-argument overload.
     */
    public static LottieShapeBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.lottieShape, viewGroup, false);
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
