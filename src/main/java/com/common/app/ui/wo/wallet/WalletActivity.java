/*
 * Shows the user's wallet totals and links to payment records, withdrawal and withdrawal records.
 * The caller's MyInfo comes in the intent and decides only whether the withdrawal links are shown.
 * The wallet figures come from a separate getWallet request made when the screen is created.
 */
package com.common.app.ui.wo.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.StatusBarUtils;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.MyInfo;
import com.common.app.network.response.Wallet;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class WalletActivity extends BaseActivity {

    private WalletHeader header;
    /**
     * The profile passed in by the caller. It is null if the intent had no extra.
     */
    private MyInfo info;

    /**
     * The key must match the one onCreate reads the extra back with.
     */
    public static Intent newIntent(Context context, MyInfo info) {
        return new Intent(context, WalletActivity.class).putExtra("intent_data_key", info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up before setContentView, along with the white back icon and title that suit a dark
        // header.
        StatusBarUtils.setupStatusBar(this);
        setContentView(R.layout.activity_wallet);
        header = new WalletHeader(this);
        // info is read after the header is built but before showAnchorViews, which reads it.
        info = getIntent().getParcelableExtra("intent_data_key");
        header.showAnchorViews();
        request();
    }

    private void request() {
        RetrofitClient.getInstance().getApi()
            .getWallet()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new BaseObserver<Wallet>() {
                @Override
                public void onSuccess(Wallet result) {
                    // The figures are filled in only on success. If the request fails, the views
                    // keep their layout text.
                    header.showWallet(result);
                }
            });
    }

    private class WalletHeader extends ToolbarHelper {

        private TextView todayText;
        private TextView totalText;
        private TextView liveText;
        private TextView giftText;
        private TextView recordsText;
        private TextView withdrawText;

        WalletHeader(Activity activity) {
            super(activity);
            setBackIcon(WalletActivity.this.self(), R.drawable.white_back_btn);
            addView(createTitleView(getString(R.string.my_wallet), 17, R.color.color_white));
            todayText = findViewAlt(R.id.tv_today);
            totalText = findViewAlt(R.id.tv_total);
            liveText = findViewAlt(R.id.tv_live);
            giftText = findViewAlt(R.id.tv_gift);
            recordsText = findViewAlt(R.id.tv_withdraw_records);
            withdrawText = findViewAlt(R.id.tv_withdraw);
        }

        /**
         * Each figure is shown with the rose label. The historical total puts its label first,
         * with a full-width colon.
         */
        void showWallet(Wallet wallet) {
            todayText.setText(String.format("%s %s", wallet.today, getString(R.string.rose)));
            totalText.setText(String.format("%s：%s", getString(R.string.historical_gains), wallet.total));
            liveText.setText(String.format("%s %s", wallet.live, getString(R.string.rose)));
            giftText.setText(String.format("%s %s", wallet.gift, getString(R.string.rose)));
        }

        /**
         * This only ever makes the withdrawal links visible. For non-anchors, or when info is
         * null, they keep their layout visibility.
         */
        void showAnchorViews() {
            if (info == null) {
                return;
            }
            if (info.isAnchor()) {
                recordsText.setVisibility(View.VISIBLE);
                withdrawText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Takes a View argument, so it can be set as a layout click handler. The other two navigation
     * methods follow the same pattern.
     */
    public void onClick2PayRecords(View view) {
        ActivityNavigator.startActivity(this, PaymentRecordsActivity.newIntent(this));
    }

    public void onClick2Withdraw(View view) {
        ActivityNavigator.startActivity(this, WithdrawRoseActivity.newIntent(this));
    }

    public void onClick2WithdrawRecords(View view) {
        ActivityNavigator.startActivity(this, WithdrawRecordsActivity.newIntent(this));
    }
}
