/*
 * A RecyclerView that stops intercepting a gesture once it turns out to be horizontal, so a
 * horizontally scrolling child gets it. After a move goes past the touch slop and is more
 * horizontal than vertical, interception stays off until the gesture ends. In all other cases the
 * normal RecyclerView interception runs.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

public class XRecyclerView extends RecyclerView {
    private float downY;
    private float downX;
    private final int touchSlop;
    private boolean horizontalDrag;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            // A down starts a new gesture: it records the start point and clears the horizontal
            // flag.
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                horizontalDrag = false;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 手指上移或者取消移动，重置horizontalDrag的值
                horizontalDrag = false;
                break;

            // Distances are measured from the down point. With touchSlop 8, a move of 20 px across
            // and 5 px down passes both tests (20 > 8 and 20 > 5), so the gesture is marked
            // horizontal.
            case MotionEvent.ACTION_MOVE:
                // horizontalDrag等于true，直接分发事件
                if (horizontalDrag) {
                    return false;
                }

                float dy = ev.getY();
                float dx = ev.getX();

                // 获取水平移动距离
                float xDiff = Math.abs(dx - downX);
                // 获取垂直移动距离
                float yDiff = Math.abs(dy - downY);

                // 如果xDiff大于touchSlop，并且大于yDiff，判断为水平拖动
                if (xDiff > touchSlop && xDiff > yDiff) {
                    horizontalDrag = true;
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
