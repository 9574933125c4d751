/*
 * Shows a vertical, paged list of users of one type, taken from the data_page argument written by
 * newInstance. initView wires the adapter, the load-more callback and pull-to-refresh, then
 * requests page 0. A login event or refresh() starts over at page 0. pageIndex and hasMore are
 * shared by the load-more callback, the refresh paths and each request's observer, and the
 * observer checks its captured page before touching the adapter.
 */
package com.common.app.ui.home;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.R;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.util.ScreenUtils;
import com.common.app.event.Label;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.UserInfo;
import com.common.app.ui.home.adapter.UserAdapter;
import com.jude.easyrecyclerview.EasyRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页用户列表
 */

public class ListFragment extends BaseFragment {
    private ListHolder holder;
    private UserAdapter adapter;
    private int pageIndex = 0;//页码
    private boolean hasMore;//是否还有更多
    /**
     * Sent to getUserList. It is read from the arguments in initView, and 5 is used when no
     * data_page key is present.
     */
    private int dataType = 5;

    /**
     * The type is stored in the arguments Bundle, which the fragment keeps when it is re-created.
     */
    public static Fragment newInstance(int dataType) {
        Fragment fragment = new ListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("data_page", dataType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void initView(View parent) {
        assert getArguments() != null;
        dataType = getArguments().getInt("data_page", 5);
        holder = new ListHolder(parent);
        adapter = new UserAdapter(getContext());
        // Distance is shown only for type 2.
        adapter.setShowDistance(dataType == 2);
        holder.recyclerView.setAdapterWithProgress(adapter);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        adapter.c(R.layout.view_no_more);
        adapter.a(R.layout.view_load_more, new com.jude.easyrecyclerview.a.e.e_2() {
            @Override
            public void a() {
                if (hasMore) {
                    // pageIndex moves before the request so loadUsers sends the next page;
                    // showError steps it back if that page fails.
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
        // Example: page 2 is in flight and a refresh sets pageIndex to 0, so the page 2 reply
        // finds 2 != 0 and is skipped. Two overlapping page-0 requests both pass this check.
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
                        // Only a page-0 reply calls k() before a(list.rows); later pages go
                        // straight to a().
                        if (pageIndex == 0) {
                            adapter.k();
                        }
                        adapter.a(list.rows);
                        // Example: if l() returns 40 and total is 45, hasMore stays true; at 45 of
                        // 45 it turns false and f() is called.
                        hasMore = adapter.l() < list.total;
                        if (!hasMore) {
                            adapter.f();
                        }
                    }

                    public void showError(int code, String message, ListInfo<UserInfo> obj) {
                        super.onError(code, message, obj);
                        // Example: page 3 fails while pageIndex is still 3, so it drops to 2 and
                        // the next load-more asks for page 3 again. A failed page 0 leaves
                        // pageIndex unchanged.
                        if (requestPage > 0 && pageIndex == requestPage) {
                            pageIndex--;
                        }
                        if (adapter.l() == 0) {
                            holder.recyclerView.a();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Clears the refreshing state set by refresh() or pull-to-refresh,
                        // whichever request finishes.
                        holder.recyclerView.setRefreshing(false);
                    }
                });
    }


    private class ListHolder extends BaseViewHolder {
        private EasyRecyclerView recyclerView;

        ListHolder(View parent) {
            super(parent);
            recyclerView = findViewByIdAlt(R.id.easyRecyclerView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getItemContext());
            recyclerView.setLayoutManager(layoutManager);
            // The decoration is built from color_EEEEEE, 2, 94dp converted to pixels, and 0.
            recyclerView.a(new com.jude.easyrecyclerview.b.a_2(ContextCompat.getColor(getItemContext(), R.color.color_EEEEEE), 2, (int) ScreenUtils.dpToPx(getItemContext(), 94.0F), 0));
        }
    }
}
