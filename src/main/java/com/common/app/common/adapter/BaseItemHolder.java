package com.common.app.common.adapter;

import android.view.ViewGroup;

/**
 * Holder base that GridLinearAdapter requires; it adds nothing to BaseViewHolder.
 */
public abstract class BaseItemHolder<T> extends BaseViewHolder<T> {

    public BaseItemHolder(ViewGroup parent, int layoutRes) {
        super(parent, layoutRes);
    }
}
