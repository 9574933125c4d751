// Stands in for the Google Play Billing 3.x client: connects, lists the asked products, and answers every purchase unpaid (paid only when a test sets it, then registered with the backend).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int DEVELOPER_ERROR = 5;
    private static final int ITEM_NOT_OWNED = 8;

    static volatile boolean paidInTests;
    private static final List<Purchase> owned = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // Always reports success with nothing bound, so onBillingServiceDisconnected never fires;
        // the real client connects to Google Play and can fail.
        mainHandler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(OK, "")));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        // Every asked id gets details, with no price; the real client returns only products Google
        // Play knows.
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(OK, ""), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (params.skuDetails == null) {
            return new BillingResult(DEVELOPER_ERROR, "no product");
        }
        // No purchase screen opens: unless a test sets paidInTests the result is a user cancel,
        // and a paid purchase is also posted to the app.backend server, which the real client
        // never does.
        if (paidInTests) {
            final Purchase purchase = new Purchase("GPA." + UUID.randomUUID(), params.skuDetails.sku + ":" + UUID.randomUUID(), 1);
            synchronized (owned) {
                owned.add(purchase);
            }
            final List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            new Thread(() -> {
                register(purchase.b(), params.skuDetails.sku);
                mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(OK, ""), purchases));
            }).start();
        } else {
            mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(USER_CANCELED, "no payment here"), null));
        }
        return new BillingResult(OK, "");
    }

    private static void register(String token, String sku) {
        String backend = System.getProperty("app.backend");
        if (backend == null) {
            return;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(backend + "billing/purchase").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String form = "purchase_token=" + URLEncoder.encode(token, "UTF-8") + "&product_id=" + URLEncoder.encode(sku, "UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        boolean removed = false;
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.b().equals(params.purchaseToken)) {
                    removed = owned.remove(purchase);
                    break;
                }
            }
        }
        final BillingResult result = removed ? new BillingResult(OK, "") : new BillingResult(ITEM_NOT_OWNED, "not owned");
        mainHandler.post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }

    public Purchase.PurchasesResult a(String skuType) {
        synchronized (owned) {
            return new Purchase.PurchasesResult(new BillingResult(OK, ""), new ArrayList<>(owned));
        }
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder a() {
            return this;
        }

        public BillingClient b() {
            return new BillingClient(listener);
        }
    }
}
