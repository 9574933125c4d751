/*
 * Shows the user's call history as a paged list with pull-to-refresh and load-more. page and
 * hasMore are shared between the refresh listener, the load-more listener and the request
 * callbacks. Refresh sets page to 0, load-more advances it only while hasMore is true, and a
 * failed request steps it back. Loading page 0 also resets the stored missed-call counter and
 * posts an EventBus label. Each row shows the caller, the time, the description and a voice or
 * video icon; tapping the avatar opens the profile and tapping the row starts a CallHelper action
 * chosen by the record type.
 */
package com.common.app.ui.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.R;
import com.common.app.agora.CallHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.TimeUtils;
import com.common.app.event.Label;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.CallRecord;
import com.common.app.network.response.ListInfo;
import com.common.app.network.session.UserPrefs;
import com.jude.easyrecyclerview.EasyRecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

public class CallRecordActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, CallRecordActivity.class);
    }

    private CallRecordView view;
    private CallRecordAdapter adapter;
    /**
     * A zero-based page index. It starts at 0 as the int default, is reset by refresh and is
     * incremented by load-more.
     */
    private int page;
    /**
     * Stays false until a successful load says more rows exist, so a load-more before the first
     * page arrives does nothing.
     */
    private boolean hasMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        view = new CallRecordView(this);
        adapter = new CallRecordAdapter(this);
        view.recyclerView.setAdapterWithProgress(adapter);

        view.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always restarts from the first page.
                page = 0;
                loadData();
            }
        });
        adapter.c(R.layout.view_no_more);
        adapter.a(R.layout.view_load_more, new com.jude.easyrecyclerview.a.e.e_2() {
            @Override
            public void a() {
                // Without this guard, scrolling to the end after the last page would keep
                // requesting pages past the total.
                if (hasMore) {
                    page++;
                    loadData();
                }
            }

            @Override
            public void b() {
            }
        });

        loadData();
    }

    private void loadData() {
        // The current page index is sent as form fields built by ListBody.
        RetrofitClient.getInstance().getApi().getCallRecords(new ListBody(page).getForm())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<CallRecord>>() {
                    @Override
                    public void onSuccess(ListInfo<CallRecord> info) {
                        onListSuccess(info);
                    }

                    @Override
                    public void onError(int errorCode, String errorString, ListInfo<CallRecord> info) {
                        super.onError(errorCode, errorString, info);
                        // The failed page was not added, so the next load-more asks for it again.
                        if (page > 0) {
                            page--;
                        }
                        if (adapter.l() == 0) {
                            view.recyclerView.a();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Ends the swipe-refresh indicator started by a pull.
                        view.recyclerView.setRefreshing(false);
                    }
                });
    }

    public void onListSuccess(ListInfo<CallRecord> info) {
        // Page 0 is the response to the initial load or a refresh, so it is the only branch that
        // touches the adapter's existing rows and the missed-call state.
        if (page == 0) {
            adapter.k();
            // First page marks the missed calls as read
            UserPrefs.getInstance().setPushCallMessage(0);
            org.greenrobot.eventbus.EventBus.getDefault().post(new Label("push_call_message"));
        }
        adapter.a(info.rows);
        // Compares the adapter's l() with the server total. With a total of 45, l() of 40 leaves
        // hasMore true and 45 makes it false.
        hasMore = adapter.l() < info.total;
        if (!hasMore) {
            adapter.f();
        }
    }

    /**
     * Creates the same holder type for every view type.
     */
    private class CallRecordAdapter extends com.jude.easyrecyclerview.a.e<CallRecord> {

        CallRecordAdapter(Context context) {
            super(context);
        }

        @Override
        public com.jude.easyrecyclerview.a.a_2<CallRecord> a(ViewGroup parent, int viewType) {
            return new CallRecordHolder(parent);
        }
    }

    private class CallRecordHolder extends com.jude.easyrecyclerview.a.a_2<CallRecord> {
        private CircleImageView avatarView;
        private TextView nameText;
        private TextView timeText;
        private TextView contentText;
        private ImageView iconView;

        CallRecordHolder(ViewGroup parent) {
            super(parent, R.layout.item_call_record);
            avatarView = b(R.id.iv_face);
            nameText = b(R.id.tv_name);
            timeText = b(R.id.tv_time);
            contentText = b(R.id.tv_content);
            iconView = b(R.id.iv_icon);
        }

        @Override
        public void a(final CallRecord record) {
            super.a(record);
            // Glide first shows a copy at 0.1 of full size while the full avatar loads.
            com.bumptech.glide.Glide.with(CallRecordActivity.this.self()).load(record.photo).thumbnail(0.1f).apply(ImageOptions.userAvatarOptions()).into(avatarView);
            nameText.setText(record.nickname);
            timeText.setText(TimeUtils.formatRelativeTime(record.call_time));
            contentText.setText(record.call_desc);
            contentText.setTextColor(androidx.core.content.ContextCompat.getColor(e(), record.mark == 0 ? R.color.color_ff3a61 : R.color.color_AAAAAA));
            iconView.setImageResource(record.type == 1 ? R.drawable.my_call_voice : R.drawable.my_call_video);

            // The listeners are set again on every bind, replacing the previous ones, so a
            // recycled row acts on the record it now shows.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonalDetails(CallRecordActivity.this.self(), record.ltid);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Follows the same type split as the icon: type 1 goes to sendFlower and every
                    // other type to sendRose.
                    if (record.type == 1) {
                        CallHelper.sendFlower(CallRecordActivity.this.self(), v, record.ltid);
                    } else {
                        CallHelper.sendRose(CallRecordActivity.this.self(), v, record.ltid);
                    }
                }
            });
        }
    }

    private class CallRecordView extends ToolbarHelper {

        private EasyRecyclerView recyclerView;

        CallRecordView(Activity activity) {
            super(activity);
            // The title is added through the toolbar helper before the list views are looked up.
            addView(createTitle(CallRecordActivity.this.getString(R.string.message_call_title)));

            recyclerView = findViewAlt(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            // Adds a color_EEEEEE divider between rows.
            recyclerView.a(new com.jude.easyrecyclerview.b.a_2(androidx.core.content.ContextCompat.getColor(activity, R.color
                    .color_EEEEEE), 2));
        }
    }
}
