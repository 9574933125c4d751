/*
 * Image grid adapter for the post area, built by DynamicViewHolder.bind over its image layout. It
 * keeps the holder and the post so each ImageItemHolder can reach the activity and the full media
 * list.
 */
package com.common.app.ui.community.details;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.common.app.R;
import com.common.app.common.adapter.BaseAdapter;
import com.common.app.common.adapter.SimpleViewHolder;
import com.common.app.network.response.Dynamic;

class ImageListAdapter extends BaseAdapter<String> {

    final DynamicDetailsActivity.DynamicViewHolder dynamicViewHolder;
    final Dynamic dynamic;

    ImageListAdapter(DynamicDetailsActivity.DynamicViewHolder dynamicViewHolder, LinearLayout linearLayout, Dynamic dynamic) {
        super(linearLayout);
        this.dynamicViewHolder = dynamicViewHolder;
        this.dynamic = dynamic;
    }

    @Override
    public SimpleViewHolder createViewHolder(ViewGroup parent) {
        // Every cell is inflated from item_image.
        return new ImageItemHolder(this, parent, R.layout.item_image);
    }
}
