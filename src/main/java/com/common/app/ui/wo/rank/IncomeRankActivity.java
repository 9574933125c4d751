/*
 * Shows the income rank as two tabs, "daily" and "weekly", each an IncomeRankFragment inside a
 * ViewPager. The tab layout and the pager are linked in both directions by listeners: a tab tap
 * moves the pager, and a swipe moves the tab indicator. The first tab is selected after the wiring
 * is in place.
 */
package com.common.app.ui.wo.rank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.common.app.R;
import com.common.app.common.adapter.TabPagerAdapter;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.google.android.material.tabs.TabLayout;

public class IncomeRankActivity extends BaseActivity {

    private IncomeRankHolder holder;

    public static Intent newIntent(Context context) {
        return new Intent(context, IncomeRankActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_rank);
        holder = new IncomeRankHolder(this);
        setupPager();
    }

    private void setupPager() {
        // A fragment's array index is also its page position, so page 0 shows the daily list and
        // page 1 the weekly list.
        Fragment[] fragments = new Fragment[]{
                IncomeRankFragment.newInstance("daily"),
                IncomeRankFragment.newInstance("weekly")
        };
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        holder.viewPager.setAdapter(adapter);
        // Both listeners are needed; with only one, tabs and pages would stay in sync in one
        // direction only.
        holder.tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(holder.viewPager));
        holder.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(holder.tabLayout));
        // 默认选择页
        selectFirstTab();
    }

    /**
     * Tab 0 is selected through the listener added above, which also moves the pager to page 0.
     */
    private void selectFirstTab() {
        TabLayout.Tab tab = holder.tabLayout.getTabAt(0);
        assert tab != null;
        tab.select();
    }

    private class IncomeRankHolder extends ToolbarHelper {
        private TabLayout tabLayout;
        private ViewPager viewPager;

        /**
         * Adds the titled toolbar, then finds the tab layout and the pager that setupPager wires
         * together.
         */
        IncomeRankHolder(Activity activity) {
            super(activity);
            addView(createTitle(IncomeRankActivity.this.getString(R.string.wo_income_rank)));
            tabLayout = findViewAlt(R.id.tabLayout);
            viewPager = findViewAlt(R.id.viewpager);
        }
    }
}
