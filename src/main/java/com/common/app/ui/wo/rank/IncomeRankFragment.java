/*
 * Loads one period of the income rank into an EasyRecyclerView and reloads it on pull-to-refresh.
 * initView reads the period from the arguments, wires the refresh listener and the adapter, then
 * starts the first load. loadRank fetches through getUserIncomeRank and delivers results on the
 * main thread. On success it calls k() and then passes data.rows to a(). On error it runs the
 * default handling and then recyclerView.a(). onFinish switches off the refreshing indicator.
 */
package com.common.app.ui.wo.rank;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.R;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.UserInfo;
import com.jude.easyrecyclerview.EasyRecyclerView;

/**
 * One tab of the income rank. The period argument, "daily" or "weekly", is sent as-is to
 * getIncomeRank.
 */
public class IncomeRankFragment extends BaseFragment {

    /**
     * Read from the "data_page" argument and passed to getUserIncomeRank on every load.
     */
    private String period;
    /**
     * Created once in initView; every later load writes into this same adapter.
     */
    private IncomeRankAdapter rankAdapter;
    private RankListHolder viewHolder;

    /**
     * Stores period in the arguments bundle, so initView reads it back from there rather than from a
     * field.
     */
    static IncomeRankFragment newInstance(String period) {
        IncomeRankFragment fragment = new IncomeRankFragment();
        Bundle arguments = new Bundle();
        arguments.putString("data_page", period);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The holder comes first because both the listener and the adapter attach to its recyclerView.
     * rankAdapter must exist before loadRank, since handleSuccess writes into it.
     */
    @Override
    protected void initView(View view) {
        viewHolder = new RankListHolder(view);
        // period stays null when no arguments are set; newInstance always sets them.
        if (getArguments() != null) {
            period = getArguments().getString("data_page");
        }
        viewHolder.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRank();
            }
        });
        rankAdapter = new IncomeRankAdapter(getActivity());
        viewHolder.recyclerView.setAdapter(rankAdapter);
        loadRank();
    }

    /**
     * The initial load and every pull-to-refresh issue a fresh request with the same period.
     */
    private void loadRank() {
        RetrofitClient.getInstance().getApi()
                .getUserIncomeRank(period)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<UserInfo>>() {
                    @Override
                    public void onError(int code, String msg, ListInfo<UserInfo> data) {
                        handleError(code, msg, data);
                    }

                    @Override
                    public void onSuccess(ListInfo<UserInfo> data) {
                        handleSuccess(data);
                    }

                    public void handleSuccess(ListInfo<UserInfo> data) {
                        rankAdapter.k();
                        rankAdapter.a(data.rows);
                    }

                    public void handleError(int code, String msg, ListInfo<UserInfo> data) {
                        // BaseObserver's own error handling runs first; the list-specific call
                        // follows it.
                        super.onError(code, msg, data);
                        viewHolder.recyclerView.a();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Switches off the refresh indicator after the request ends, whether it
                        // began with a pull or with the first load.
                        viewHolder.recyclerView.setRefreshing(false);
                    }
                });
    }

    @Override
    public int getLayoutId() {
        // RankListHolder looks up R.id.easyRecyclerView in this layout.
        return R.layout.fragment_list;
    }

    private class RankListHolder extends BaseViewHolder {
        private EasyRecyclerView recyclerView;

        RankListHolder(View itemView) {
            super(itemView);
            recyclerView = findViewByIdAlt(R.id.easyRecyclerView);
            // LinearLayoutManager lays out vertically by default, giving a single-column list.
            recyclerView.setLayoutManager(new LinearLayoutManager(getItemContext()));
        }
    }
}
