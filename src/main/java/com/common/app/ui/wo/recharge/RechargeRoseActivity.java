/*
 * Shows a list of rose packages fetched from the server and buys the tapped one through
 * BillingManager, with this activity registered as its purchase listener. onCreate builds the
 * header helper and the adapter, then loads the list, and pull-to-refresh reloads it. Tapping a
 * row tracks an order event, shows a loading dialog kept in a field, and starts the purchase. The
 * listener callbacks dismiss that dialog, and a reported success closes the screen. The balance
 * text is reread from UserPrefs on every resume, and a cancel-recharge request is sent when the
 * activity is destroyed.
 */
package com.common.app.ui.wo.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.R;
import com.common.app.analytics.AdjustOrderEvent;
import com.common.app.billing.BillingManager;
import com.common.app.common.activity.WebViewActivity;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.ScreenUtils;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.common.widget.LoadingView;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.base.BaseUrlConfig;
import com.common.app.network.RetrofitClient;
import com.common.app.network.response.Rose;
import com.common.app.network.session.UserPrefs;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.a.e;

import java.util.List;

public class RechargeRoseActivity extends BaseActivity implements BillingManager.PurchaseListener {

    /**
     * Holds the views looked up from the layout; the network callbacks and onResume reach the
     * list, loading view and balance text through it.
     */
    private RoseHeader header;
    private RoseAdapter adapter;
    private BillingManager billingManager;
    /**
     * Stays null until the first row tap, so every billing callback checks for null before
     * dismissing; after a dismiss the field still points at the old dialog.
     */
    private LoadingDialog loadingDialog;

    public static Intent createIntent(Context context) {
        return new Intent(context, RechargeRoseActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before RoseHeader is built, because its constructor looks up
        // views by id.
        setContentView(R.layout.activity_recharge_rose);
        header = new RoseHeader(this);
        adapter = new RoseAdapter(this);
        header.recyclerView.setAdapter(adapter);

        // The listener is set before the first load so that the restorePurchases call made after a
        // successful load reports back to this activity.
        billingManager = new BillingManager(this);
        billingManager.setListener(this);

        // A pull-to-refresh runs the same request as the first load.
        header.loadingView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRoses();
            }
        });

        loadRoses(); // 拉取数据
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cancel request is fired after super.onDestroy, and its subscription is not kept, so
        // nothing disposes it with the activity.
        releaseRecharge();
    }


    /**
     * Sends the cancel-recharge call on an IO thread and ignores the reply; the empty onSuccess
     * only satisfies BaseObserver.
     */
    private void releaseRecharge() {
        RetrofitClient.getInstance().getApi()
                .cancelRecharge()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {

                    }
                });
    }

    /**
     * Shared by the first load and every refresh; the request runs on an IO thread, and results
     * come back on the main thread so the views can be touched.
     */
    private void loadRoses() {
        RetrofitClient.getInstance().getApi()
                .getRoses()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<Rose>>() {
                    @Override
                    public void onSuccess(List<Rose> data) {
                        handleRoses(data);
                    }

                    @Override
                    public void onError(int code, String msg, List<Rose> data) {
                        // BaseObserver's own error handling runs first, then the error state is
                        // shown in the loading view.
                        super.onError(code, msg, data);
                        handleError(code, msg, data);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops the refresh spinner once BaseObserver reports the request has
                        // finished.
                        header.loadingView.setRefreshing(false);
                    }

                    private void handleRoses(List<Rose> data) {
                        adapter.k();
                        adapter.a(data);

                        // billingManager.restorePurchases() runs after every successful load,
                        // including each pull-to-refresh, and never when the rose request fails.
                        billingManager.restorePurchases();
                    }

                    private void handleError(int code, String msg, List<Rose> data) {
                        // code, msg and data are not used; any failure shows the same error view.
                        header.loadingView.showError();
                    }
                });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reads the stored balance every time the screen comes back to the front, so a balance
        // saved in UserPrefs while it was hidden shows up.
        header.refreshBalance();
    }

    // 充值成功
    @Override
    public void onSuccess2() {
        if (loadingDialog != null) loadingDialog.dismiss();
        finish();
    }

    // 充值失败
    @Override
    public void onFailure2() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }


    @Override
    public void onPurchaseStart() {
        // The dialog shown by startRosePurchase is closed as soon as billing reports that the
        // purchase has started.
        if (loadingDialog != null) loadingDialog.dismiss();
    }


    /**
     * The View argument is unused; opens WebViewActivity with the agreement title string and the
     * recharge protocol URL.
     */
    public void onClick2Agreement(View view) {
        ActivityNavigator.startActivity(self(),
                WebViewActivity.createIntent(self(),
                        new WebViewActivity.WebData(getString(R.string.h5_recharge_agreement),
                                BaseUrlConfig.Recharge_Service_Protocol)));
    }


    private void startRosePurchase(Rose rose) {
        // The order event is tracked on every tap, before billing starts, even if the purchase
        // later fails.
        new AdjustOrderEvent("YOUR_ADJUST_EVENT_TOKEN")
                .setOrderType(AdjustOrderEvent.roseOrderType)
                .track();

        // Each tap replaces the field with a new dialog, and the billing callbacks dismiss only
        // this latest one.
        loadingDialog = DialogUtils.showLoadingDialog(self());
        // The product is identified by the rose id together with the rose SKU prefix.
        billingManager.startPurchase(rose.id, BillingManager.roseSkuPrefix);
    }


    private class RoseHeader extends ToolbarHelper {

        private EasyRecyclerView recyclerView;
        private TextView roseNumText;
        private LoadingView loadingView;

        RoseHeader(Activity activity) {
            super(activity);
            addView(createTitle(RechargeRoseActivity.this.getString(R.string.recharge_rose)));

            recyclerView = findViewAlt(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            // 12 dp is converted to pixels for the screen density and truncated to int by the
            // cast.
            recyclerView.a(new com.jude.easyrecyclerview.b.a_2(ContextCompat.getColor(activity, R.color.color_EEEEEE),
                    2, (int) ScreenUtils.dpToPx(activity, 12.0F), 0));

            roseNumText = findViewAlt(R.id.tv_rose_num);

            loadingView = findViewAlt(R.id.loading_view);
        }

        void refreshBalance() {
            // Shows the balance last saved in UserPrefs, not a fresh server value.
            roseNumText.setText(String.valueOf(UserPrefs.getInstance().getBalance()));
        }
    }


    private class RoseAdapter extends e<Rose> {

        RoseAdapter(Context context) {
            super(context);
        }

        @Override
        public com.jude.easyrecyclerview.a.a_2<Rose> a(ViewGroup parent, int viewType) {
            return new RoseViewHolder(parent);
        }
    }


    private class RoseViewHolder extends com.jude.easyrecyclerview.a.a_2<Rose> {

        private TextView roseNameText;
        private TextView priceText;

        RoseViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_recharge_rose);
            roseNameText = (TextView) b(R.id.tv_rose);
            priceText = (TextView) b(R.id.tv_price);
        }

        @Override
        public void a(final Rose rose) {
            super.a(rose);

            roseNameText.setText(rose.name);
            // The price gets a literal "$" prefix; for example, price "4.99" shows as "$4.99".
            priceText.setText(String.format("%s%s", "$", rose.price));

            // The listener is set again on every bind, so a recycled row buys the rose it was
            // bound to last.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startRosePurchase(rose); // 花选项的点击
                }
            });
        }
    }

}
