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

/**
 * Holds the children of the lottie-shape layout, found once in bind so callers never search the
 * view tree again. Every field is non-null once an instance exists.
 */
public final class LottieShapeBinding implements ViewBinding {
    public final LottieAnimationView animation;
    public final ShapeableImageView avatar;
    public final TextView detail;
    public final TextView footer;
    public final ImageView icon;
    private final ConstraintLayout rootView;
    public final TextView subtitle;
    public final TextView title;

    private LottieShapeBinding(ConstraintLayout constraintLayout, LottieAnimationView lottieAnimationView, ShapeableImageView imageView, ImageView imageView2, TextView textView, TextView textView2, TextView textView3, TextView textView4) {
        this.rootView = constraintLayout;
        this.animation = lottieAnimationView;
        this.avatar = imageView;
        this.icon = imageView2;
        this.title = textView;
        this.subtitle = textView2;
        this.detail = textView3;
        this.footer = textView4;
    }

    /**
     * All seven children are required. The first one missing stops binding with a
     * NullPointerException naming its resource ID. The root must be a ConstraintLayout, or the
     * cast on return throws ClassCastException instead.
     */
    public static LottieShapeBinding bind(View view) {
        // id is reassigned before each lookup, so when a check fails it still holds the ID that
        // was not found and the message can name it.
        int id = R.id.animationOne;
        LottieAnimationView lottieAnimationView = (LottieAnimationView) ViewBindings.findChildViewById(view, id);
        if (lottieAnimationView != null) {
            id = R.id.avatarOne;
            ShapeableImageView imageView = (ShapeableImageView) ViewBindings.findChildViewById(view, id);
            if (imageView != null) {
                id = R.id.iconOne;
                ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, id);
                if (imageView2 != null) {
                    id = R.id.titleOne;
                    TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                    if (textView != null) {
                        id = R.id.subtitleOne;
                        TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
                        if (textView2 != null) {
                            id = R.id.detailOne;
                            TextView textView3 = (TextView) ViewBindings.findChildViewById(view, id);
                            if (textView3 != null) {
                                id = R.id.footerOne;
                                TextView textView4 = (TextView) ViewBindings.findChildViewById(view, id);
                                if (textView4 != null) {
                                    return new LottieShapeBinding((ConstraintLayout) view, lottieAnimationView, imageView, imageView2, textView, textView2, textView3, textView4);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached from any failed check. getResourceName turns the held ID into its resource name
        // for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Inflates without attaching, so bind always receives this layout's own root and not the
     * parent. The root is added afterwards only when z is true, and then viewGroup must not be
     * null. This class has no single-argument overload.
     */
    public static LottieShapeBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.lottieShape, viewGroup, false);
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
