/*
 * Builds a ranking panel in which a pager of six list pages is kept in step with a row of three
 * category tabs and two rows of sub-tabs, only one of which is visible at a time. Page order is
 * the contract every switch below relies on: category tab 0 covers pages 0-1, tab 1 covers pages
 * 2-3 (both paged by listTabsOne), and tab 2 covers pages 4-5 (paged by listTabsTwo). The pager
 * listener and the three tab listeners drive each other, so choosing a tab moves the pager and
 * paging reselects the matching tabs. The back button does not close anything itself; it posts a
 * "live_close_rank" Label on the EventBus.
 */
package com.common.app.widget.online;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.viewpager.widget.ViewPager;

import com.common.app.R;
import com.common.app.common.adapter.BannerAdapter;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.widget.XViewPager;
import com.common.app.common.widget.tab.TabItemFactory;
import com.common.app.event.Label;
import com.common.app.ui.App;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LivePartyRankView extends FrameLayout {

    /**
     * Built in initView before setupTabs runs, because setupTabs reads its tab layouts, pager and
     * tabChecks.
     */
    private RankHeader headerHolder;

    public LivePartyRankView(Context context) {
        this(context, null);
    }

    public LivePartyRankView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LivePartyRankView(Context context,
                             AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflated with attachToRoot false and then added by hand, so the inflated root becomes
        // this frame's only child.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_ranking_live, this, false);
        addView(view);

        // The holder's constructor also adds the three category tabs, so rankTabs already has tabs
        // when setupTabs selects index 0.
        headerHolder = new RankHeader(view);

        setupTabs();
    }

    /**
     * Reordering pageViews means updating every page index used by the listeners below.
     */
    private void setupTabs() {
        // Pages: 0-1 gold (daily, weekly), 2-3 popular (daily, weekly), 4-5 online (type "1", type "0")
        List<View> pageViews = new ArrayList<>();

        LivePartyRankGoldView dailyGoldView = new LivePartyRankGoldView(getContext());
        dailyGoldView.setType("daily");
        pageViews.add(dailyGoldView);

        LivePartyRankGoldView weeklyGoldView = new LivePartyRankGoldView(getContext());
        weeklyGoldView.setType("weekly");
        pageViews.add(weeklyGoldView);

        LivePartyRankPopularView dailyPopularView = new LivePartyRankPopularView(getContext());
        dailyPopularView.setType("daily");
        pageViews.add(dailyPopularView);

        LivePartyRankPopularView weeklyPopularView = new LivePartyRankPopularView(getContext());
        weeklyPopularView.setType("weekly");
        pageViews.add(weeklyPopularView);

        LivePartyRankOnlineView onlineRegionView = new LivePartyRankOnlineView(getContext());
        onlineRegionView.setType("1");
        pageViews.add(onlineRegionView);

        LivePartyRankOnlineView onlineFamilyView = new LivePartyRankOnlineView(getContext());
        onlineFamilyView.setType("0");
        pageViews.add(onlineFamilyView);

        BannerAdapter adapter = new BannerAdapter(pageViews);
        headerHolder.rankPager.setAdapter(adapter);

        // No tab listener is registered yet at this point, so the first category's checked state
        // has to be set by hand.
        selectTab(headerHolder.rankTabs, 0);
        headerHolder.tabChecks[0].setChecked(true);

        // Maps a page back onto tab state, for example page 3 selects category 1 and sub-tab 1 of
        // listTabsOne; selecting tabs here can fire the tab listeners below, which call
        // setCurrentItem themselves.
        headerHolder.rankPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        headerHolder.listTabsOne.setVisibility(View.VISIBLE);
                        headerHolder.listTabsTwo.setVisibility(View.GONE);
                        selectTab(headerHolder.rankTabs, 0);
                        selectTab(headerHolder.listTabsOne, 0);
                        break;
                    case 1:
                        headerHolder.listTabsOne.setVisibility(View.VISIBLE);
                        headerHolder.listTabsTwo.setVisibility(View.GONE);
                        selectTab(headerHolder.rankTabs, 0);
                        selectTab(headerHolder.listTabsOne, 1);
                        break;
                    case 2:
                        headerHolder.listTabsOne.setVisibility(View.VISIBLE);
                        headerHolder.listTabsTwo.setVisibility(View.GONE);
                        selectTab(headerHolder.rankTabs, 1);
                        selectTab(headerHolder.listTabsOne, 0);
                        break;
                    case 3:
                        headerHolder.listTabsOne.setVisibility(View.VISIBLE);
                        headerHolder.listTabsTwo.setVisibility(View.GONE);
                        selectTab(headerHolder.rankTabs, 1);
                        selectTab(headerHolder.listTabsOne, 1);
                        break;
                    case 4:
                        headerHolder.listTabsOne.setVisibility(View.GONE);
                        headerHolder.listTabsTwo.setVisibility(View.VISIBLE);
                        selectTab(headerHolder.rankTabs, 2);
                        selectTab(headerHolder.listTabsTwo, 0);
                        break;
                    case 5:
                        headerHolder.listTabsOne.setVisibility(View.GONE);
                        headerHolder.listTabsTwo.setVisibility(View.VISIBLE);
                        selectTab(headerHolder.rankTabs, 2);
                        selectTab(headerHolder.listTabsTwo, 1);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

        // Choosing a category jumps to its first page (0, 2 or 4), shows the matching sub-tab row,
        // hides the other and resets that row to its first tab; tabChecks indexes equal tab
        // positions because the tabs were added in that order.
        headerHolder.rankTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                headerHolder.tabChecks[tab.getPosition()].setChecked(true);
                switch (position) {
                    case 0:
                        headerHolder.rankPager.setCurrentItem(0);
                        headerHolder.listTabsOne.setVisibility(View.VISIBLE);
                        headerHolder.listTabsTwo.setVisibility(View.GONE);
                        selectTab(headerHolder.listTabsOne, 0);
                        break;
                    case 1:
                        headerHolder.rankPager.setCurrentItem(2);
                        headerHolder.listTabsOne.setVisibility(View.VISIBLE);
                        headerHolder.listTabsTwo.setVisibility(View.GONE);
                        selectTab(headerHolder.listTabsOne, 0);
                        break;
                    case 2:
                        headerHolder.rankPager.setCurrentItem(4);
                        headerHolder.listTabsOne.setVisibility(View.GONE);
                        headerHolder.listTabsTwo.setVisibility(View.VISIBLE);
                        selectTab(headerHolder.listTabsTwo, 0);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Clearing the check on the outgoing tab keeps a single custom tab view shown as
                // checked.
                headerHolder.tabChecks[tab.getPosition()].setChecked(false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting keeps the check set, which also covers selectTab calls on an already
                // selected category.
                headerHolder.tabChecks[tab.getPosition()].setChecked(true);
            }
        });

        // The sub-tab only picks daily or weekly; the group comes from the selected category, for
        // example category 1 with sub-tab 1 gives page 3. Any category other than 0, including -1
        // when none is selected, maps to the popular pages.
        headerHolder.listTabsOne.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int firstIndex = headerHolder.rankTabs.getSelectedTabPosition();
                int position = tab.getPosition();
                switch (position) {
                    case 0:
                        headerHolder.rankPager.setCurrentItem(firstIndex == 0 ? 0 : 2);
                        break;
                    case 1:
                        headerHolder.rankPager.setCurrentItem(firstIndex == 0 ? 1 : 3);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The online sub-tabs map directly to pages 4 and 5, regardless of the selected category.
        headerHolder.listTabsTwo.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                switch (position) {
                    case 0:
                        headerHolder.rankPager.setCurrentItem(4);
                        break;
                    case 1:
                        headerHolder.rankPager.setCurrentItem(5);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * An index with no tab makes getTabAt return null, and then nothing is selected.
     */
    private void selectTab(TabLayout tabLayout, int index) {
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        if (tab != null) {
            tab.select();
        }
    }

    /**
     * Holds the views looked up by id in the inflated ranking layout and adds the category tabs to
     * rankTabs.
     */
    private class RankHeader extends BaseViewHolder {

        private ImageView backButton;
        private TabLayout rankTabs;
        private XViewPager rankPager;
        private TabLayout listTabsOne;
        private TabLayout listTabsTwo;

        RankHeader(View itemView) {
            super(itemView);

            backButton = findViewByIdAlt(R.id.iv_back);
            rankTabs = findViewByIdAlt(R.id.tabLayout_rank);
            rankPager = findViewByIdAlt(R.id.viewPager_rank);
            listTabsOne = findViewByIdAlt(R.id.tabLayout_list_one);
            listTabsTwo = findViewByIdAlt(R.id.tabLayout_list_two);

            setupTabItems();
        }

        /**
         * One custom view per category tab, at the same index as the tab; the listeners in
         * setupTabs toggle their checked state to style the selected tab.
         */
        private AppCompatCheckedTextView[] tabChecks;

        void setupTabItems() {
            // The array size of 3 matches the three addTab calls below, each of which stores its
            // custom view in this array as the tab is created.
            tabChecks = new AppCompatCheckedTextView[3];
            rankTabs.addTab(rankTabs.newTab().setCustomView(tabChecks[0] = TabItemFactory.createTab(getContext(),
                    App.getInstance().getString(R.string.live_gold_rank),
                    R.drawable.selector_top_left_bg)));
            rankTabs.addTab(rankTabs.newTab().setCustomView(tabChecks[1] = TabItemFactory.createTab(getContext(),
                    App.getInstance().getString(R.string.live_popular_rank),
                    R.drawable.selector_top_middle_bg)));
            rankTabs.addTab(rankTabs.newTab().setCustomView(tabChecks[2] = TabItemFactory.createTab(getContext(),
                    App.getInstance().getString(R.string.live_online),
                    R.drawable.selector_top_right_bg)));

            // In LivePartyView a "live_close_rank" Label moves its pager back to the video page.
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new Label("live_close_rank"));
                }
            });
        }
    }
}
