/*
 * Builds the home screen's three tabs from the server config. The config's isAnchor flag picks the
 * third tab, and a failed config request falls back to the non-anchor set. A login event reloads
 * the config, which rebuilds every tab with new fragment instances. HomeHolder owns the tab layout
 * and the pager and wires the search and leaderboard icons. Its setupTabs swaps in fresh tabs, a
 * fresh listener and a fresh pager adapter on each call.
 */
package com.common.app.ui.home;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.common.app.R;
import com.common.app.common.adapter.TabPagerAdapter;
import com.common.app.common.adapter.TabSelectListener;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.widget.tab.DachshundTabLayout;
import com.common.app.common.widget.tab.TabItemFactory;
import com.common.app.event.Label;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Config;
import com.common.app.ui.App;
import com.common.app.ui.home.search.SearchActivity;
import com.common.app.ui.leaderboard.LeaderBoardActivity;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页
 */

public class HomeFragment extends BaseFragment {

    private HomeHolder holder;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView(View parent) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        holder = new HomeHolder(parent);
        // No pager adapter is set until the config reply arrives.
        loadConfig();
    }

    /**
     * 加载配置信息
     */
    private void loadConfig() {
        RetrofitClient.getInstance().getApi()
                .getConfig()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onSuccess(Object obj) {
                        showConfig((Config) obj);
                    }

                    @Override
                    public void onError(int code, String message, Object obj) {
                        // The base class handles the error first, then non-anchor tabs are built
                        // so the screen still gets its pages.
                        showConfigError(code, message, (Config) obj);

                    }


                    public void showConfig(Config config) {
                        showTabs(config.isAnchor());
                    }

                    public void showConfigError(int code, String message, Config config) {
                        super.onError(code, message, config);
                        showTabs(false);
                    }
                });
    }

    /**
     * 显示页签
     *
     * @param isAnchor 是主播
     */
    private void showTabs(boolean isAnchor) {
        // Both sets hold three fragments, matching the three tab views: ActiveFragment,
        // RecommendFragment type 3, then ListFragment type 5 for anchors or RecommendFragment type
        // 4 otherwise.
        if (isAnchor) {
            holder.setupTabs(true, new ActiveFragment(), RecommendFragment.newInstance(3),
                    ListFragment.newInstance(5));
        } else {
            holder.setupTabs(false, new ActiveFragment(), RecommendFragment.newInstance(3),
                    RecommendFragment.newInstance(4));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Label event) {
        // Reloading the config replaces the child fragments instead of refreshing the existing
        // ones.
        if ("login".equals(event.text)) {
            //登录 刷新
            loadConfig();
        }
    }


    private class HomeHolder extends BaseViewHolder {
        private TabSelectListener tabListener;
        private DachshundTabLayout tabLayout;
        private ViewPager viewPager;
        private ImageView searchIcon;
        private ImageView rankIcon;

        HomeHolder(View parent) {
            super(parent);
            tabLayout = findViewByIdAlt(R.id.tabLayout_home);
            viewPager = findViewByIdAlt(R.id.viewPager_home);
            // With three pages, a limit of 3 keeps all of them attached while the user switches
            // tabs.
            viewPager.setOffscreenPageLimit(3);
            searchIcon = findViewByIdAlt(R.id.iv_search);
            rankIcon = findViewByIdAlt(R.id.iv_rank);
            bindClicks();
        }

        void bindClicks() {
            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startActivity(getActivity(), SearchActivity.createIntent(getActivity()));
                }
            });
            rankIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startActivity(getActivity(), LeaderBoardActivity.newIntent(getActivity()));
                }
            });
        }


        /**
         * 来设置tab的显示项
         */
        void setupTabs(boolean useEye, Fragment... fragments) {
            // Clearing first makes repeated calls, such as after login, replace the tabs instead
            // of adding more.
            tabLayout.removeAllTabs();
            AppCompatCheckedTextView[] tabItemViews = new AppCompatCheckedTextView[3];
            tabLayout.addTab(tabLayout.newTab()
                    .setCustomView(tabItemViews[0] = TabItemFactory.createTabView(getItemContext(), App.getInstance().getString(R.string.recommend), Gravity.CENTER)));
            tabLayout.addTab(tabLayout.newTab()
                    .setCustomView(tabItemViews[1] = TabItemFactory.createTabView(getItemContext(), App.getInstance().getString(R.string.follow), Gravity.CENTER)));
            if (useEye) {
                tabLayout.addTab(tabLayout.newTab()
                        .setCustomView(tabItemViews[2] = TabItemFactory.createTabView(getItemContext(), App.getInstance().getString(R.string.home_man), Gravity.CENTER)));
            } else {
                tabLayout.addTab(tabLayout.newTab()
                        .setCustomView(tabItemViews[2] = TabItemFactory.createTabView(getItemContext(), App.getInstance().getString(R.string.home_new), Gravity.CENTER)));
            }
            // Removing the previous listener keeps one TabSelectListener attached across rebuilds.
            if (tabListener != null) {
                tabLayout.removeOnTabSelectedListener(tabListener);
            }
            tabLayout.bindViewPager(viewPager, tabItemViews);
            tabLayout.addOnTabSelectedListener(tabListener = new TabSelectListener(viewPager, tabItemViews));

            // A new adapter over the child fragment manager is set on each call, so the given
            // fragments replace the old pages.
            TabPagerAdapter homeAdapter = new TabPagerAdapter(HomeFragment.this.getChildFragmentManager(), fragments);
            holder.viewPager.setAdapter(homeAdapter);
            //默认选中第一个
            TabLayout.Tab tab = holder.tabLayout.getTabAt(0);
            // getTabAt returns null when no tab exists at that index.
            if (tab != null)
                tab.select();
        }
    }

}
