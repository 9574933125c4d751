/*
 * Keeps a TabLayout, a ViewPager and a parallel array of checkable tab texts in step. Binding
 * stores the pager and one listener, so a later bind can remove the old listener. The listener can
 * slide the indicator during drags, and on page selection it checks the matching text and selects
 * the tab. Pages are matched to texts and tabs by index, and only the pager-to-tab direction is
 * wired.
 */
package com.common.app.common.widget.tab;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * TabLayout that follows a ViewPager: turning the pager selects the tab at the same index and checks
 * only that tab's text view.
 */
public class DachshundTabLayout extends TabLayout {
    private ViewPager boundPager;
    private ViewPager.OnPageChangeListener pageListener;

    public DachshundTabLayout(Context context) {
        super(context);
    }

    public DachshundTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DachshundTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindViewPager(ViewPager viewPager, AppCompatCheckedTextView[] tabViews) {
        bindViewPager(viewPager, tabViews, true);
    }

    public void bindViewPager(ViewPager viewPager, final AppCompatCheckedTextView[] tabViews, final boolean followScroll) {
        // Removes the listener from the previous pager so that rebinding never leaves two
        // listeners driving the tabs.
        if (boundPager != null && pageListener != null) {
            boundPager.removeOnPageChangeListener(pageListener);
        }
        boundPager = viewPager;
        pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (followScroll) {
                    // Moves the indicator part way between tabs as the page is dragged. The false
                    // argument leaves the selected text unchanged until a page is actually
                    // selected.
                    setScrollPosition(position, positionOffset, false);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Null slots are skipped. A position past the end of the array leaves every text
                // unchecked.
                for (int i = 0; i < tabViews.length; i++) {
                    if (tabViews[i] != null) {
                        tabViews[i].setChecked(i == position);
                    }
                }
                // getTabAt returns null when there are more pages than tabs, and then no tab is
                // selected.
                Tab tab = getTabAt(position);
                if (tab != null && !tab.isSelected()) {
                    tab.select();
                }
            }
        };
        viewPager.addOnPageChangeListener(pageListener);
        // The listener fires only on later changes, so the texts are checked against the current
        // page right away.
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i] != null) {
                tabViews[i].setChecked(i == current);
            }
        }
    }

    public void bindTabs(ViewPager viewPager, AppCompatCheckedTextView[] tabViews) {
        // Binds without following drags, so the indicator moves only when a page is selected.
        bindViewPager(viewPager, tabViews, false);
    }
}
