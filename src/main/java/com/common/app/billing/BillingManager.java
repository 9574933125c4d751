/*
 * Starts one in-app purchase through the Play Billing client and settles it with the app's server.
 * startPurchase builds productId, opens a connection, queries that single product's details and
 * launches the purchase screen on the held activity. Purchases reported to the client's listener
 * go to the server for verification. On success it tracks an order event, may open a returned
 * script page, updates the stored rose balance for rose products, notifies the PurchaseListener
 * and then consumes the purchase. restorePurchases reconnects and re-verifies owned purchases.
 * Every step reads the productType and productId left by the last startPurchase.
 */
package com.common.app.billing;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.ResultData;
import com.common.app.network.session.UserPrefs;
import com.common.app.service.WebViewManager;
import com.common.app.analytics.AdjustOrderEvent;
import com.orhanobut.logger.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class BillingManager {

    /**
     * Held weakly so the manager does not keep a finished activity alive; every use calls get()
     * and may see null.
     */
    private final WeakReference<Activity> activityRef;
    private BillingClient billingClient;
    public String productId;
    /**
     * Static, so each new BillingManager overwrites both prefixes for all instances, for example
     * "<package>.rose." and "<package>.vip.".
     */
    public static String roseSkuPrefix;
    public static String vipSkuPrefix;
    public String productType;
    public PurchaseListener listener;

    public BillingManager(Activity activity) {
        activityRef = new WeakReference<>(activity);
        roseSkuPrefix = activity.getPackageName() + ".rose.";
        vipSkuPrefix = activity.getPackageName() + ".vip.";
        initBillingClient();
    }

    private void initBillingClient() {
        if (activityRef.get() == null) return;
        billingClient = BillingClient.newBuilder(activityRef.get())
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        Logger.d("pay onPurchasesUpdated code:" + billingResult.a()
                                + "|" + billingResult.b());
                        // This listener receives the outcome of every launchBillingFlow; a 0 from
                        // billingResult.a() with a non-null list verifies each purchase, and
                        // anything else reports one failure.
                        if (billingResult.a() == 0
                                && purchases != null){
                            for (Purchase purchase : purchases) {
                                verifyPurchase(purchase);
                            }
                        } else {
                            if (listener != null) listener.onFailure2();
                        }
                    }
                }).a().b();
    }

    /**
     * type is also compared with vipSkuPrefix and roseSkuPrefix later; for example type
     * "<package>.vip." with code "30" gives productId "<package>.vip.30".
     */
    public void startPurchase(String code, String type) {
        productType = type;
        productId = productType + code;
        startConnection();
    }

    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }

    /**
     * Each call opens a fresh connection and queries productId only once setup returns 0; a
     * disconnect calls this method again with no delay or retry limit.
     */
    private void startConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Logger.d("pay onBillingSetupFinished code:" + billingResult.a() + "|" + billingResult.b());
                if (billingResult.a() == 0) {
                    querySkuDetails(productId);
                } else {
                    if (listener != null) listener.onFailure2();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                startConnection();
            }
        });
    }

    private void querySkuDetails(String skuId) {
        List<String> skuList = new ArrayList<>();
        skuList.add(skuId);
        SkuDetailsParams.Builder params = SkuDetailsParams.d();
        // Only the one product id is queried, as an "inapp" product, and the first returned detail
        // is used for the flow.
        params.setSkusList(skuList).setType("inapp");
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                                             List<SkuDetails> skuDetailsList) {
                Logger.d("pay onSkuDetailsResponse code:" + billingResult.a()
                        + "|" + billingResult.b() + "|" + skuDetailsList.size());
                if (billingResult.a() == 0 && !skuDetailsList.isEmpty()){
                    launchPurchaseFlow(skuDetailsList.get(0));
                } else {
                    if (listener != null) listener.onFailure2();
                }
            }
        });
    }
    
    
    private void launchPurchaseFlow(SkuDetails skuDetails) {
        BillingFlowParams flowParams = BillingFlowParams.j().setSkuDetails(skuDetails).build();
        // If the activity has been released, onPurchaseStart is not sent and no flow starts.
        if (activityRef.get() == null) return;
        if (listener != null) listener.onPurchaseStart();
        // The returned result is only logged; purchase outcomes arrive later through the listener
        // set in initBillingClient.
        BillingResult result = billingClient.launchBillingFlow(activityRef.get(), flowParams);
        Logger.d("pay launchBillingFlow code:" + result.a());
    }

    /**
     * The call runs on the io scheduler and its reply is handled on the main thread, so the
     * callbacks can open screens and notify UI listeners.
     */
    private void verifyPurchase(final Purchase purchase) {
        // "1" marks a VIP product, "2" a rose product
        RetrofitClient.getInstance().getApi()
                .verifyGooglePay(TextUtils.equals(productType, vipSkuPrefix) ? "1" : "2", 
                        productId, purchase.b())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResultData>(activityRef.get()) {
                    @Override
                    public void onError(int code, String msg, ResultData resultData) {
                        super.onError(code, msg, resultData);
                        if (listener != null) listener.onFailure2();
                    }

                    @Override
                    public void onSuccess(ResultData data) {
                        new AdjustOrderEvent("ADJUST_EVENT_TOKEN")
                                .setOrderId(purchase.a())
                                .setRevenue(data.price)
                                .setOrderType(TextUtils.equals(productType, vipSkuPrefix) ? 
                                        AdjustOrderEvent.vipOrderType : AdjustOrderEvent.roseOrderType)
                                .track();
                        if (!TextUtils.isEmpty(data.facebook_js)) WebViewManager.start(activityRef.get(), data.facebook_js);
                        // Only rose purchases write data.gold into the stored balance; VIP
                        // purchases leave it unchanged.
                        if (TextUtils.equals(productType, roseSkuPrefix)){
                            UserPrefs.getInstance().setBalance(data.gold);
                        }
                        if (listener != null) listener.onSuccess2();
                        // Consuming comes after the server accepted the purchase and after
                        // onSuccess2, so a verification error leaves the purchase unconsumed for
                        // restorePurchases to find again.
                        consumePurchase(purchase);
                    }
                });
    }

    private void consumePurchase(final Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.b().a(purchase.b()).build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult,
                                          String purchaseToken) {
                Logger.d("pay onConsumeResponse code:" + billingResult.a() + "|msg:" + billingResult.b());
            }
        };
        // The consume result is only logged; a failed consume is not retried here.
        billingClient.consumeAsync(consumeParams, listener);

    }

    /**
     * Unlike startPurchase, a failed setup here is not reported to the listener; nothing happens.
     */
    public void restorePurchases() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Logger.d("pay onBillingSetupFinished code:" + billingResult.a() + "|" + billingResult.b());
                if (billingResult.a() == 0) {
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                startConnection();
            }
        });
    }
    
    private void queryPurchases(){
        // The query is read synchronously right after setup, and result.a().a() must be 0 before
        // the list is used.
        Purchase.PurchasesResult result = billingClient.a("inapp");
        Logger.d("pay queryPurchases code:" + result.a().a());
        if (result.a().a() == 0) {
            List<Purchase> purchases = result.b();
            if (purchases != null) {
                Logger.d("pay queryPurchases list size:" + purchases.size());
            }
            if (purchases != null && !purchases.isEmpty()){
                for (Purchase purchase : purchases) {
                    Logger.d("pay queryPurchases status:" + purchase.c());
                    // Only purchases whose c() equals 1 are verified, and each is verified with
                    // the current productType and productId, not values read from the purchase.
                    if (purchase.c() == 1){
                        verifyPurchase(purchase);
                    }
                }
            }
        }
    }

    /**
     * onFailure2 is called when setup, the detail query, a purchase update or server verification
     * fails; onSuccess2 is called once per verified purchase.
     */
    public interface PurchaseListener {
        void onSuccess2();

        void onFailure2();

        void onPurchaseStart();
    }
}
