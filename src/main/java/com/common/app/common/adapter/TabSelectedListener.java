/*
 * Drives a MainPagerAdapter by hand into a FrameLayout with no ViewPager. Selecting a tab
 * instantiates its page, makes it primary and commits with finishUpdate; unselecting destroys the
 * held page and commits. tabIcons is indexed by tab position without bounds checks, so it needs
 * one non-null entry per tab.
 */
package com.common.app.common.adapter;

import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.google.android.material.tabs.TabLayout;

/**
 * Shows the selected tab's page of the adapter in the container and checks that tab's icon.
 */
public class TabSelectedListener implements TabLayout.OnTabSelectedListener {
    private final FrameLayout container;
    private final AppCompatCheckedTextView[] tabIcons;
    private final MainPagerAdapter adapter;
    /**
     * The only page currently shown; null after unselect, before any selection, or before any page
     * is shown.
     */
    private Object current;

    public TabSelectedListener(FrameLayout container, AppCompatCheckedTextView[] tabIcons, MainPagerAdapter adapter) {
        this.container = container;
        this.tabIcons = tabIcons;
        this.adapter = adapter;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        current = adapter.instantiateItem(container, position);
        adapter.setPrimaryItem(container, position, current);
        adapter.finishUpdate(container);
        tabIcons[position].setChecked(true);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        if (current != null) {
            // The tab's own position is paired with the page held in current, which was created
            // for that same tab when it was selected.
            adapter.destroyItem(container, position, current);
            adapter.finishUpdate(container);
            current = null;
        }
        tabIcons[position].setChecked(false);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting only rebuilds the page when none is held, for example when the tab was
        // selected before this listener was added.
        if (current == null) {
            onTabSelected(tab);
        }
    }
}
