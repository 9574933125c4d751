/*
 * Shows a top bar with three custom tabs linked to a ViewPager of three room list pages, and asks
 * for a room list refresh whenever the fragment is shown again. initView builds the TabHolder
 * first, which finds the views, fits the top bar under the status bar and adds the tabs. Only then
 * does initViewPager attach the adapter and select the first tab, since that step reads holder.
 */
package com.common.app.ui.live;

import android.view.View;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.common.app.R;
import com.common.app.common.adapter.TabPagerAdapter;
import com.common.app.common.adapter.TabSelectListener;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.util.StatusBarUtils;
import com.common.app.common.widget.tab.DachshundTabLayout;
import com.common.app.common.widget.tab.TabItemFactory;
import com.common.app.event.Label;
import com.common.app.ui.App;
import com.common.app.ui.live.broadcast.RoomListFragment;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;

public class LiveFragment extends BaseFragment {
    private TabHolder holder;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live;
    }

    @Override
    protected void initView(View view) {
        holder = new TabHolder(view);
        initViewPager();
    }

    private void initViewPager() {
        // Page order here must match the tab order in initTabs, because tab views and pages are
        // bound by index: tab 0 shows the page built with 1, tab 1 the page built with 3, tab 2
        // the page built with 4.
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager(),
                new Fragment[]{
                        RoomListFragment.newInstance(1),
                        RoomListFragment.newInstance(3),
                        RoomListFragment.newInstance(4)
                }
        );
        holder.viewPager.setAdapter(pagerAdapter);
        holder.selectTab(0);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Only the change to visible posts the refresh label; hiding posts nothing.
            EventBus.getDefault().post(new Label("live_refresh_room_list"));
        }
    }

    private class TabHolder extends BaseViewHolder {
        /**
         * Field initializers run right after super(view) returns, so these lookups are done before
         * the constructor body uses viewPager.
         */
        private DachshundTabLayout tabLayout = findViewByIdAlt(R.id.tabLayout_broadcast);
        private ViewPager viewPager = findViewByIdAlt(R.id.viewPager_live);

        private AppCompatCheckedTextView[] tabViews;
        private View topView;
        TabHolder(View view) {
            super(view);
            // A limit of 3 with three pages keeps every page in memory once it has been created.
            viewPager.setOffscreenPageLimit(3);
            topView=findViewByIdAlt(R.id.rl_top_view);
            initTabs();
        }

        /**
         * 初始化 tab布局
         */
        void initTabs() {
            StatusBarUtils.fitStatusBar(LiveFragment.this.getActivity(),topView);
            // The array size matches the three tabs added below; each slot is filled inside its
            // addTab call, so tabViews[i] is the view of tab i.
            tabViews = new AppCompatCheckedTextView[3];
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabViews[0] =
                    TabItemFactory.createTabView(LiveFragment.this.getActivity(),
                            App.getInstance().getString(R.string.live_active),
                            17)));
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabViews[1] =
                    TabItemFactory.createTabView(LiveFragment.this.getActivity(),
                            App.getInstance().getString(R.string.live_beauty),
                            17)));
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabViews[2]=
                    TabItemFactory.createTabView(LiveFragment.this.getActivity(),
                            App.getInstance().getString(R.string.live_new),
                            17)));
            // Bound after all three tabs exist, so the array passed in is fully filled.
            tabLayout.bindViewPager(viewPager, tabViews);
            tabLayout.addOnTabSelectedListener(new TabSelectListener(viewPager, tabViews));
        }

        void selectTab(int position) {
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            // The position must be an existing tab, 0 to 2 here.
            assert tab != null;
            tab.select();
        }
    }
}
