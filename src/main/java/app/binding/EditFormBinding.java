/*
 * Binds the edit form layout. The root RelativeLayout is both getRoot and container. bind requires
 * four children: one button and three EditTexts. inflate only creates the tree and hands it to
 * bind, which throws naming the first child it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltaria.microvawerecipes.R;

public final class EditFormBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The same object as rootView, because bind casts the root instead of searching for a child.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final EditText data;

  /**
   * email is filled from ID editText.
   */
  @NonNull
  public final EditText email;

  /**
   * regButton is an EditText filled from ID phone.
   */
  @NonNull
  public final EditText regButton;

  private EditFormBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout container, @NonNull Button btnOk, @NonNull EditText data,
      @NonNull EditText email, @NonNull EditText regButton) {
    this.rootView = rootView;
    this.container = container;
    this.btnOk = btnOk;
    this.data = data;
    this.email = email;
    this.regButton = regButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, if given, only supplies layout parameters here. A true attachToParent needs a
    // non-null parent for the addView below.
    View root = inflater.inflate(R.layout.editForm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditFormBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Runs before any lookup. A root that is not a RelativeLayout throws ClassCastException at
      // once, before the missing-view message can be built.
      RelativeLayout container = (RelativeLayout) rootView;

      // Lookups go btnOk, data, editText, phone. The first null breaks out with id set to it.
      id = R.id.btnOk;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.data;
      EditText data = ViewBindings.findChildViewById(rootView, id);
      if (data == null) {
        break missingId;
      }

      id = R.id.editText;
      EditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.phone;
      EditText regButton = ViewBindings.findChildViewById(rootView, id);
      if (regButton == null) {
        break missingId;
      }

      return new EditFormBinding((RelativeLayout) rootView, container, btnOk, data, email, regButton);
    }
    // Names the missing ID in the message, e.g. a form without the phone view reports id/phone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
