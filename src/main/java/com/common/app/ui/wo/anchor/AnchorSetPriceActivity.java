/*
 * Lets the user pick one call price from a list and send it to the server. onCreate reads the
 * MyInfo passed through createIntent, shows its level and current video price in the header, and
 * passes its anchor price list to a PriceAdapter in the header's RecyclerView. Each bound row
 * shows its price and, when limited is above zero, a rule line. Tapping a row moves the selection,
 * which is tracked in selectedHolder and selectedItem. Confirm submits the selected price, and on
 * success the screen shows a toast and closes.
 */
package com.common.app.ui.wo.anchor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.CallPrice;
import com.common.app.network.response.MyInfo;
import com.common.app.widget.UserInfoView;
import com.jude.easyrecyclerview.a.e;

public class AnchorSetPriceActivity extends BaseActivity {

    private AnchorSetPriceHeader header;
    private MyInfo info;

    private PriceAdapter adapter;
    /**
     * This is the holder of the row currently marked selected. It stays null until a row is bound
     * with isSelected set or is tapped.
     */
    private PriceViewHolder selectedHolder;
    /**
     * The price currently marked selected, kept apart from the holder because holders are recycled.
     * Confirm does nothing while it is null.
     */
    private CallPrice selectedItem;

    /**
     * The MyInfo goes under the same key that onCreate reads, so the two must change together.
     * onCreate needs the extra to be present.
     */
    public static Intent createIntent(Context context, MyInfo info) {
        return new Intent(context, AnchorSetPriceActivity.class)
                .putExtra("intent_data_key", info);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_set_price);
        // The header is built after setContentView because its constructor looks up the layout's
        // views.
        header = new AnchorSetPriceHeader(this);
        info = getIntent().getParcelableExtra("intent_data_key");
        header.bindInfo(info);
        adapter = new PriceAdapter(this);
        header.recyclerView.setAdapter(adapter);
        adapter.a(info.getAnchor_price_list());
    }

    /**
     * Shows a loading dialog, sends the chosen price on an IO thread and handles the result on the
     * main thread. The dialog is handed to BaseObserver, and only the success path is handled
     * here.
     */
    private void submitPrice(CallPrice selectedPrice) {
        final LoadingDialog dialog = DialogUtils.showLoadingDialog(this);
        RetrofitClient.getInstance()
                .getApi()
                .setPrice(selectedPrice.price)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(self(), dialog) {
                    @Override
                    public void onSuccess(Object data) {
                        ToastUtils.show(self(), R.string.api_set_price_success);
                        finish();
                    }
                });
    }

    private class AnchorSetPriceHeader extends ToolbarHelper {

        private UserInfoView userInfoView;
        private TextView priceText;
        private RecyclerView recyclerView;

        AnchorSetPriceHeader(Activity activity) {
            super(activity);
            addView(createTitle(getString(R.string.anchor_set_price)));
            addLeftView(createTitleWithColor(getString(R.string.cancel), R.color.color_AAAAAA), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            addRightView(createTitleWithColor(getString(R.string.confirm), R.color.color_ff3a61), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm is ignored until a row has been selected, either by a tap or by a
                    // row bound with isSelected already true.
                    if (selectedItem != null) {
                        submitPrice(selectedItem);
                    }
                }
            });
            userInfoView = findView(R.id.user_info_view);
            priceText = findView(R.id.tv_price);
            recyclerView = findView(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        }

        void bindInfo(MyInfo info) {
            userInfoView.setUserLv(info.user_level);
            // The current price comes from info.video_price rather than from the list, so it keeps
            // showing the stored price while a new one is being chosen.
            priceText.setText(String.format(getString(R.string.set_price_now_price_s), String.valueOf(info.video_price)));
        }
    }

    private class PriceAdapter extends e<CallPrice> {

        PriceAdapter(Context context) {
            super(context);
        }

        @Override
        public com.jude.easyrecyclerview.a.a_2 a(ViewGroup parent, int viewType) {
            return new PriceViewHolder(parent);
        }
    }

    private class PriceViewHolder extends com.jude.easyrecyclerview.a.a_2<CallPrice> {

        private TextView priceText;
        private TextView priceRuleText;
        private ImageView selectedIcon;
        private CallPrice selectedPrice;

        PriceViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_set_price);
            priceText = (TextView) b(R.id.tv_price);
            priceRuleText = (TextView) b(R.id.tv_price_rule);
            selectedIcon = (ImageView) b(R.id.iv_selected);
        }

        @Override
        public void a(final CallPrice price) {
            super.a(price);
            selectedPrice = price;
            priceText.setText(String.format(getString(R.string.list_time_price_rose_s), String.valueOf(price.price)));
            // The rule line is hidden when limited is zero or negative, but its text is still set.
            // limited fills both placeholders, so a limit of 30 puts "30" in each.
            priceRuleText.setVisibility(price.limited > 0 ? View.VISIBLE : View.GONE);
            priceRuleText.setText(String.format(getString(R.string.set_price_rule_s), String.valueOf(price.limited), String.valueOf(price.limited)));
            // The icon is set from the model flag on every bind because holders are recycled. A
            // holder that last showed a selected row must be cleared when it is bound to an
            // unselected one.
            updateSelected(price.isSelected);
            // A row that arrives already selected becomes the current selection, so Confirm works
            // without a tap.
            if (price.isSelected) {
                selectedHolder = this;
                selectedItem = price;
            }
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (price.isSelected) {
                        return;
                    }
                    // Example: with row A selected, tapping row B clears A's flag and hides the
                    // icon in A's holder. It then sets B's flag, shows B's icon and records B as
                    // both holder and item.
                    if (selectedHolder != null) {
                        selectedItem.isSelected = false;
                        selectedHolder.updateSelected(false);
                    }
                    price.isSelected = true;
                    updateSelected(true);
                    selectedHolder = PriceViewHolder.this;
                    selectedItem = price;
                }
            });
        }

        void updateSelected(boolean selected) {
            selectedIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }
}
