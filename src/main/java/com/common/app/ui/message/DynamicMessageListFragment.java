/*
 * Shows a paged list of dynamic messages from getDynamicMessageList, using DynamicMessageAdapter
 * for the rows. Setup in initView, paging through the inherited page and hasMore fields, and the
 * error and finish handling match DynamicMessageFragment. On a first-page reply this class only
 * posts the "push_dynamic_message" Label and calls adapter.k(); it leaves the stored push count
 * and push content in UserPrefs unchanged.
 */
package com.common.app.ui.message;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.R;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.event.Label;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.DynamicMessage;
import com.common.app.network.response.ListInfo;
import com.jude.easyrecyclerview.EasyRecyclerView;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public  class DynamicMessageListFragment extends BaseFragment {
    private DynamicMessageListHolder holder;
    /**
     * Set in initView before loadData first runs; the observer callbacks rely on it.
     */
    private DynamicMessageAdapter adapter;

    @Override
    protected void initView(View root) {
        holder = new DynamicMessageListHolder(root);
        adapter = new DynamicMessageAdapter(getActivity());
        holder.recyclerView.setAdapterWithProgress(adapter);

        holder.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets page to 0, so the response is handled as a first page.
                page = 0;
                loadData();
            }
        });
        adapter.c(R.layout.view_no_more);
        adapter.a(R.layout.view_load_more, new com.jude.easyrecyclerview.a.e.e_2() {
            @Override
            public void a() {
                // Only advances page while hasMore is true.
                if (hasMore) {
                    page++;
                    loadData();
                }
            }
            @Override
            public void b() {
            }
        });
        // Called after all listeners are attached.
        loadData();
    }

    private void loadData() {
        RetrofitClient.getInstance().getApi()
                .getDynamicMessageList(new ListBody(page).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onError(int code, String msg, Object data) {
                        // data is cast to ListInfo without a check, so the body must really be a
                        // ListInfo.
                        handleError(code, msg, (ListInfo) data);
                    }

                    @Override
                    public void onSuccess (Object data) {
                        handleSuccess((ListInfo) data);
                    }

                    public void handleSuccess(ListInfo<DynamicMessage> data) {
                        // page is read at reply time. A refresh that sets page to 0 therefore
                        // makes a reply that is still arriving count as a first page.
                        if (page == 0) {
                            EventBus.getDefault().post(new Label("push_dynamic_message"));
                            adapter.k();
                        }
                        adapter.a(data.rows);
                        // Example: adapter.l() 10 of data.total 25 keeps hasMore true; 25 of 25
                        // sets it false and adapter.f() runs.
                        hasMore =  adapter.l() < data.total;
                        if (!hasMore) {
                            adapter.f();
                        }
                    }

                    public void handleError (int code, String msg, ListInfo<DynamicMessage> data) {
                        // After base handling, page steps back only above 0, so it never goes
                        // negative.
                        super.onError(code, msg, data);
                        if (page > 0) {
                            page--;
                        }
                        // The list's a() is called only when no rows are held yet.
                        if (adapter.l() == 0) {
                            holder.recyclerView.a();
                        }
                    }
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after either outcome handled by BaseObserver and ends the refresh
                        // indicator.
                        holder.recyclerView.setRefreshing(false);
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    /**
     * The list setup matches DynamicMessageFragment's holder: easyRecyclerView from fragment_list,
     * a vertical layout, and a b.a_2 built from color_EEEEEE and 2, 24, 0.
     */
    private class DynamicMessageListHolder extends BaseViewHolder {
        private EasyRecyclerView recyclerView;
        DynamicMessageListHolder(View itemView) {
            super(itemView);
            recyclerView = findViewByIdAlt(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getItemContext()));
            recyclerView.a(new com.jude.easyrecyclerview.b.a_2(ContextCompat.getColor(getItemContext(), R.color.color_EEEEEE), 2, 24, 0));
        }
    }
}
