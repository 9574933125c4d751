/*
 * Shows one period of the income ranking in an EasyRecyclerView. onAttach takes a Room from the
 * host activity's intent, and initView reads the period argument and sets up the adapter and
 * refresh. loadData calls getIncomeRank with the period and replaces the rows on success. The
 * request uses only period, yet a null room still stops it.
 */
package com.common.app.ui.live.broadcast;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.R;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Anchor;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.Room;
import com.jude.easyrecyclerview.EasyRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * One page of the income ranking. period (the ranking period) defaults to "daily" when no
 * arguments were given.
 */
public class IncomeRankFragment extends BaseFragment {
    private IncomeRankHolder holder;
    private AnchorIncomeAdapter adapter;
    private String period = "daily";
    private Room room;

    /**
     * Puts period into the arguments under "data_page" for initView to read.
     */
    public static Fragment newInstance(String period) {
        IncomeRankFragment fragment = new IncomeRankFragment();
        Bundle bundle = new Bundle();
        bundle.putString("data_page", period);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Reads the Room only when attached to an Activity; here the Room serves only as a gate in
        // loadData.
        if (context instanceof Activity) {
            room = ((Activity) context).getIntent().getParcelableExtra("intent_data_key");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void initView(View view) {
        holder = new IncomeRankHolder(view);
        // When arguments are present, they override the "daily" default with the stored value,
        // even null.
        if (getArguments() != null) {
            period = getArguments().getString("data_page");
        }
        adapter = new AnchorIncomeAdapter(getActivity());
        // Shows a loading view until the adapter is filled.
        holder.recyclerView.setAdapterWithProgress(adapter);
        holder.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        // Initial load; later loads come from the refresh listener above.
        loadData();
    }

    private void loadData() {
        // Without a room there is no request, so nothing is loaded and the refresh callbacks never
        // run.
        if (room == null) {
            return;
        }
        // Fetched off the main thread on Schedulers.io() and delivered on the main thread for the
        // UI updates below.
        RetrofitClient.getInstance().getApi().getIncomeRank(period)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<Anchor>>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Ends the pull-to-refresh spinner when the call completes.
                        holder.recyclerView.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(ListInfo<Anchor> data) {
                        // clear followed by addAll swaps in the new rows instead of adding them
                        // after the old ones.
                        adapter.clear();
                        adapter.addAll(data.rows);
                    }

                    @Override
                    public void onError(int code, String msg, ListInfo<Anchor> data) {
                        super.onError(code, msg, data);
                        // After the base handling, shows the list's error view.
                        holder.recyclerView.showError();
                    }
                });
    }

    private class IncomeRankHolder extends BaseViewHolder {
        private EasyRecyclerView recyclerView;

        /**
         * Binds easyRecyclerView from the fragment layout and gives it a vertical linear layout.
         */
        IncomeRankHolder(View view) {
            super(view);
            recyclerView = findViewByIdAlt(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
    }
}
