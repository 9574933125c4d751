package com.common.app.common.adapter;

import android.view.ViewGroup;

/**
 * BaseViewHolder subclass that adds nothing; bind is left for subclasses.
 */
public abstract class SimpleViewHolder<T> extends BaseViewHolder<T> {

    public SimpleViewHolder(ViewGroup parent, int layoutRes) {
        super(parent, layoutRes);
    }
}
