// Stands in for EasyRecyclerView's BaseViewHolder (com.jude:easyrecyclerview), written from the app's callers.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    public BaseViewHolder(ViewGroup parent, int layoutRes) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {
        return (T) itemView.findViewById(id);
    }

    public <T extends View> T b(int id) {
        return $(id);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public Context e() {
        return getContext();
    }

    public int getDataPosition() {
        return getBindingAdapterPosition();
    }

    public int f() {
        return getDataPosition();
    }

    public void setData(M data) {
        a(data);
    }

    public void a(M data) {
    }
}
