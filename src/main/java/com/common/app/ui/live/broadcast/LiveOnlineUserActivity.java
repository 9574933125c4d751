/*
 * Shows a paged list of the users online in one room, whose number comes from the intent. onCreate
 * wires an adapter with a load-more footer and swipe-to-refresh, then loads the first page.
 * Load-more moves page forward while hasMore holds, and refresh resets page to 0; both call
 * loadUsers. loadUsers records the page it asked for, so its response can be checked against the
 * current page. The response either replaces or extends the list and recomputes hasMore from the
 * server's total.
 */
package com.common.app.ui.live.broadcast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.ScreenUtils;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.UserInfo;
import com.common.app.widget.UserInfoView;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LiveOnlineUserActivity extends BaseActivity {

    /**
     * The room number is passed as a String extra under the same key onCreate reads.
     */
    public static Intent newIntent(Context context, String roomNo) {
        return new Intent(context, LiveOnlineUserActivity.class)
                .putExtra("intent_data_key", roomNo);
    }

    private String roomNo;
    private ListViewHolder viewHolder;
    private UserAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        roomNo = getIntent().getStringExtra("intent_data_key");
        viewHolder = new ListViewHolder(this);
        adapter = new UserAdapter(this);
        viewHolder.recyclerView.setAdapterWithProgress(adapter);
        // These layouts serve as the footers for the end of the list and for loading more;
        // onMoreShow fires when the load-more footer comes into view.
        adapter.setNoMore(R.layout.view_no_more);
        adapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // hasMore is true only while fewer users are loaded than the server's total.
                // This keeps the page number from moving past the end.
                if (hasMore) {
                    page++;
                    loadUsers();
                }
            }

            @Override
            public void onMoreClick() {

            }
        });
        viewHolder.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes the response clear the adapter before adding rows.
                page = 0;
                loadUsers();
            }
        });
        loadUsers();
    }

    private void loadUsers() {
        // Captures the page at send time, so later changes to page during the request do not
        // affect the check. For example, if page is 3 and a refresh sets it to 0, a late response
        // for page 3 has requestPage 3 > 0 and is dropped.
        final int requestPage = page;
        RetrofitClient.getInstance().getApi()
                .getOnlineUsers(roomNo, new ListBody(page).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<UserInfo>>() {
                    @Override
                    public void onSuccess(ListInfo<UserInfo> data) {
                        // Page 0 replaces the list and later pages append to it. If a later page
                        // arrives after a refresh reset, it is dropped.
                        if (requestPage > page) {
                            return;
                        }
                        if (requestPage == 0) {
                            adapter.clear();
                        }
                        adapter.addAll(data.rows);
                        // For example, with total 45, holding 40 items keeps hasMore true, and
                        // reaching 45 sets it false and stops the footer. A total of 0 with no
                        // rows also gives false.
                        hasMore = adapter.getCount() < data.total;
                        if (!hasMore) {
                            adapter.stopMore();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The refresh spinner is cleared in onFinish after the base handling, not
                        // in onSuccess.
                        super.onFinish();
                        viewHolder.recyclerView.setRefreshing(false);
                    }
                });
    }

    /**
     * Binds one row: the avatar through ImageLoader with the avatar options, then nickname, level
     * with false, sex and age. The $ lookups in field initializers run after super has inflated
     * the item layout.
     */
    private class UserViewHolder extends BaseViewHolder<UserInfo> {

        UserViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_live_online_user);
        }

        private CircleImageView avatar = (CircleImageView) $(R.id.iv_face);
        private UserInfoView userInfoView = (UserInfoView) $(R.id.user_info_view);

        @Override
        public void setData(UserInfo data) {
            super.setData(data);
            ImageLoader.getInstance().load(getContext(), data.photo, avatar, ImageOptions.userAvatarOptions());
            userInfoView.setNickname(data.nickname);
            userInfoView.setLevel(data.user_level, false);
            userInfoView.setSex(data.gender);
            userInfoView.setAge(data.age);
        }
    }

    /**
     * Every view type gets a UserViewHolder, because the list has only one kind of row.
     */
    private class UserAdapter extends RecyclerArrayAdapter<UserInfo> {
        UserAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new UserViewHolder(parent);
        }
    }

    /**
     * Sets the toolbar title and a vertical linear layout. It adds dividers built from the color
     * resource, the value 2 and a 20 dp value converted to pixels with ScreenUtils.
     */
    private class ListViewHolder extends ToolbarHelper {

        ListViewHolder(Activity self) {
            super(self);
            addView(createTitle(getString(R.string.online_user)));
            recyclerView = findViewAlt(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(self));
            recyclerView.addItemDecoration(new DividerDecoration(
                    ContextCompat.getColor(self, R.color.color_EEEEEE),
                    2,
                    (int) ScreenUtils.dpToPx(self, 20.0F),
                    0));
        }

        private EasyRecyclerView recyclerView;
    }

}
