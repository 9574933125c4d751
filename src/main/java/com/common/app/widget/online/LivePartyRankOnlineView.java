/*
 * Shows a paged ranking of online anchors for the current live room, fetched with getOnlineRank
 * using LiveRoomManager.room's room_no, a type string defaulting to "0", and a page form built by
 * ListBody. Attaching and pull-to-refresh load page 0. Scrolling to the load-more footer asks for
 * the next page while hasMore is true. Each request captures the page it asked for, so replies for
 * a page that is no longer current are dropped. Subscriptions are cleared on detach, and a later
 * attach starts again from page 0.
 */
package com.common.app.widget.online;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.R;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.Anchor;
import com.common.app.network.response.ListInfo;
import com.common.app.ui.live.LiveRoomManager;
import com.common.app.ui.live.party.AnchorAdapter;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class LivePartyRankOnlineView extends FrameLayout {
    private RankOnlineHolder holder;
    /**
     * The type is sent unchanged; set it before attach for it to affect the first request.
     */
    private String type = "0";
    /**
     * hasMore is false until the first reply, so the load-more footer does nothing before page 0
     * has arrived.
     */
    private boolean hasMore;
    /**
     * Holds the 0-based index of the page requested most recently; replies are compared against
     * it.
     */
    private int page;
    private AnchorAdapter adapter;
    private final CompositeDisposable disposables = new CompositeDisposable();
    public LivePartyRankOnlineView(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public LivePartyRankOnlineView(Context context) {
        this(context,null);
    }

    public LivePartyRankOnlineView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public void setType(String type) {
        this.type = type;
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_easyrecycleview,this,false);

        addView(view);

        holder = new RankOnlineHolder(view);

        adapter = new AnchorAdapter(getContext());
        holder.recyclerView.setAdapterWithProgress(adapter);
        // The no-more footer appears after stopMore, and the more footer triggers onMoreShow when
        // it scrolls into view.
        adapter.setNoMore(R.layout.view_no_more);
        adapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // This asks for the next page only while more rows remain, so page 2 becomes 3
                // before requestPage runs.
                if (hasMore) {
                    page++;
                    requestPage();
                }
            }

            @Override
            public void onMoreClick() {
            }
        });
        holder.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //加载第一页数据
                page = 0;
                // If a reply for a later page is still in flight when page resets to 0, it is
                // dropped by the stale-page check.
                requestPage();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadFirstPage();
    }

    @Override
    protected void onDetachedFromWindow() {
        // clear keeps the composite usable for the reload on the next attach.
        disposables.clear();
        super.onDetachedFromWindow();
    }

    private void loadFirstPage() {
        page = 0;
        requestPage();
    }

    /**
     * The page is copied into a final local, so the callbacks know which page this reply belongs
     * to even if page changes meanwhile.
     */
    private void requestPage() {
        final int requestedPage = page;
        RetrofitClient.getInstance().getApi().getOnlineRank(LiveRoomManager.room.room_no,type,new ListBody(requestedPage).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable d) {
                        disposables.add(d);
                    }
                })
                .subscribe(new BaseObserver() {
                    @Override
                    public void onError(int code, String message, Object data) {
                        onRankError(code,message,(ListInfo<Anchor>) data);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        onRankLoaded((ListInfo<Anchor>) data);
                    }

                    public void onRankLoaded(ListInfo<Anchor> info) {
                        // A reply is dropped if a refresh or a newer page request moved page since
                        // this request was sent.
                        if (requestedPage != page) {
                            return;
                        }
                        // Page 0 replaces the list; any other page appends to it.
                        if (requestedPage == 0) {
                            adapter.clear();
                        }
                        adapter.addAll(info.rows);
                        // With a total of 45, holding 40 rows keeps hasMore true; at 45 rows it
                        // turns false and stopMore shows the no-more footer.
                        hasMore = adapter.getCount() < info.total;
                        if (!hasMore) {
                            adapter.stopMore();
                        }
                    }

                    public void onRankError(int code, String message, ListInfo<Anchor> info) {
                        super.onError(code,message,info);
                        // A failed later page that is still current moves page back, so the next
                        // onMoreShow asks for the same page again; a failure on page 3 sets page
                        // to 2, and the next scroll asks for 3. A failure on page 0 leaves page
                        // unchanged.
                        if (requestedPage > 0 && requestedPage == page) {
                            page--;
                        }
                        // Rows already shown stay in place on error; only an empty list goes to
                        // the recycler's a() call.
                        if (adapter.getCount() == 0) {
                            holder.recyclerView.a();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Turns off the pull-to-refresh indicator after BaseObserver's onFinish.
                        holder.recyclerView.setRefreshing(false);
                    }
                });

    }


    private class RankOnlineHolder extends BaseViewHolder {
        /**
         * The initializer runs after super(view) returns; the constructor body then gives the list
         * a vertical LinearLayoutManager.
         */
        private EasyRecyclerView recyclerView = findViewByIdAlt(R.id.easyRecyclerView);

        RankOnlineHolder(View view) {
            super(view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getItemContext()));
        }
    }
}
