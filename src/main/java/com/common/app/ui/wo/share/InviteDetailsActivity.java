/*
 * Lists invite records page by page. Page 0 is loaded on create and on pull-to-refresh and
 * replaces what is shown. The load-more footer callback advances the page while hasMore is true.
 * The page and hasMore fields are shared between those callbacks and the response handler, which
 * discards stale responses and rolls the page back when a later page fails. Each row shows the
 * invitee's nickname, the recharge amount, the user's own amount and the recharge date.
 */
package com.common.app.ui.wo.share;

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
import com.common.app.network.response.ShareDetails;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.a.e;

public class InviteDetailsActivity extends BaseActivity {
    private InviteListView toolbarView;
    private InviteAdapter adapter;
    /**
     * Zero-based index of the most recently requested page. It is changed before the request is
     * sent, not after the response arrives.
     */
    private int page;
    /**
     * Recomputed from every accepted response. While it is false, the load-more callback never
     * advances the page.
     */
    private boolean hasMore;

    public static Intent newIntent(Context context) {
        return new Intent(context, InviteDetailsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_list);
        this.toolbarView = new InviteListView(this);
        this.adapter = new InviteDetailsActivity.InviteAdapter(this);
        this.toolbarView.recyclerView.setAdapterWithProgress(this.adapter);
        this.toolbarView.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 also makes any response still in flight for a higher page stale,
                // so that response is ignored when it arrives.
                InviteDetailsActivity.this.page = 0;
                InviteDetailsActivity.this.loadInviteDetails();
            }
        });
        this.adapter.c(R.layout.view_no_more);
        this.adapter.a(R.layout.view_load_more, new e.e_2() {
            @Override
            public void a() {
                // The page is advanced only while the last response reported more items, so
                // requests stop once the server total is reached.
                if (InviteDetailsActivity.this.hasMore) {
                    ++InviteDetailsActivity.this.page;
                    InviteDetailsActivity.this.loadInviteDetails();
                }

            }

            @Override
            public void b() {
            }
        });
        this.loadInviteDetails();
    }

    private void loadInviteDetails() {
        // Captures the page this request is for, because the field can change before the response
        // comes back.
        final int requestPage = this.page;
        RetrofitClient.getInstance().getApi().getInviteList((new ListBody(this.page)).getForm()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new BaseObserver() {
            @Override
            public void onSuccess(Object o) {
                this.updateInvites((ListInfo) o);
            }

            public void updateInvites(ListInfo<ShareDetails> respond) {
                // A response for a page above the current one was requested before a refresh reset
                // page to 0. For example, page 2 is in flight, a pull-to-refresh sets page to 0,
                // and when page 2 arrives 2 > 0 so it is dropped instead of being appended to the
                // fresh list.
                if (requestPage > InviteDetailsActivity.this.page) {
                    return;
                }
                // the first page replaces the list
                if (requestPage == 0) {
                    InviteDetailsActivity.this.adapter.k();
                }

                InviteDetailsActivity.this.adapter.a(respond.rows);
                // hasMore stays true while the adapter's l() is below respond.total after the new
                // rows are added. When they are equal, hasMore becomes false and the no-more
                // footer path below runs.
                InviteDetailsActivity.this.hasMore = InviteDetailsActivity.this.adapter.l() < respond.total;
                if (!InviteDetailsActivity.this.hasMore) {
                    InviteDetailsActivity.this.adapter.f();
                }

            }

            @Override
            public void onError(int code, String msg, Object data) {
                super.onError(code, msg, data);
                // Undoes the increment made by load-more so the same page is requested again next
                // time. For example, page 3 fails while page is still 3, and page goes back to 2.
                // Page 0 is never decremented, and nothing changes if a refresh has already moved
                // page elsewhere.
                if (requestPage > 0 && InviteDetailsActivity.this.page == requestPage) {
                    --InviteDetailsActivity.this.page;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the pull-to-refresh spinner once the request has finished.
                InviteDetailsActivity.this.toolbarView.recyclerView.setRefreshing(false);
            }
        });
    }

    private class InviteViewHolder extends com.jude.easyrecyclerview.a.a_2<ShareDetails> {
        private TextView nicknameView;
        private TextView rechargeAmountView;
        private TextView rechargeTimeView;
        private TextView myAmountView;

        InviteViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_invite);
            this.nicknameView = (TextView) this.b(R.id.tv_nickname);
            this.rechargeAmountView = (TextView) this.b(R.id.tv_recharge_amount);
            this.rechargeTimeView = (TextView) this.b(R.id.tv_recharge_time);
            this.myAmountView = (TextView) this.b(R.id.tv_my_amount);
        }

        @Override
        public void a(ShareDetails data) {
            super.a(data);
            this.nicknameView.setText(data.nickname);
            this.rechargeAmountView.setText(data.recharge_price);
            this.myAmountView.setText(data.deduct_price);
            // timestamp is multiplied by 1000 before formatting, so it is treated as seconds. The
            // long literal makes the product a long, so large second counts cannot overflow int.
            this.rechargeTimeView.setText(TimeUtils.formatTime(data.timestamp * 1000L, "yyyy-MM-dd"));
        }
    }

    private class InviteAdapter extends e<ShareDetails> {

        InviteAdapter(Context context) {
            super(context);
        }

        @Override
        public com.jude.easyrecyclerview.a.a_2 a(ViewGroup parent, int viewType) {
            return new InviteDetailsActivity.InviteViewHolder(parent);
        }
    }

    private class InviteListView extends ToolbarHelper {
        private EasyRecyclerView recyclerView;

        InviteListView(Activity context) {
            super(context);
            this.addView(this.createTitle(InviteDetailsActivity.this.getString(R.string.share_invite_details)));
            this.recyclerView = this.findViewAlt(R.id.easyRecyclerView);
            this.recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // The divider uses color EEEEEE and the argument 2, matching the ranking list on the
            // share screen.
            this.recyclerView.addItemDecoration(new com.jude.easyrecyclerview.b.a_2(ContextCompat.getColor(context, R.color.color_EEEEEE), 2));
        }
    }
}
