/*
 * Converts dp to pixels and reads screen sizes from a Context's display metrics. It also gives the
 * width each column gets when the screen width, minus a horizontal margin, is split evenly.
 */
package com.common.app.common.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class ScreenUtils {
    public static int getSpanWidth(Context context, float hScrollMarginDp, int spanCount) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        float hScrollMarginPx = dpToPx(displayMetrics, hScrollMarginDp);
        // With a 1080 px width, a 16 dp margin at density 3 (48 px) and 3 spans, this is (1080 -
        // 48) / 3 = 344, with any fraction truncated.
        return (int) ((displayMetrics.widthPixels - hScrollMarginPx) / spanCount);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static float dpToPx(Context context, float dp) {
        return dpToPx(context.getResources().getDisplayMetrics(), dp);
    }

    public static float dpToPx(DisplayMetrics displayMetrics, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getRealScreenHeight(Context context) {
        return getScreenHeight(context, true);
    }

    /**
     * @param context             Context
     * @param includeSoftkeyboard true 且 context 为 Activity 时取屏幕真实高度（含系统装饰区域），否则取应用显示区域高度
     * @return screenHeightPx
     */
    public static int getScreenHeight(Context context, boolean includeSoftkeyboard) {

        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        // Real metrics include the system bars. A non-Activity context, or false, uses the
        // resources' display metrics, which cover the app's display area.
        if (includeSoftkeyboard && context instanceof Activity) {
            displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        }
        return displayMetrics.heightPixels;
    }
}
