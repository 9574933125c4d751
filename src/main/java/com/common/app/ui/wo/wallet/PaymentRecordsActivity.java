/*
 * Shows the user's rose records as a paged list with pull-to-refresh and load-more. page and
 * hasMore link the callbacks. Refresh resets page to 0, the load-more footer moves it forward, a
 * failed load moves it back, and each reply sets hasMore from the total. request() is the one
 * network path, and it appends the rows or, on page 0, replaces them.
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
import com.common.app.common.util.ScreenUtils;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.RoseRecord;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Paged list of rose records. page is the page index sent to the server, and 0 is the first page.
 */
public class PaymentRecordsActivity extends BaseActivity {

    private RecordsHeader header;
    private RecordsAdapter adapter;

    public static Intent newIntent(Context context) {
        return new Intent(context, PaymentRecordsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        header = new RecordsHeader(this);
        adapter = new RecordsAdapter(this);
        header.recyclerView.setAdapterWithProgress(adapter);
        adapter.setNoMore(R.layout.view_no_more);
        // The footer's show event drives paging. Clicking the footer does nothing.
        adapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // hasMore is false once everything is loaded, so showing the footer then sends
                // no request.
                if (hasMore) {
                    page += 1;
                    request();
                }
            }

            @Override
            public void onMoreClick() {

            }
        });
        header.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 0 makes onSuccess clear the list before adding, so refreshed
                // rows replace the old ones instead of adding to them.
                page = 0;
                request();
            }
        });
        request();
    }

    /**
     * Sends the current page and merges the reply into the adapter. Callers must set page before
     * calling.
     */
    private void request() {
        RetrofitClient.getInstance().getApi()
            .getRoseRecords(new ListBody(page).getForm())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new BaseObserver<ListInfo<RoseRecord>>() {
                @Override
                public void onError(int code, String msg, ListInfo<RoseRecord> data) {
                    super.onError(code, msg, data);
                    // Step back to the page that failed so the next footer show requests it again.
                    if (page > 0) {
                        page -= 1;
                    }
                    // If rows are already shown, a failed page keeps them, and the full error view
                    // appears only when the list is empty.
                    if (adapter.getCount() == 0) {
                        header.recyclerView.showError();
                    }
                }

                @Override
                public void onSuccess(ListInfo<RoseRecord> result) {
                    if (page == 0) {
                        adapter.clear();
                    }
                    adapter.addAll(result.rows);
                    // For example, a total of 25 with 20 rows after page 0 keeps hasMore true.
                    // After page 1 adds 5, the count reaches 25 and paging stops.
                    hasMore = adapter.getCount() < result.total;
                    if (!hasMore) {
                        adapter.stopMore();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    header.recyclerView.setRefreshing(false);
                }
            });
    }

    private class RecordsHeader extends ToolbarHelper {
        private EasyRecyclerView recyclerView;

        RecordsHeader(Activity activity) {
            super(activity);
            addView(createTitle(getString(R.string.budget_record)));
            recyclerView = findViewAlt(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            // Draws a light grey divider of height 2, inset by 12 dp on one side and 0 on the
            // other.
            recyclerView.addItemDecoration(new DividerDecoration(
                ContextCompat.getColor(activity, R.color.color_EEEEEE), 2,
                (int) ScreenUtils.dpToPx(activity, 12.0F), 0));
        }
    }

    private class RecordsAdapter extends RecyclerArrayAdapter<RoseRecord> {
        RecordsAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecordHolder(parent);
        }
    }

    /**
     * One record row with its description, time and rose amount.
     */
    private class RecordHolder extends BaseViewHolder<RoseRecord> {

        private TextView nameText;
        private TextView timeText;
        private TextView roseText;

        RecordHolder(ViewGroup parent) {
            super(parent, R.layout.item_records);
            nameText = $(R.id.tv_name);
            timeText = $(R.id.tv_time);
            roseText = $(R.id.tv_rose);
        }

        @Override
        public void setData(RoseRecord data) {
            super.setData(data);
            nameText.setText(data.desc);
            timeText.setText(data.time);
            roseText.setText(String.format("%s %s", data.getGold(), getString(R.string.rose)));
            // Type 2 records are drawn in red, and every other type in green.
            roseText.setTextColor(ContextCompat.getColor(getContext(),
                data.type == 2 ? R.color.color_ff3a61 : R.color.color_24cd41));
        }
    }
}
