/*
 * Turns a LinearLayoutManager into a one-item pager. A PagerSnapHelper settles each fling on one
 * child, and when scrolling goes idle, the snapped item's position and whether it is the last item
 * go to the registered OnStateChangeListener. AnchorListActivity registers itself here to play the
 * current page's video.
 */
package com.common.app.ui.anchor;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

/**
 * 翻页的LinearLayoutManager
 */
public class MyLinearLayoutManger extends LinearLayoutManager implements RecyclerView.OnChildAttachStateChangeListener {
    private PagerSnapHelper snapHelper;
    private OnStateChangeListener pageListener;
    private int lastDy;

    public MyLinearLayoutManger(Context context) {
        super(context);
        snapHelper = new PagerSnapHelper();
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        // Removing first keeps a re-attach from registering the child listener twice.
        view.removeOnChildAttachStateChangeListener(this);
        view.addOnChildAttachStateChangeListener(this);
        snapHelper.attachToRecyclerView(view);
        super.onAttachedToWindow(view);
    }

    public void setOnViewPagerListener(OnStateChangeListener listener) {
        this.pageListener = listener;
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        // Attach and detach only log the child's position.
        com.orhanobut.logger.Logger.d("onPage onChildViewAttachedToWindow:" + getPosition(view));
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        com.orhanobut.logger.Logger.d("onPage onChildViewDetachedFromWindow:" + getPosition(view));
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // On idle, the snapped child is reported. With 10 items, a snap at position 9 passes
            // isLast as true. No snap view, or no listener, means no call.
            View viewIdle = snapHelper.findSnapView(this);
            if (viewIdle != null) {
                int p = getPosition(viewIdle);
                if (pageListener != null)
                    pageListener.onStateChanged(p, p == getItemCount() - 1);
            }
        }
        super.onScrollStateChanged(state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        lastDy = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }
}
