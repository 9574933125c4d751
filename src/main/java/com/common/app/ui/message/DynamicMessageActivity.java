/*
 * Hosts two message lists, comments and likes, as tabs over a ViewPager. onCreate inflates the
 * layout and builds the view helper, which adds the title and two custom tabs and binds them to
 * the pager. setupPager then sets an adapter with the two fragments, in the same order as the
 * tabs, and selects the first tab. Tab index and fragment index must stay aligned, because the
 * tabs and the pager are linked by position.
 */
package com.common.app.ui.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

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

public class DynamicMessageActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, DynamicMessageActivity.class);
    }

    private DynamicMessageView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_message);

        // The tabs exist once this helper is constructed, which setupPager relies on when it calls
        // getTabAt.
        view = new DynamicMessageView(this);

        setupPager();
    }

    private void setupPager() {
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),
                new Fragment[]{new DynamicMessageFragment(), new DynamicMessageListFragment()});
        view.viewPager.setAdapter(tabPagerAdapter);

        // getTabAt returns null for a missing index, hence the check before selecting.
        TabLayout.Tab tab = view.tabLayout.getTabAt(0);
        if (tab != null) {
            tab.select();
        }
    }

    private class DynamicMessageView extends ToolbarHelper {
        private ViewPager viewPager;
        private DachshundTabLayout tabLayout;
        private AppCompatCheckedTextView[] tabButtons;

        DynamicMessageView(Activity activity) {
            super(activity);
            addView(createTitle(DynamicMessageActivity.this.getString(R.string.dynamic_message)));
            viewPager = findViewAlt(R.id.viewPager);
            tabLayout = findViewAlt(R.id.tabLayout);

            initTabs();
        }

        void initTabs() {
            // Two slots, one per fragment handed to the pager adapter.
            tabButtons = new AppCompatCheckedTextView[2];
            tabLayout.addTab(tabLayout
                    .newTab()
                    .setCustomView(tabButtons[0] = TabItemFactory.create(
                            DynamicMessageActivity.this.self(), DynamicMessageActivity.this.getString(R.string.comment))));
            tabLayout.addTab(tabLayout
                    .newTab()
                    .setCustomView(tabButtons[1] = TabItemFactory.create(
                            DynamicMessageActivity.this.self(), DynamicMessageActivity.this.getString(R.string.like))));

            // Binding and the selection listener both receive the same button array, so the
            // checked-state styling and the pager stay in step.
            tabLayout.bindTabs(viewPager, tabButtons);
            tabLayout.addOnTabSelectedListener(new TabSelectListener(viewPager, tabButtons));
        }
    }
}
