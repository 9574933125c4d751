/*
 * Shows a user's picture albums in a three-column grid that loads page by page. The list is
 * requested with type "1" for the user id in the host activity's intent. initView loads the first
 * page, and the load-more footer loads later ones. Swipe refresh or an "album_delete" label
 * restarts from page 0. The page and hasMore fields hold the paging state, and each request
 * remembers its own page. That lets late responses be dropped and lets a failed later page roll
 * the counter back. Tapping a cover opens BigImagesActivity.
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
import com.common.app.common.util.ImageUrlUtils;
import com.common.app.event.Label;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.Album;
import com.common.app.network.response.ListInfo;
import com.common.app.network.session.UserPrefs;
import com.common.app.ui.home.details.BigImagesActivity;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumListFragment extends BaseFragment {

    private AlbumListHolder holder;
    private AlbumAdapter adapter;
    private String userId;

    @Override
    protected void initView(View view) {
        holder = new AlbumListHolder(view);

        if (getActivity() != null) {
            // Stays null when the fragment has no activity yet. The item click then treats the
            // list as the current user's own.
            userId = getActivity().getIntent().getStringExtra("intent_data_key");
        }

        adapter = new AlbumAdapter(getActivity());
        holder.recyclerView.setAdapterWithProgress(adapter);

        // EventBus throws if the same subscriber registers twice, so repeated initView calls are
        // guarded here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // onMoreShow fires when the footer scrolls into view. Clicking the footer does nothing.
        adapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // page is the page counter sent through ListBody. It advances only while
                // hasMore says more rows remain on the server.
                if (hasMore) {
                    page++;
                    loadAlbums();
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
        loadAlbums();
    }

    /**
     * Delivered on the main thread, so refresh and the adapter updates run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Label msg) {
        if ("album_delete".equals(msg.text)) {
            refresh();
        }
    }

    /**
     * Resetting page to 0 makes handleAlbums clear the adapter before adding rows.
     */
    public void refresh() {
        page = 0;
        loadAlbums();
    }

    private void loadAlbums() {
        // Captures the page this request is for, so the callbacks can compare it with the live
        // counter. For example, with page at 2, a refresh sets page to 0. A late response for page
        // 2 then has requestPage 2 > 0 and is dropped.
        final int requestPage = page;
        RetrofitClient.getInstance().getApi().getAlbumList("1", userId, new ListBody(page).getForm()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onSuccess(Object result) {
                        handleAlbums((ListInfo<Album>) result);
                    }

                    public void handleAlbums(ListInfo<Album> result) {
                        if (requestPage > page) {
                            return;
                        }
                        // A page-0 response replaces the list, and every later page appends to it.
                        if (requestPage == 0) {
                            adapter.clear();
                        }

                        adapter.addAll(result.rows);
                        // If 20 rows are shown and total is 25, hasMore stays true. Once 25 rows
                        // are shown, it turns false and the footer stops asking for more.
                        hasMore = adapter.getCount() < result.total;
                        if (!hasMore) {
                            adapter.stopMore();
                        }
                    }

                    @Override
                    public void onError(int code, String msg, Object data) {
                        super.onError(code, msg, data);
                        // The counter rolls back only if it still points at the failed page. If
                        // loading page 3 fails while page is 3, page goes back to 2, so the next
                        // footer show asks for page 3 again. A failed page 0 or a counter already
                        // reset by refresh is left alone.
                        if (requestPage > 0 && page == requestPage) {
                            page--;
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Ends the swipe-refresh spinner when the request finishes.
                        holder.recyclerView.setRefreshing(false);
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list_scroll;
    }

    private class AlbumListHolder extends com.common.app.common.base.BaseViewHolder {

        private EasyRecyclerView recyclerView;

        AlbumListHolder(View rootView) {
            super(rootView);
            recyclerView = findViewByIdAlt(R.id.easyRecyclerView);
            // Three columns, with 14 as the spacing passed to SpaceDecoration.
            recyclerView.setLayoutManager(new GridLayoutManager(getItemContext(), 3));
            recyclerView.addItemDecoration(new SpaceDecoration(14));
        }
    }

    private class AlbumAdapter extends RecyclerArrayAdapter<Album> {

        AlbumAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new AlbumHolder(parent);
        }
    }

    private class AlbumHolder extends BaseViewHolder<Album> {

        private ImageView coverView; // 封面
        private ImageView lockView;

        AlbumHolder(ViewGroup parent) {
            super(parent, R.layout.item_album);
            coverView = $(R.id.iv_image);
            lockView = $(R.id.iv_lock);
        }

        @Override
        public void setData(final Album album) {
            super.setData(album);
            // Loads the small-thumbnail form of album.url that ImageUrlUtils builds, not the full
            // image.
            Glide.with(getContext()).load(ImageUrlUtils.appendThumbSmall(album.url))
                    .thumbnail(0.1f)
                    .apply(ImageOptions.defaultImageOptions())
                    .into(coverView);
            // The lock shows only for a priced album with is_buy 0. Free or bought albums hide it.
            // Every branch sets visibility, so recycled rows reset.
            if (album.price > 0) {
                if (album.is_buy == 0) {
                    lockView.setVisibility(View.VISIBLE);
                } else {
                    lockView.setVisibility(View.GONE);
                }
            } else {
                lockView.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<Album> albums = new ArrayList<>();
                    // With no intent user id, only the tapped album opens, at index 0, with the
                    // current user's uuid. Otherwise every loaded album opens at the tapped
                    // position with that user id.
                    if (TextUtils.isEmpty(userId)) {
                        albums.add(album);
                        ActivityNavigator.startActivity(getActivity(),
                                BigImagesActivity.newIntent(getActivity(), albums, 0, UserPrefs.getInstance().getUuid()));
                    } else {
                        albums.addAll(adapter.getAllData());
                        ActivityNavigator.startActivity(getActivity(),
                                BigImagesActivity.newIntent(getActivity(), albums, getDataPosition(), userId));
                    }
                }
            });
        }
    }
}
