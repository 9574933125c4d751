/*
 * Reads the URL list and start index written by createIntent, builds one zoomable PhotoView per
 * URL, and pages them with BannerAdapter. A missing or empty list finishes the activity at once. A
 * "current/total" counter follows the selected page and is hidden when there is only one image.
 */
package com.common.app.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.common.app.R;
import com.common.app.common.adapter.BannerAdapter;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Full-screen pager over image URLs, opened at the given index; a tap on an image closes it.
 */
public class BigImagesActivity extends BaseActivity {

    public static Intent createIntent(Context context, ArrayList<String> urls, int index) {
        return new Intent(context, BigImagesActivity.class)
                .putStringArrayListExtra("intent_data_key", urls)
                .putExtra("intent_data_key_two", index);
    }

    /**
     * A single URL becomes a one-item list opened at index 0.
     */
    public static Intent newIntent(Context context, String url) {
        ArrayList<String> urls = new ArrayList<>();
        urls.add(url);
        return createIntent(context, urls, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTranslucentStatusBar(this);
        setContentView(R.layout.activity_bigimgs);
        ViewPager pager = findViewById(R.id.x_bigimgs_viewpagere);
        final TextView pageNumText = findViewById(R.id.x_bigimgs_tv_num);

        ArrayList<String> urls = getIntent().getStringArrayListExtra("intent_data_key");
        if (urls == null || urls.isEmpty()) {
            finish();
            return;
        }
        final int count = urls.size();
        // Every page is built up front, and its Glide load starts now rather than when the page is
        // first shown.
        List<PhotoView> pages = new ArrayList<>();
        for (String url : urls) {
            PhotoView photoView = new PhotoView(this);
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    // Tapping any image closes the viewer.
                    finish();
                }
            });
            Glide.with(this).load(url).apply(ImageOptions.defaultImageOptions()).into(photoView);
            pages.add(photoView);
        }
        pager.setAdapter(new BannerAdapter<>(pages));
        // Defaults to 0 when no index extra was supplied.
        int index = getIntent().getIntExtra("intent_data_key_two", 0);
        pager.setCurrentItem(index);
        pageNumText.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        // The counter is 1-based: index 2 of 5 shows "3/5".
        pageNumText.setText(String.format("%s/%s", index + 1, count));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Updated on every page change, because setText above ran only once.
                pageNumText.setText(String.format("%s/%s", position + 1, count));
            }
        });
    }
}
