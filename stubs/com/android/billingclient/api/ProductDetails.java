// Stand-in for Google Play Billing's ProductDetails (the billing library is not served here): the product asked for, with no price.
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
