/*
 * Shows the users the current user follows, with the same refresh and load-more flow as the fans
 * list but fetched through getFollowList. Stale replies are found with refreshCount, not with
 * page. Each pull-to-refresh raises the count, and each request captures both the count and the
 * page it asked for. A reply is used only if no refresh has happened since it was sent. Page 0
 * replaces the rows, and hasMore comes from the row count against the server total.
 */
package com.common.app.ui.wo.fan;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.R;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.UserInfo;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Follow list. It works like the fans list but calls getFollowList. page is the page sent in
 * ListBody, and hasMore tells whether rows remain.
 */
public class FollowListFragment extends BaseFragment {

    private FollowListHolder holder;
    private FansAdapter adapter;
    /**
     * Refresh counter: it goes up on each pull-to-refresh, and loadFollows records its value with
     * each request.
     */
    private int refreshCount;

    @Override
    protected void initView(View contentView) {
        holder = new FollowListHolder(contentView);
        adapter = new FansAdapter(getActivity());
        holder.recyclerView.setAdapterWithProgress(adapter);
        holder.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Raised before the reset, so any request still in flight is treated as stale when
                // it returns.
                refreshCount++;
                page = 0;
                loadFollows();
            }
        });
        adapter.setNoMore(R.layout.view_no_more);
        adapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // After the last page, hasMore is false, and the footer no longer asks for more.
                if (hasMore){
                    page += 1;
                    loadFollows();
                }
            }

            @Override
            public void onMoreClick() {

            }
        });
        // The first load runs with refreshCount still at its initial value.
        loadFollows();
    }

    private void loadFollows(){
        final int requestPage = page;
        // Example: a request sent with count 1 whose reply comes after a refresh has raised the
        // count to 2 fails the check in onListLoaded and is dropped.
        final int requestRefresh = refreshCount;
        RetrofitClient.getInstance().getApi().getFollowList(new ListBody(requestPage).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onSuccess(Object data) {
                        onListLoaded((ListInfo<UserInfo>) data);
                    }

                    @Override
                    public void onError(int code, String message, Object data) {
                        onListError(code, message, (ListInfo<UserInfo>) data);
                    }

                    public void onListLoaded(ListInfo<UserInfo> data) {
                        // A reply sent before the latest refresh is dropped.
                        if (requestRefresh != refreshCount) {
                            return;
                        }
                        // A page 0 reply from the current refresh replaces the old rows.
                        if (requestPage == 0) {
                            adapter.clear();
                        }
                        adapter.addAll(data.rows);
                        // hasMore is true while fewer rows are shown than the server total; after
                        // that, stopMore switches the footer to the no-more view.
                        hasMore = adapter.getCount() < data.total;
                        if (!hasMore) {
                            adapter.stopMore();
                        }
                    }

                    public void onListError(int code, String message, ListInfo<UserInfo> data) {
                        super.onError(code, message, data);
                        // The page is moved back only if no refresh has happened since the
                        // request; after a refresh, page already restarted at 0 and must stay
                        // there.
                        if (requestPage > 0 && requestRefresh == refreshCount) {
                            page--;
                        }
                        // The error view shows only when no rows are loaded.
                        if (adapter.getCount() == 0) {
                            holder.recyclerView.showError();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The refresh spinner is cleared when the request ends.
                        holder.recyclerView.setRefreshing(false);
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }


    private class FollowListHolder extends BaseViewHolder{

        private EasyRecyclerView recyclerView;

        FollowListHolder(View contentView) {
            super(contentView);
            recyclerView = findViewByIdAlt(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getItemContext()));
            // The divider matches the fans list: color_EEEEEE, 2 pixels high.
            recyclerView.addItemDecoration(new DividerDecoration(
                    ContextCompat.getColor(getItemContext(), R.color.color_EEEEEE), 2));
        }
    }
}
