/*
 * Links a TabLayout to a ViewPager. Selecting a tab moves the pager and checks that tab's text
 * view; unselecting unchecks it. A position beyond the array, or a null slot in it, is skipped, so
 * not every tab needs a view.
 */
package com.common.app.common.adapter;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Turns the pager to the selected tab and checks only that tab's text.
 */
public class TabSelectListener implements TabLayout.OnTabSelectedListener {
    private final ViewPager viewPager;
    private final AppCompatCheckedTextView[] tabViews;

    public TabSelectListener(ViewPager viewPager, AppCompatCheckedTextView[] tabViews) {
        this.viewPager = viewPager;
        this.tabViews = tabViews;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        // Skips the move when the pager is already on that page.
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
        if (position < tabViews.length && tabViews[position] != null) {
            tabViews[position].setChecked(true);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        if (position < tabViews.length && tabViews[position] != null) {
            tabViews[position].setChecked(false);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
