/*
 * A ViewPager that, while canEvent is false (its initial value), asks its parent not to intercept
 * on every touch event. This keeps swipes in the pager that a scrolling parent would otherwise
 * take.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class XViewPager extends ViewPager {
    private boolean canEvent;

    public XViewPager(Context context) {
        super(context);
    }

    public XViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!canEvent){//为false时禁止父布局拦截滑动事件
            // The request is repeated on every event because a parent ViewGroup resets it when a
            // new gesture starts.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setCanEvent(boolean canEvent) {
        this.canEvent = canEvent;
    }
}
