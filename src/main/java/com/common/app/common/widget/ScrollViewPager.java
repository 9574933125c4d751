/*
 * A ViewPager whose swiping can be turned off, and it starts with swiping off. While not
 * scrollable it never intercepts its children's touches and consumes its own touches without
 * moving, so pages change only through code.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ScrollViewPager extends ViewPager {
    private boolean scrollable = false;

    public ScrollViewPager(Context context) {
        super(context);
    }

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollable) {
            return super.onTouchEvent(ev);
        }
        // Returning true keeps the gesture in this view, so it does not pass up to parents.
        return true;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollable) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }


    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
