// Stand-in for firebase-dynamic-links' PendingDynamicLinkData (firebase-dynamic-links is not served here): the deep link that opened the app.
package com.google.firebase.dynamiclinks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Only the link; the click time and minimum app version of firebase-dynamic-links' class are
 * absent.
 */
public class PendingDynamicLinkData {
    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }

    /** Null: the installed app is the one the link asks for. */
    public Intent getUpdateAppIntent(Context context) {
        return null;
    }
}
