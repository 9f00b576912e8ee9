// Stand-in for firebase-dynamic-links' ShortDynamicLink (firebase-dynamic-links is not served here).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Lacks getPreviewLink and getWarnings.
 */
public interface ShortDynamicLink {
    Uri getShortLink();
}
