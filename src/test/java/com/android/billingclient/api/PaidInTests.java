package com.android.billingclient.api;

/** Test-only switch of the billing stand-in: purchases end paid while set. */
public final class PaidInTests {
    private PaidInTests() {
    }

    public static void set(boolean paid) {
        BillingClient.paidInTests = paid;
    }
}
