/*
 * Moves a ViewPager forward one page at a time on a repeating Handler timer, and wraps from the
 * last page back to the first. The constructor installs a FixedSpeedScroller in the pager, and
 * each tick sets that scroller's duration before changing the page. start begins the ticks after
 * one interval and clears any pending tick first; stop cancels the pending tick.
 */
package com.common.app.common.scollviewpager;

import android.os.Handler;

import androidx.viewpager.widget.ViewPager;

public class AutoScroller {

    private ViewPager viewPager;
    private Handler handler = new Handler();
    private int pageCount;
    private final FixedSpeedScroller scroller;

    public AutoScroller(ViewPager viewPager) {
        this.viewPager = viewPager;
        scroller = new FixedSpeedScroller(viewPager.getContext());
        scroller.attachToPager(viewPager);
    }

    /**
     * Each tick reads the adapter count again, so later page changes are picked up. With no
     * adapter or zero pages it returns without posting again, which ends the loop until start is
     * called.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (viewPager.getAdapter() == null) return;
            AutoScroller.this.pageCount = viewPager.getAdapter().getCount();
            if (pageCount > 0) {
                // With 4 pages on index 3, (3+1)%4 gives 0, so the jump back to the first page
                // runs with zero duration instead of animating across every page.
                int currentIndex = (viewPager.getCurrentItem() + 1) % pageCount;
                //让滚动到第一页的时候，取消动画
                if (currentIndex == 0) {
                    scroller.setDuration(0);
                } else {
                    scroller.setDuration(FixedSpeedScroller.DEFAULT_DURATION);
                }
                viewPager.setCurrentItem(currentIndex, true);
                handler.postDelayed(this, FixedSpeedScroller.DEFAULT_AUTO_DURATION);
            }
        }
    };

    public void stop() {
        if (handler != null) {
            handler.removeCallbacks(scrollRunnable);
        }
    }

    public void start() {
        handler.removeCallbacks(scrollRunnable);
        handler.postDelayed(scrollRunnable, FixedSpeedScroller.DEFAULT_AUTO_DURATION);
    }
}
