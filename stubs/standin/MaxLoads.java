// Helper of the AppLovin MAX stand-ins in stubs/ (no class of the SDK): how a MAX ad load is answered.
package standin;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

import java.util.function.Supplier;

public final class MaxLoads {
    private static final MaxError NO_FILL = new MaxError() {
        @Override
        public String getMessage() {
            return "No Fill";
        }

        @Override
        public String toString() {
            return "MaxError{code=204, message=No Fill}";
        }
    };

    private MaxLoads() {
    }

    /**
     * Answers a load on the main thread a second later, the time of a network round trip (the app
     * asks again as soon as a load fails), to the listener set by then: an ad when a test gave ads
     * (then {@code whenLoaded} runs first), else "no fill".
     */
    public static void answer(String adUnitId, Supplier<MaxAdListener> listener, Runnable whenLoaded) {
        boolean fill = TestAds.hasFill();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            MaxAdListener l = listener.get();
            if (fill) {
                whenLoaded.run();
                if (l != null) l.onAdLoaded(ad(adUnitId));
            } else if (l != null) {
                l.onAdLoadFailed(adUnitId, NO_FILL);
            }
        }, 1000);
    }

    public static MaxAd ad(String adUnitId) {
        return () -> adUnitId;
    }
}
