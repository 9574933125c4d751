/*
 * Builds a two-page screen that holds the follow list and the fans list in a ViewPager, switched
 * by two tabs placed in the toolbar. onCreate first builds TopTabHolder, which inflates the tab
 * strip, finds the pager and creates both tab views bound to it. It then reads the start tab from
 * the intent (default 0), and initTabs gives the pager its fragments before selecting that tab.
 * Tab order, fragment order and the start index all use the same positions: 0 is the follow list
 * and 1 is the fans list.
 */
package com.common.app.ui.wo.fan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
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

/**
 * 粉丝页
 */
public class FansActivity extends BaseActivity {

    /**
     * Owns the tab strip, the pager and the two tab views; it is built before initTabs so that
     * both tabs exist when selectTab runs.
     */
    private TopTabHolder tabHolder;
    private int startTab;

    /**
     * startTab is the tab to open at start: 0 opens the follow list, 1 opens the fans list.
     */
    public static Intent newIntent(Context context, int startTab){
        // The extra key here must match the key read in onCreate.
        return new Intent(context, FansActivity.class).putExtra("intent_data_key", startTab);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans);
        tabHolder = new TopTabHolder(this);
        // A missing extra gives 0, so the follow list opens.
        startTab = getIntent().getIntExtra("intent_data_key", 0);
        initTabs();
    }

    private void initTabs(){
        // Array order must follow the tab order in setupTabs, or a tab would show the other list.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), new Fragment[] {
                new FollowListFragment(), new FansListFragment()
        });
        tabHolder.viewPager.setAdapter(adapter);
        // Runs after the pager has its adapter, so both pages exist when the tab becomes selected.
        tabHolder.selectTab(startTab);
    }

    private class TopTabHolder extends ToolbarHelper{

        private DachshundTabLayout tabLayout;
        private ViewPager viewPager;
        private AppCompatCheckedTextView[] tabViews;

        TopTabHolder(Activity contentView) {
            super(contentView);
            // The toolbar is passed only for layout parameters; attachToRoot is false, so the view
            // is attached by addView on the next line.
            View topTabView = LayoutInflater.from(contentView).inflate(R.layout.view_top_tab, toolbar, false);
            tabLayout = topTabView.findViewById(R.id.tabLayout_top);
            addView(topTabView);
            // The pager must be found before setupTabs, because bindViewPager and
            // TabSelectListener take it as an argument.
            viewPager = findViewAlt(R.id.viewPager);
            setupTabs();
        }

        void setupTabs(){
            // Index i here is both the tab index and the pager page index.
            tabViews = new AppCompatCheckedTextView[2];
            tabLayout.addTab(tabLayout.newTab().setCustomView(
                    tabViews[0] = TabItemFactory.createTabView(self(), getString(R.string.follow), Gravity.CENTER)));
            tabLayout.addTab(tabLayout.newTab().setCustomView(
                    tabViews[1] = TabItemFactory.createTabView(self(), getString(R.string.fans), Gravity.CENTER)));
            tabLayout.bindViewPager(viewPager, tabViews, false);
            tabLayout.addOnTabSelectedListener(new TabSelectListener(viewPager, tabViews));
        }

        void selectTab(int position){
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            // getTabAt returns null for a position outside 0..1; when assertions are off,
            // tab.select() then throws NullPointerException.
            assert tab != null;
            tab.select();
        }
    }
}
