/*
 * Builds a leaderboard screen with three categories: women, men and intimate. Each category is a
 * pair of daily and weekly list fragments shown in a ViewPager under a TabLayout. A click on a
 * category view marks it checked and calls setupPages, which gives the pager a new adapter for
 * that pair and rewires the listeners that keep tab taps and page swipes in step. On resume, or
 * when the fragment is shown again, refreshVisibility re-applies the intimate category's
 * visibility. initView must run first, since every other method reads tabHolder.
 */
package com.common.app.ui.leaderboard;

import android.view.View;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.common.app.R;
import com.common.app.common.adapter.TabPagerAdapter;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.network.session.UserPrefs;
import com.google.android.material.tabs.TabLayout;

public class LeaderboardFragment extends BaseFragment {

    /**
     * All six list fragments are created once in initView and reused, so switching categories only
     * hands a different pair to a fresh adapter.
     */
    private WomanListFragment   womanDaily;
    private WomanListFragment   womanWeekly;
    private ManListFragment     manDaily;
    private ManListFragment     manWeekly;
    private IntimateRankFragment intimateDaily;
    private IntimateRankFragment intimateWeekly;

    private LeaderboardTabsHolder tabHolder;

    /**
     * Kept so the next setupPages call can detach this pair before adding new ones; otherwise
     * every category switch would stack one more listener on the same TabLayout and ViewPager.
     */
    private TabLayout.ViewPagerOnTabSelectedListener tabSelectedListener;
    private TabLayout.TabLayoutOnPageChangeListener pageChangeListener;

    @Override
    protected void initView(View root) {
        tabHolder = new LeaderboardTabsHolder(root);

        womanDaily = WomanListFragment.newInstance("daily");
        womanWeekly = WomanListFragment.newInstance("weekly");

        manDaily = ManListFragment.newInstance("daily");
        manWeekly = ManListFragment.newInstance("weekly");

        intimateDaily = IntimateRankFragment.newInstance("daily");
        intimateWeekly = IntimateRankFragment.newInstance("weekly");

        // Opens on the women category, which is position 1 in setupPages.
        setupPages(1);
    }

    /**
     * position picks the category: 1 is women and 2 is men, while 3 or any other value falls to
     * the intimate pair, so setupPages(7) shows intimate pages. Each array lists daily before
     * weekly, so page 0 is the daily list.
     */
    private void setupPages(int position) {
        Fragment[] fragments;
        switch (position) {
            case 2:
                fragments = new Fragment[]{manDaily, manWeekly};
                break;
            case 3:
            default:
                fragments = new Fragment[]{intimateDaily, intimateWeekly};
                break;
            case 1:
                fragments = new Fragment[]{womanDaily, womanWeekly};
        }

        tabHolder.viewPager.removeAllViews();
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments);
        tabHolder.viewPager.setAdapter(pagerAdapter);

        if (tabSelectedListener != null) {
            tabHolder.tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        }
        if (pageChangeListener != null) {
            tabHolder.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        // The pair links both ways: choosing a tab moves the pager, and swiping the pager selects
        // the matching tab.
        tabSelectedListener = new TabLayout.ViewPagerOnTabSelectedListener(tabHolder.viewPager);
        pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabHolder.tabLayout);
        tabHolder.tabLayout.addOnTabSelectedListener(tabSelectedListener);
        tabHolder.viewPager.addOnPageChangeListener(pageChangeListener);

        // Runs after the new listeners are attached, so selecting tab 0 can move the pager to the
        // daily page after each rebuild.
        selectFirstTab();
    }

    private void selectFirstTab() {
        // getTabAt returns null when the TabLayout has no tab at index 0.
        TabLayout.Tab tab = tabHolder.tabLayout.getTabAt(0);
        assert null != tab;
        tab.select();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshVisibility();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshVisibility();
    }

    /**
     * Reads the flag from UserPrefs on every call, so a change takes effect at the next resume or
     * show. In the non-female branch, a checked intimate tab also sends the pager to the women
     * pages. Only the pager content changes; the checked flags on the three category views stay as
     * they were.
     */
    private void refreshVisibility() {
        if (UserPrefs.getInstance().isFemale()) {
            tabHolder.intimateTab.setVisibility(View.GONE);
        } else {
            tabHolder.intimateTab.setVisibility(View.GONE);
            if (tabHolder.intimateTab.isChecked()) {
                setupPages(1);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_leaderboard;
    }

    /**
     * Field initializers run right after super(root) returns, so all views below are found before
     * bindClicks attaches listeners.
     */
    private class LeaderboardTabsHolder extends BaseViewHolder {

        private AppCompatCheckedTextView womanTab
                = findViewByIdAlt(R.id.tv_woman);
        private AppCompatCheckedTextView manTab
                = findViewByIdAlt(R.id.tv_man);
        private AppCompatCheckedTextView intimateTab
                = findViewByIdAlt(R.id.tv_intimate);

        private TabLayout tabLayout = findViewByIdAlt(R.id.tabLayout_leader_board);
        private ViewPager viewPager = findViewByIdAlt(R.id.viewPager_leader_board);

        LeaderboardTabsHolder(View root) {
            super(root);
            bindClicks();
        }

        /**
         * The three handlers keep exactly one category checked. Each acts only when the tapped
         * view is not already checked, so tapping the current category does not rebuild the pager.
         * The handlers pass women as 1, men as 2 and intimate as 3 to setupPages.
         */
        void bindClicks() {
            womanTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!womanTab.isChecked()) {
                        womanTab.setChecked(true);
                        manTab.setChecked(false);
                        intimateTab.setChecked(false);

                        setupPages(1);
                    }
                }
            });
            manTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!manTab.isChecked()) {
                        womanTab.setChecked(false);
                        manTab.setChecked(true);
                        intimateTab.setChecked(false);

                        setupPages(2);
                    }
                }
            });
            intimateTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!intimateTab.isChecked()) {
                        womanTab.setChecked(false);
                        manTab.setChecked(false);
                        intimateTab.setChecked(true);

                        setupPages(3);
                    }
                }
            });
        }
    }
}
