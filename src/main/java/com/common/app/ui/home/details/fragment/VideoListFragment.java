/*
 * Shows a user's videos in a three-column grid that loads page by page. It uses type "2" of the
 * album list request and the user id from the host activity's intent. The first page loads in
 * initView and later pages come from the load-more footer. Swipe refresh, or the
 * "album_video_delete" label that VideoPlayActivity posts after a delete, restarts from page 0.
 * Each request remembers its page, so stale responses are dropped and a failed later page rolls
 * the counter back. Tapping a free or bought video opens VideoPlayActivity. Locked videos have no
 * tap action.
 */
package com.common.app.ui.home.details.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.common.app.R;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.ImageOptions;
import com.common.app.event.Label;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.Album;
import com.common.app.network.response.ListInfo;
import com.common.app.network.session.UserPrefs;
import com.common.app.ui.home.details.VideoPlayActivity;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoListFragment extends BaseFragment {

    private VideoListHolder holder;
    private VideoAdapter adapter;
    private String userId;

    @Override
    protected void initView(View view) {

        if (getActivity() != null) {
            // Stays null when there is no activity. Clicks then send the current user's uuid to
            // the player.
            userId = getActivity().getIntent().getStringExtra("intent_data_key");
        }

        holder = new VideoListHolder(view);
        adapter = new VideoAdapter(getContext());
        holder.recyclerView.setAdapterWithProgress(adapter);

        // Guards against EventBus throwing on a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Fires when the footer becomes visible. Clicking the footer does nothing.
        adapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // page is the page counter sent through ListBody. It advances only while the
                // previous response reported more rows than are shown.
                if (hasMore) {
                    page++;
                    loadVideos();
                }
            }

            @Override
            public void onMoreClick() {

            }
        });

        holder.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        loadVideos();
    }

    /**
     * Page 0 makes handleVideos clear the adapter before adding the fresh rows.
     */
    public void refresh() {
        page = 0;
        loadVideos();
    }

    /**
     * Runs on the main thread, after VideoPlayActivity reports a deleted video.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Label msg) {
        if ("album_video_delete".equals(msg.text)) {
            refresh();
        }
    }

    private void loadVideos() {
        // Remembers this request's page. If a refresh resets page to 0 while page 2 is loading,
        // the late page-2 response fails the requestPage > page check and is ignored.
        final int requestPage = page;
        RetrofitClient.getInstance().getApi().getAlbumList("2", userId, new ListBody(page).getForm()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onSuccess(Object result) {
                        handleVideos((ListInfo<Album>) result);
                    }

                    public void handleVideos(ListInfo<Album> result) {
                        if (requestPage > page) {
                            return;
                        }
                        // The first page replaces the list. Later pages append to it.
                        if (requestPage == 0) {
                            adapter.clear();
                        }
                        adapter.addAll(result.rows);
                        // For example, 20 rows shown against a total of 25 leaves hasMore true. At
                        // 25 the footer is stopped.
                        hasMore = adapter.getCount() < result.total;
                        if (!hasMore) {
                            adapter.stopMore();
                        }
                    }

                    @Override
                    public void onError(int code, String msg, Object data) {
                        super.onError(code, msg, data);
                        // Rolls back only a failed later page that is still current, so the next
                        // footer show retries it. A page already reset by refresh is left
                        // unchanged.
                        if (requestPage > 0 && page == requestPage) {
                            page--;
                        }
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list_scroll;
    }


    private class VideoListHolder extends com.common.app.common.base.BaseViewHolder {
        private EasyRecyclerView recyclerView;

        VideoListHolder(View rootView) {
            super(rootView);
            recyclerView = findViewByIdAlt(R.id.easyRecyclerView);
            // Three columns, with 13 as the spacing passed to SpaceDecoration.
            recyclerView.setLayoutManager(new GridLayoutManager(getItemContext(), 3));
            recyclerView.addItemDecoration(new SpaceDecoration(13));
        }
    }

    private class VideoAdapter extends RecyclerArrayAdapter<Album> {

        VideoAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new VideoHolder(parent);
        }
    }

    private class VideoHolder extends BaseViewHolder<Album> {

        private ImageView coverView; // 视频封面
        private ImageView lockView;

        VideoHolder(ViewGroup parent) {
            super(parent, R.layout.item_video);
            coverView = $(R.id.iv_video_image);
            lockView = $(R.id.iv_lock);
        }

        @Override
        public void setData(final Album album) {
            super.setData(album);
            // Video rows load cover_url, while the player itself is given album.url.
            Glide.with(getContext()).load(album.cover_url)
                    .thumbnail(0.1f)
                    .apply(ImageOptions.defaultImageOptions())
                    .into(coverView);

            // A priced video with is_buy 0 shows the lock icon and cannot be tapped. Bought or
            // free videos show the play icon and open the player.
            if (album.price > 0) {
                if (album.is_buy == 0) {
                    lockView.setImageResource(R.drawable.user_details_lock);
                    // A recycled item view may still hold the listener of a previously bound video
                    itemView.setOnClickListener(null);
                } else {
                    lockView.setImageResource(R.drawable.play_video_icon);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends the intent's user id, or the current user's uuid when none was
                            // given. VideoPlayActivity uses it to decide whether to show its
                            // delete button.
                            ActivityNavigator.startActivity(getActivity(),
                                    VideoPlayActivity.newIntent(getActivity(), album, TextUtils.isEmpty(userId) ? UserPrefs.getInstance().getUuid() : userId));
                        }
                    });
                }
            } else {
                // Free videos are always playable, so the row gets the play icon and a listener
                // that opens the player.
                lockView.setImageResource(R.drawable.play_video_icon);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.startActivity(getActivity(),
                                VideoPlayActivity.newIntent(getActivity(), album, TextUtils.isEmpty(userId) ? UserPrefs.getInstance().getUuid() : userId));
                    }
                });
            }
        }
    }
}
