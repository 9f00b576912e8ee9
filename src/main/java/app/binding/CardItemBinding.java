/*
 * Wraps the card item layout in one object that holds its views. Both inflate overloads build the
 * view tree and pass it to bind. bind looks up five required children of the root ConstraintLayout
 * by ID and stores them in final public fields. If any child is absent, bind throws an exception
 * that names that child. Callers read the fields directly and show getRoot.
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

public final class CardItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView choiceName;

  @NonNull
  public final ImageView flagImage;

  @NonNull
  public final View ScoreInfoPanel;

  @NonNull
  public final View ScoreInfoRowPanel;

  @NonNull
  public final TextView ranking;

  /**
   * Private, so instances come only from bind, after every child has been found.
   */
  private CardItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView choiceName,
      @NonNull ImageView flagImage, @NonNull View ScoreInfoPanel,
      @NonNull View ScoreInfoRowPanel, @NonNull TextView ranking) {
    this.rootView = rootView;
    this.choiceName = choiceName;
    this.flagImage = flagImage;
    this.ScoreInfoPanel = ScoreInfoPanel;
    this.ScoreInfoRowPanel = ScoreInfoRowPanel;
    this.ranking = ranking;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attachToRoot even when attaching, so parent only supplies layout parameters
    // here. The attach happens once, below. parent must be non-null whenever attachToParent is
    // true, or addView throws.
    View root = inflater.inflate(R.layout.cardItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardItemBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves id on the first view that was not found.
    // Lookups run in field order and stop at the first miss.
    missingId: {
      id = R.id.choiceName;
      TextView choiceName = ViewBindings.findChildViewById(rootView, id);
      if (choiceName == null) {
        break missingId;
      }

      id = R.id.flagImage;
      ImageView flagImage = ViewBindings.findChildViewById(rootView, id);
      if (flagImage == null) {
        break missingId;
      }

      id = R.id.scoreInfoPanel;
      View ScoreInfoPanel = ViewBindings.findChildViewById(rootView, id);
      if (ScoreInfoPanel == null) {
        break missingId;
      }

      id = R.id.scoreInfoRowPanel;
      View ScoreInfoRowPanel = ViewBindings.findChildViewById(rootView, id);
      if (ScoreInfoRowPanel == null) {
        break missingId;
      }

      id = R.id.ranking;
      TextView ranking = ViewBindings.findChildViewById(rootView, id);
      if (ranking == null) {
        break missingId;
      }

      // The root is cast only after every child is found. A missing child is therefore reported
      // before a root of the wrong type could raise ClassCastException.
      return new CardItemBinding((ConstraintLayout) rootView, choiceName, flagImage,
          ScoreInfoPanel, ScoreInfoRowPanel, ranking);
    }
    // Reached only through a break. It turns the numeric ID into its full resource name, e.g. a
    // missing flagImage gives a message ending in id/flagImage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
