/*
 * Binds the radio group layout. The root is a LinearLayout holding two buttons, three radio
 * buttons and a title. bind finds all six children or throws naming the first one missing. The
 * class does not link the radio buttons to each other; it only hands back the views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltaria.microvawerecipes.R;

public final class RadioGroupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnPositive;

  @NonNull
  public final Button btnNegative;

  /**
   * eng, mda and rus are filled from IDs of the same names.
   */
  @NonNull
  public final RadioButton eng;

  @NonNull
  public final RadioButton mda;

  @NonNull
  public final RadioButton rus;

  @NonNull
  public final TextView title;

  /**
   * Private; bind calls it only after checking every view for null.
   */
  private RadioGroupBinding(@NonNull LinearLayout rootView, @NonNull Button btnPositive,
      @NonNull Button btnNegative, @NonNull RadioButton eng, @NonNull RadioButton mda,
      @NonNull RadioButton rus, @NonNull TextView title) {
    this.rootView = rootView;
    this.btnPositive = btnPositive;
    this.btnNegative = btnNegative;
    this.eng = eng;
    this.mda = mda;
    this.rus = rus;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RadioGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RadioGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false. Attaching is done once, separately, and requires parent to
    // be non-null.
    View root = inflater.inflate(R.layout.radioGroup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RadioGroupBinding bind(@NonNull View rootView) {
    int id;
    // Order is btnPositive, btnNegative, eng, mda, rus, title. A null result breaks out with id on
    // that view.
    missingId: {
      id = R.id.btnPositive;
      Button btnPositive = ViewBindings.findChildViewById(rootView, id);
      if (btnPositive == null) {
        break missingId;
      }

      id = R.id.btnNegative;
      Button btnNegative = ViewBindings.findChildViewById(rootView, id);
      if (btnNegative == null) {
        break missingId;
      }

      id = R.id.eng;
      RadioButton eng = ViewBindings.findChildViewById(rootView, id);
      if (eng == null) {
        break missingId;
      }

      id = R.id.mda;
      RadioButton mda = ViewBindings.findChildViewById(rootView, id);
      if (mda == null) {
        break missingId;
      }

      id = R.id.rus;
      RadioButton rus = ViewBindings.findChildViewById(rootView, id);
      if (rus == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root cast comes after every lookup, so a missing radio button is reported before a
      // wrong root type could fail the cast.
      return new RadioGroupBinding((LinearLayout) rootView, btnPositive, btnNegative, eng, mda,
          rus, title);
    }
    // Builds the message from the resource name of the failing ID, e.g. a layout without rus
    // reports id/rus.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
