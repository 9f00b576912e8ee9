/*
 * Binds the two-label layout. bind finds two TextViews under the root LinearLayout and wraps them
 * in an immutable holder, throwing if either is absent. Both inflate overloads end in bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltaria.microvawerecipes.R;

public final class TwoLabelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * btnPos and btnNeg are TextViews, not Buttons. Callers get only what TextView offers.
   */
  @NonNull
  public final TextView btnPos;

  @NonNull
  public final TextView btnNeg;

  private TwoLabelBinding(@NonNull LinearLayout rootView, @NonNull TextView btnPos,
      @NonNull TextView btnNeg) {
    this.rootView = rootView;
    this.btnPos = btnPos;
    this.btnNeg = btnNeg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TwoLabelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TwoLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached. A true attachToParent then calls addView, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.twoLabel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TwoLabelBinding bind(@NonNull View rootView) {
    int id;
    // btnPos is searched first, then btnNeg. Breaking out leaves id on whichever was not found.
    missingId: {
      id = R.id.btnPos;
      TextView btnPos = ViewBindings.findChildViewById(rootView, id);
      if (btnPos == null) {
        break missingId;
      }

      id = R.id.btnNeg;
      TextView btnNeg = ViewBindings.findChildViewById(rootView, id);
      if (btnNeg == null) {
        break missingId;
      }

      // The root cast to LinearLayout happens only once both labels are found.
      return new TwoLabelBinding((LinearLayout) rootView, btnPos, btnNeg);
    }
    // Names the missing label's ID in the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
