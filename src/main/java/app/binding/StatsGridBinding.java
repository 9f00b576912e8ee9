/*
 * Binds a grid made of eight groups of four views each: animations, cards, avatar images, icon
 * images, titles, subtitles, details and footers. inflate builds R.layout.statsGrid, optionally
 * adds it to a parent and passes the root to bind. bind requires the first two views of every
 * group and collects the third and fourth without a check. It then calls the private constructor
 * once with the root and all thirty-two views. getRoot returns the root as a plain View, because
 * bind never casts it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import com.seltaria.microvawerecipes.R;

public final class StatsGridBinding implements ViewBinding {
    /**
     * cardOne and cardTwo come from required lookups; cardThree and cardFour are stored without a
     * check.
     */
    public final CardView cardFour;
    public final CardView cardOne;
    public final CardView cardThree;
    public final CardView cardTwo;
    /**
     * animationOne and animationTwo are non-null on any built instance; animationThree and
     * animationFour keep whatever the lookup returned, including null.
     */
    public final LottieAnimationView animationOne;
    public final LottieAnimationView animationTwo;
    public final LottieAnimationView animationThree;
    public final LottieAnimationView animationFour;
    /**
     * imageOne to imageFour hold the avatar views (R.id.avatarOne to avatarFour), and imageFive to
     * imageEight hold the icon views (R.id.iconOne to iconFour). imageThree, imageFour, imageSeven
     * and imageEight can be null.
     */
    public final ImageView imageOne;
    public final ImageView imageTwo;
    public final ImageView imageThree;
    public final ImageView imageFour;
    public final ImageView imageFive;
    public final ImageView imageSix;
    public final ImageView imageSeven;
    public final ImageView imageEight;
    /**
     * textOne to textFour hold the titles, textFive to textEight the subtitles, textNine to
     * textTwelve the details and textThirteen to textSixteen the footers. Text index n therefore
     * belongs to kind (n - 1) / 4 and slot (n - 1) % 4 + 1; for example, textTen gives kind 2
     * (details) and slot 2, which is detailTwo.
     */
    public final TextView textOne;
    public final TextView textTwo;
    public final TextView textThree;
    public final TextView textFour;
    public final TextView textFive;
    public final TextView textSix;
    public final TextView textSeven;
    public final TextView textEight;
    public final TextView textNine;
    public final TextView textTen;
    public final TextView textEleven;
    public final TextView textTwelve;
    public final TextView textThirteen;
    public final TextView textFourteen;
    public final TextView textFifteen;
    public final TextView textSixteen;
    /**
     * Typed as View rather than a layout class because bind passes the root uncast, so getRoot
     * also returns View.
     */
    private final View rootView;

    /**
     * Parameter order differs from field declaration order: animations come first, then cards,
     * images and texts. bind's argument list must follow this order exactly, because many
     * neighbouring parameters share a type and a swap would still compile.
     */
    private StatsGridBinding(View rootView, LottieAnimationView animationOne, LottieAnimationView animationTwo, LottieAnimationView animationThree, LottieAnimationView animationFour, CardView cardOne, CardView cardTwo, CardView cardThree, CardView cardFour, ImageView imageOne, ImageView imageTwo, ImageView imageThree, ImageView imageFour, ImageView imageFive, ImageView imageSix, ImageView imageSeven, ImageView imageEight, TextView textOne, TextView textTwo, TextView textThree, TextView textFour, TextView textFive, TextView textSix, TextView textSeven, TextView textEight, TextView textNine, TextView textTen, TextView textEleven, TextView textTwelve, TextView textThirteen, TextView textFourteen, TextView textFifteen, TextView textSixteen) {
        this.rootView = rootView;
        this.animationOne = animationOne;
        this.animationTwo = animationTwo;
        this.animationThree = animationThree;
        this.animationFour = animationFour;
        this.cardOne = cardOne;
        this.cardTwo = cardTwo;
        this.cardThree = cardThree;
        this.cardFour = cardFour;
        this.imageOne = imageOne;
        this.imageTwo = imageTwo;
        this.imageThree = imageThree;
        this.imageFour = imageFour;
        this.imageFive = imageFive;
        this.imageSix = imageSix;
        this.imageSeven = imageSeven;
        this.imageEight = imageEight;
        this.textOne = textOne;
        this.textTwo = textTwo;
        this.textThree = textThree;
        this.textFour = textFour;
        this.textFive = textFive;
        this.textSix = textSix;
        this.textSeven = textSeven;
        this.textEight = textEight;
        this.textNine = textNine;
        this.textTen = textTen;
        this.textEleven = textEleven;
        this.textTwelve = textTwelve;
        this.textThirteen = textThirteen;
        this.textFourteen = textFourteen;
        this.textFifteen = textFifteen;
        this.textSixteen = textSixteen;
    }

    // The third and fourth view of each group are optional in the layout and may be null.
    public static StatsGridBinding bind(View view) {
        // Required lookups are nested, two per group. The optional pair of each group is fetched
        // inline with R.id constants, so id is never set to an optional id and a missing optional
        // view never appears in the error message.
        int id = R.id.animationOne;
        LottieAnimationView animationOne = (LottieAnimationView) ViewBindings.findChildViewById(view, id);
        if (animationOne != null) {
            id = R.id.animationTwo;
            LottieAnimationView animationTwo = (LottieAnimationView) ViewBindings.findChildViewById(view, id);
            if (animationTwo != null) {
                // No null check here: a null result is stored as it is and the chain goes on.
                LottieAnimationView animationThree = (LottieAnimationView) ViewBindings.findChildViewById(view, R.id.animationThree);
                LottieAnimationView animationFour = (LottieAnimationView) ViewBindings.findChildViewById(view, R.id.animationFour);
                id = R.id.cardOne;
                CardView cardOne = (CardView) ViewBindings.findChildViewById(view, id);
                if (cardOne != null) {
                    id = R.id.cardTwo;
                    CardView cardTwo = (CardView) ViewBindings.findChildViewById(view, id);
                    if (cardTwo != null) {
                        CardView cardThree = (CardView) ViewBindings.findChildViewById(view, R.id.cardThree);
                        CardView cardFour = (CardView) ViewBindings.findChildViewById(view, R.id.cardFour);
                        // imageOne is found under R.id.avatarOne, not an id named after the field;
                        // the avatar and icon groups share the image fields.
                        id = R.id.avatarOne;
                        ImageView imageOne = (ImageView) ViewBindings.findChildViewById(view, id);
                        if (imageOne != null) {
                            id = R.id.avatarTwo;
                            ImageView imageTwo = (ImageView) ViewBindings.findChildViewById(view, id);
                            if (imageTwo != null) {
                                ImageView imageThree = (ImageView) ViewBindings.findChildViewById(view, R.id.avatarThree);
                                ImageView imageFour = (ImageView) ViewBindings.findChildViewById(view, R.id.avatarFour);
                                id = R.id.iconOne;
                                ImageView imageFive = (ImageView) ViewBindings.findChildViewById(view, id);
                                if (imageFive != null) {
                                    id = R.id.iconTwo;
                                    ImageView imageSix = (ImageView) ViewBindings.findChildViewById(view, id);
                                    if (imageSix != null) {
                                        ImageView imageSeven = (ImageView) ViewBindings.findChildViewById(view, R.id.iconThree);
                                        ImageView imageEight = (ImageView) ViewBindings.findChildViewById(view, R.id.iconFour);
                                        id = R.id.titleOne;
                                        TextView textOne = (TextView) ViewBindings.findChildViewById(view, id);
                                        if (textOne != null) {
                                            id = R.id.titleTwo;
                                            TextView textTwo = (TextView) ViewBindings.findChildViewById(view, id);
                                            if (textTwo != null) {
                                                TextView textThree = (TextView) ViewBindings.findChildViewById(view, R.id.titleThree);
                                                TextView textFour = (TextView) ViewBindings.findChildViewById(view, R.id.titleFour);
                                                id = R.id.subtitleOne;
                                                TextView textFive = (TextView) ViewBindings.findChildViewById(view, id);
                                                if (textFive != null) {
                                                    id = R.id.subtitleTwo;
                                                    TextView textSix = (TextView) ViewBindings.findChildViewById(view, id);
                                                    if (textSix != null) {
                                                        TextView textSeven = (TextView) ViewBindings.findChildViewById(view, R.id.subtitleThree);
                                                        TextView textEight = (TextView) ViewBindings.findChildViewById(view, R.id.subtitleFour);
                                                        id = R.id.detailOne;
                                                        TextView textNine = (TextView) ViewBindings.findChildViewById(view, id);
                                                        if (textNine != null) {
                                                            id = R.id.detailTwo;
                                                            TextView textTen = (TextView) ViewBindings.findChildViewById(view, id);
                                                            if (textTen != null) {
                                                                TextView textEleven = (TextView) ViewBindings.findChildViewById(view, R.id.detailThree);
                                                                TextView textTwelve = (TextView) ViewBindings.findChildViewById(view, R.id.detailFour);
                                                                id = R.id.footerOne;
                                                                TextView textThirteen = (TextView) ViewBindings.findChildViewById(view, id);
                                                                if (textThirteen != null) {
                                                                    id = R.id.footerTwo;
                                                                    TextView textFourteen = (TextView) ViewBindings.findChildViewById(view, id);
                                                                    if (textFourteen != null) {
                                                                        TextView textFifteen = (TextView) ViewBindings.findChildViewById(view, R.id.footerThree);
                                                                        TextView textSixteen = (TextView) ViewBindings.findChildViewById(view, R.id.footerFour);
                                                                        // Reached only when all sixteen required views were
                                                                        // found. view goes in uncast as the root, so this
                                                                        // layout's root may be any View type.
                                                                        return new StatsGridBinding(view, animationOne, animationTwo, animationThree, animationFour, cardOne, cardTwo, cardThree, cardFour, imageOne, imageTwo, imageThree, imageFour, imageFive, imageSix, imageSeven, imageEight, textOne, textTwo, textThree, textFour, textFive, textSix, textSeven, textEight, textNine, textTen, textEleven, textTwelve, textThirteen, textFourteen, textFifteen, textSixteen);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any of the sixteen required lookups returns null. For example, if both
        // animations are found but R.id.cardOne is missing, the message names cardOne; the
        // optional animation lookups made before it do not change the outcome.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Delegates with a null parent and attachToParent false.
     */
    public static StatsGridBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static StatsGridBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // viewGroup is passed while attach is false so the inflater can build layout params for
        // the root. When attachToParent is true, viewGroup must not be null.
        View root = layoutInflater.inflate(R.layout.statsGrid, viewGroup, false);
        // The root is added to viewGroup only after inflation, so bind still receives the grid's
        // own root.
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }
}
