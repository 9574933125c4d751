/*
 * Holds one shared instance that sends a Glide request for a URL, with the caller's request
 * options, into an ImageView. The Context and Fragment overloads differ only in which Glide
 * request manager they get. Every other public method forwards to load, so all paths end in the
 * private into.
 */
package com.common.app.common.util;

import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads an image URL into a view through Glide with the given options.
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    private void into(RequestManager manager, String url, ImageView view, RequestOptions options) {
        // Chains load, apply and into. Calling into on the view starts the request, and the view
        // receives the result.
        manager.load(url).apply(options).into(view);
    }

    public void load(Context context, String url, ImageView view, RequestOptions options) {
        into(Glide.with(context), url, view, options);
    }

    /**
     * Glide.with(fragment) ties the request to the fragment's lifecycle rather than to a whole
     * context.
     */
    public void load(Fragment fragment, String url, ImageView view, RequestOptions options) {
        into(Glide.with(fragment), url, view, options);
    }

    public void loadImage(Context context, String url, ImageView view, RequestOptions options) {
        load(context, url, view, options);
    }

    public void loadImage(Fragment fragment, String url, ImageView view, RequestOptions options) {
        load(fragment, url, view, options);
    }

    public void display(Context context, String url, ImageView view, RequestOptions options) {
        load(context, url, view, options);
    }
}
