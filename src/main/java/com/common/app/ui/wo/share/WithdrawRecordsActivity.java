/*
 * Shows withdrawal records in a two-page ViewPager under a custom tab bar placed in the toolbar.
 * onCreate sets the layout and builds RecordsTabs, which finds the pager and adds the two tabs.
 * initPager then attaches the fragments and selects the first tab.
 */
package com.common.app.ui.wo.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.common.app.R;
import com.common.app.common.adapter.TabPagerAdapter;
import com.common.app.common.adapter.TabSelectListener;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.widget.tab.DachshundTabLayout;
import com.common.app.common.widget.tab.TabItemFactory;
import com.google.android.material.tabs.TabLayout;

public class WithdrawRecordsActivity extends BaseActivity {
    public static Intent createIntent(Context context) {
        return new Intent(context, WithdrawRecordsActivity.class);
    }

    private RecordsTabs recordsTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_withdraw_record);
        recordsTabs = new RecordsTabs(this);
        initPager();
    }

    private void initPager() {
        // Fragment order must match the tab order in setupTabs: index 0 sits under the withdraw
        // title, and index 1, WithdrawRecordsFragment, sits under the exchange-rose title.
        Fragment[] fragments = new Fragment[2];
        fragments[0] = new WithdrawRecordFragment();
        fragments[1] = new WithdrawRecordsFragment();
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        recordsTabs.viewPager.setAdapter(pagerAdapter);
        // Runs after the adapter is set, so the pager already has its pages when tab 0 is
        // selected.
        recordsTabs.selectTab(0);
    }

    private class RecordsTabs extends ToolbarHelper {
        private DachshundTabLayout tabLayout;
        private AppCompatCheckedTextView[] tabs;
        private ViewPager viewPager;

        RecordsTabs(Activity parent) {
            super(parent);
            // The tab view is inflated against the toolbar to get its layout params but is not
            // attached; addView adds it afterwards.
            View topTabView = LayoutInflater.from(parent).inflate(R.layout.view_top_tab, toolbar, false);
            tabLayout = topTabView.findViewById(R.id.tabLayout_top);
            addView(topTabView);
            viewPager = findViewAlt(R.id.viewPager);
            setupTabs();
        }

        void setupTabs() {
            // Both tab views are kept in tabs, so bindViewPager and TabSelectListener receive the
            // same array.
            tabs = new AppCompatCheckedTextView[2];
            tabLayout.addTab(
                    tabLayout.newTab().setCustomView(tabs[0] = TabItemFactory.createTab(self(), getString(R.string.withdraw), 17)));
            tabLayout.addTab(
                    tabLayout.newTab().setCustomView(tabs[1] = TabItemFactory.createTab(self(), getString(R.string.exchange_rose), 17)));
            tabLayout.bindViewPager(viewPager, tabs, false);
            tabLayout.addOnTabSelectedListener(new TabSelectListener(viewPager, tabs));
        }

        void selectTab(int position) {
            // getTabAt returns null for a position that has no tab; only positions 0 and 1 exist
            // here.
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            assert tab != null;
            tab.select();
        }
    }
}
