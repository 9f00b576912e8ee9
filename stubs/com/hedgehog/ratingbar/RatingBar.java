// Replacement for the com.hedgehog.ratingbar star rating view (not served here): a row of stars.
package com.hedgehog.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RatingBar extends LinearLayout {
    private float star;

    public RatingBar(Context context) {
        super(context);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The rating the row shows, in stars (a half star included). */
    public void setStar(float star) {
        this.star = star;
    }
}
