/*
 * Shows live rooms as a vertically paged list that starts at the room tapped on the list screen.
 * It takes rooms, room type, page and hasMore from RoomListCache and loads further pages itself.
 * Each room gets a holder by type: 0 plays a pulled stream, -1 joins a party, and any other value
 * shows a finished room. The adapter tracks the current holder, set when the first item binds and
 * again on each page change, and routes start, pause, resume, stop and back presses to it.
 * EventBus Label events trigger Facebook link sharing and fill the send-message view.
 */
package com.common.app.ui.live.broadcast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.common.app.R;
import com.common.app.common.base.ActivityHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.util.GsonProvider;
import com.common.app.common.util.StatusBarUtils;
import com.common.app.common.util.ToastUtils;
import com.common.app.event.Label;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.Room;
import com.common.app.network.response.SendMessage;
import com.common.app.ui.anchor.MyLinearLayoutManger;
import com.common.app.ui.anchor.OnStateChangeListener;
import com.common.app.ui.live.LiveRoomManager;
import com.common.app.widget.online.LiveFinishView;
import com.common.app.widget.online.LivePartyView;
import com.common.app.widget.online.LivePullView;
import com.common.app.widget.online.SendMessageView;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 直播间
 */
public class UserLookLiveActivity extends BaseActivity implements OnStateChangeListener {
    private UserLookLiveActivity.RoomAdapter adapter;
    private ActivityViews views;
    /**
     * Collects Facebook activity results; onActivityResult forwards to it, which is how the share
     * callbacks below are reached.
     */
    private CallbackManager facebookCallbackManager;
    private ShareDialog shareDialog;

    public static Intent newIntent(Context context) {
        return new Intent(context, UserLookLiveActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_live_list);

        views = new ActivityViews(this);
        // Page changes reach onStateChanged, which starts playback of the page now shown.
        views.layoutManager.setOnViewPagerListener(this);
        // Paging continues from where the list screen stopped. page is the page last loaded there
        // and hasMore says whether more remain. Both are read from the cache only here.
        this.page = RoomListCache.page;
        this.hasMore = RoomListCache.hasMore;
        // Registration is skipped if this activity is already registered, since EventBus rejects
        // registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initKeyboardHeightWatcher();
        adapter = new RoomAdapter(this);
        views.recyclerView.setAdapter(adapter);

        adapter.setMore(R.layout.view_load_more_empty, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void a() {
                // Loads only while the last response reported more rooms. page is raised before
                // the request, so the request asks for the following page.
                if (hasMore) {
                    page += 1;
                    loadRooms();
                }
            }

            @Override
            public void b() {

            }

        });

        facebookCallbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        // Each share outcome is logged and reported with a toast; results arrive only through the
        // onActivityResult forwarding.
        shareDialog.registerCallback(facebookCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                com.orhanobut.logger.Logger.d("share onSuccess");
                ToastUtils.show(self(), R.string.share_success);
            }

            @Override
            public void onCancel() {
                com.orhanobut.logger.Logger.d("share onCancel");
                ToastUtils.show(self(), R.string.share_cancel);
            }

            @Override
            public void onError(FacebookException error) {
                com.orhanobut.logger.Logger.d("share onError:" + error.toString());
                ToastUtils.show(self(), R.string.share_fail);
            }

        });

        // Fills the pager from the cached position on, so that room becomes item 0; the holder
        // bound with f() == 0 starts itself, so it plays without a page change.
        adapter.addAll(RoomListCache.getRoomsFromPosition());

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Label event) {
        // hint carries the payload: a link for "live_share_facebook", or a SendMessage in JSON for
        // "live_open_send_message_view". An empty hint, or any other text, is ignored.
        switch (event.text) {
            case "live_share_facebook":
                if (!TextUtils.isEmpty(event.hint)) {
                    shareLink(event.hint);
                }
                break;
            case "live_open_send_message_view":
                if (!TextUtils.isEmpty(event.hint)) {
                    SendMessage message = GsonProvider.getGson().fromJson(event.hint, SendMessage.class);
                    views.sendMessageView.setMessage(message);
                }
                break;
            default:
                break;
        }
    }

    private void shareLink(String url) {
        // When no share dialog can show link content, the call does nothing.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .build();
            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onKeyboardHidden() {
        super.onKeyboardHidden();
        views.sendMessageView.hideKeyboard();
    }

    /**
     * Requests another page of rooms for the pager, adding its rows after those already held.
     */
    private void loadRooms() {
        // Same endpoint as the list screen, with RoomListCache.roomType as the first argument and
        // page as the page in the form body.
        RetrofitClient.getInstance().getApi().getRoomList(RoomListCache.roomType, 1, new ListBody(page).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onSuccess(Object o) {
                        showRooms((ListInfo<Room>) o);
                    }

                    public void showRooms(ListInfo<Room> info) {
                        // Clears only when page is 0 as the response arrives; load-more raises
                        // page before sending, so its responses append.
                        if (page == 0) {
                            adapter.k();
                        }
                        adapter.addAll(info.rows);
                        // The RoomListCache.position rooms left out count as held. Example: 5 left
                        // out and 20 held of info.total 45 keep hasMore true; 5 and 40 turn it
                        // false, adapter.f() runs and load-more stops asking.
                        hasMore = adapter.l() + RoomListCache.position < info.total;
                        if (!hasMore) {
                            adapter.f();
                        }
                    }

                    @Override
                    public void onError(int code, String msg, Object data) {
                        super.onError(code, msg, data);
                        // A failed page is rolled back so the next load-more asks for it again;
                        // page 0 stays at 0.
                        if (page > 0) {
                            page--;
                        }
                    }

                });
    }

    @Override
    public void onStateChanged(int position, boolean isBottom) {
        com.orhanobut.logger.Logger.d("onPage onPageSelected:" + position + "|" + isBottom);
        playCurrentPage();
    }

    private void playCurrentPage() {
        // Takes the first attached child of the recycler view as the current page. With no child
        // the lookup throws and null is returned, and each adapter playback call then does
        // nothing.
        RecyclerView.ViewHolder holder = getCurrentViewHolder();
        adapter.setCurrentHolder(holder);
        adapter.startCurrentPlayback();
    }

    @Override
    protected void onDestroy() {
        com.orhanobut.logger.Logger.d("live live activity onDestroy");
        // LiveRoomManager is released before super.onDestroy() and the current holder is stopped
        // after it; for a party holder, that stop releases LiveRoomManager once more.
        LiveRoomManager.release();
        super.onDestroy();
        adapter.stopCurrentPlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only an online holder is paused; other holders get no call.
        adapter.pauseCurrentPlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume mirrors pause: only an online holder is resumed.
        adapter.resumeCurrentPlayback();
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed whenever the current holder is a party holder whose closeRankIfShown()
        // returns true.
        if (adapter.closeCurrentPartyRankIfShown()) {
            return;
        }
        super.onBackPressed();
    }

    private RecyclerView.ViewHolder getCurrentViewHolder() {
        try {
            View child = views.recyclerView.getChildAt(0);
            return views.recyclerView.getChildViewHolder(child);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private class RoomAdapter extends RecyclerArrayAdapter<Room> {
        /**
         * Holder of the page on screen; every playback, stop and back-press call goes to it. It is
         * null until the first item binds or a page change sets it.
         */
        private RecyclerView.ViewHolder currentHolder;

        RoomAdapter(Context context) {
            super(context);
        }

        @Override
        public int a(int position) {
            return d(position).getType();
        }

        @Override
        public BaseViewHolder a(ViewGroup parent, int viewType) {
            // 0 gives an online holder, -1 a party holder, and any other value, for example 3, a
            // finish holder with no playback.
            switch (viewType) {
                case 0:
                    return new OnlineViewHolder(parent);
                case -1:
                    return new PartyViewHolder(parent);
                default:
                    return new FinishViewHolder(parent);
            }
        }

        void setCurrentHolder(RecyclerView.ViewHolder holder) {
            this.currentHolder = holder;
        }

        /**
         * An online holder resets its stream, a party holder releases LiveRoomManager instead, and
         * a finish holder needs nothing.
         */
        void stopCurrentPlayback() {
            if (currentHolder != null) {
                if (currentHolder instanceof OnlineViewHolder) {
                    ((OnlineViewHolder) currentHolder).stopPlayback();
                } else if (currentHolder instanceof PartyViewHolder) {
                    LiveRoomManager.release();
                }
            }
        }

        void pauseCurrentPlayback() {
            if (currentHolder != null && currentHolder instanceof OnlineViewHolder) {
                ((OnlineViewHolder) currentHolder).pausePlayback();
            }
        }

        void resumeCurrentPlayback() {
            if (currentHolder != null && currentHolder instanceof OnlineViewHolder) {
                ((OnlineViewHolder) currentHolder).resumePlayback();
            }
        }

        void startCurrentPlayback() {
            // Online holders rejoin their stream and party holders join their room; finish holders
            // are left alone.
            if (currentHolder != null) {
                if (currentHolder instanceof OnlineViewHolder) {
                    ((OnlineViewHolder) currentHolder).startPlayback();
                } else if (currentHolder instanceof PartyViewHolder) {
                    ((PartyViewHolder) currentHolder).startParty();
                }
            }
        }

        public boolean closeCurrentPartyRankIfShown() {
            // Non-party holders and null return false, so back presses pass through to the default
            // handling.
            if (currentHolder != null && currentHolder instanceof PartyViewHolder) {
                return ((PartyViewHolder) currentHolder).closeRankIfShown();
            }
            return false;
        }

    }

    /**
     * Page for type -1 rooms, driving a LivePartyView.
     */
    private class PartyViewHolder extends BaseViewHolder<Room> {
        private LivePartyView partyView;

        PartyViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_live_party);
            partyView = (LivePartyView) b(R.id.live_party_view);
        }

        @Override
        public void a(Room data) {
            super.a(data);
            partyView.setData(data);
            // The holder bound with f() == 0 joins at once and becomes current, so the first page
            // plays before any page change.
            if (f() == 0) {
                startParty();
                adapter.setCurrentHolder(this);
            }
        }

        void startParty() {
            partyView.joinRoom();
        }

        boolean closeRankIfShown() {
            return partyView.closeRankIfShown();
        }

    }

    /**
     * Page for type 0 rooms; each playback call maps onto one LivePullView method.
     */
    private class OnlineViewHolder extends BaseViewHolder<Room> {
        private LivePullView pullView;

        OnlineViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_user_live);
            pullView = (LivePullView) b(R.id.live_online_view);
        }

        @Override
        public void a(Room data) {
            super.a(data);
            pullView.setData(data);
            // Same first-item rule as the party holder: f() == 0 starts playback and makes this
            // holder current.
            if (f() == 0) {
                startPlayback();
                adapter.setCurrentHolder(this);
            }
        }

        void startPlayback() {
            pullView.rejoinRoom();
        }

        void stopPlayback() {
            pullView.onStateReset();
        }

        void pausePlayback() {
            pullView.onViewPause();
        }

        void resumePlayback() {
            pullView.onViewResume();
        }

    }

    /**
     * Page for rooms of any other type; it only shows data and has no playback hooks.
     */
    private class FinishViewHolder extends BaseViewHolder<Room> {
        private LiveFinishView finishView;

        FinishViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_user_live_finish);
            finishView = (LiveFinishView) b(R.id.live_finish_view);
        }

        @Override
        public void a(Room data) {
            super.a(data);
            finishView.setData(data);
        }

    }

    /**
     * Looks up the pager and the send-message view and installs MyLinearLayoutManger, which
     * onCreate then hooks to onStateChanged, so this must be built first.
     */
    private class ActivityViews extends ActivityHelper {
        private RecyclerView recyclerView;
        private MyLinearLayoutManger layoutManager;
        private SendMessageView sendMessageView;

        ActivityViews(Activity context) {
            super(context);
            this.recyclerView = findViewAlt(R.id.recyclerView);
            this.layoutManager = new MyLinearLayoutManger(context);
            this.recyclerView.setLayoutManager(layoutManager);

            sendMessageView = findViewAlt(R.id.send_message_view);
        }

    }

}
