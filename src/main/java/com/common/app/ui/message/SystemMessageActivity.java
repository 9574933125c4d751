/*
 * Shows a paged, read-only list of system messages, each with a title, content and relative time.
 * onCreate builds the toolbar header with its list, the adapter and the refresh and load-more
 * listeners, and then calls loadSystemMessageList. Each request captures its page as requestPage,
 * so stale successes are dropped and a failure rolls back only its own page. The reply to a page-0
 * request resets the stored system-message push count and content, posts a "push_system_message"
 * Label and calls adapter.k() before adding rows.
 */
package com.common.app.ui.message;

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
import com.common.app.event.Label;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.SystemMessage;
import com.common.app.network.session.UserPrefs;
import com.jude.easyrecyclerview.EasyRecyclerView;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 系统消息
 */
public class SystemMessageActivity extends BaseActivity {

    /**
     * Builds a plain intent with no extras.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, SystemMessageActivity.class);
    }

    private SystemMessageHeader header;
    private SystemMessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Same setup as the other lists: listeners are attached before loadSystemMessageList, so the first
        // response finds the adapter ready.
        super.onCreate(savedInstanceState);
        // Uses activity_system_message, not the activity_list layout used by LookMeActivity.
        setContentView(R.layout.activity_system_message);
        header = new SystemMessageHeader(this);
        adapter = new SystemMessageAdapter(this);
        header.recyclerView.setAdapterWithProgress(adapter);

        header.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh resets page to 0, so the next success is handled as a first page.
                page = 0;
                loadSystemMessageList();
            }
        });
        // view_no_more goes to adapter.c; view_load_more and the paging callback go to adapter.a.
        adapter.c(R.layout.view_no_more);
        adapter.a(R.layout.view_load_more, new com.jude.easyrecyclerview.a.e.e_2() {
            @Override
            public void a() {
                // hasMore guards the increment, so page does not move past the last page.
                if (hasMore){
                    page++;
                    loadSystemMessageList();
                }
            }
            @Override
            public void b() {
            }
        });
        loadSystemMessageList();
    }

    /**
     * A failure goes to BaseObserver.onError, and a failed later page steps page back.
     * header.recyclerView.a() is never called.
     */
    private void loadSystemMessageList() {
        // Captured so the reply can be checked against the page that is current when it arrives.
        final int requestPage = page;
        RetrofitClient.getInstance().getApi()
                .getSystemMessageList(new ListBody(page).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(this) {
                    @Override
                    public void onSuccess (Object data) {
                        handleSuccess((ListInfo) data);
                    }
                    public void handleSuccess(ListInfo<SystemMessage> data) {
                        // A reply for a page above the current one is ignored. Example: load-more
                        // asked for page 1, then a refresh set page to 0, so the page-1 rows are
                        // not appended.
                        if (requestPage > page) {
                            return;
                        }
                        // requestPage, not page, decides the first-page handling, so a page-0
                        // reply still resets even if load-more has already raised page.
                        if (requestPage == 0) {
                            // 清空【系统消息】推送
                            UserPrefs.getInstance().setPushSystemMessage(0);
                            // 清空【系统消息】推送内容
                            UserPrefs.getInstance().setPushSystemMessageLastContent(null);
                            EventBus.getDefault().post(new Label("push_system_message"));
                            adapter.k();
                        }
                        adapter.a(data.rows);
                        // Example: with data.total 8, adapter.l() 8 turns hasMore false and
                        // adapter.f() runs; at 5 it stays true.
                        hasMore = adapter.l() >= data.total ? false : true;
                        if (!hasMore) {
                            adapter.f();
                        }
                    }
                    @Override
                    public void onError(int code, String msg, Object data) {
                        super.onError(code, msg, data);
                        // Example: a page-2 request fails while page is still 2, so page becomes
                        // 1. A failed page-0 request leaves page at 0.
                        if (requestPage > 0 && page == requestPage) {
                            page--;
                        }
                    }
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Ends the refresh indicator after the base class's onFinish.
                        header.recyclerView.setRefreshing(false);
                    }
                });
    }

    /**
     * Toolbar helper that adds a title from system_message and finds easyRecyclerView. It gives
     * the list a vertical layout and passes recyclerView.a a b.a_2 built from color_EEEEEE and 2,
     * 24, 0.
     */
    private class SystemMessageHeader extends ToolbarHelper {

        private EasyRecyclerView recyclerView;

        SystemMessageHeader(Activity activity) {
            super(activity);
            addView(createTitle(SystemMessageActivity.this.getString(R.string.system_message)));
            recyclerView = findViewAlt(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.a(new com.jude.easyrecyclerview.b.a_2(ContextCompat.getColor(activity, R.color.color_EEEEEE), 2, 24, 0));
        }
    }

    private class SystemMessageAdapter extends com.jude.easyrecyclerview.a.e<SystemMessage> {

        SystemMessageAdapter(Context context) {
            super(context);
        }

        @Override
        public com.jude.easyrecyclerview.a.a_2 a(ViewGroup parent, int viewType) {
            // Every view type gets SystemMessageViewHolder with item_system.
            return new SystemMessageViewHolder(parent);
        }
    }

    /**
     * Rows get no click listener; binding only fills text.
     */
    private class SystemMessageViewHolder extends com.jude.easyrecyclerview.a.a_2<SystemMessage> {

        private TextView titleView;
        private TextView contentView;
        private TextView timeView;

        SystemMessageViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_system);
            this.titleView = (TextView) b(R.id.tv_title);
            this.contentView = (TextView) b(R.id.tv_content);
            this.timeView = (TextView) b(R.id.tv_time);
        }

        @Override
        public void a(SystemMessage data) {
            super.a(data);
            titleView.setText(data.title);
            contentView.setText(data.content);
            // The time line is formatted from time_stamp with the same TimeUtils call used for
            // dynamic messages.
            timeView.setText(TimeUtils.formatRelativeTime(data.time_stamp));
        }
    }
}
