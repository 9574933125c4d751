/*
 * Sets up an activity's status bar through window flags and system UI visibility bits, and reads
 * the bar height from the framework's dimension resource. Most one-argument setup methods are
 * aliases of setTransparentStatusBar, and the two toolbar methods are aliases of fitStatusBar. The
 * two-argument setupStatusBar runs both steps in turn. Other methods toggle the light-bar icon
 * bit, hide the bar, or report whether the content is laid out under it.
 */
package com.common.app.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar set-up. The "transparent" family draws the content under a transparent bar; the fit
 * methods pad a top view by the bar height so it starts below the bar.
 */
public class StatusBarUtils {

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0
        // when nothing matches, and the method then reports a height of 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static void setTransparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // Window.setStatusBarColor has effect only when FLAG_TRANSLUCENT_STATUS is cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set. These two lines satisfy both conditions before
        // the color is applied.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // ORs into the current bits, so flags already set, such as the light-bar bit, stay set.
        // LAYOUT_FULLSCREEN lets content draw under the bar, and LAYOUT_STABLE keeps the insets
        // the same if the bars change.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void init(Activity activity) {
        setTransparentStatusBar(activity);
    }

    public static void setTransparent(Activity activity) {
        setTransparentStatusBar(activity);
    }

    public static void setup(Activity activity) {
        setTransparentStatusBar(activity);
    }

    public static void transparent(Activity activity) {
        setTransparentStatusBar(activity);
    }

    public static void applyImmersive(Activity activity) {
        setTransparentStatusBar(activity);
    }

    public static void setTranslucent(Activity activity) {
        setTransparentStatusBar(activity);
    }

    public static void setTranslucentStatusBar(Activity activity) {
        setTransparentStatusBar(activity);
    }

    public static void setupStatusBar(Activity activity) {
        setTransparentStatusBar(activity);
    }

    public static void setupStatusBar(Activity activity, View toolbar) {
        setTransparentStatusBar(activity);
        // Makes the bar transparent, then pushes the given view down by the bar height.
        fitStatusBar(activity, toolbar);
    }

    /**
     * Adds the height to the existing top padding each time it is called. With 8px of padding and
     * a 72px bar, the first call gives 80px and a second call gives 152px. A null view is ignored.
     */
    public static void fitStatusBar(Activity activity, View view) {
        if (view != null) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(activity),
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    public static void fitToolbar(Activity activity, View toolbar) {
        fitStatusBar(activity, toolbar);
    }

    public static void setupToolbar(Activity activity, View toolbar) {
        fitStatusBar(activity, toolbar);
    }

    public static void setLightStatusBar(Activity activity, boolean light) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Sets or clears only the LIGHT_STATUS_BAR bit, which asks for dark icons on a light bar.
        // All other visibility bits are kept.
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void hideStatusBar(Activity activity) {
        // FLAG_FULLSCREEN hides the bar. No method in this class clears it again.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static boolean isTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        // True if either the legacy translucent window flag or the LAYOUT_FULLSCREEN bit is set.
        // After setTransparentStatusBar this returns true through the second test, even though the
        // first flag was cleared.
        return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0
                || (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
    }

    public static boolean hasTranslucentStatus(Activity activity) {
        return isTranslucentStatus(activity);
    }

    public static boolean isStatusBarTranslucent(Activity activity) {
        return isTranslucentStatus(activity);
    }
}
