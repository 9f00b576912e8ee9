/*
 * Binds the recipe note dialog's layout to one object: inflate builds the view tree from
 * dialog_tip and passes it to bind, which finds the note field and both buttons by id before the
 * private constructor runs. That constructor is reached only after every lookup succeeds, so no
 * field of a returned binding is null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltaria.microvawerecipes.R;

/**
 * Typed views of the recipe note dialog: the note field and its save and clear buttons.
 */
public final class DialogTipBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText tipEdit;

  @NonNull
  public final Button buttonSave;

  @NonNull
  public final Button buttonClear;

  private DialogTipBinding(@NonNull LinearLayout rootView, @NonNull EditText tipEdit,
      @NonNull Button buttonSave, @NonNull Button buttonClear) {
    this.rootView = rootView;
    this.tipEdit = tipEdit;
    this.buttonSave = buttonSave;
    this.buttonClear = buttonClear;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here; the root is added to parent separately, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.dialog_tip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTipBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in field order; the first one that returns null ends the block, and id then
      // names that view in the message below.
      id = R.id.tipEdit;
      EditText tipEdit = ViewBindings.findChildViewById(rootView, id);
      if (tipEdit == null) {
        break missingId;
      }

      id = R.id.buttonSave;
      Button buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.buttonClear;
      Button buttonClear = ViewBindings.findChildViewById(rootView, id);
      if (buttonClear == null) {
        break missingId;
      }

      // The root must be a LinearLayout, and only this cast checks it.
      return new DialogTipBinding((LinearLayout) rootView, tipEdit, buttonSave, buttonClear);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
