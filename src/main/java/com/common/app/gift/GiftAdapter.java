/*
 * Binds Gift items into grid cells for a RecyclerArrayAdapter and reports selection to a
 * PopupCallback. Each GiftHolder fills the price, name, icon and toy badge from its Gift. It calls
 * the callback both on click and, at bind time, for a gift flagged isDefault. The callback's owner
 * then drives the highlight through setSelectedBackground and may change the shown count through
 * updateTotal.
 */
package com.common.app.gift;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.app.R;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.SpanUtils;
import com.common.app.network.response.Gift;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class GiftAdapter extends RecyclerArrayAdapter<Gift> {

    /**
     * Receives selectGift calls; while it is null, binding and clicks report nothing. It must be
     * set before items are bound for the isDefault selection to fire.
     */
    private PopupCallback listener;

    GiftAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new GiftHolder(parent);
    }

    void setOnChooseGiftListener(PopupCallback listener) {
        this.listener = listener;
    }

    public class GiftHolder extends BaseViewHolder<Gift> {

        private TextView nameView;
        private ImageView iconView;
        private TextView priceView;
        private View bgView;
        private ImageView toyIcon;

        public Gift getGift() {
            return gift;
        }

        /**
         * The Gift last bound to this holder; updateTotal writes into this same object.
         */
        private Gift gift;

        GiftHolder(ViewGroup parent) {
            super(parent, R.layout.item_gift);
            this.nameView = $(R.id.tv_name);
            this.iconView = $(R.id.iv_icon);
            this.priceView = $(R.id.tv_price);
            this.bgView = $(R.id.bg_view);
            this.toyIcon = $(R.id.iv_toy_gift);
        }

        @Override
        public void setData(Gift data) {
            super.setData(data);
            gift = data;
            // Type 1 shows a count, e.g. total 3 formatted into gift_num_s, with no drawable. Any
            // other type shows the gold price followed by the rose string, with a rose icon on the
            // left.
            if (data.type == 1) {
                priceView.setText(String.format(getContext().getString(R.string.gift_num_s), String.valueOf(data.total)));
                priceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                priceView.setText(String.format("%s %s", data.gold, getContext().getString(R.string.rose)));
                priceView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_small_rose, 0, 0, 0);
            }
            toyIcon.setVisibility(data.is_egg_support == 1 ? View.VISIBLE : View.GONE);
            // For egg-capable gifts the name is rebuilt as two spans: the name in white, then the
            // egg duration formatted by second_s in yellow.
            if (data.is_egg_support == 1) {
                nameView.setText(data.name);
                List<SpanUtils.SpanItem> items = new ArrayList<>();
                items.add(new SpanUtils.SpanItem(data.name, "#ffffff"));
                items.add(new SpanUtils.SpanItem(String.format(getContext().getString(R.string.second_s), String.valueOf(data.egg.duration)), "#FFE400"));
                nameView.setText(SpanUtils.buildSpannable(items));
            } else {
                nameView.setText(data.name);
            }

            Glide.with(getContext()).load(data.image).apply(ImageOptions.defaultImageOptions()).into(iconView);
            // Fires on every bind of a default gift, so rebinding that holder selects it again.
            if (data.isDefault && listener != null) {
                listener.selectGift(this);
            }
            // Set on each bind because holders are reused; GiftHolder.this passes the holder,
            // whose gift field holds the current item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.selectGift(GiftHolder.this);
                    }
                }
            });
        }

        void setSelectedBackground(boolean selected) {
            bgView.setBackgroundResource(selected ? R.drawable.shape_white_ffa400_gift_on : R.color.color_transparent);
        }

        /**
         * Overwrites the shared Gift's total and shows it in the count format whatever the gift's
         * type.
         */
        void updateTotal(int total) {
            gift.total = total;
            priceView.setText(String.format(getContext().getString(R.string.gift_num_s), String.valueOf(gift.total)));
        }

    }

}
