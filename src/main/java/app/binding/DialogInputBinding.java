/*
 * Binds the input dialog layout. Its RelativeLayout root holds two buttons, a text field and a
 * title. bind maps each field to a child ID and throws if any of them is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltaria.microvawerecipes.R;

public final class DialogInputBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Filled from the view with ID btnPositive.
   */
  @NonNull
  public final Button btnPos;

  /**
   * Filled from the view with ID btnOk.
   */
  @NonNull
  public final Button btnNeg;

  /**
   * edt comes from ID editText, and title below from ID dialogTitle.
   */
  @NonNull
  public final EditText edt;

  @NonNull
  public final TextView title;

  private DialogInputBinding(@NonNull RelativeLayout rootView, @NonNull Button btnPos,
      @NonNull Button btnNeg, @NonNull EditText edt, @NonNull TextView title) {
    this.rootView = rootView;
    this.btnPos = btnPos;
    this.btnNeg = btnNeg;
    this.edt = edt;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching; parent, if given, only shapes layout parameters. attachToParent
    // then requires parent to be non-null.
    View root = inflater.inflate(R.layout.dialogInput, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInputBinding bind(@NonNull View rootView) {
    int id;
    // Order is btnPositive, btnOk, editText, dialogTitle. id always holds the ID being searched,
    // so a break reports exactly that view.
    missingId: {
      id = R.id.btnPositive;
      Button btnPos = ViewBindings.findChildViewById(rootView, id);
      if (btnPos == null) {
        break missingId;
      }

      id = R.id.btnOk;
      Button btnNeg = ViewBindings.findChildViewById(rootView, id);
      if (btnNeg == null) {
        break missingId;
      }

      id = R.id.editText;
      EditText edt = ViewBindings.findChildViewById(rootView, id);
      if (edt == null) {
        break missingId;
      }

      id = R.id.dialogTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after every lookup has succeeded.
      return new DialogInputBinding((RelativeLayout) rootView, btnPos, btnNeg, edt, title);
    }
    // The exception message is built from the resource name of the ID that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
