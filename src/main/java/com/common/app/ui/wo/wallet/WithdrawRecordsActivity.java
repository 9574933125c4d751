/*
 * Lists the user's withdraw records one page at a time through RetrofitClient. The pull listener
 * and the load-more listener both set page and then call loadRecords, and its observer decides
 * from page whether the reply starts the list. The observer then works out hasMore by comparing
 * the adapter's row count with data.total. On error it steps page back, so the next trigger asks
 * for the same page again. RecordViewHolder formats each record's time and amount and colours the
 * row by its state.
 */
package com.common.app.ui.wo.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.TimeUtils;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.WithdrawRecord;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.a.e;

/**
 * Paged list of withdraw records with pull-to-refresh and load-more. The page and hasMore fields
 * carry the paging state between requests.
 */
public class WithdrawRecordsActivity extends BaseActivity {

    /**
     * Holds the toolbar helper that owns the recycler; the refresh listener and the observer reach
     * the list through it.
     */
    private RecordListLayout views;
    /**
     * Shared by the listeners in onCreate and the observer in loadRecords; its l() count is what
     * gets compared with the server's total.
     */
    private RecordAdapter adapter;

    public static Intent newIntent(Context context) {
        return new Intent(context, WithdrawRecordsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        // Built after setContentView so that its lookups by id run against the inflated
        // activity_list layout.
        views = new RecordListLayout(this);

        adapter = new RecordAdapter(this);
        views.recordList.setAdapterWithProgress(adapter);
        // A pull restarts paging: page is set back to 0 before the request, so the success handler
        // treats the reply as a first page.
        views.recordList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 0;
                loadRecords();
            }
        });
        adapter.c(R.layout.view_no_more);
        adapter.a(R.layout.view_load_more, new e.e_2() {
            @Override
            public void a() {
                // page is only advanced while hasMore is true. Once the last reply shows every
                // record has been received, further load-more triggers do not request anything.
                if (hasMore) {
                    page++;
                    loadRecords();
                }
            }

            @Override
            public void b() {

            }
        });

        // First request of the screen; every later request comes from the pull or load-more
        // listener.
        loadRecords();
    }

    /**
     * Sends the current page as the page argument of the list body. Every caller sets page before
     * calling this.
     */
    private void loadRecords() {
        // The request runs on the io scheduler and the callbacks are delivered on the main thread,
        // so the adapter and views are only touched from the main thread.
        RetrofitClient.getInstance()
                .getApi()
                .getWithdrawRecords(new ListBody(page).getForm())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<WithdrawRecord>>() {
                    @Override
                    public void onSuccess(ListInfo<WithdrawRecord> data) {
                        // A first-page reply (page 0) takes the branch below before the rows are
                        // added. Later pages go straight to the append.
                        if (page == 0) {
                            adapter.k();
                        }
                        adapter.a(data.rows);
                        // hasMore stays true only while adapter.l() is below data.total. For
                        // example, 20 against a total of 45 keeps loading enabled, and 45 against
                        // 45 stops it.
                        hasMore = adapter.l() < data.total;
                        if (!hasMore) {
                            adapter.f();
                        }
                    }

                    @Override
                    public void onError(int code, String msg, ListInfo<WithdrawRecord> data) {
                        super.onError(code, msg, data);
                        // Undoes the page++ made by the load-more listener, so a failed page 3
                        // leaves page at 2 and the next trigger requests 3 again. Page 0 is not
                        // decremented, which keeps page from going negative.
                        if (page > 0) {
                            page--;
                        }
                        // Reached only when the adapter holds no rows, that is, when the failure
                        // happened before any record was added.
                        if (adapter.l() == 0) {
                            views.recordList.a();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after the reply is handled, so the pull spinner is cleared whether
                        // the request succeeded or failed.
                        views.recordList.setRefreshing(false);
                    }
                });
    }

    /**
     * a(ViewGroup, int) ignores viewType and returns a RecordViewHolder every time, so all rows
     * share the item_withdraw_records layout.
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

    /**
     * Inflates item_withdraw_records once per holder and keeps the three TextViews, so binding
     * does not repeat the id lookups.
     */
    private class RecordViewHolder extends com.jude.easyrecyclerview.a.a_2<WithdrawRecord> {

        private TextView statusView;
        private TextView timeView;
        private TextView amountView;

        RecordViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_withdraw_records);
            statusView = (TextView) b(R.id.tv_status);
            timeView = (TextView) b(R.id.tv_time);
            amountView = (TextView) b(R.id.tv_rose);
        }

        @Override
        public void a(WithdrawRecord data) {
            super.a(data);
            // The L suffix makes the multiplication run in long, so a ten-digit value such as
            // 1700000000 times 1000 does not overflow int before it is formatted.
            timeView.setText(TimeUtils.formatTime(data.timestamp * 1000L, "yyyy-MM-dd HH:mm"));
            amountView.setText(String.format(getString(R.string.rose_s), data.amount));

            // Every branch sets the colour of all three views, because holders are reused and
            // would otherwise keep the colours of the record bound before.
            switch (data.state) {

                case 0:
                    statusView.setText(R.string.withdraw_status_on);
                    statusView.setTextColor(ContextCompat.getColor(e(), R.color.color_AAAAAA));
                    timeView.setTextColor(ContextCompat.getColor(e(), R.color.color_AAAAAA));
                    amountView.setTextColor(ContextCompat.getColor(e(), R.color.color_AAAAAA));
                    break;
                case 1:
                    statusView.setText(R.string.withdraw_status_success);
                    statusView.setTextColor(ContextCompat.getColor(e(), R.color.color_282828));
                    timeView.setTextColor(ContextCompat.getColor(e(), R.color.color_282828));
                    amountView.setTextColor(ContextCompat.getColor(e(), R.color.color_282828));
                    break;
                // Covers every state other than 0 and 1, including negative values. Only the
                // status text gets the color_ff3a61 colour, while time and amount stay grey.
                default:
                    statusView.setText(R.string.withdraw_status_fail);
                    statusView.setTextColor(ContextCompat.getColor(e(), R.color.color_ff3a61));
                    timeView.setTextColor(ContextCompat.getColor(e(), R.color.color_AAAAAA));
                    amountView.setTextColor(ContextCompat.getColor(e(), R.color.color_AAAAAA));
                    break;
            }
        }
    }

    /**
     * Adds the titled toolbar and sets up the recycler with a vertical LinearLayoutManager and an
     * item decoration.
     */
    private class RecordListLayout extends ToolbarHelper {

        private EasyRecyclerView recordList;

        RecordListLayout(Activity activity) {
            super(activity);
            addView(createTitle(getString(R.string.cash_record)));

            recordList = findViewAlt(R.id.easyRecyclerView);
            recordList.setLayoutManager(new LinearLayoutManager(activity));
            recordList.a(new com.jude.easyrecyclerview.b.a_2(ContextCompat.getColor(activity, R.color.color_EEEEEE), 2, 20, 20));
        }
    }
}
