/*
 * Installs an AppCompat activity's toolbar (id toolbar) as its support action bar with a back
 * arrow, and lets subclasses add custom views and build title text views. The constructor first
 * checks the activity type and that the toolbar exists, then sets up the action bar through
 * setupToolbar and initActionBar. Each add method turns off the action bar title so it is not
 * drawn beside the added view. The create methods return detached TextViews for the caller to pass
 * to those add methods.
 */
package com.common.app.common.base;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.common.app.R;

/**
 * Toolbar辅助类，用于处理创建标题、返回按钮
 */
public abstract class ToolbarHelper extends ActivityHelper {
    public Toolbar toolbar;
    private AppCompatActivity appCompatActivity;

    protected ToolbarHelper(Activity activity) {
        super(activity);
        // Fails fast: a plain Activity, or a layout without R.id.toolbar, throws
        // IllegalArgumentException naming the activity. After this, subclasses can rely on toolbar
        // and appCompatActivity being set.
        if (!(activity instanceof AppCompatActivity)) {
            throw new IllegalArgumentException(activity.getLocalClassName()
                    + " must be instanceof AppCompatActivity");
        }
        appCompatActivity = (AppCompatActivity) activity;
        toolbar = activity.findViewById(R.id.toolbar);
        if (toolbar == null) {
            throw new IllegalArgumentException(activity.getLocalClassName()
                    + " must have a Toolbar with id=toolbar");
        }
        // Runs last, so the toolbar has already been found. Every new helper resets the support
        // action bar to this toolbar with the default back icon.
        setupToolbar(appCompatActivity);
    }

    private void setupToolbar(AppCompatActivity activity) {
        setBackButtonVisible(activity, true);
    }

    /**
     * Calls setSupportActionBar again and enables Up with the given icon instead of back_btu.
     */
    protected void setBackIcon(AppCompatActivity activity, int resId) {
        initActionBar(activity, resId, true);
    }

    private void setBackButtonVisible(AppCompatActivity activity, boolean visible) {
        initActionBar(activity, R.drawable.back_btu, visible);
    }

    /**
     * Shared by both back-icon paths. A null action bar is skipped without error, and elevation 0
     * removes the action bar's shadow.
     */
    private void initActionBar(AppCompatActivity activity, int resId, boolean visible) {
        activity.setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar supportActionBar = activity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(visible);
            supportActionBar.setHomeAsUpIndicator(resId);
            supportActionBar.setElevation(0.0F);
        }
    }

    /**
     * Adds a wrap-content view, centered, with no right margin.
     */
    protected void addView(View v) {
        addViewWithMargin(v, false, 0);
    }

    /**
     * With fillWidth, v stretches across the toolbar and is vertically centered; otherwise it
     * wraps its content and is centered both ways. marginRight is in pixels, for example 0 when
     * called from addView.
     */
    protected void addViewWithMargin(View v, boolean fillWidth, int marginRight) {
        androidx.appcompat.app.ActionBar supportActionBar = appCompatActivity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
        Toolbar.LayoutParams layoutParams;
        if (fillWidth) {
            layoutParams = new Toolbar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_VERTICAL);
        } else {
            layoutParams = new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);
        }
        layoutParams.rightMargin = marginRight;
        toolbar.addView(v, layoutParams);
    }

    /**
     * Pins v to the end edge and attaches the click listener before adding the view.
     */
    public void addRightView(View v, View.OnClickListener clickListener) {
        androidx.appcompat.app.ActionBar supportActionBar = appCompatActivity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL);
        v.setOnClickListener(clickListener);
        toolbar.addView(v, layoutParams);
    }

    /**
     * Also hides the Up arrow, so the left view takes its place at the start edge.
     */
    public void addLeftView(View v, View.OnClickListener clickListener) {
        androidx.appcompat.app.ActionBar supportActionBar = appCompatActivity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setDisplayHomeAsUpEnabled(false);
        }

        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
        v.setOnClickListener(clickListener);
        toolbar.addView(v, layoutParams);
    }

    /**
     * Matches the parent width and keeps Up enabled, unlike addLeftView.
     */
    protected void addCenterView(View view) {
        androidx.appcompat.app.ActionBar supportActionBar = appCompatActivity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        toolbar.addView(view, layoutParams);
    }

    /**
     * size goes to setTextSize, so it is in sp. The text is bold, limited to one line, and ends
     * with an ellipsis when it is too long.
     */
    protected TextView createTitleView(CharSequence title, int size, int colorId) {
        TextView tx = new TextView(activity);
        tx.setText(title);
        tx.setTextSize(size);
        tx.setGravity(Gravity.CENTER);
        tx.setMaxLines(1);
        tx.setEllipsize(TextUtils.TruncateAt.END);
        tx.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tx.setTextColor(ContextCompat.getColor(activity, colorId));
        return tx;
    }

    /**
     * 创建标题
     */
    protected TextView createTitle(CharSequence title) {
        return createTitleView(title, 17, R.color.color_282828);
    }

    /**
     * Not bold and not limited to one line: 15 sp with 40 px right padding, built by
     * createCompoundText with no icon.
     */
    protected TextView createTitleWithColor(CharSequence title, int colorId) {
        return createCompoundText(title, 15, colorId, 0, 40);
    }

    protected TextView createRightTitle(int resId) {
        return createCompoundText(null, 15, R.color.color_282828, resId, 40);
    }

    /**
     * A positive resId clears the text and shows the drawable on the right. Padding applies only
     * to the right side, in pixels: createRightTitle(icon) gives an icon-only view with 40 px
     * after it.
     */
    private TextView createCompoundText(CharSequence title, int size,
                                        int colorId, int resId, int padding) {
        TextView tx = new TextView(activity);
        tx.setText(title);
        if (resId > 0) {
            tx.setText(null);
            tx.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
        }
        tx.setTextSize(size);
        tx.setPadding(0, 0, padding, 0);
        tx.setGravity(Gravity.CENTER);
        tx.setTextColor(ContextCompat.getColor(activity, colorId));
        return tx;
    }
}
