/*
 * Shows a paged, pull-to-refresh list of blocked users, and each row opens that user's profile.
 * onCreate wires the adapter's load-more footer and the refresh listener to the shared page and
 * hasMore fields, then loads the first page. loadList captures the page it asked for. The response
 * handler uses it to drop stale pages and to clear the adapter on a first-page result, and on
 * failure it rolls page back when a later page fails. Each row shows the avatar, the nickname and
 * the date of blocking followed by the add-blacklist text.
 */
package com.common.app.ui.wo.setting;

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

import com.bumptech.glide.Glide;
import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.TimeUtils;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.Blacklist;
import com.common.app.network.response.ListInfo;
import com.common.app.ui.home.details.PersonalDetailsActivity;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

import de.hdodenhof.circleimageview.CircleImageView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 设置 - 黑名单
 */
public class BlacklistActivity extends BaseActivity {
    /**
     * page is the page index sent in ListBody. hasMore is true while the server still has more
     * rows.
     */
    private BlacklistAdapter adapter;
    private BlacklistListHolder listHolder;

    public static Intent createIntent(Context context) {
        return new Intent(context, BlacklistActivity.class);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_list);
        listHolder = new BlacklistListHolder(this);
        adapter = new BlacklistAdapter(this);
        listHolder.listView.setAdapterWithProgress(adapter);
        adapter.setNoMore(R.layout.view_no_more);
        adapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {

            @Override
            public void onMoreShow() {
                // The footer coming into view advances page and loads it only while hasMore is
                // true; hasMore is recomputed from every response.
                if (hasMore) {
                    page++;
                    loadList();
                }
            }

            @Override
            public void onMoreClick() {

            }
        });
        listHolder.listView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from page 0, and the page-0 response clears the adapter
                // before adding rows.
                page = 0;
                loadList();
            }
        });
        loadList();
    }

    private void loadList() {
        // Captured per request because page can change before the response arrives, for example
        // when a refresh resets it to 0 while page 3 is loading.
        final int requestPage = page;
        RetrofitClient.getInstance().getApi()
                .getBlacklist(new ListBody(page).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<Blacklist>>() {

                    @Override
                    public void onSuccess(ListInfo<Blacklist> data) {
                        handleList(data);
                    }

                    public void handleList(ListInfo<Blacklist> data) {
                        // Drops a response for a page beyond the current one, such as page 3
                        // arriving after a refresh set page back to 0.
                        if (requestPage > page) {
                            return;
                        }
                        if (requestPage == 0) {
                            adapter.clear();
                        }
                        adapter.addAll(data.rows);
                        // More rows remain while the adapter holds fewer than data.total. With 20
                        // of 45 loaded, hasMore stays true; at 45 of 45, the footer stops.
                        hasMore = adapter.getCount() < data.total;
                        if (!hasMore) adapter.stopMore();
                    }

                    @Override
                    public void onError(int code, String msg, ListInfo<Blacklist> data) {
                        super.onError(code, msg, data);
                        // Rolls back only a failed load-more whose page is still current, so a
                        // later onMoreShow retries it; a failed page 0 or a superseded request
                        // leaves page alone.
                        if (requestPage > 0 && page == requestPage) {
                            page--;
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops the pull-to-refresh indicator when the observer finishes.
                        listHolder.listView.setRefreshing(false);
                    }
                });

    }

    private class BlacklistViewHolder extends BaseViewHolder<Blacklist> {
        private CircleImageView avatarView = $(R.id.iv_face);
        private TextView nameView = $(R.id.tv_name);
        private TextView timeView = $(R.id.tv_time);

        BlacklistViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_blacklist);
        }

        @Override
        public void setData(final Blacklist item) {
            super.setData(item);
            Glide.with(getContext())
                    .load(item.photo)
                    .thumbnail(0.1f)
                    .apply(ImageOptions.avatarOptions(item.gender))
                    .into(avatarView);
            nameView.setText(item.nickname);
            // time_stamp is in seconds and is multiplied by 1000L to get milliseconds as a long;
            // the formatted date is followed directly by the add_blacklist string with no
            // separator.
            timeView.setText(String.format("%s%s", TimeUtils.formatDateOnly(item.time_stamp * 1000L), getString(R.string.add_blacklist)));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the blocked user's profile by their ltid.
                    ActivityNavigator.startActivity(self(), PersonalDetailsActivity.createIntent(self(), item.ltid));
                }
            });
        }
    }

    private class BlacklistListHolder extends ToolbarHelper {
        private EasyRecyclerView listView;

        BlacklistListHolder(Activity activity) {
            super(activity);
            addView(createTitle(getString(R.string.blacklist)));
            listView = findViewAlt(R.id.easyRecyclerView);
            listView.setLayoutManager(new LinearLayoutManager(activity));
            // Adds a divider in colour EEEEEE with height 2 and paddings of 40 and 0.
            listView.addItemDecoration(new DividerDecoration(ContextCompat.getColor(activity, R.color.color_EEEEEE), 2, 40, 0));
        }
    }

    private class BlacklistAdapter extends RecyclerArrayAdapter<Blacklist> {

        BlacklistAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int type) {
            // Every row uses the same view holder whatever the view type.
            return new BlacklistViewHolder(parent);
        }
    }
}
