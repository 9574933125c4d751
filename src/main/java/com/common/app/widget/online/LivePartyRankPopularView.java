/*
 * Shows the popularity ranking for the current live room in a pull-to-refresh list. It calls
 * getPopularRank with LiveRoomManager.room's room_no and a type string defaulting to "daily". A
 * load starts on every attach and on every pull-to-refresh, and each reply replaces the whole list
 * rather than adding a page. Subscriptions are tracked in a CompositeDisposable and cleared on
 * detach, so replies arriving after the view leaves the window do not update it.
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
import com.common.app.network.response.Anchor;
import com.common.app.network.response.ListInfo;
import com.common.app.ui.live.LiveRoomManager;
import com.common.app.ui.live.party.RankAdapter;
import com.jude.easyrecyclerview.EasyRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class LivePartyRankPopularView extends FrameLayout {
    private RankPopularHolder holder;
    private RankAdapter adapter;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Sent to the server unchanged. It takes effect on the next load, so set it before attach for
     * the first request to use it.
     */
    private String type = "daily";

    public LivePartyRankPopularView(Context context, AttributeSet attrs,
                                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public LivePartyRankPopularView(Context context) {
        this(context,null);
    }

    public LivePartyRankPopularView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The holder is built after the inflated layout is added, and setAdapterWithProgress shows a
     * spinner until the first reply.
     */
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_easyrecycleview,this,false);
        addView(view);

        holder = new RankPopularHolder(view);

        adapter = new RankAdapter(getContext());
        holder.recyclerView.setAdapterWithProgress(adapter);
        holder.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadData();
    }

    @Override
    protected void onDetachedFromWindow() {
        // clear, unlike dispose, leaves the composite able to take the subscription made by the
        // reload on the next attach.
        disposables.clear();
        super.onDetachedFromWindow();
    }

    private void loadData() {
        // LiveRoomManager.room must already be set when a load starts, since its room_no is read
        // here.
        RetrofitClient.getInstance().getApi().getPopularRank(LiveRoomManager.room.room_no,type)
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

                    // The full list is replaced on each reply: the adapter is emptied and then
                    // refilled with the returned rows.
                    public void onRankLoaded(ListInfo<Anchor> info) {
                        adapter.clear();
                        adapter.addAll(info.rows);
                    }

                    // The error goes to BaseObserver's own onError before the list view is
                    // updated.
                    public void onRankError(int code, String message, ListInfo<Anchor> info) {
                       super.onError(code,message,info);
                        holder.recyclerView.a();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Turns off the pull-to-refresh indicator after BaseObserver's onFinish
                        // has run.
                        holder.recyclerView.setRefreshing(false);
                    }
                });
    }

    private class RankPopularHolder extends BaseViewHolder {
        /**
         * The initializer runs after super(view), so it looks up the list in the inflated layout,
         * and the constructor then gives the list a vertical LinearLayoutManager.
         */
        private EasyRecyclerView recyclerView = findViewByIdAlt(R.id.easyRecyclerView);

        RankPopularHolder(View view) {
            super(view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getItemContext()));
        }
    }
}
