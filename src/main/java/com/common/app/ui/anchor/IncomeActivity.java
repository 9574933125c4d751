/*
 * Shows the duration and price of a finished call taken from a CallResult extra, and closes on
 * confirm. A new intent carrying a different call_no swaps in that result and rebinds the two
 * fields.
 */
package com.common.app.ui.anchor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.common.base.ActivityHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.util.StatusBarUtils;
import com.common.app.network.response.CallResult;

public class IncomeActivity extends BaseActivity {
    private IncomeHolder holder;
    private CallResult callResult;

    public static Intent newIntent(Context context, CallResult callResult) {
        return new Intent(context, IncomeActivity.class)
                .putExtra("intent_data_key", callResult);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtils.init(this);
        setContentView(R.layout.activity_anchor_income);

        // callResult is read before the holder binds, since bindCallInfo uses it.
        callResult = getIntent().getParcelableExtra("intent_data_key");
        holder = new IncomeHolder(this);
        holder.bindCallInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        CallResult result = intent.getParcelableExtra("intent_data_key");
        // The same call_no means the same call, so nothing is rebound.
        if (TextUtils.equals(result.call_no, callResult.call_no))
            return;
        callResult = result;

        holder.bindCallInfo();
    }

    public void onClickConfirm(View view) {
        finish();
    }

    private class IncomeHolder extends ActivityHelper {
        private TextView timeText, priceText;

        IncomeHolder(Activity activity) {
            super(activity);

            this.timeText = findViewAlt(R.id.tv_time);
            this.priceText = findViewAlt(R.id.tv_price);
        }

        void bindCallInfo() {
            timeText.setText(callResult.call_duration);
            // price is shown through String.valueOf, with no further formatting.
            priceText.setText(String.valueOf(callResult.price));
        }
    }
}
