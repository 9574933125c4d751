package com.common.app.ui.anchor;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.k;

/**
 * 翻页的LinearLayoutManager
 */
public class MyLinearLayoutManger extends LinearLayoutManager implements RecyclerView.OnChildAttachStateChangeListener {
    private k snapHelper;
    private OnStateChangeListener pageListener;
    private int lastDy;

    public MyLinearLayoutManger(Context context) {
        super(context);
        snapHelper = new k();
    }

    @Override
    public void d(RecyclerView view) {
        view.addOnChildAttachStateChangeListener(this);
        snapHelper.a(view);
        super.d(view);
    }

    public void setOnViewPagerListener(OnStateChangeListener listener) {
        this.pageListener = listener;
    }

    @Override
    public void a_(View view) {
        com.f.a.b_2.a("onPage onChildViewAttachedToWindow:" + d(view));
    }

    @Override
    public void b_(View view) {
        com.f.a.b_2.a("onPage onChildViewDetachedFromWindow:" + d(view));
    }

    /**
     * Reports only on SCROLL_STATE_IDLE, so the listener fires once per settled scroll, not during
     * drags or flings. Nothing is reported when snapHelper finds no view.
     */
    @Override
    public void l(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            View viewIdle = snapHelper.a(this);
            if (viewIdle != null) {
                int p = d(viewIdle);
                if (pageListener != null)
                    pageListener.onStateChanged(p, p == H() - 1);
            }
        }
        super.l(state);
    }

    @Override
    public int b(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        lastDy = dy;
        return super.b(dy, recycler, state);
    }

    @Override
    public boolean g() {
        return true;
    }
}
