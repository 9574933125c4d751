/*
 * Shows the anchor ranking as three swipeable pages of IncomeRankFragment, one each for "daily",
 * "weekly" and "total". onCreate builds the view holder first, because setupPager puts the adapter
 * on its viewPager. The holder links the tab layout and pager with a listener on each side, so
 * tapping a tab or swiping keeps them in step.
 */
package com.common.app.ui.live.broadcast;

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
import com.common.app.network.response.Room;
import com.google.android.material.tabs.TabLayout;

public class RankAnchorActivity extends BaseActivity {

    /**
     * Wraps a Room as a Parcelable under "intent_data_key".
     */
    public static Intent newIntent(Context context, Room room) {
        return new Intent(context, RankAnchorActivity.class)
                .putExtra("intent_data_key", room);
    }

    private TabViewHolder viewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_rank_live);
        viewHolder = new TabViewHolder(this);
        setupPager();
    }

    private class TabViewHolder extends ToolbarHelper {

        TabViewHolder(Activity self) {
            super(self);
            addView(createTitle(getString(R.string.anchor_rank)));
            tabLayout = findViewAlt(R.id.tabLayout_list);
            viewPager = findViewAlt(R.id.viewPager_list);
            // A listener goes each way: a tab selection moves the pager, and a page change selects
            // the matching tab.
            tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        }

        private TabLayout tabLayout;
        private ViewPager viewPager;
    }

    /**
     * The array order sets the page index: 0 is daily, 1 weekly, 2 total.
     */
    private void setupPager() {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager()
                , new Fragment[]{
                IncomeRankFragment.newInstance("daily")
                , IncomeRankFragment.newInstance("weekly")
                , IncomeRankFragment.newInstance("total")
        });
        viewHolder.viewPager.setAdapter(adapter);
    }
}
