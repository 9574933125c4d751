package com.common.app.common.adapter;

import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * BaseAdapter whose holders must be BaseItemHolder, made by onCreateViewHolder; refresh just
 * reruns the full rebuild.
 */
public abstract class GridLinearAdapter<T> extends BaseAdapter<T> {

    public GridLinearAdapter(LinearLayout container, int spanCount) {
        super(container, spanCount);
    }

    public abstract BaseItemHolder<T> onCreateViewHolder(ViewGroup parent);

    @Override
    public BaseViewHolder<T> createViewHolder(ViewGroup parent) {
        return onCreateViewHolder(parent);
    }

    public void refresh() {
        notifyDataChanged();
    }
}
