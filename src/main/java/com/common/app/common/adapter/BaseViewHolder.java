package com.common.app.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holder for one item view of a BaseAdapter, inflated from a layout into the adapter's row.
 */
public abstract class BaseViewHolder<T> {
    public View itemView;
    public int position;
    public T data;

    public BaseViewHolder(ViewGroup parent, int layoutRes) {
        itemView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return (V) itemView.findViewById(id);
    }

    public View getView(int id) {
        return itemView.findViewById(id);
    }

    public void setData(T data) {
        this.data = data;
        bind(data);
    }

    public void bind(T data) {
    }
}
