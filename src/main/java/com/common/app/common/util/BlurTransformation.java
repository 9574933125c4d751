/*
 * Glide bitmap transformation that passes each decoded bitmap to BlurUtils with a fixed blur
 * radius of 4 and ignores the requested output width and height. ImageOptions.blurredImageOptions
 * attaches it to requests.
 */
package com.common.app.common.util;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {
    private Context context;

    public BlurTransformation(Context context) {
        this.context = context;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }

    @Override
    protected Bitmap transform(BitmapPool bitmapPool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The returned bitmap is BlurUtils' eighth-scale copy, not an outWidth by outHeight one.
        return BlurUtils.blurBitmap(context, toTransform, 4);
    }
}
