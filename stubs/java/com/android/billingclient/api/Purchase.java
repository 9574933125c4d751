// Stands in for Google Play Billing 3.x Purchase (a() order id, b() purchase token, c() state, 1 = purchased).
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String orderId;
    private final String purchaseToken;
    private final int purchaseState;

    /**
     * Built from three fields here; the real Purchase is parsed from the store's JSON and
     * signature.
     */
    Purchase(String orderId, String purchaseToken, int purchaseState) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public String a() {
        return orderId;
    }

    public String b() {
        return purchaseToken;
    }

    public int c() {
        return purchaseState;
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public BillingResult a() {
            return billingResult;
        }

        public List<Purchase> b() {
            return purchases;
        }
    }
}
