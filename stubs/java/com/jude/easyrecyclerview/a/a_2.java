// Stands in for EasyRecyclerView's BaseViewHolder under the letter name the app calls it (com.jude:easyrecyclerview).
package com.jude.easyrecyclerview.a;

import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class a_2<M> extends BaseViewHolder<M> {

    public a_2(ViewGroup parent, int layoutRes) {
        super(parent, layoutRes);
    }
}
