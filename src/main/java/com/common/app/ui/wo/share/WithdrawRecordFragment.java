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

/**
 * Description：提现记录
 */
public class WithdrawRecordFragment extends BaseFragment {

    /**
     * Created once in initView; gives access to the list view for this screen.
     */
    private RecordListHolder listHolder;
    private WithdrawRecordAdapter adapter;

    @Override
    protected void initView(View view) {
        listHolder = new RecordListHolder(view);
        adapter = new WithdrawRecordAdapter(getActivity());
        listHolder.recyclerView.setAdapterWithProgress(adapter);
        listHolder.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh restarts paging at page 0. That also makes onSuccess run
                // k() before it adds the new rows.
                page = 0;
                loadWithdrawRecords();
            }
        });
        adapter.c(R.layout.view_no_more);
        // The load-more callback asks for another page only while hasMore is true. page is
        // raised before the request, so the request carries the new page number.
        adapter.a(R.layout.view_load_more, new e.e_2() {
            @Override
            public void a() {
                if (hasMore) {
                    page++;
                    loadWithdrawRecords();
                }
            }

            @Override
            public void b() {

            }
        });
        // First load. Refresh and load-more call the same method and differ only in page.
        loadWithdrawRecords();
    }

    // 加载提现记录
    private void loadWithdrawRecords() {
        // The page number comes from page through ListBody. The "0" argument is the same on
        // every call.
        RetrofitClient.getInstance().getApi().getWithdrawRecords("0", new ListBody(page).getForm())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<WithdrawRecord>>() {
                    @Override
                    public void onSuccess(ListInfo<WithdrawRecord> data) {
                        // Only page 0 (the first load or a refresh) calls k() before the rows are
                        // added. Later pages skip it.
                        if (page == 0)
                            adapter.k();
                        adapter.a(data.rows);
                        // More pages are requested only while l() is below data.total. For
                        // example, with a total of 25, l() at 20 keeps hasMore true; at 25 it
                        // becomes false and f() is called.
                        hasMore = adapter.l() < data.total;
                        if (!hasMore) adapter.f();
                    }

                    @Override
                    public void onError(int code, String msg, ListInfo<WithdrawRecord> data) {
                        super.onError(code, msg, data);
                        // A failed later page steps page back so the next load-more asks for
                        // it again. The call on the recycler view happens only when l() returns 0.
                        if (page > 0) page--;
                        if (adapter.l() == 0) {
                            listHolder.recyclerView.a();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Ends the refresh indicator that a swipe turns on.
                        listHolder.recyclerView.setRefreshing(false);
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    /**
     * 提现记录列表的Holder
     */
    private class RecordListHolder extends BaseViewHolder {

        private EasyRecyclerView recyclerView;

        RecordListHolder(View view) {
            super(view);
            recyclerView = findViewByIdAlt(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getItemContext()));
            recyclerView.a(new com.jude.easyrecyclerview.b.a_2(ContextCompat.getColor(getItemContext(),
                    R.color.color_EEEEEE), 2, 20, 20));
        }

    }

    /**
     * 提现记录列表的适配器
     */
    private class WithdrawRecordAdapter extends e<WithdrawRecord> {

        WithdrawRecordAdapter(Context context) {
            super(context);
        }

        @Override
        public com.jude.easyrecyclerview.a.a_2 a(ViewGroup parent, int viewType) {
            return new WithdrawRecordHolder(parent);
        }

    }

    /**
     * 提现记录列表的ItemHolder
     */
    private class WithdrawRecordHolder extends com.jude.easyrecyclerview.a.a_2<WithdrawRecord> {

        private TextView statusView;
        private TextView timeView;
        private TextView roseView;

        WithdrawRecordHolder(ViewGroup parent) {
            super(parent, R.layout.item_withdraw_records);
            statusView = (TextView) b(R.id.tv_status);
            timeView = (TextView) b(R.id.tv_time);
            roseView = (TextView) b(R.id.tv_rose);
        }

        @Override
        public void a(WithdrawRecord data) {
            super.a(data);
            // apply_timestamp is in seconds. Multiplying by 1000L gives milliseconds in long
            // arithmetic, so 1500000000 becomes 1500000000000, a value too large for an int.
            timeView.setText(TimeUtils.formatTime(data.apply_timestamp * 1000L, "yyyy-MM-dd HH:mm"));
            // The price is shown as given after a dollar sign, so 12.5 shows as "$12.5".
            roseView.setText(String.format("%s%s", "$", data.price));
            // Every branch sets all three colors because holders are reused across rows. Leaving
            // one out would keep the previous row's color. State 0 is in progress and 1 is
            // success.
            switch (data.state) {
                case 0:
                    statusView.setText(R.string.withdraw_status_on);
                    statusView.setTextColor(ContextCompat.getColor(e(), R.color.color_AAAAAA));
                    timeView.setTextColor(ContextCompat.getColor(e(), R.color.color_AAAAAA));
                    roseView.setTextColor(ContextCompat.getColor(e(), R.color.color_AAAAAA));
                    break;
                case 1:
                    statusView.setText(R.string.withdraw_status_success);
                    statusView.setTextColor(ContextCompat.getColor(e(), R.color.color_282828));
                    timeView.setTextColor(ContextCompat.getColor(e(), R.color.color_282828));
                    roseView.setTextColor(ContextCompat.getColor(e(), R.color.color_282828));
                    break;
                // Any other state value, including unknown ones, lands here and shows as failed.
                // Only the status text is red.
                default:
                    statusView.setText(R.string.withdraw_status_fail);
                    statusView.setTextColor(ContextCompat.getColor(e(), R.color.color_ff3a61));
                    timeView.setTextColor(ContextCompat.getColor(e(), R.color.color_AAAAAA));
                    roseView.setTextColor(ContextCompat.getColor(e(), R.color.color_AAAAAA));
                    break;
            }
        }

    }

}
