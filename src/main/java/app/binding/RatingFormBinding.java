/*
 * Binds the rating form. The root ConstraintLayout doubles as container. bind then requires four
 * children: a RatingBar from the com.hedgehog.ratingbar library, a TextInputEditText, a TextView
 * and a Toolbar. inflate only builds the tree before bind, and any absent child ends in an
 * exception naming it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.hedgehog.ratingbar.RatingBar;

import com.seltaria.microvawerecipes.R;

public final class RatingFormBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as rootView, since bind casts the root instead of searching for it.
   */
  @NonNull
  public final ConstraintLayout container;

  /**
   * Filled from the view with ID rating.
   */
  @NonNull
  public final RatingBar ratingBar;

  @NonNull
  public final TextInputEditText username;

  /**
   * usernameInputLayout is a TextView filled from ID label.
   */
  @NonNull
  public final TextView usernameInputLayout;

  /**
   * Filled from ID topToolbar.
   */
  @NonNull
  public final Toolbar toolbar;

  private RatingFormBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull RatingBar ratingBar,
      @NonNull TextInputEditText username, @NonNull TextView usernameInputLayout,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.container = container;
    this.ratingBar = ratingBar;
    this.username = username;
    this.usernameInputLayout = usernameInputLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RatingFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RatingFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here. The optional addView requires it to be
    // non-null.
    View root = inflater.inflate(R.layout.ratingForm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RatingFormBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast precedes every lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException before any child is checked.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // Lookups go rating, username, label, topToolbar. id is set before each, so a break names
      // that view.
      id = R.id.rating;
      RatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.username;
      TextInputEditText username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      id = R.id.label;
      TextView usernameInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (usernameInputLayout == null) {
        break missingId;
      }

      id = R.id.topToolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new RatingFormBinding((ConstraintLayout) rootView, container, ratingBar, username, usernameInputLayout, toolbar);
    }
    // Converts the failing ID into its resource name, e.g. a form without the label view reports
    // id/label.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
