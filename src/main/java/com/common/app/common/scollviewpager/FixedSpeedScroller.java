/*
 * A Scroller that ignores the duration its callers pass and always uses its own settable duration,
 * which defaults to 2000 ms. attachToPager puts it into a ViewPager by reflection, so page changes
 * run at that fixed speed. DEFAULT_AUTO_DURATION is the 5000 ms wait that AutoScroller uses
 * between pages.
 */
package com.common.app.common.scollviewpager;

import android.content.Context;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class FixedSpeedScroller extends Scroller {

    public final static int DEFAULT_DURATION = 2000;
    public final static int DEFAULT_AUTO_DURATION = 5000;

    private int duration = DEFAULT_DURATION;

    public FixedSpeedScroller(Context context) {
        super(context);
    }


    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    /**
     * Writes this scroller into the pager's private mScroller field. If the lookup or the write
     * throws, the stack trace is printed and the pager keeps its own scroller.
     */
    public void attachToPager(ViewPager pager) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(pager, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
