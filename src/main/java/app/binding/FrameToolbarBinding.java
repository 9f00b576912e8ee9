/*
 * Binds a layout with a frame and a toolbar under a ConstraintLayout root. inflate builds
 * R.layout.frameToolbar and optionally attaches it. bind finds both children by id before the
 * private constructor runs, so both fields are set whenever an instance exists.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltaria.microvawerecipes.R;

public final class FrameToolbarBinding implements ViewBinding {
    public final FrameLayout frame;
    private final ConstraintLayout rootView;
    public final androidx.appcompat.widget.Toolbar toolbar;

    private FrameToolbarBinding(ConstraintLayout rootView, FrameLayout frame, androidx.appcompat.widget.Toolbar toolbar) {
        this.rootView = rootView;
        this.frame = frame;
        this.toolbar = toolbar;
    }

    /**
     * The frame is looked up under R.id.content, not an id named after the field, and the toolbar
     * is searched only once the frame is found.
     */
    public static FrameToolbarBinding bind(View view) {
        int id = R.id.content;
        FrameLayout frame = (FrameLayout) ViewBindings.findChildViewById(view, id);
        if (frame != null) {
            id = R.id.toolbar;
            androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) ViewBindings.findChildViewById(view, id);
            if (toolbar != null) {
                // The root cast happens only after both lookups succeed; a root of another type
                // throws ClassCastException.
                return new FrameToolbarBinding((ConstraintLayout) view, frame, toolbar);
            }
        }
        // id names whichever lookup failed: R.id.content if the frame is missing, otherwise
        // R.id.toolbar.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static FrameToolbarBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflates unattached so bind receives this layout's root. When attachToParent is true,
     * viewGroup must not be null.
     */
    public static FrameToolbarBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.frameToolbar, viewGroup, false);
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
