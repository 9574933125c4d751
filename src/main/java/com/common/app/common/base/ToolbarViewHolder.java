/*
 * View-holder counterpart of ToolbarHelper: it finds a toolbar inside a given view, adds start- or
 * end-aligned clickable views to it, and builds title TextViews. It never installs the toolbar as
 * the action bar. The add methods only hide the title of whatever action bar the given activity
 * already has, and do nothing at all when the activity is not an AppCompatActivity.
 */
package com.common.app.common.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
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
public abstract class ToolbarViewHolder extends BaseViewHolder {
    public Toolbar toolbar;

    protected ToolbarViewHolder(View view) {
        super(view);
        // Searched only within the wrapped view, and stays null if that view has no R.id.toolbar.
        toolbar = view.findViewById(R.id.toolbar);
    }

    /**
     * For an activity that is not an AppCompatActivity, nothing happens: v gets no listener and is
     * not added.
     */
    protected void addRightView(Activity activity, View v, View.OnClickListener clickListener) {
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;

            androidx.appcompat.app.ActionBar supportActionBar = appCompatActivity.getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayShowTitleEnabled(false);
            }
            Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL);
            v.setOnClickListener(clickListener);
            toolbar.addView(v, layoutParams);
        }
    }

    protected void addLeftView(Activity activity, View v, View.OnClickListener clickListener) {
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            androidx.appcompat.app.ActionBar supportActionBar = appCompatActivity.getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayShowTitleEnabled(false);
            }
            Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
            v.setOnClickListener(clickListener);
            toolbar.addView(v, layoutParams);
        }
    }

    /**
     * Uses the given context instead of the item view's. Unlike ToolbarHelper's version, the text
     * has no single-line limit and no ellipsis.
     */
    protected TextView createTitleView(Context context, CharSequence title, int size, int colorId) {
        TextView tx = new TextView(context);
        tx.setText(title);
        tx.setTextSize(size);
        tx.setGravity(Gravity.CENTER);
        tx.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tx.setTextColor(ContextCompat.getColor(context, colorId));
        return tx;
    }


    protected TextView createRightTitle(int resId) {
        return createCompoundText(null, 15, R.color.color_282828, resId, 40);
    }

    /**
     * Works like ToolbarHelper's version, except the padding goes on both sides:
     * createRightTitle's 40 means 40 px to the left and right of the icon.
     */
    private TextView createCompoundText(CharSequence title, int size,
                                        int colorId, int resId, int padding) {
        TextView tx = new TextView(getItemContext());
        tx.setText(title);
        if (resId > 0) {
            tx.setText(null);
            tx.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
        }
        tx.setTextSize(size);
        tx.setPadding(padding, 0, padding, 0);
        tx.setGravity(Gravity.CENTER);
        tx.setTextColor(ContextCompat.getColor(getItemContext(), colorId));
        return tx;
    }
}
