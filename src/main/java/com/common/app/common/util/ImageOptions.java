/*
 * Glide RequestOptions presets that use one drawable as both placeholder and error image and cache
 * every variant on disk. A blurred variant goes through BlurTransformation. A byte-count formatter
 * sits alongside them.
 */
package com.common.app.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.common.app.R;

import java.math.BigDecimal;

public class ImageOptions {
    public static String formatFileSize(double fileS) {
        // Divides by 1024 step by step and stops at the first unit whose value is below 1,
        // rounding half-up to two places. For example, 1536 gives 1.50KB, while 500 gives 500.0B
        // because the byte branch prints the raw double.
        double k = fileS / 1024.0;
        if (k < 1) {
            return fileS +"B";
        }

        double m = k / 1024.0;
        if (m < 1) {
            return new BigDecimal(Double.toString(k)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }

        double g = m / 1024.0;
        if (g < 1) {
            return new BigDecimal(Double.toString(m)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }

        double t = g / 1024.0;
        if (t < 1) {
            return new BigDecimal(Double.toString(g)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        // Anything of 1 TB or more ends here, since no larger unit exists.
        return new BigDecimal(t).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }

    public static RequestOptions defaultImageOptions() {
        return imageOptions(R.drawable.load_default_image);
    }

    public static RequestOptions userAvatarOptions() {
        // "2" takes the non-"1" branch of avatarOptions.
        return avatarOptions("2");
    }

    /** 大頭貼選項，各型別目前都用同一張預設圖
     */
    public static RequestOptions avatarOptions(String type) {
        int defaultImage;
        if (!TextUtils.equals(type, "1")) {
            defaultImage = R.drawable.v2_avatar;
        } else {
            defaultImage = R.drawable.v2_avatar;
        }
        return imageOptions(defaultImage);
    }

    /** 預設圖片選項
     */
    public static RequestOptions imageOptions(int resId) {
        // One resource serves as the placeholder while loading and as the error image on failure;
        // DiskCacheStrategy.ALL caches both the source data and the decoded result.
        return new RequestOptions().placeholder(resId).error(resId)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    //高斯模糊背景
    public static RequestOptions blurredImageOptions(Context context) {
        // The blur applies to the loaded image only, not to the placeholder or error drawable.
        return new RequestOptions().placeholder(R.drawable.load_default_image).error(R.drawable.load_default_image)
                .transform(new BlurTransformation(context))
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    /** 錯誤圖片選項
     */
    public static RequestOptions errorImageOptions() {
        // No placeholder is set, so the default image appears only when a load fails.
        return new RequestOptions().error(R.drawable.load_default_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }
}
