/*
 * Base for compound views whose child layout comes from a subclass. Every constructor funnels into
 * the three-argument one, so inflation happens once per instance however the view is created.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Inflates getLayoutId() into itself when built and hands the content to initView.
 */
public abstract class CFrameLayout extends FrameLayout {

    public CFrameLayout(Context context) {
        this(context, null);
    }

    public CFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing attachToRoot false makes the inflater apply the layout root's own layout params,
        // and addView then attaches it with those params.
        View contentView = LayoutInflater.from(context).inflate(getLayoutId(), this, false);
        addView(contentView);
        // getLayoutId and initView run inside the base constructor, before subclass field
        // initializers and constructor bodies. Overrides must not rely on subclass fields.
        initView(contentView);
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View contentView);
}
