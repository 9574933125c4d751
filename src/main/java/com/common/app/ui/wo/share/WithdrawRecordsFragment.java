/*
 * Shows a paged, pull-to-refresh list of records, requested with "1" as the first argument.
 * initView builds the list, attaches the adapter, sets the refresh and load-more callbacks, and
 * starts the first load. The page and hasMore fields are shared between those callbacks and the
 * response handlers in loadRecords. A failed later page rolls page back so that it is fetched
 * again. Each row shows time, dollar amount, rose count and a status whose colors depend on the
 * record state.
 */
package com.common.app.ui.wo.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.R;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.util.TimeUtils;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.WithdrawRecord;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.a.e;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class WithdrawRecordsFragment extends BaseFragment {
    private RecordListHolder views;

    private RecordAdapter adapter;

    @Override
    protected void initView(View rootView) {
        // The holder sets the layout manager before the adapter is attached below.
        views = new RecordListHolder(rootView);
        adapter = new RecordAdapter(getActivity());
        views.recyclerView.setAdapterWithProgress(adapter);
        views.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // page is the page index passed to ListBody. Refresh restarts it at 0.
                page = 0;
                loadRecords();
            }
        });
        adapter.c(R.layout.view_no_more);
        adapter.a(R.layout.view_load_more, new e.e_2() {
            @Override
            public void a() {
                // Advances the page only while hasMore is true, so no request is made past the
                // server's total.
                if (hasMore) {
                    page += 1;
                    loadRecords();
                }
            }

            @Override
            public void b() {
            }
        });
        loadRecords();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    private void loadRecords() {
        // ListBody(page) builds the form for the current page, so page must be set before each
        // call; the refresh and load-more callbacks change it first.
        RetrofitClient.getInstance().getApi()
                .getWithdrawRecords("1", new ListBody(page).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onError(int code, String message, Object data) {
                        // Errors are routed through onLoadError with the data cast to a list, and
                        // that method then calls BaseObserver's own onError.
                        onLoadError(code, message, (ListInfo<WithdrawRecord>) data);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        onRecordsLoaded((ListInfo<WithdrawRecord>) result);
                    }

                    public void onRecordsLoaded(ListInfo<WithdrawRecord> listInfo) {
                        // Only the first page calls adapter.k() before its rows are added; later
                        // pages go straight to adapter.a.
                        if (page == 0) {
                            adapter.k();
                        }
                        adapter.a(listInfo.rows);
                        // hasMore stays true while l() is below listInfo.total. For example, with
                        // total 25 and pages of 10, it turns false after the third page, and then
                        // f() is called.
                        hasMore = adapter.l() < listInfo.total;
                        if (!hasMore) {
                            adapter.f();
                        }
                    }

                    public void onLoadError(int code, String message, ListInfo<WithdrawRecord> listInfo) {
                        super.onError(code, message, listInfo);
                        // A failed later page is requested again on the next load-more.
                        if (page > 0) page -= 1;
                        if (adapter.l() == 0) views.recyclerView.a();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        views.recyclerView.setRefreshing(false);
                    }
                });
    }

    private class RecordListHolder extends BaseViewHolder {
        private EasyRecyclerView recyclerView;

        RecordListHolder(View parent) {
            super(parent);
            recyclerView = findViewByIdAlt(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.a(new com.jude.easyrecyclerview.b.a_2(ContextCompat.getColor(getContext(), R.color.color_EEEEEE), 2, 20, 20));
        }
    }

    /**
     * Creates a RecordViewHolder for every view type, so all rows share one layout.
     */
    private class RecordAdapter extends e<WithdrawRecord> {
        RecordAdapter(Context context) {
            super(context);
        }

        @Override
        public com.jude.easyrecyclerview.a.a_2 a(ViewGroup parent, int viewType) {
            return new RecordViewHolder(parent);
        }
    }

    private class RecordViewHolder extends com.jude.easyrecyclerview.a.a_2<WithdrawRecord> {
        private TextView statusText;
        private TextView timeText;
        private TextView roseText;
        private TextView amountText;

        RecordViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_exchange_rose_records);
            // These views come from item_exchange_rose_records, the layout passed to super.
            statusText = (TextView) b(R.id.tv_status);
            timeText = (TextView) b(R.id.tv_time);
            roseText = (TextView) b(R.id.tv_rose);
            amountText = (TextView) b(R.id.tv_amount);
        }

        @Override
        public void a(WithdrawRecord data) {
            super.a(data);
            // apply_timestamp is treated as seconds. Multiplying by 1000L does the arithmetic in
            // long before formatting. Example: 90 becomes 90000.
            timeText.setText(TimeUtils.formatTime(data.apply_timestamp * 1000L, "yyyy-MM-dd HH:mm"));
            // The dollar sign is prefixed to price as received, with no number formatting, so a
            // price of "5.00" shows as $5.00.
            amountText.setText(String.format("%s%s", "$", data.price));
            roseText.setText(String.format(getString(R.string.rose_s), data.rose));
            // State 0 shows the in-progress text in all grey, and state 1 shows the success text
            // in all dark. Every other value, negative ones included, shows the failure text, with
            // only the status in red.
            switch (data.state) {
                case 0:
                    statusText.setText(R.string.exchange_status_on);
                    statusText.setTextColor(ContextCompat.getColor(e(), R.color.color_AAAAAA));
                    timeText.setTextColor(ContextCompat.getColor(e(), R.color.color_AAAAAA));
                    roseText.setTextColor(ContextCompat.getColor(e(), R.color.color_AAAAAA));
                    amountText.setTextColor(ContextCompat.getColor(e(), R.color.color_AAAAAA));
                    break;
                case 1:
                    statusText.setText(R.string.exchange_status_success);
                    statusText.setTextColor(ContextCompat.getColor(e(), R.color.color_282828));
                    timeText.setTextColor(ContextCompat.getColor(e(), R.color.color_282828));
                    roseText.setTextColor(ContextCompat.getColor(e(), R.color.color_282828));
                    amountText.setTextColor(ContextCompat.getColor(e(), R.color.color_282828));
                    break;
                default:
                    statusText.setText(R.string.exchange_status_fail);
                    statusText.setTextColor(ContextCompat.getColor(e(), R.color.color_ff3a61));
                    timeText.setTextColor(ContextCompat.getColor(e(), R.color.color_AAAAAA));
                    roseText.setTextColor(ContextCompat.getColor(e(), R.color.color_AAAAAA));
                    amountText.setTextColor(ContextCompat.getColor(e(), R.color.color_AAAAAA));
                    break;
            }
        }
    }
}
