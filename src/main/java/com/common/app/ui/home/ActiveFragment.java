/*
 * Shows a banner carousel above a two-column paged grid of users, both fetched through Retrofit
 * with RxJava and delivered on the main thread. initView wires the adapter, the load-more
 * callback, pull-to-refresh and the banner click, then starts both loads. currentPage, canLoadMore
 * and refreshGeneration are shared by the load-more callback, the refresh paths and each request's
 * observer. Every page-0 request opens a new generation, and replies from older generations are
 * ignored. After each accepted page, the request page and whether more pages remain are copied
 * into UserListCache.
 */
package com.common.app.ui.home;

import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.common.app.R;
import com.common.app.common.activity.WebViewActivity;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.scollviewpager.ScrollViewPagerImpl;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.event.Label;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.Banner;
import com.common.app.network.response.BannerData;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.UserInfo;
import com.common.app.ui.home.adapter.RecommendAdapter;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActiveFragment extends BaseFragment {
    private ActiveHolder holder;
    private RecommendAdapter adapter;
    /**
     * Sent as the first argument of getUserList on every request. Nothing in this class changes it
     * from 1; paging moves through currentPage instead.
     */
    private int page = 1;
    private int currentPage;
    /**
     * Bumped whenever a page-0 request is sent, so an observer can tell whether a newer reload
     * began after its own request went out.
     */
    private int refreshGeneration;
    private boolean canLoadMore;
    private ScrollViewPagerImpl bannerView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_active;
    }

    @Override
    protected void initView(View parent) {
        holder = new ActiveHolder(parent);
        adapter = new RecommendAdapter(getActivity());
        adapter.setVideoFeed(true);
        holder.recyclerView.setAdapterWithProgress(adapter);
        // The guard stops a repeated initView on the same instance from registering twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        adapter.a(R.layout.view_load_more, new com.jude.easyrecyclerview.a.e.e_2() {
            @Override
            public void a() {
                // The page advances before the request so loadUsers sends the next one; if that
                // page fails, showError steps it back so the next trigger asks for it again.
                if (canLoadMore) {
                    currentPage++;
                    loadUsers();
                }
            }

            @Override
            public void b() {

            }
        });
        holder.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the banners as well as the users, while the login event
                // and refresh() reload only the users.
                currentPage = 0;
                loadBanners();
                loadUsers();
            }
        });
        bannerView = new ScrollViewPagerImpl(getActivity(), holder.bannerPager, holder.indicatorGroup);
        bannerView.setOnClickImgListener(new ScrollViewPagerImpl.OnImgClickListener() {
            @Override
            public void onImgClick(int position, ScrollViewPagerImpl.ImgData imgData) {
                int extra = imgData.extra;
                // Images whose extra is 1 do nothing on click. Otherwise description must be
                // non-empty, and it becomes the second WebData argument, with linkUrl as the
                // first.
                if (extra == 1) return;
                String linkUrl = imgData.description;
                if (TextUtils.isEmpty(linkUrl)) return;
                ActivityNavigator.startActivity(getActivity(), WebViewActivity.createIntent(getActivity(), new WebViewActivity.WebData(imgData.linkUrl, linkUrl)));
            }
        });
        // currentPage starts at 0, so this first load also opens generation 1.
        loadBanners();
        loadUsers();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Label event) {
        if ("login".equals(event.text)) {
            //登录 刷新
            refresh(false);
        }
    }


    /**
     * needSwipe decides whether the recycler view shows its refreshing state while page 0 reloads.
     */
    public void refresh(boolean needSwipe) {
        holder.recyclerView.setRefreshing(needSwipe);
        currentPage = 0;
        loadUsers();
    }


    /**
     * 加载用户数据
     */
    private void loadUsers() {
        final int requestPage = currentPage;
        if (requestPage == 0) {
            // Example: the generation is 3 and page 2 is in flight; a pull-to-refresh sends page 0
            // as generation 4, so the late page 2 reply carries 3 and is skipped. With two
            // overlapping reloads, only the later one's reply is shown.
            refreshGeneration++;
        }
        final int generation = refreshGeneration;
        RetrofitClient.getInstance().getApi()
                .getUserList(page, new ListBody(currentPage).getForm())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onSuccess(Object obj) {
                        showUsers((ListInfo<UserInfo>) obj);
                    }

                    @Override
                    public void onError(int code, String message, Object obj) {
                        showError(code, message, (ListInfo<UserInfo>) obj);
                    }

                    public void showUsers(ListInfo<UserInfo> rows) {
                        // The page is taken when the request is sent. A response from before a
                        // later refresh is dropped.
                        if (generation != refreshGeneration) {
                            return;
                        }
                        // Only a page-0 reply calls k() before a(rows.rows); later pages go
                        // straight to a().
                        if (requestPage == 0) {
                            adapter.k();
                        }
                        adapter.a(rows.rows);
                        // Example: if l() returns 40 and total is 45, canLoadMore stays true; at
                        // 45 of 45 it turns false and f() is called.
                        canLoadMore = adapter.l() < rows.total;
                        UserListCache.pageOffset = requestPage;
                        UserListCache.loaded = canLoadMore;
                        if (!canLoadMore) {
                            adapter.f();
                        }
                    }

                    public void showError(int code, String message, ListInfo<UserInfo> obj) {
                        super.onError(code, message, obj);
                        // Example: page 3 fails while currentPage is still 3, so it drops to 2. A
                        // failed page 0, or a page overtaken by a refresh, leaves currentPage
                        // unchanged. This path has no generation check.
                        if (requestPage > 0 && currentPage == requestPage) {
                            currentPage--;
                        }
                        if (adapter.l() == 0) {
                            holder.recyclerView.a();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        holder.refreshLayout.setRefreshing(false);
                    }
                });
    }


    /**
     * 加载广告数据
     */
    private void loadBanners() {
        RetrofitClient.getInstance().getApi()
                .getBanners()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onSuccess(Object obj) {
                        onBannerData((BannerData) obj);
                    }

                    public void onBannerData(BannerData data) {
                        showBanners(data.banner);
                    }

                });
    }

    /**
     * 显示广告数据
     */
    void showBanners(List<Banner> list) {
        if (list.isEmpty()) {
            holder.topBannerView.setVisibility(View.GONE);
            return;
        }
        holder.topBannerView.setVisibility(View.VISIBLE);
        List<ScrollViewPagerImpl.ImgData> localList = new ArrayList<>();
        for (Banner banner : list) {
            localList.add(new ScrollViewPagerImpl.ImgData(banner.id, banner.click_url, banner.img, banner.title));
        }
        bannerView.setData(localList);
        bannerView.setupViews();
    }


    /**
     * Looks up the banner pager, its indicator group, the banner container, the list and the
     * refresh layout, and gives the list a two-column grid.
     */
    private class ActiveHolder extends BaseViewHolder {
        private ViewPager bannerPager;
        private RadioGroup indicatorGroup;
        private View topBannerView;
        private EasyRecyclerView recyclerView;
        private SwipeRefreshLayout refreshLayout;

        ActiveHolder(View parent) {
            super(parent);
            bannerPager = findViewByIdAlt(R.id.viewPager_banner);
            indicatorGroup = findViewByIdAlt(R.id.radioGroup_banner);
            topBannerView = findViewByIdAlt(R.id.top_banner_view);
            recyclerView = findViewByIdAlt(R.id.easyRecyclerView);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getItemContext()
                    , 2);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.a(new com.jude.easyrecyclerview.b.b_2(24));
            refreshLayout = findViewByIdAlt(R.id.refreshLayout);
        }
    }

}
