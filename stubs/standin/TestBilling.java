// Test hook of the billing stand-in in stubs/ (no library): the app is unpaid unless a test adds a purchase, for the running application only.
package standin;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class TestBilling {
    private final List<Purchase> purchases = new ArrayList<>();

    private TestBilling() {
    }

    /** A completed, not yet acknowledged one-time purchase of {@code productId}, as Play would report it. */
    public static void addPurchase(String productId) {
        TestBilling billing = AppScope.get(TestBilling.class, TestBilling::new);
        try {
            String json = new JSONObject()
                    .put("productId", productId)
                    .put("purchaseToken", "test-token-" + productId)
                    .put("purchaseState", 0)
                    .put("acknowledged", false)
                    .toString();
            synchronized (billing) {
                billing.purchases.add(new Purchase(json, ""));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static List<Purchase> purchases() {
        TestBilling billing = AppScope.get(TestBilling.class, TestBilling::new);
        synchronized (billing) {
            return new ArrayList<>(billing.purchases);
        }
    }
}
