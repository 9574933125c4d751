/*
 * Shows live rooms of one room type in a two-column grid, loading them a page at a time from
 * getRoomList on an IO thread and handling results on the main thread. page and hasMore hold the
 * paging state. Load-more raises page, while swipe refresh and the "live_refresh_room_list" event
 * reset it to 0 so the next response replaces the rows. Each response is checked against the page
 * it was sent for, so stale pages are dropped. Tapping a room copies the held rooms and the paging
 * state into RoomListCache and opens UserLookLiveActivity.
 */
package com.common.app.ui.live.broadcast;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.R;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.event.Label;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.Room;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 直播房间列表
 */
public class RoomListFragment extends BaseFragment {
    private RoomListHolder holder;

    private RoomListAdapter adapter;

    /**
     * Room type sent as the first getRoomList argument; it stays 1 unless the "data_page" argument
     * replaces it in initView.
     */
    private int roomType = 1;

    /**
     * Puts roomType under "data_page", the key initView reads back, so both places must use the
     * same key.
     */
    public static Fragment newInstance(int roomType) {
        RoomListFragment fragment = new RoomListFragment();
        Bundle args = new Bundle();
        args.putInt("data_page", roomType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on the main thread; only the "live_refresh_room_list" text reloads, and any other Label
     * is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Label event) {
        switch (event.text) {
            case "live_refresh_room_list":
                resetAndReload();
                break;
            default:
                break;
        }

    }

    /**
     * Setting page to 0 makes handleRooms call adapter.k() before adding the new rows.
     */
    private void resetAndReload() {
        this.page = 0;
        loadRooms();
    }

    @Override
    protected void initView(View view) {
        holder = new RoomListHolder(view);
        if (getArguments() != null) {
            this.roomType = getArguments().getInt("data_page", 1);
        }
        adapter = new RoomListAdapter(getActivity());
        holder.list.setAdapterWithProgress(adapter);
        // EventBus rejects registering the same subscriber twice, so registration is skipped when
        // this fragment is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        adapter.setMore(R.layout.view_load_more_empty, new RecyclerArrayAdapter.OnMoreListener() {

            @Override
            public void a() {
                // hasMore holds whether more rooms remain, as computed in handleRooms. page
                // is the page number sent in the form body.
                if (hasMore) {
                    page += 1;
                    loadRooms();
                }
            }

            @Override
            public void b() {

            }

        });

        holder.list.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh takes the same path as the refresh event: back to page 0, then
                // reload.
                page = 0;
                loadRooms();
            }

        });

        loadRooms();

    }

    private void loadRooms() {
        // Snapshot of the page this request asks for, so its response can be matched against page.
        // Example: load-more sends page 2, then a refresh sets page to 0; when page 2's rows
        // arrive, 2 > 0 and they are dropped instead of being appended to the refreshed grid.
        final int requestPage = page;
        RetrofitClient.getInstance().getApi().getRoomList(roomType, 1, new ListBody(page).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onError(int error, String message, Object data) {
                        // The error payload is cast to ListInfo<Room> before handleError passes it
                        // on to the base observer.
                        handleError(error, message, (ListInfo<Room>) data);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        handleRooms((ListInfo<Room>) o);
                    }

                    public void handleRooms(ListInfo<Room> info) {
                        if (requestPage > page) {
                            return;
                        }
                        // Tested on requestPage rather than page, so a first-page response still
                        // replaces the rows even if load-more raised page while it was in flight.
                        if (requestPage == 0) {
                            adapter.k();
                        }
                        adapter.addAll(info.rows);
                        // Example: 40 rows held of info.total 40 sets hasMore false and calls
                        // adapter.f(). Load-more then does nothing until a refresh or refresh
                        // event resets page.
                        hasMore = adapter.l() < info.total;
                        if (!hasMore) {
                            adapter.f();
                        }
                    }

                    public void handleError(int error, String message, ListInfo<Room> info) {
                        super.onError(error, message, info);
                        // Rolls page back only if the failed request is still the newest and is
                        // not the first page. Example: page is 3 and the page 3 request fails, so
                        // page returns to 2 and the next load-more asks for 3 again; if a refresh
                        // had already set page to 0, nothing changes.
                        if (requestPage > 0 && page == requestPage) {
                            page--;
                        }
                        // holder.list.a() is called only while adapter.l() is 0; otherwise nothing
                        // more happens on error.
                        if (adapter.l() == 0) {
                            holder.list.a();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops the swipe refresh indicator whenever the observer reports that it
                        // has finished.
                        holder.list.setRefreshing(false);

                    }

                });

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    /**
     * Looks up the recycler view and lays it out as a two-column grid, with SpaceDecoration(14)
     * between items.
     */
    private class RoomListHolder extends com.common.app.common.base.BaseViewHolder {
        private EasyRecyclerView list;

        RoomListHolder(View view) {
            super(view);
            this.list = findViewByIdAlt(R.id.easyRecyclerView);
            this.list.setLayoutManager(new GridLayoutManager(getItemContext(), 2));
            this.list.a(new SpaceDecoration(14));
        }

    }

    /**
     * Binds Room rows into item_live_list cards; every row uses the same RoomItemHolder.
     */
    public class RoomListAdapter extends RecyclerArrayAdapter<Room> {

        RoomListAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder a(ViewGroup parent, int viewType) {
            return new RoomItemHolder(parent);
        }

        private class RoomItemHolder extends BaseViewHolder<Room> {
            private ImageView avatarImage;
            private TextView nameText;
            private TextView addressText;
            private TextView numberText;
            private TextView priceText;
            private ImageView labelImage;
            private ImageView offlineImage;
            private View onlineView;

            RoomItemHolder(ViewGroup parent) {
                super(parent, R.layout.item_live_list);
                this.avatarImage = (ImageView) b(R.id.iv_image);
                this.nameText = (TextView) b(R.id.tv_name);
                this.addressText = (TextView) b(R.id.tv_address);
                this.numberText = (TextView) b(R.id.tv_number);
                this.priceText = (TextView) b(R.id.tv_price);
                this.labelImage = (ImageView) b(R.id.iv_label);
                this.offlineImage = (ImageView) b(R.id.iv_offline);
                this.onlineView = b(R.id.ll_live_online_view);
            }

            @Override
            public void a(Room data) {
                super.a(data);
                // Photo, nickname, city and total are filled on each bind; total is shown as plain
                // digits.
                ImageLoader.getInstance().display(e(), data.photo, avatarImage, ImageOptions.defaultImageOptions());
                nameText.setText(data.nickname);
                addressText.setText(data.city);
                numberText.setText(String.valueOf(data.total));

                // A positive price shows the label, then mode picks its wording and icon: mode 1
                // is the ticket text, mode 2 the time text, and any other mode hides the label
                // again. Example: price 5 with mode 2 shows the time text with the live_time icon;
                // price 0 with mode 1 sets the ticket text, but the label stays hidden.
                priceText.setVisibility(data.price > 0 ? View.VISIBLE : View.GONE);
                if (data.mode == 1) {
                    priceText.setText(String.format(getString(R.string.list_ticket_price_rose_s), String.valueOf(data.price)));
                    priceText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ticket, 0, 0, 0);
                } else if (data.mode == 2) {
                    priceText.setText(String.format(getString(R.string.list_time_price_rose_s), String.valueOf(data.price)));
                    priceText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_time, 0, 0, 0);
                } else {
                    priceText.setVisibility(View.GONE);
                }

                // Visibilities are reset on every bind because holders are reused; without this, a
                // holder that showed an offline room would keep its viewer count hidden for the
                // next room.
                offlineImage.setVisibility(View.GONE);
                numberText.setVisibility(View.VISIBLE);
                onlineView.setVisibility(View.VISIBLE);
                // Type -1 shows the party icon. Type 0 with state 0 shows the best icon only when
                // is_recommend is 1, while type 0 with any other state switches to the offline
                // look, with count and online view hidden. Other types show no label.
                switch (data.type) {
                    case -1:
                        labelImage.setImageResource(R.drawable.party_live_show_icon);
                        labelImage.setVisibility(View.VISIBLE);
                        break;
                    case 0:
                        if (data.state == 0) {
                            labelImage.setVisibility(data.is_recommend == 1 ? View.VISIBLE : View.GONE);
                            labelImage.setImageResource(R.drawable.best_live_show_icon);
                        } else {
                            labelImage.setVisibility(View.GONE);
                            offlineImage.setVisibility(View.VISIBLE);
                            numberText.setVisibility(View.GONE);
                            onlineView.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        labelImage.setVisibility(View.GONE);
                        break;
                }

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copies hasMore, page, roomType, f() as position and this adapter's m()
                        // into RoomListCache before the live screen opens, since the activity
                        // reads them in onCreate and loadRooms. The cache list is cleared in place
                        // first, so it holds only this list's rooms.
                        RoomListCache.hasMore = hasMore;
                        RoomListCache.page = page;
                        RoomListCache.roomType = roomType;
                        RoomListCache.position = f();
                        RoomListCache.clearRooms();
                        RoomListCache.rooms.addAll(RoomListAdapter.this.m());
                        ActivityNavigator.startActivity(e(), UserLookLiveActivity.newIntent(e()));
                    }
                });
            }

        }

    }

}
