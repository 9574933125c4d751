/*
 * Shows a paged list of users who looked at the current user, each row opening that user's
 * profile. onCreate builds the toolbar header with its list, the adapter and the paging listeners,
 * and then calls loadLookMeList. Each request remembers its own page as requestPage. On reply that
 * value is compared with the current page, so that stale replies are dropped and failures roll
 * back only their own page. A reply for page 0 calls adapter.k(), resets the stored look-message
 * push count and content, and posts a "push_look_message" Label. page and hasMore come from
 * BaseActivity.
 */
package com.common.app.ui.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.TimeUtils;
import com.common.app.event.Label;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.UserInfo;
import com.common.app.network.session.UserPrefs;
import com.jude.easyrecyclerview.EasyRecyclerView;

import org.greenrobot.eventbus.EventBus;

import de.hdodenhof.circleimageview.CircleImageView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 谁在关看我
 */
public class LookMeActivity extends BaseActivity {

    /**
     * Starts the screen with no extras; the list always begins from whatever page the base class
     * holds.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, LookMeActivity.class);
    }

    private LookMeHeader header;
    private LookMeAdapter adapter;
    /**
     * Order matters: the header must exist before its recyclerView gets the adapter and listeners,
     * and loadLookMeList runs last so the first response finds them in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        header = new LookMeHeader(this);
        adapter = new LookMeAdapter(this);
        header.recyclerView.setAdapterWithProgress(adapter);

        header.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh sets page back to 0 before reloading, which makes handleSuccess
                // treat the response as a first page.
                page = 0;
                loadLookMeList();
            }
        });
        adapter.c(R.layout.view_no_more);
        // adapter.a gets the view_load_more layout together with the paging callback.
        adapter.a(R.layout.view_load_more, new com.jude.easyrecyclerview.a.e.e_2() {
            @Override
            public void a() {
                // Only asks for the next page value while hasMore is true; without this guard
                // page would keep growing past the last page.
                if (hasMore){
                    page++;
                    loadLookMeList();
                }
            }
            @Override
            public void b() {
            }
        });
        loadLookMeList();
    }


    /**
     * Sends page through ListBody with each request, and handles the response on the main thread
     * because it touches the adapter and views.
     */
    private void loadLookMeList() {
        // Captured now because page can change before the reply arrives. A refresh sets it to 0,
        // and load-more raises it.
        final int requestPage = page;
        RetrofitClient.getInstance().getApi()
                .getLookMeList(new ListBody(page).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onError(int code, String msg, Object data) {
                        handleError(code, msg, (ListInfo) data);
                    }

                    @Override
                    public void onSuccess (Object data) {
                        handleSuccess((ListInfo) data);
                    }

                    public void handleSuccess(ListInfo<UserInfo> data) {
                        // Drops a reply for a page that is no longer current. Example: load-more
                        // asks for page 2, a refresh sets page to 0, and the late page-2 reply is
                        // ignored instead of being appended. A reply whose requestPage is lower
                        // than page is still handled.
                        if (requestPage > page) {
                            return;
                        }
                        // Tests requestPage, not page, so only the reply to a page-0 request
                        // counts as a first page.
                        if (requestPage == 0) {
                            adapter.k();
                            // 清空【谁访问我】推送
                            UserPrefs.getInstance().setPushLookMessage(0);
                            // 清空【谁访问我】推送内容
                            UserPrefs.getInstance().setPushLookMessageLastContent(null);
                            EventBus.getDefault().post(new Label("push_look_message"));
                        }
                        adapter.a(data.rows);
                        // Example: adapter.l() 20 with data.total 45 keeps hasMore true; once
                        // adapter.l() reaches 45 or more it becomes false and adapter.f() runs.
                        hasMore = adapter.l() >= data.total ? false : true;
                        if (!hasMore) {
                            adapter.f();
                        }
                    }

                    public void handleError (int code, String msg, ListInfo<UserInfo> data) {
                        super.onError(code, msg, data);
                        // Steps back only when no other request has moved page since. Example:
                        // page 3 fails while page is still 3, so page becomes 2. If a refresh
                        // already set it to 0, page stays 0.
                        if (requestPage > 0 && page == requestPage) {
                            page--;
                        }
                        // header.recyclerView.a() is called only when adapter.l() is 0.
                        if (adapter.l() == 0) {
                            header.recyclerView.a();
                        }
                    }
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        header.recyclerView.setRefreshing(false);
                    }
                });
    }

    /**
     * Toolbar helper for activity_list: it adds a title from who_look_me and finds
     * easyRecyclerView. It then gives the list a vertical layout and passes recyclerView.a a b.a_2
     * built from color_EEEEEE and 2.
     */
    private class LookMeHeader extends ToolbarHelper {

        private EasyRecyclerView recyclerView;

        LookMeHeader(Activity activity) {
            super(activity);
            addView(createTitle(LookMeActivity.this.getString(R.string.who_look_me)));
            recyclerView = findViewAlt(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.a(new com.jude.easyrecyclerview.b.a_2(ContextCompat.getColor(activity, R.color.color_EEEEEE), 2));
        }
    }
    /**
     * Every view type maps to LookMeViewHolder with item_look_me.
     */
    private class LookMeAdapter extends com.jude.easyrecyclerview.a.e<UserInfo> {

        LookMeAdapter(Context context) {
            super(context);
        }

        @Override
        public com.jude.easyrecyclerview.a.a_2 a(ViewGroup parent, int viewType) {
            return new LookMeViewHolder(parent);
        }
    }

    /**
     * Binds one UserInfo as avatar, nickname and relative time.
     */
    private class LookMeViewHolder extends com.jude.easyrecyclerview.a.a_2<UserInfo> {

        private CircleImageView faceView;
        private TextView nameView;
        private TextView timeView;

        LookMeViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_look_me);
            faceView = (CircleImageView) b(R.id.iv_face);
            nameView = (TextView) b(R.id.tv_name);
            timeView = (TextView) b(R.id.tv_time);
        }

        @Override
        public void a(final UserInfo data) {
            super.a(data);
            // Loads the avatar through the app's ImageLoader with userAvatarOptions, unlike the
            // Glide call in DynamicMessageAdapter.
            ImageLoader.getInstance().load(self(), data.photo, faceView, ImageOptions.userAvatarOptions());
            nameView.setText(data.nickname);
            // Uses data.timestamp, the UserInfo field, not time_stamp.
            timeView.setText(TimeUtils.formatRelativeTime(data.timestamp));
            // Set on every bind, so a reused row opens the user it now shows. Unlike the avatar
            // tap in DynamicMessageAdapter, there is no check against the signed-in user's uuid.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonalDetails(self(), data.ltid);
                }
            });
        }
    }

}
