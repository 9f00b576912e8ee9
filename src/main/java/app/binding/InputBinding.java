/*
 * Binds the single-field input layout. The root ConstraintLayout doubles as container. bind
 * requires one TextInputEditText child with ID username and throws if it is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import com.seltaria.microvawerecipes.R;

public final class InputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same instance as rootView; it is not a separate child.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextInputEditText username;

  private InputBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout container,
      @NonNull TextInputEditText username) {
    this.rootView = rootView;
    this.container = container;
    this.username = username;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached. Adding to parent happens only when asked, and then parent must not be
    // null.
    View root = inflater.inflate(R.layout.input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast comes first, so a root of the wrong type throws ClassCastException before
      // username is searched.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.username;
      TextInputEditText username = ViewBindings.findChildViewById(rootView, id);
      // This is the only lookup, so the message thrown below can only name username.
      if (username == null) {
        break missingId;
      }

      return new InputBinding((ConstraintLayout) rootView, container, username);
    }
    // Converts the username ID into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
