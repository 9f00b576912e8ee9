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

/**
 * Holds a grid of four stat groups spread over cards, animations, images and texts. Groups one and
 * two are always bound. Every field for groups three and four may be null and must be checked
 * before use.
 */
public final class StatsGridBinding implements ViewBinding {
    public final CardView cardFour;
    public final CardView cardOne;
    public final CardView cardThree;
    public final CardView cardTwo;
    public final LottieAnimationView animationOne;
    public final LottieAnimationView animationTwo;
    public final LottieAnimationView animationThree;
    public final LottieAnimationView animationFour;
    public final ImageView imageOne;
    public final ImageView imageTwo;
    public final ImageView imageThree;
    public final ImageView imageFour;
    public final ImageView imageFive;
    public final ImageView imageSix;
    public final ImageView imageSeven;
    public final ImageView imageEight;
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
     * Typed as View because bind never casts the root, so this layout's root may be any view
     * class.
     */
    private final View rootView;

    /**
     * Parameters come as the root, then four animations, four cards, eight images and sixteen
     * texts. Swapping two arguments of the same type would still compile but bind the wrong views.
     */
    private StatsGridBinding(View view, LottieAnimationView lottieAnimationView, LottieAnimationView lottieAnimationView2, LottieAnimationView lottieAnimationView3, LottieAnimationView lottieAnimationView4, CardView cardView, CardView cardView2, CardView cardView3, CardView cardView4, ImageView imageView, ImageView imageView2, ImageView imageView3, ImageView imageView4, ImageView imageView5, ImageView imageView6, ImageView imageView7, ImageView imageView8, TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, TextView textView7, TextView textView8, TextView textView9, TextView textView10, TextView textView11, TextView textView12, TextView textView13, TextView textView14, TextView textView15, TextView textView16) {
        this.rootView = view;
        this.animationOne = lottieAnimationView;
        this.animationTwo = lottieAnimationView2;
        this.animationThree = lottieAnimationView3;
        this.animationFour = lottieAnimationView4;
        this.cardOne = cardView;
        this.cardTwo = cardView2;
        this.cardThree = cardView3;
        this.cardFour = cardView4;
        this.imageOne = imageView;
        this.imageTwo = imageView2;
        this.imageThree = imageView3;
        this.imageFour = imageView4;
        this.imageFive = imageView5;
        this.imageSix = imageView6;
        this.imageSeven = imageView7;
        this.imageEight = imageView8;
        this.textOne = textView;
        this.textTwo = textView2;
        this.textThree = textView3;
        this.textFour = textView4;
        this.textFive = textView5;
        this.textSix = textView6;
        this.textSeven = textView7;
        this.textEight = textView8;
        this.textNine = textView9;
        this.textTen = textView10;
        this.textEleven = textView11;
        this.textTwelve = textView12;
        this.textThirteen = textView13;
        this.textFourteen = textView14;
        this.textFifteen = textView15;
        this.textSixteen = textView16;
    }

    // The third and fourth view of each group are optional in the layout and may be null.
    public static StatsGridBinding bind(View view) {
        // id tracks only the required lookups. Optional lookups pass their ID directly, so a
        // failure message always names a required view.
        int id = R.id.animationOne;
        LottieAnimationView lottieAnimationView = (LottieAnimationView) ViewBindings.findChildViewById(view, id);
        if (lottieAnimationView != null) {
            id = R.id.animationTwo;
            LottieAnimationView lottieAnimationView2 = (LottieAnimationView) ViewBindings.findChildViewById(view, id);
            if (lottieAnimationView2 != null) {
                // Optional lookups have no null check and are stored exactly as found, null
                // included.
                LottieAnimationView lottieAnimationView3 = (LottieAnimationView) ViewBindings.findChildViewById(view, R.id.animationThree);
                LottieAnimationView lottieAnimationView4 = (LottieAnimationView) ViewBindings.findChildViewById(view, R.id.animationFour);
                id = R.id.cardOne;
                CardView cardView = (CardView) ViewBindings.findChildViewById(view, id);
                if (cardView != null) {
                    id = R.id.cardTwo;
                    CardView cardView2 = (CardView) ViewBindings.findChildViewById(view, id);
                    if (cardView2 != null) {
                        CardView cardView3 = (CardView) ViewBindings.findChildViewById(view, R.id.cardThree);
                        CardView cardView4 = (CardView) ViewBindings.findChildViewById(view, R.id.cardFour);
                        // The avatar IDs fill imageOne to imageFour, and the icon IDs further down
                        // fill imageFive to imageEight.
                        id = R.id.avatarOne;
                        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
                        if (imageView != null) {
                            id = R.id.avatarTwo;
                            ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, id);
                            if (imageView2 != null) {
                                ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(view, R.id.avatarThree);
                                ImageView imageView4 = (ImageView) ViewBindings.findChildViewById(view, R.id.avatarFour);
                                id = R.id.iconOne;
                                ImageView imageView5 = (ImageView) ViewBindings.findChildViewById(view, id);
                                if (imageView5 != null) {
                                    id = R.id.iconTwo;
                                    ImageView imageView6 = (ImageView) ViewBindings.findChildViewById(view, id);
                                    if (imageView6 != null) {
                                        ImageView imageView7 = (ImageView) ViewBindings.findChildViewById(view, R.id.iconThree);
                                        ImageView imageView8 = (ImageView) ViewBindings.findChildViewById(view, R.id.iconFour);
                                        // Texts are filled in blocks of four: titles go to
                                        // textOne–textFour, subtitles to textFive–textEight,
                                        // details to textNine–textTwelve and footers to
                                        // textThirteen–textSixteen. For example, detailThree ends
                                        // up in textEleven.
                                        id = R.id.titleOne;
                                        TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                                        if (textView != null) {
                                            id = R.id.titleTwo;
                                            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
                                            if (textView2 != null) {
                                                TextView textView3 = (TextView) ViewBindings.findChildViewById(view, R.id.titleThree);
                                                TextView textView4 = (TextView) ViewBindings.findChildViewById(view, R.id.titleFour);
                                                id = R.id.subtitleOne;
                                                TextView textView5 = (TextView) ViewBindings.findChildViewById(view, id);
                                                if (textView5 != null) {
                                                    id = R.id.subtitleTwo;
                                                    TextView textView6 = (TextView) ViewBindings.findChildViewById(view, id);
                                                    if (textView6 != null) {
                                                        TextView textView7 = (TextView) ViewBindings.findChildViewById(view, R.id.subtitleThree);
                                                        TextView textView8 = (TextView) ViewBindings.findChildViewById(view, R.id.subtitleFour);
                                                        id = R.id.detailOne;
                                                        TextView textView9 = (TextView) ViewBindings.findChildViewById(view, id);
                                                        if (textView9 != null) {
                                                            id = R.id.detailTwo;
                                                            TextView textView10 = (TextView) ViewBindings.findChildViewById(view, id);
                                                            if (textView10 != null) {
                                                                TextView textView11 = (TextView) ViewBindings.findChildViewById(view, R.id.detailThree);
                                                                TextView textView12 = (TextView) ViewBindings.findChildViewById(view, R.id.detailFour);
                                                                id = R.id.footerOne;
                                                                TextView textView13 = (TextView) ViewBindings.findChildViewById(view, id);
                                                                if (textView13 != null) {
                                                                    id = R.id.footerTwo;
                                                                    TextView textView14 = (TextView) ViewBindings.findChildViewById(view, id);
                                                                    if (textView14 != null) {
                                                                        TextView textView15 = (TextView) ViewBindings.findChildViewById(view, R.id.footerThree);
                                                                        TextView textView16 = (TextView) ViewBindings.findChildViewById(view, R.id.footerFour);
                                                                        // Reached only when all sixteen required views
                                                                        // exist: two per group across eight groups. The
                                                                        // sixteen optional results are passed along as they
                                                                        // are.
                                                                        return new StatsGridBinding(view, lottieAnimationView, lottieAnimationView2, lottieAnimationView3, lottieAnimationView4, cardView, cardView2, cardView3, cardView4, imageView, imageView2, imageView3, imageView4, imageView5, imageView6, imageView7, imageView8, textView, textView2, textView3, textView4, textView5, textView6, textView7, textView8, textView9, textView10, textView11, textView12, textView13, textView14, textView15, textView16);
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
        // Only a failed required check leads here. A missing optional view never throws.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Inflates with no parent and does not attach, so the root's layout attributes take effect
     * only once it is added to a parent.
     */
    public static StatsGridBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static StatsGridBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // viewGroup is passed while attach is false so the inflater can build layout params for
        // the root. When z is true, viewGroup must not be null.
        View inflate = layoutInflater.inflate(R.layout.statsGrid, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }
}
