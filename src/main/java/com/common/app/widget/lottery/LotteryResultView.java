/*
 * Overlay that presents the outcome of a lottery draw. It starts hidden, and showResult makes it
 * visible with either a not-won message or a four-column grid of won gifts. The confirm button
 * hides it again and then passes the click on to the caller's listener. GiftAdapter creates a
 * GiftHolder for each cell, and each holder fills in one gift's name, image and quantity.
 */
package com.common.app.widget.lottery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.R;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.network.response.Gift;
import com.jude.easyrecyclerview.a.e;

import java.util.List;

/**
 * 抽奖结果
 */

public class LotteryResultView extends FrameLayout {
    private TextView titleText;
    private TextView emptyText;
    private RecyclerView resultList;
    private TextView confirmButton;
    private GiftAdapter adapter;

    public LotteryResultView(@NonNull Context context) {
        this(context, null);
    }

    public LotteryResultView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LotteryResultView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_lottery_result, this, false);

        titleText = contentView.findViewById(R.id.tv_winning_title);
        emptyText = contentView.findViewById(R.id.tv_not_win);
        resultList = contentView.findViewById(R.id.recyclerView);
        // Four cells per row, so five gifts fill one full row plus one cell of a second row.
        resultList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        confirmButton = contentView.findViewById(R.id.tv_confirm);
        adapter = new GiftAdapter(getContext());
        resultList.setAdapter(adapter);

        addView(contentView);

        // The overlay stays hidden until showResult is called.
        setVisibility(GONE);
    }

    /**
     * Must be called before the user can dismiss the overlay, because the confirm button has no
     * click listener until then. The view hides itself before the caller's listener runs.
     */
    public void setOnConfirmListener(final OnClickListener listener) {
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
                listener.onClick(v);
            }
        });
    }

    /**
     * gifts must be non-null; an empty list is the not-won case, which hides the title and the
     * grid.
     */
    public void showResult(List<Gift> gifts) {
        setVisibility(VISIBLE);

        if (gifts.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            resultList.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.VISIBLE);
            adapter.k();
            adapter.a(gifts);
        }
    }

    private class GiftAdapter extends e<Gift> {

        public GiftAdapter(Context context) {
            super(context);
        }

        @Override
        public com.jude.easyrecyclerview.a.a_2 a(ViewGroup parent, int viewType) {
            return new GiftHolder(parent);
        }
    }

    /**
     * Holds one grid cell inflated from item_lottery.
     */
    private class GiftHolder extends com.jude.easyrecyclerview.a.a_2<Gift> {
        private TextView nameText;
        private ImageView iconView;
        private TextView priceText;

        GiftHolder(ViewGroup parent) {
            super(parent, R.layout.item_lottery);
            nameText = b(R.id.tv_name);
            iconView = b(R.id.iv_icon);
            priceText = b(R.id.tv_price);

        }

        @Override
        public void a(Gift data) {
            super.a(data);
            nameText.setText(data.name);
            // The line after this formats data.total into gift_num_s, so the price text shows a
            // count rather than a price.
            ImageLoader.getInstance().load(e(), data.image, iconView, ImageOptions.defaultImageOptions());
            /** 当前服务器返回数量 */
            priceText.setText(String.format(e().getString(R.string.gift_num_s), String.valueOf(data.total)));
        }
    }
}
