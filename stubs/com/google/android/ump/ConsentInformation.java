// Stand-in for UMP's ConsentInformation (UMP is not served here): consent is not required and no form is available.
package com.google.android.ump;

import android.app.Activity;

import standin.AppScope;

public class ConsentInformation {
    static final ConsentInformation INSTANCE = new ConsentInformation();

    private ConsentInformation() {
    }

    /** Answers later on the main thread: updated, consent not required. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener) {
        AppScope.post(successListener::onConsentInfoUpdateSuccess);
    }

    public int getConsentStatus() {
        return ConsentStatus.NOT_REQUIRED;
    }

    public boolean isConsentFormAvailable() {
        return false;
    }

    /**
     * Holds only two statuses; the real UMP also has UNKNOWN (0) and OBTAINED (3).
     */
    public interface ConsentStatus {
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
