/*
 * Shows a bottom list of payment methods for topping up and acts on the one the user taps. show
 * builds the popup, fills the list through setPays, stores the Google Pay listener and anchors the
 * popup at the bottom of the view. PayItemHolder binds each row. A method whose key is "google"
 * goes to the listener. Any other method opens its url in WebViewActivity, titled with its name.
 * Both cases close the popup.
 */
package com.common.app.gift;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.R;
import com.common.app.common.activity.WebViewActivity;
import com.common.app.common.base.BasePopupWindow;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.network.response.Pay;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

import java.util.List;

public class RechargePopup extends BasePopupWindow {

    private RechargeHolder holder;
    private PayAdapter payAdapter;
    private OnGooglePayListener googlePayListener;

    public static void show(View view, List<Pay> pays, OnGooglePayListener listener) {
        RechargePopup popup = new RechargePopup(view.getContext());
        // setPays uses payAdapter, which initViews creates, so it relies on that having run during
        // construction. The listener is set afterwards; this works because rows read it only when
        // tapped.
        popup.setPays(pays);
        popup.setOnChooseGooglePayListener(listener);
        popup.showAtBottom(view);
    }

    private RechargePopup(Context context) {
        super(context);
    }

    private void setOnChooseGooglePayListener(OnGooglePayListener listener) {
        this.googlePayListener = listener;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.pop_recharge, null);
    }

    @Override
    protected void initViews(View view) {
        holder = new RechargeHolder(view);
        holder.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        payAdapter = new PayAdapter(context);
        holder.payListView.setAdapter(payAdapter);
    }

    /**
     * Loads the given pays into the adapter in list order, which becomes the row order.
     */
    private void setPays(List<Pay> pays) {
        payAdapter.k();
        payAdapter.addAll(pays);
    }

    private class RechargeHolder extends BaseViewHolder {
        private TextView cancelView = findViewByIdAlt(R.id.tv_cancel);
        private RecyclerView payListView = findViewByIdAlt(R.id.recyclerView);

        RechargeHolder(View contentView) {
            super(contentView);
            // Rows are stacked vertically, with a divider of height 2 in color_EEEEEE between
            // them.
            payListView.setLayoutManager(new LinearLayoutManager(getItemContext()));
            payListView.addItemDecoration(new DividerDecoration(ContextCompat.getColor(getItemContext(), R.color.color_EEEEEE), 2));
        }
    }

    private class PayAdapter extends RecyclerArrayAdapter<Pay> {

        PayAdapter(Context context) {
            super(context);
        }

        @Override
        public com.jude.easyrecyclerview.adapter.BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new PayItemHolder(parent);
        }
    }

    /**
     * Binds one item_choose row: it shows the payment method's name and sets a click handler that
     * captures that Pay.
     */
    private class PayItemHolder extends com.jude.easyrecyclerview.adapter.BaseViewHolder<Pay> {

        private TextView nameView;

        PayItemHolder(ViewGroup parent) {
            super(parent, R.layout.item_choose);
            nameView = (TextView) $(R.id.tv_choose_name);
        }

        @Override
        public void setData(final Pay pay) {
            super.setData(pay);
            nameView.setText(pay.name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // TextUtils.equals is null-safe, so a Pay with a null key falls through to the
                    // web branch.
                    if (TextUtils.equals(pay.key, "google")) {
                        if (googlePayListener != null) {
                            // With no listener, a "google" row only closes the popup.
                            googlePayListener.onGooglePaySelected();
                        }
                    } else {
                        // For example, a Pay with name "Card" and url U opens a web page at U
                        // titled "Card".
                        ActivityNavigator.startActivity(getContext(), WebViewActivity.createIntent(getContext(), new WebViewActivity.WebData(pay.name, pay.url)));
                    }
                    dismiss();
                }
            });
        }
    }

    public interface OnGooglePayListener {
        void onGooglePaySelected();
    }
}
