/*
 * Fills grid or list rows with gifts. Each row shows the gift image through the shared ImageLoader
 * and its count as "x" followed by the total.
 */
package com.common.app.ui.home.details.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.network.response.Gift;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class GiftAdapter extends RecyclerArrayAdapter<Gift> {

    public GiftAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new GiftHolder(parent);
    }

    /**
     * Static, because binding needs only the gift and the holder's own views.
     */
    private static class GiftHolder extends BaseViewHolder<Gift> {

        private ImageView imageView;
        private TextView numView;

        GiftHolder(ViewGroup parent) {
            super(parent, R.layout.item_gift_use);
            imageView = $(R.id.iv_image);
            numView = $(R.id.tv_num);
        }

        @Override
        public void setData(Gift gift) {
            super.setData(gift);
            ImageLoader.getInstance().display(getContext(), gift.image, imageView, ImageOptions.defaultImageOptions());
            // A total of 12 is shown as "x12".
            numView.setText(String.format("x%s", String.valueOf(gift.total)));
        }
    }
}
