/*
 * Wraps an inflated account layout in one object whose fields are its views, so the screen reaches
 * each view without looking it up again. inflate builds the view tree from the layout and hands it
 * to bind. bind looks up each required child by id and only then calls the private constructor, so
 * an instance exists only when every field is set. A layout missing any of these ids stops in bind
 * with an exception that names the id, rather than leaving a null field to be found later.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltaria.microvawerecipes.R;

/**
 * Typed views of the account screen. snackbarAnchor is the root itself, so snackbarAnchor and
 * getRoot() are the same object.
 */
public final class ActivityAccountBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout snackbarAnchor;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView profileImage;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button galleryButton;

  @NonNull
  public final EditText displayNameInput;

  @NonNull
  public final TextView emailText;

  @NonNull
  public final View passwordSection;

  @NonNull
  public final TextView passwordLabel;

  @NonNull
  public final EditText oldPasswordInput;

  @NonNull
  public final EditText newPasswordInput;

  @NonNull
  public final Button logoutButton;

  @NonNull
  public final Button deleteAccountButton;

  /**
   * Private, so only bind calls it, after every view has been found; no field is ever null.
   */
  private ActivityAccountBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout snackbarAnchor, @NonNull Toolbar toolbar,
      @NonNull ImageView profileImage, @NonNull ProgressBar progressBar,
      @NonNull Button galleryButton, @NonNull EditText displayNameInput,
      @NonNull TextView emailText, @NonNull View passwordSection, @NonNull TextView passwordLabel,
      @NonNull EditText oldPasswordInput, @NonNull EditText newPasswordInput,
      @NonNull Button logoutButton, @NonNull Button deleteAccountButton) {
    this.rootView = rootView;
    this.snackbarAnchor = snackbarAnchor;
    this.toolbar = toolbar;
    this.profileImage = profileImage;
    this.progressBar = progressBar;
    this.galleryButton = galleryButton;
    this.displayNameInput = displayNameInput;
    this.emailText = emailText;
    this.passwordSection = passwordSection;
    this.passwordLabel = passwordLabel;
    this.oldPasswordInput = oldPasswordInput;
    this.newPasswordInput = newPasswordInput;
    this.logoutButton = logoutButton;
    this.deleteAccountButton = deleteAccountButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false, even when attaching, so the parent's layout parameters
    // apply to the root while the add happens separately below; parent must not be null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activityAccount, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up, so after a break it names the first view that was
    // not found.
    int id;
    // Each failed lookup breaks out of this block to the throw below; reaching the return means
    // all twelve views were found.
    missingId: {
      // The root is cast, not looked up: a root that is not a CoordinatorLayout fails here with a
      // ClassCastException before any id is checked.
      CoordinatorLayout snackbarAnchor = (CoordinatorLayout) rootView;

      id = R.id.toolbar;
      // findChildViewById searches below rootView and returns null rather than throwing when the
      // id is absent; the target type is inferred from the variable.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.profileImage;
      ImageView profileImage = ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.galleryButton;
      Button galleryButton = ViewBindings.findChildViewById(rootView, id);
      if (galleryButton == null) {
        break missingId;
      }

      id = R.id.displayNameInput;
      EditText displayNameInput = ViewBindings.findChildViewById(rootView, id);
      if (displayNameInput == null) {
        break missingId;
      }

      id = R.id.emailText;
      TextView emailText = ViewBindings.findChildViewById(rootView, id);
      if (emailText == null) {
        break missingId;
      }

      id = R.id.passwordSection;
      View passwordSection = ViewBindings.findChildViewById(rootView, id);
      // Typed as a plain View, so any kind of view under this id binds.
      if (passwordSection == null) {
        break missingId;
      }

      id = R.id.passwordLabel;
      TextView passwordLabel = ViewBindings.findChildViewById(rootView, id);
      if (passwordLabel == null) {
        break missingId;
      }

      id = R.id.oldPasswordInput;
      EditText oldPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (oldPasswordInput == null) {
        break missingId;
      }

      id = R.id.newPasswordInput;
      EditText newPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordInput == null) {
        break missingId;
      }

      id = R.id.logoutButton;
      Button logoutButton = ViewBindings.findChildViewById(rootView, id);
      if (logoutButton == null) {
        break missingId;
      }

      id = R.id.deleteAccountButton;
      Button deleteAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountButton == null) {
        break missingId;
      }

      return new ActivityAccountBinding((CoordinatorLayout) rootView, snackbarAnchor, toolbar, profileImage, progressBar, galleryButton, displayNameInput, emailText, passwordSection, passwordLabel, oldPasswordInput, newPasswordInput, logoutButton, deleteAccountButton);
    }
    // getResourceName turns the numeric id into its full resource name, so the message shows which
    // layout id is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException; bind never returns null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
