/*
 * Builds tab views in code. Static methods create a checkable text whose color follows its checked
 * state, and the create overloads forward to createTabView with centered gravity by default.
 * createItem reuses that text for a bottom tab, adding an icon above it and a hidden badge. It
 * returns these views bundled in a TabItem for the caller to place and update.
 */
package com.common.app.common.widget.tab;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.google.android.material.tabs.TabLayout;

/**
 * Builds tab views in code: checkable texts for top tabs, and icon-over-name items with a badge for
 * the bottom bar.
 */
public class TabItemFactory {
    /**
     * ColorStateList uses the first state set that matches. Checked comes first, and the empty set
     * matches any state, so it acts as the fallback.
     */
    private static final int[][] CHECK_STATES = {{android.R.attr.state_checked}, {}};

    /**
     * The context used to create views and to read display metrics in createItem.
     */
    private final Activity activity;

    public TabItemFactory(Activity activity, TabLayout tabLayout) {
        this.activity = activity;
    }

    public static AppCompatCheckedTextView createTabView(Context context, String text, int gravity) {
        AppCompatCheckedTextView view = new AppCompatCheckedTextView(context);
        view.setText(text);
        view.setGravity(gravity);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Checked texts take the first color and all others the second, so calling setChecked
        // alone repaints the text.
        view.setTextColor(new ColorStateList(CHECK_STATES, new int[]{Color.parseColor("#FF5173"), Color.parseColor("#999999")}));
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public static AppCompatCheckedTextView createTabView(Context context, String text) {
        return createTabView(context, text, Gravity.CENTER);
    }

    public static AppCompatCheckedTextView createTab(Context context, String text, int gravity) {
        return createTabView(context, text, gravity);
    }

    public static AppCompatCheckedTextView createTab(Context context, String text) {
        return createTabView(context, text, Gravity.CENTER);
    }

    public static AppCompatCheckedTextView create(Context context, String text) {
        return createTabView(context, text, Gravity.CENTER);
    }

    public TabItem createItem(String name, int iconRes) {
        return createItem(name, iconRes, false);
    }

    public TabItem createItem(String name, int iconRes, boolean showName) {
        TabItem item = new TabItem();
        FrameLayout tabView = new FrameLayout(activity);
        // With showName false the text is empty and only the icon shows. The two-argument
        // createItem always passes false.
        AppCompatCheckedTextView checkedText = createTabView(activity, showName ? name : "", Gravity.CENTER);
        // Overrides the 16sp size set by createTabView with the smaller bottom-bar size.
        checkedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        // Places the icon above the text, sized to its intrinsic bounds.
        checkedText.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        tabView.addView(checkedText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView badgeView = new TextView(activity);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badgeView.setGravity(Gravity.CENTER);
        GradientDrawable badgeBackground = new GradientDrawable();
        badgeBackground.setShape(GradientDrawable.OVAL);
        badgeBackground.setColor(Color.RED);
        badgeView.setBackground(badgeBackground);
        // The badge starts GONE, and the caller makes it visible and sets its text through
        // TabItem.badgeView.
        badgeView.setVisibility(android.view.View.GONE);
        // Converts 16dp to pixels, for example 48px at density 3. The same value is used for both
        // badge sides and for the offset.
        int badgeSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(badgeSize, badgeSize, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // FrameLayout adds leftMargin after centering. In a 360px tab with a 48px badge, the left
        // edge is (360 − 48) / 2 + 48 = 204px, one badge width right of center.
        badgeParams.leftMargin = badgeSize;
        tabView.addView(badgeView, badgeParams);
        item.tabView = tabView;
        item.checkedText = checkedText;
        item.badgeView = badgeView;
        return item;
    }
}
