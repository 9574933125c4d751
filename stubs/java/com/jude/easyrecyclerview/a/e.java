// Stands in for EasyRecyclerView's RecyclerArrayAdapter under the letter name the app calls it (com.jude:easyrecyclerview).
package com.jude.easyrecyclerview.a;

import android.content.Context;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public abstract class e<T> extends RecyclerArrayAdapter<T> {

    public e(Context context) {
        super(context);
    }
}
