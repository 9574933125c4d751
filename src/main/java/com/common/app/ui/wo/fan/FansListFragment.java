/*
 * Shows the current user's fans in a paged list with pull-to-refresh. initView wires the adapter,
 * the refresh listener and the load-more footer, then starts the first load. loadFans sends the
 * current page on an io thread and handles the reply on the main thread. A reply is kept only if
 * its page is still the current one: page 0 replaces the rows, and later pages are appended.
 * hasMore is recomputed from the row count against the server total. A failed load-more moves page
 * back by one, so the next footer display asks for the same page again.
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
 * Fans list with pull-to-refresh and paged load-more. page is the page number sent in
 * ListBody, and hasMore tells whether more rows remain on the server.
 */
public class FansListFragment extends BaseFragment {

    private FansListHolder holder;
    private FansAdapter adapter;

    @Override
    protected void initView(View contentView) {
        holder = new FansListHolder(contentView);
        adapter = new FansAdapter(getActivity());
        // The adapter shows a progress view until the first rows arrive.
        holder.recyclerView.setAdapterWithProgress(adapter);
        holder.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Back to the first page; the reply for page 0 clears the old rows in
                // onListLoaded.
                page = 0;
                loadFans();
            }
        });
        // This footer shows once stopMore is called.
        adapter.setNoMore(R.layout.view_no_more);
        adapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // Once the last page has arrived, hasMore is false, so showing the footer sends
                // no further request.
                if (hasMore){
                    page += 1;
                    loadFans();
                }
            }

            @Override
            public void onMoreClick() {

            }
        });
        // The first load uses whatever value page holds at this point.
        loadFans();
    }

    private void loadFans(){
        // Captured so the callback can compare it with page. Example: a refresh sets page to 0
        // while page 2 is still loading; the page 2 reply then finds 2 != 0 and is dropped.
        final int requestPage = page;
        RetrofitClient.getInstance().getApi().getFansList(new ListBody(requestPage).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onSuccess(Object data) {
                        // BaseObserver gives an Object; it is cast here to the list type that
                        // getFansList replies with.
                        onListLoaded((ListInfo<UserInfo>) data);
                    }

                    @Override
                    public void onError(int code, String message, Object data) {
                        onListError(code, message, (ListInfo<UserInfo>) data);
                    }

                    public void onListLoaded(ListInfo<UserInfo> data) {
                        // A reply for a page other than the current one is no longer wanted.
                        if (requestPage != page) {
                            return;
                        }
                        if (requestPage == 0) {
                            // Only a first-page reply replaces the list; later pages append.
                            adapter.clear();
                        }
                        adapter.addAll(data.rows);
                        // Example: 20 rows shown with total 45 leaves hasMore true; once 45 rows
                        // are shown it becomes false and the footer stops.
                        hasMore = adapter.getCount() < data.total;
                        if (!hasMore) {
                            adapter.stopMore();
                        }
                    }

                    public void onListError(int code, String message, ListInfo<UserInfo> data) {
                        // The base observer's error handling still runs before the list state is
                        // adjusted.
                        super.onError(code, message, data);
                        // Example: page 3 fails, so page goes back to 2, and the next footer
                        // display asks for 3 again. Page 0 and replies that are no longer current
                        // leave page as it is.
                        if (requestPage > 0 && requestPage == page) {
                            page--;
                        }
                        // The error view replaces the list only when there is nothing to show;
                        // rows already loaded stay visible.
                        if (adapter.getCount() == 0) {
                            holder.recyclerView.showError();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The pull-to-refresh spinner is cleared here at the end of the request.
                        holder.recyclerView.setRefreshing(false);
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    private class FansListHolder extends BaseViewHolder{

        private EasyRecyclerView recyclerView;

        FansListHolder(View contentView) {
            super(contentView);
            recyclerView = findViewByIdAlt(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getItemContext()));
            // Rows are separated by a 2-pixel divider in color_EEEEEE.
            recyclerView.addItemDecoration(new DividerDecoration(
                    ContextCompat.getColor(getItemContext(), R.color.color_EEEEEE), 2));
        }

    }
}
