/*
 * One cell of the post's image grid: bind loads the image URL into iv_image with Glide and, on
 * tap, opens the full-screen image viewer on all of the post's media starting at this cell. The
 * activity needed for Glide and navigation is reached through the adapter's DynamicViewHolder.
 */
package com.common.app.ui.community.details;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.common.app.R;
import com.common.app.common.activity.BigImagesActivity;
import com.common.app.common.adapter.SimpleViewHolder;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.ImageOptions;

class ImageItemHolder extends SimpleViewHolder<String> {

    final ImageListAdapter imageAdapter;

    ImageItemHolder(ImageListAdapter imageAdapter, ViewGroup viewGroup, int layoutRes) {
        super(viewGroup, layoutRes);
        this.imageAdapter = imageAdapter;
    }

    @Override
    public void bind(String data) {
        super.bind(data);

        ImageView imageView = findView(R.id.iv_image);

        Glide.with(imageAdapter.dynamicViewHolder.outerActivity().self())
                .load(data)
                .thumbnail(0.1F)
                .apply(ImageOptions.defaultImageOptions())
                .into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is this cell's index, and dynamic.media is the same list showImages
                // gave the adapter, so the viewer opens on the tapped image.
                ActivityNavigator.startActivity(imageAdapter.dynamicViewHolder.outerActivity().self(),
                        BigImagesActivity.createIntent(imageAdapter.dynamicViewHolder.outerActivity().self(),
                                imageAdapter.dynamic.media, position));
            }
        });
    }
}
