/*
 * Shows a two-column grid of users of one type, given as the data_page argument; HomeFragment
 * creates it with types 3 and 4. The load-more callback advances pageIndex and requests the next
 * page. Pull-to-refresh, refresh() and the login event reset pageIndex to 0. Each request's
 * observer compares its captured page with pageIndex before touching the adapter. Unlike
 * ActiveFragment, it has no banner and writes nothing to UserListCache.
 */
package com.common.app.ui.home;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.R;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.event.Label;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.UserInfo;
import com.common.app.ui.home.adapter.RecommendAdapter;
import com.jude.easyrecyclerview.EasyRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页用户列表（网格）
 */

public class RecommendFragment extends BaseFragment {
    private RecommendHolder holder;
    private RecommendAdapter adapter;
    private int pageIndex = 0;//页码
    private boolean hasMore;//是否还有更多
    /**
     * Replaced in initView by the data_page argument; 1 remains only when that key is missing.
     */
    private int dataType = 1;
    public static Fragment newInstance(int dataType) {
        Fragment fragment = new RecommendFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("data_page", dataType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_recommend;
    }

    @Override
    protected void initView(View parent) {
        assert getArguments() != null;
        dataType = getArguments().getInt("data_page", 1);
        holder = new RecommendHolder(parent);
        adapter = new RecommendAdapter(getActivity());
        holder.recyclerView.setAdapterWithProgress(adapter);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        adapter.a(R.layout.view_load_more, new com.jude.easyrecyclerview.a.e.e_2() {
            @Override
            public void a() {
                if (hasMore) {
                    // pageIndex advances before the request, and showError steps it back if the
                    // page fails.
                    pageIndex++;
                    loadUsers();
                }
            }

            @Override
            public void b() {

            }
        });
        holder.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 0;
                loadUsers();
            }
        });
        loadUsers();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Label event) {
        if ("login".equals(event.text)) {
            //登录 刷新
            refresh(false);
        }
    }


    public void refresh(boolean needSwipe) {
        holder.recyclerView.setRefreshing(needSwipe);
        pageIndex = 0;
        loadUsers();
    }


    /**
     * 加载用户数据
     *
     */
    private void loadUsers() {
        // Example: page 2 is in flight and pull-to-refresh sets pageIndex to 0; the page 2 reply
        // then finds 2 != 0 and is skipped.
        final int requestPage = pageIndex;
        RetrofitClient.getInstance().getApi()
                .getUserList(dataType, new ListBody(pageIndex).getForm())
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

                    public void showUsers(ListInfo<UserInfo> list) {
                        // The page is taken when the request is sent. A response whose page no
                        // longer matches pageIndex, such as after a refresh, is dropped.
                        if (requestPage != pageIndex) {
                            return;
                        }
                        // Only a page-0 reply calls k() before a(list.rows); later pages are
                        // appended.
                        if (pageIndex == 0) {
                            adapter.k();
                        }
                        adapter.a(list.rows);
                        // Example: if l() returns 20 and total is 20, hasMore turns false, f() is
                        // called and later load-more triggers do nothing.
                        hasMore = adapter.l() < list.total;
                        if (!hasMore) {
                            adapter.f();
                        }
                    }

                    public void showError(int code, String message, ListInfo<UserInfo> obj) {
                        super.onError(code, message, obj);
                        // Example: page 2 fails while pageIndex is still 2, so it drops to 1. A
                        // failed page 0 leaves pageIndex unchanged.
                        if (requestPage > 0 && pageIndex == requestPage) {
                            pageIndex--;
                        }
                        if (adapter.l() == 0) {
                            // a() on the recycler view is called only while l() returns 0.
                            holder.recyclerView.a();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        holder.recyclerView.setRefreshing(false);
                    }
                });
    }


    private class RecommendHolder extends BaseViewHolder {
        private EasyRecyclerView recyclerView;

        RecommendHolder(View parent) {
            super(parent);
            recyclerView = findViewByIdAlt(R.id.easyRecyclerView);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getItemContext(), 2);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.a(new com.jude.easyrecyclerview.b.b_2(24));
        }
    }
}
