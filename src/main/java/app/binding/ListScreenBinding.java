/*
 * Binds the list screen. bind collects an app bar, a coordinator layout, a RecyclerView, a spinner
 * and two toolbars from under the root ConstraintLayout. The root also serves as container.
 * inflate creates the tree and delegates to bind, which throws naming the first required view it
 * cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import com.seltaria.microvawerecipes.R;

public final class ListScreenBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final AppBarLayout abl;

  public final CoordinatorLayout cl;

  /**
   * The same object as rootView, taken by cast rather than by lookup.
   */
  public final ConstraintLayout container;

  public final RecyclerView rv;

  public final Toolbar toolbar;

  public final AppCompatSpinner spinner;

  /**
   * A second Toolbar, separate from toolbar. Both must be present for bind to succeed.
   */
  public final Toolbar topToolbar;

  private ListScreenBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout abl,
      @NonNull CoordinatorLayout cl, @NonNull ConstraintLayout container, @NonNull RecyclerView rv,
      @NonNull Toolbar toolbar, @NonNull AppCompatSpinner spinner, @NonNull Toolbar topToolbar) {
    this.rootView = rootView;
    this.abl = abl;
    this.cl = cl;
    this.container = container;
    this.rv = rv;
    this.toolbar = toolbar;
    this.spinner = spinner;
    this.topToolbar = topToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides layout parameters while inflating. The attach below needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.listScreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListScreenBinding bind(@NonNull View rootView) {
    int id;
    // abl and cl are found first, under IDs of the same names.
    missingId: {
      id = R.id.abl;
      AppBarLayout abl = ViewBindings.findChildViewById(rootView, id);
      if (abl == null) {
        break missingId;
      }

      id = R.id.cl;
      CoordinatorLayout cl = ViewBindings.findChildViewById(rootView, id);
      if (cl == null) {
        break missingId;
      }

      // The cast sits between lookups. A missing abl or cl is reported even when the root has the
      // wrong type. With both present, a wrong root type throws ClassCastException before rv is
      // checked.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // The remaining lookups go rv, toolbar, spinner, topToolbar. Each sets id first so a break
      // names it.
      id = R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.spinner;
      AppCompatSpinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.topToolbar;
      Toolbar topToolbar = ViewBindings.findChildViewById(rootView, id);
      if (topToolbar == null) {
        break missingId;
      }

      return new ListScreenBinding((ConstraintLayout) rootView, abl, cl, container, rv, toolbar,
          spinner, topToolbar);
    }
    // Converts the ID that was not found into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
