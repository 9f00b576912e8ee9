/*
 * Turns the confirm sheet's layout into one object with a field per view. inflate builds the tree
 * and passes it to bind, which looks up the icon, title, message and button in that order. It
 * calls the private constructor only when all four exist. The first id not found is named in a
 * NullPointerException, so a changed layout fails when the sheet is created rather than when a
 * field is used.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltaria.microvawerecipes.R;

/**
 * Typed views of the confirm sheet: an icon, a title, a message and the confirm button.
 */
public final class BottomSheetConfirmBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final Button confirmButton;

  private BottomSheetConfirmBinding(@NonNull LinearLayout rootView, @NonNull ImageView iconView,
      @NonNull TextView titleText, @NonNull TextView messageText, @NonNull Button confirmButton) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.titleText = titleText;
    this.messageText = messageText;
    this.confirmButton = confirmButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent's layout parameters are applied, then adds the root
    // itself; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.bottomSheetConfirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetConfirmBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so a break leaves the id of the view that was missing.
    int id;
    missingId: {
      id = R.id.iconView;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.messageText;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.confirmButton;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      // The root is cast here, after the lookups; a root that is not a LinearLayout fails with a
      // ClassCastException even when all four ids exist.
      return new BottomSheetConfirmBinding((LinearLayout) rootView, iconView, titleText, messageText, confirmButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
