// Stands in for Google Play Billing 3.x SkuDetails: built from the asked product id, no price.
package com.android.billingclient.api;

public class SkuDetails {
    final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }
}
