/*
 * Binds the sign-in layout into one object: inflate builds the tree from signInFragment, and bind
 * looks up the title, the three sign-in buttons, the sign-up and login buttons and the privacy
 * policy button. It then calls the private constructor with all of them. Any id that finds nothing
 * ends the lookups at once and is reported by name in a NullPointerException, so a returned
 * binding has every field set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.login.widget.LoginButton;

import com.seltaria.microvawerecipes.R;

/**
 * Typed views of the sign-in screen: the title, the Google, Facebook and e-mail buttons and the
 * privacy policy link.
 */
public final class SignInFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView recipeSignInTitle;

  @NonNull
  public final Button googleSignInButton;

  @NonNull
  public final Button emailSignInButton;

  /**
   * Typed as the Facebook SDK's LoginButton rather than a plain Button, so the view under that id
   * must be that widget class.
   */
  @NonNull
  public final LoginButton facebookLoginButton;

  @NonNull
  public final Button emailSignupButton;

  @NonNull
  public final Button emaiLoginButton;

  @NonNull
  public final Button privacyPolicyButton;

  private SignInFragmentBinding(@NonNull LinearLayout rootView, @NonNull TextView recipeSignInTitle,
      @NonNull Button googleSignInButton, @NonNull Button emailSignInButton,
      @NonNull LoginButton facebookLoginButton, @NonNull Button emailSignupButton,
      @NonNull Button emaiLoginButton, @NonNull Button privacyPolicyButton) {
    this.rootView = rootView;
    this.recipeSignInTitle = recipeSignInTitle;
    this.googleSignInButton = googleSignInButton;
    this.emailSignInButton = emailSignInButton;
    this.facebookLoginButton = facebookLoginButton;
    this.emailSignupButton = emailSignupButton;
    this.emaiLoginButton = emaiLoginButton;
    this.privacyPolicyButton = privacyPolicyButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignInFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignInFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false in the inflate call; the root is added afterwards, which requires parent to
    // be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.signInFragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignInFragmentBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so the message after the block names the view that broke out
    // of it.
    int id;
    missingId: {
      id = R.id.recipeSignInTitle;
      TextView recipeSignInTitle = ViewBindings.findChildViewById(rootView, id);
      if (recipeSignInTitle == null) {
        break missingId;
      }

      id = R.id.googleSignInButton;
      Button googleSignInButton = ViewBindings.findChildViewById(rootView, id);
      if (googleSignInButton == null) {
        break missingId;
      }

      id = R.id.emailSignInButton;
      Button emailSignInButton = ViewBindings.findChildViewById(rootView, id);
      if (emailSignInButton == null) {
        break missingId;
      }

      id = R.id.facebookLoginButton;
      // The generic lookup casts to LoginButton; a view of another class under this id throws a
      // ClassCastException instead of breaking out with a missing-id message.
      LoginButton facebookLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (facebookLoginButton == null) {
        break missingId;
      }

      id = R.id.emailSignupButton;
      Button emailSignupButton = ViewBindings.findChildViewById(rootView, id);
      if (emailSignupButton == null) {
        break missingId;
      }

      id = R.id.emaiLoginButton;
      Button emaiLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (emaiLoginButton == null) {
        break missingId;
      }

      id = R.id.privacyPolicyButton;
      Button privacyPolicyButton = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyButton == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; the root is cast to LinearLayout here.
      return new SignInFragmentBinding((LinearLayout) rootView, recipeSignInTitle, googleSignInButton, emailSignInButton, facebookLoginButton, emailSignupButton, emaiLoginButton, privacyPolicyButton);
    }
    // getResourceName gives the full resource name for the id, and that name goes into the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
