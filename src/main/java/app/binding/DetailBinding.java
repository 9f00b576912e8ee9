/*
 * Binds the detail layout. bind finds eight required children under the root ConstraintLayout: a
 * nested container, a profile image and name, two separators, two score texts and a rating image.
 * It stores them in final public fields. inflate only creates the tree and delegates to bind, so
 * one missing-view check covers both paths. Binding the same root again gives a new holder over
 * the same views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seltaria.microvawerecipes.R;

public final class DetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found as a child of the root, not the root itself, so the layout must nest a ConstraintLayout
   * carrying this ID.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView profileImage;

  @NonNull
  public final TextView profileUsername;

  @NonNull
  public final View seperator2;

  @NonNull
  public final View seperator3;

  @NonNull
  public final TextView textScore;

  @NonNull
  public final TextView textScoreDetails;

  @NonNull
  public final ImageView imageViewStar5;

  /**
   * Private; bind is the only caller, and it passes views it has already checked for null.
   */
  private DetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull ImageView profileImage,
      @NonNull TextView profileUsername, @NonNull View seperator2, @NonNull View seperator3,
      @NonNull TextView textScore, @NonNull TextView textScoreDetails,
      @NonNull ImageView imageViewStar5) {
    this.rootView = rootView;
    this.container = container;
    this.profileImage = profileImage;
    this.profileUsername = profileUsername;
    this.seperator2 = seperator2;
    this.seperator3 = seperator3;
    this.textScore = textScore;
    this.textScoreDetails = textScoreDetails;
    this.imageViewStar5 = imageViewStar5;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters during inflation. Attaching is a separate step, and
    // it requires a non-null parent.
    View root = inflater.inflate(R.layout.detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailBinding bind(@NonNull View rootView) {
    int id;
    // The eight lookups run in declaration order. The first null breaks out with id still holding
    // that view's ID.
    missingId: {
      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.profileImage;
      ImageView profileImage = ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.profileUsername;
      TextView profileUsername = ViewBindings.findChildViewById(rootView, id);
      if (profileUsername == null) {
        break missingId;
      }

      // seperator2 is filled from ID separator2, and seperator3 below from separator3.
      id = R.id.separator2;
      View seperator2 = ViewBindings.findChildViewById(rootView, id);
      if (seperator2 == null) {
        break missingId;
      }

      id = R.id.separator3;
      View seperator3 = ViewBindings.findChildViewById(rootView, id);
      if (seperator3 == null) {
        break missingId;
      }

      id = R.id.textScore;
      TextView textScore = ViewBindings.findChildViewById(rootView, id);
      if (textScore == null) {
        break missingId;
      }

      id = R.id.textScoreDetails;
      TextView textScoreDetails = ViewBindings.findChildViewById(rootView, id);
      if (textScoreDetails == null) {
        break missingId;
      }

      // imageViewStar5 is filled from the view with ID rating. That view must exist and be an
      // ImageView.
      id = R.id.rating;
      ImageView imageViewStar5 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewStar5 == null) {
        break missingId;
      }

      // The root cast comes last, so a missing child is reported before a wrong root type could
      // fail the cast.
      return new DetailBinding((ConstraintLayout) rootView, container, profileImage,
          profileUsername, seperator2, seperator3, textScore, textScoreDetails, imageViewStar5);
    }
    // getResourceName reports the ID as a full resource name. For example, a missing textScore
    // gives a message naming id/textScore.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
