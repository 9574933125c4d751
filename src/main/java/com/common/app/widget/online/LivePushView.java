/*
 * Runs a live-room screen as a FrameLayout in one of two modes: broadcaster, through startLive,
 * which joins the RTC channel and chat room and starts the camera preview, or viewer, through
 * setData, which only binds room data and shows the loading state. RTC callbacks reach
 * rtcEngineHandler, which posts UI work through App.getCommonHelper() to switch the online-state
 * view, show network tips, renew tokens and refresh income and online users every 30 seconds of
 * call time. While the view is attached, EventBus Label events feed chat text, unread counts and
 * raw room messages into handleRoomMessage and appendMessage. VIP join animations go through
 * AnchorQueue one at a time, and each playback asks the queue for the next after a fixed delay.
 * The room field is shared by nearly every method and must be set by startLive or setData before
 * most network calls, because they read room.room_no.
 */
package com.common.app.widget.online;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.R;
import com.common.app.svga.SvgaLoader;
import com.common.app.callback.RtcEventListener;
import com.common.app.callback.RtcEngineManager;
import com.common.app.camera.CameraRenderer;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.GsonProvider;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.XRecyclerView;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.common.widget.XDrawerLayout;
import com.common.app.event.Label;
import com.common.app.gift.LiveSharePopup;
import com.common.app.gift.SingleGiftPopup;
import com.common.app.im.LiveChatActivity;
import com.common.app.im.message.LiveMessage;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.ActivityData;
import com.common.app.network.response.Anchor;
import com.common.app.network.response.LiveIncome;
import com.common.app.network.response.LiveRoom;
import com.common.app.network.response.ResultData;
import com.common.app.network.response.Room;
import com.common.app.network.response.RoomMessage;
import com.common.app.network.response.SendMessage;
import com.common.app.network.response.Share;
import com.common.app.network.session.UserPrefs;
import com.common.app.share.LineShare;
import com.common.app.ui.App;
import com.common.app.ui.live.LiveRoomManager;
import com.common.app.ui.live.broadcast.LiveOnlineUserActivity;
import com.common.app.ui.live.broadcast.OnLookUserListener;
import com.common.app.ui.live.broadcast.RankAnchorActivity;
import com.common.app.ui.live.broadcast.RankLiveActivity;
import com.common.app.ui.live.broadcast.RoomMessageAdapter;
import com.common.app.ui.message.TaskQueue;
import com.common.app.widget.AnchorQueue;
import com.common.app.widget.dialog.AnchorDialog;
import com.common.app.widget.gift.GiftShowView;
import com.common.app.widget.live.PeriodicTimer;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.opensource.svgaplayer.SVGAImageView;
import com.orhanobut.logger.Logger;

import de.hdodenhof.circleimageview.CircleImageView;

import io.agora.rtc.IRtcEngineEventHandler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * live room view
 */
public class LivePushView extends FrameLayout implements OnLookUserListener,
        TaskQueue.OnQueueTaskListener<Anchor> {
    /**
     * Holder created once in initViews; it owns every child view of the inflated layout and the
     * share-button timer.
     */
    private LivePushViews     views;
    private RoomMessageAdapter  messageAdapter;
    private AnchorRankAdapter  onlineAdapter;
    private CameraRenderer    beautyCamera;
    /**
     * Null until startLive or setData runs. Several methods read room.room_no without a null
     * check, so they need one of those two calls first.
     */
    private Room              room;
    /**
     * isHost is true after startLive and false after setData, and it decides the follow button's
     * visibility, what the close button does and whether onRtcStats may show the offline state.
     * isUserOffline is set only when a remote user leaves with a reason other than 1, and once set
     * it stops the periodic refreshes in onRtcStats.
     */
    private boolean           isHost, isUserOffline;
    /**
     * Reset to false in joinChannel and set to true on detach; the join-retry loop in joinChatRoom
     * checks it before each retry.
     */
    private boolean           chatRoomQuit;
    /**
     * Queue of anchors whose join animation is waiting; this view is its listener and gets each
     * anchor in onTaskReady.
     */
    private AnchorQueue       taskQueue;
    private OnLiveChangeListener liveChangeListener;

    /**
     * Shared RTC callback object, registered with RtcEngineManager in startLive and removed on
     * detach. UI changes from these callbacks are wrapped in App.getCommonHelper().post instead of
     * touching views directly.
     */
    private RtcEventListener rtcEngineHandler = new RtcEventListener() {

        @Override
        public void onUserOffline(int uid, int reason) {
            Logger.d("room onUserOffline:" + uid + "-reason->" + reason);
            App.getCommonHelper().post(new Runnable() {
                @Override
                public void run() {
                    // Reason 1 shows only the offline state and leaves refreshes running; any
                    // other reason also sets isUserOffline, which ends the periodic refreshes and
                    // shows the finished state.
                    if (reason == 1) {
                        views.onlineStateView.showOffline();
                    } else {
                        isUserOffline = true;
                        views.onlineStateView.showFinished();
                    }
                }
            });
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            Logger.d("room onUserJoined:" + uid);
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            Logger.d("room onRejoinChannelSuccess:" + uid);
            // The same type-21 message with the host anchor is sent after a successful chat-room
            // join, so a reconnect announces itself to the room the same way as the first join.
            RoomMessage message = new RoomMessage();
            message.type = 21;
            message.anchor = room.anchor;
            LiveRoomManager.sendRoomMessageById(room.room_no, message);
        }

        @Override
        public void onTokenPrivilegeWillExpire(String toke) {
            // Both token callbacks share renewRoomToken, which fetches a new token from the server
            // and hands it to the engine.
            renewRoomToken();
        }

        @Override
        public void onRequestToken() {
            renewRoomToken();
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            // State 5 is split by reason: 3 leads to the kick handling below, 9 to a token
            // renewal, and any other reason is ignored.
            if (state == 5) {
                // kick out
                if (reason == 3) {
                    App.getCommonHelper().post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(getContext(), R.string.live_kick_room_msg);
                            views.onlineStateView.showKicked();
                        }
                    });
                    // This type-8 message is built and sent on the callback thread directly,
                    // outside the posted runnable that shows the toast and kicked state.
                    RoomMessage message = new RoomMessage();
                    message.type = 8;
                    message.anchor = room.anchor;
                    LiveRoomManager.sendRoomMessageById(room.room_no, message);

                    //TOKEN_ERROR
                } else if (reason == 9) {
                    renewRoomToken();
                }
            } else if (state == 4 && reason == 2) {
                // State 4 with reason 2 shows the network tip, and state 3 with reason 1 hides it;
                // other combinations leave it as it is.
                App.getCommonHelper().post(new Runnable() {
                    @Override
                    public void run() {
                        views.networkTip.setVisibility(VISIBLE);
                        views.networkTip.setText(R.string.room_anchor_network_state);
                        // when the interruption lasts more than 60 seconds, alert the user
                        App.getCommonHelper()
                                .postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The visibility check is what stops the escalation: if a
                                        // state-3/reason-1 callback hid the tip within the 60000
                                        // ms, the text is left alone.
                                        if (views.networkTip.getVisibility() == VISIBLE) {
                                            views.networkTip.setText(R.string.
                                                    room_anchor_re_open);
                                        }
                                    }
                                }, 60000);
                    }
                });
            } else if (state == 3 && reason == 1) {
                App.getCommonHelper().post(new Runnable() {
                    @Override
                    public void run() {
                        views.networkTip.setVisibility(GONE);
                    }
                });
            }
        }

        @Override
        public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {
            super.onRtcStats(stats);
            Logger.d("room onRtcStats users:" + stats.users + "|" + isUserOffline);
             // Viewer only: when the stats count a single user in the channel and the host has not
             // been marked offline, the viewer is taken to be alone and the offline state is
             // shown.
             if (!isHost && stats.users == 1 && !isUserOffline) {
                App.getCommonHelper().post(new Runnable() {
                    @Override
                    public void run() {
                        views.onlineStateView.showOffline();
                    }
                });
            }
            // refresh income and online users
            if (isUserOffline) {
                return;
            }
            // The two parity branches refresh at a multiple of 30 seconds or one second after it,
            // so stats arriving on either odd or even seconds still trigger. Example:
            // totalDuration 30 refreshes through the even branch, 31 through the odd branch (31 -
            // 1 = 30), and 32 or 33 do nothing; 0 also passes the even test.
            if (stats.totalDuration % 2 == 0) {
                if (stats.totalDuration % 30 == 0) {
                    refreshIncome();
                    refreshOnlineUsers();
                }
            } else {
                if ((stats.totalDuration - 1) % 30 == 0) {
                    refreshIncome();
                    refreshOnlineUsers();
                }
            }
        }

    };

    public LivePushView(Context context) {
        this(context, null);
    }

    public LivePushView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the layout, adapters and queue exist as soon as the view is
     * built, before any room is set.
     */
    public LivePushView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflated with attachToRoot false and then added explicitly, so the inflated root becomes
        // the single child of this FrameLayout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_live_push_online, this, false);
        views = new LivePushViews(view);
        addView(view);

        // Both adapters take this view as their OnLookUserListener, so tapping a user in the rank
        // list or in a chat message opens the same anchor card through onLookUser.
        onlineAdapter = new AnchorRankAdapter(getContext());
        onlineAdapter.setOnClickLookUserListener(this);
        views.rankList.setAdapter(onlineAdapter);
        //adapter
        messageAdapter = new RoomMessageAdapter(getContext());
        messageAdapter.setOnClickLookUserListener(this);
        views.messageList.setAdapter(messageAdapter);
        views.messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll callback on the message list hides the new-message tip that
                // appendMessage shows when the user is not at the bottom.
                views.newMessageTip.setVisibility(GONE);
            }
        });

        // vip
        taskQueue = new AnchorQueue();
        // With this view as listener, each anchor released by the queue comes back through
        // onTaskReady and is played by playVipAnim.
        taskQueue.setOnQueueTaskListener(this);
    }

    public void setBeautyCamera(CameraRenderer beautyCamera) {
        // Must be set before startPreview or startLive, since startPreview dereferences it without
        // a check; the switch-camera click checks for null instead.
        this.beautyCamera = beautyCamera;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Label label) {
        switch (label.text) {
            case "live_chat_refresh_un_message_num":
                // Asks RongIM for the unread count of private conversations; a null result leaves
                // the badge as it is, and an error hides it by passing zero.
                RongIM.getInstance().getUnreadCount(new RongIMClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleUnreadCount((Integer) o);
                    }

                    private void handleUnreadCount(Integer o) {
                        if (o != null) {
                            // show unread message count
                            showUnreadCount(o);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        showUnreadCount(0);
                    }
                }, Conversation.ConversationType.PRIVATE);
                break;
            case "live_chat_un_message_num":
                // The hint must be a decimal number here; a non-numeric hint makes
                // Integer.parseInt throw.
                showUnreadCount(Integer.parseInt(label.hint));
                break;
            case "live_buy_ticket":
                // user send buy ticket message to live room
                Logger.d("im send ticket");
                // Sends a type-20 message carrying an anchor built for the current user, addressed
                // to the room owner's ltid within this room.
                RoomMessage message = new RoomMessage();
                message.type = 20;
                message.anchor = Anchor.createUserAnchor();
                LiveRoomManager.sendRoomMessageToTarget(room.ltid, room.room_no, message);
                break;
            case "live_send_gift":
                // send gift
                views.giftButton.performClick();
                break;
            case "live_send_message":
                // Empty hints are skipped before parsing here; the kick case below parses its hint
                // without that check and tests the parsed result for null instead.
                if (!TextUtils.isEmpty(label.hint)) {
                    appendMessage(GsonProvider.getGson()
                            .fromJson(label.hint, RoomMessage.class));
                }
                break;
            case "live_kick_user":
                RoomMessage message1 = GsonProvider.getGson()
                        .fromJson(label.hint, RoomMessage.class);
                if (message1 != null) {
                    appendMessage(message1);
                }
                break;
            case "live_add_manage":
                if (!TextUtils.isEmpty(label.hint)) {
                    RoomMessage m = GsonProvider.getGson().fromJson(label.hint, RoomMessage.class);
                    appendMessage(m);
                }
                break;
            case "live_cancel_manage":
                if (!TextUtils.isEmpty(label.hint)) {
                    RoomMessage m2 = GsonProvider.getGson().fromJson(label.hint, RoomMessage.class);
                    appendMessage(m2);
                }
                break;
            case "live_open_send_at_message_view":
                // Builds a SendMessage with an empty third argument and the hint as the fourth,
                // then reposts it as the same open-send-message event the send button posts.
                SendMessage sendMessage = new SendMessage(room.room_no, room.anchor, "", label.hint);
                EventBus.getDefault().post(new Label("live_open_send_message_view",
                        GsonProvider.getGson().toJson(sendMessage)));
                break;
            case "live_chat_message":
                if (!TextUtils.isEmpty(label.hint)) {
                    LiveMessage liveMessage = GsonProvider.getGson()
                            .fromJson(label.hint, LiveMessage.class);
                    // Messages whose room_no differs from the current room are dropped without
                    // being parsed further.
                    if (TextUtils.equals(liveMessage.getRoom_no(), room.room_no)) {
                        handleRoomMessage(liveMessage.getMessage());
                    }
                }
                break;
            default:
                break;
        }
    }

    private void showUnreadCount(int unreadMsgCount) {
        // Counts above 99 are capped in the badge text: 5 shows "5", 150 shows "99+", and 0 or a
        // negative count hides the badge.
        if (unreadMsgCount > 0) {
            views.redDotTip.setVisibility(VISIBLE);
            views.redDotTip.setText(unreadMsgCount > 99 ? "99+" : String.valueOf(unreadMsgCount));
        } else {
            views.redDotTip.setVisibility(GONE);
        }
    }

    private void updateActivities(LiveIncome data) {
        // The lottery-egg entry, when lottery_egg is 0, is placed first and the server's in_page
        // activities follow it.
        List<ActivityData> list = new ArrayList<>();
        // lottery egg
        if (data.lottery_egg == 0) {
            list.add(new ActivityData(1, R.drawable.live_lottery));
        }
        list.addAll(data.in_page);
        views.activityView.showActivities(list);
    }

    private void refreshIncome() {
        // Returns early while no room is set; on success it updates the weekly rank, the viewer
        // count, the activity list and, when is_banned is 1, the banned state.
        if (room == null) return;
        RetrofitClient.getInstance().getApi().getLiveIncome(room.room_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LiveIncome>() {
                    @Override
                    public void onSuccess(LiveIncome data) {
                        views.setWeekRank(data.weekly);
                        views.roomNum.setText(String.format(getContext().getString(R.string.live_room_number_s),
                                String.valueOf(data.count)));
                        //update activities
                        updateActivities(data);
                        if (data.is_banned == 1) {
                            views.onlineStateView.showBanned();
                        }
                    }
                });
    }

    private void refreshOnlineUsers() {
        // Unlike refreshIncome this does not check room for null, so it relies on startLive or
        // setData having run.
        RetrofitClient.getInstance().getApi().getHostinList(room.room_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<Anchor>>() {
                    @Override
                    public void onSuccess(List<Anchor> list) {
                        updateOnlineUsers(list);
                    }
                });
    }


    public void setOnLiveChangeListener(OnLiveChangeListener listener) {
        this.liveChangeListener = listener;
    }

    public void updateOnlineUsers(List<Anchor> accounts) {
        // A list of exactly 4 is cut to its first 3 entries; any other size is shown whole, so 4
        // accounts give 3 items while 5 give 5.
        onlineAdapter.clear();
        if (accounts.size() == 4) {
            onlineAdapter.setItems(accounts.subList(0, 3));
        } else {
            onlineAdapter.setItems(accounts);
        }
    }

    public void startPreview() {
        // The engine's video source is pointed at the camera's frame consumer before the surface
        // is created and the camera opened, and the container is emptied first so repeated calls
        // do not stack surface views.
        RtcEngineManager.engine.setVideoSource(beautyCamera.getFrameConsumer());
        beautyCamera.createSurfaceView();
        //add camera view
        views.container.removeAllViews();
        views.container.addView(beautyCamera.getSurfaceView());
        beautyCamera.openCamera();
    }

    @Override
    public void onLookUser(Anchor anchor) {
        showAnchorCard(getContext(), anchor);
    }

    private void handleRoomMessage(String liveMessage) {
        // Parses the raw string and dispatches on its type; types not listed in the switch are
        // ignored.
        RoomMessage roomMessage = RoomMessage.getRoomMessage(liveMessage);
        // dispatch by message type
        switch (roomMessage.type) {
            case 4:
                appendMessage(roomMessage);
                break;
            case 3:
                List<String> names = new ArrayList<>();
                // For type 3 the nicknames of all listed anchors are joined with "、" into the
                // message text before it is shown and animated; for example two anchors named A
                // and B give "A、B".
                for (Anchor a : roomMessage.anchors) {
                    names.add(a.nickname);
                }
                roomMessage.message = TextUtils.join("、", names);
                appendMessage(roomMessage);
                views.giftView.addGift(roomMessage);
                refreshOnlineUsers();
                refreshIncome();
                break;
            case 16:
                // Type 16 refreshes the online-state view only when the message carries a positive
                // price, and is appended either way.
                if (roomMessage.price > 0) {
                    views.onlineStateView.refresh();
                }
                appendMessage(roomMessage);
                break;
            case 17:
                appendMessage(roomMessage);
                break;
            case 20:
            case 24:
                appendMessage(roomMessage);
                break;
            case 11:
                refreshIncome();
                break;
            case 2:
                appendMessage(roomMessage);
                refreshIncome();
                refreshOnlineUsers();
                // A type-2 message queues the joining anchor's animation only when it has a
                // non-empty vip_anim; others only add the chat line and refresh.
                if (!TextUtils.isEmpty(roomMessage.anchor.vip_anim)) {
                    taskQueue.enqueue(roomMessage.anchor);
                }
                break;
        }
    }

    public void startLive(Room room) {
        // isHost is set before bindRoom because bindRoom reads it to hide the follow button, and
        // the RTC listener is added before joinChannel so callbacks from the join are not lost.
        this.room = room;
        this.isHost = true;
        this.views.bindRoom(room);
        // rtc event handler
        rtcEngineHandler.setChannelName(room.room_no);
        RtcEngineManager.addListener(rtcEngineHandler);
        // join channel
        joinChannel(room);
        // set online state view data
        views.onlineStateView.setData(room);
        // create and start preview
        startPreview();
    }

    public void setData(Room room) {
        // Viewer mode binds data and shows loading only; it neither joins the channel nor
        // registers the RTC listener here.
        this.room = room;
        this.isHost = false;
        this.views.bindRoom(room);
        // set online state view data
        views.onlineStateView.setData(room);
        views.onlineStateView.showLoading();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.d("live onAttachedToWindow");
        // Registration is guarded because EventBus rejects registering the same subscriber twice,
        // which could happen if the view is reattached while still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The timer is cancelled on detach, so reattaching restarts the share-button animation;
        // the running check avoids scheduling it twice.
        if (!views.shareTimer.isRunning()) {
            views.startShareAnim();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.d("live onDetachedFromWindow");
        // Teardown order: stop RTC and EventBus callbacks first, then leave the chat room and
        // report leaving, then reset the message list, state view, gifts and timer so a reattach
        // starts clean.
        RtcEngineManager.removeListener(rtcEngineHandler);
        EventBus.getDefault().unregister(this);
        // quitChatRoom and reportLeave dereference room, so they are skipped when detaching
        // before startLive or setData.
        if (room != null) {
            chatRoomQuit = true;
            quitChatRoom();
            //report leave
            reportLeave();
        }

        // clear all message
        messageAdapter.clear();
        views.onlineStateView.showLoading();
        //clear gift
        views.giftView.clearGifts();
        views.shareTimer.cancel();
    }

    private void reportLeave() {
        // leave room
        RetrofitClient.getInstance().getApi().exitRoom(room.room_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {

                    }
                });
    }

    @Override
    public void onTaskReady(Anchor task) {
        // play the vip join animation
        playVipAnim(task);
    }

    @Override
    public void onQueueEmpty() {

    }

    private void joinChannel(Room room) {
        // The token comes from the room argument while the channel name comes from this.room;
        // startLive passes the same object, so both match there. The uid is room.ltid parsed as an
        // int, so a non-numeric ltid throws.
        try {
            RtcEngineManager.setClientRole(1);
            int status = RtcEngineManager.engine.joinChannel(room.room_token, this.room.room_no, "live user Data", Integer.parseInt(room.ltid));
            Logger.d("room join result:" + status);
            // chatRoomQuit is cleared before joinChatRoom so its retry loop is allowed to run.
            chatRoomQuit = false;
            joinChatRoom();
            refreshOnlineUsers();
            views.bindFollow(room);
        } catch (Exception e) {
            e.printStackTrace();
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        }
    }

    private void joinChatRoom() {
        // On success the adapter learns the room and host, a system line and a type-21 message are
        // added, and local audio is turned on; refreshIncome is called from the callback itself,
        // outside the posted runnable.
        RongIM.getInstance().joinChatRoom(room.room_no, -1, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                Logger.d("Rong join chat room success");
                App.getCommonHelper().post(new Runnable() {
                    @Override
                    public void run() {
                        messageAdapter.setRoomNo(room.room_no);
                        messageAdapter.setAnchor(room.anchor);
                        // system message
                        appendMessage(RoomMessage.getSystemRoomMessage());
                        RoomMessage message = new RoomMessage();
                        message.type = 21;
                        message.anchor = room.anchor;
                        LiveRoomManager.sendRoomMessageById(room.room_no, message);

                        RtcEngineManager.setLocalAudioEnabled(true);
                    }
                });
                refreshIncome();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // The join is retried every second for as long as errors keep coming, until the
                // chat room is quit.
                Logger.d("Rong join chat room onError:" + errorCode.getMessage());
                App.getCommonHelper().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!chatRoomQuit) {
                            joinChatRoom();
                        }
                    }
                }, 1000);
            }
        });
    }

    private void quitChatRoom() {
        // Only logs the outcome; no state depends on whether leaving succeeded.
        RongIM.getInstance().quitChatRoom(room.room_no, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
               Logger.d("Rong leave room success");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Logger.d("Rong leave room error:" + errorCode.getMessage());
            }
        });
    }

    public void appendMessage(RoomMessage message) {
        // The bottom check runs before the message is added, because the new item can make the
        // list scrollable and would hide that the user was already at the end.
        if (messageAdapter != null) {
            boolean isBottom = isAtBottom();
            messageAdapter.add(message);
            if (isBottom) {
                scrollToLatest();
            } else {
                // When the user has scrolled up, the list stays where it is and the tip is shown;
                // its click listener is set again on each call and jumps to the latest message.
                views.newMessageTip.setVisibility(VISIBLE);
                views.newMessageTip.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scrollToLatest();
                    }
                });
            }
        }
    }

    public boolean isAtBottom() {
        int scrollState = views.messageList.getScrollState();
        // True only when the list cannot scroll further down and is idle, so a list that is still
        // flinging counts as not at the bottom.
        return !views.messageList.canScrollVertically(1) && scrollState == RecyclerView.SCROLL_STATE_IDLE;
    }

    public void scrollToLatest() {
        views.messageList.scrollToPosition(messageAdapter.getItemCount() - 1);

    }

    private void renewRoomToken() {
        // Fetches a fresh token for the current room and passes it to the engine; it dereferences
        // room, so it needs startLive or setData first.
        RetrofitClient.getInstance().getApi().getRoomToken(room.room_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LiveRoom>() {
                    @Override
                    public void onSuccess(LiveRoom liveRoom) {
                        renewToken(liveRoom);
                    }

                    private void renewToken(LiveRoom liveRoom) {
                        RtcEngineManager.engine.renewToken(liveRoom.room_token);
                    }
                });
    }


    /**
     * user card
     */
    public void showAnchorCard(Context context, Anchor anchor) {
        // No card is shown for the current user's own ltid; for anyone else the card data is
        // loaded with a loading dialog.
        if (UserPrefs.getInstance().isCurrentUser(anchor.ltid)) {
            // skip self
            return;
        }
        final LoadingDialog dialog = DialogUtils.showLoadingDialog(context);
        RetrofitClient.getInstance().getApi().getRoomAnchorInfo(anchor.ltid, room.room_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Anchor>(context, dialog) {
                    @Override
                    public void onSuccess(Anchor liveAnchor) {
                        showDialog(liveAnchor);
                    }

                    private void showDialog(Anchor mAnchor) {
                        // is_anchor is derived by comparing the loaded user's ltid with the room
                        // owner's ltid: 1 when they match, 0 otherwise.
                        mAnchor.is_anchor = TextUtils.equals(mAnchor.ltid, room.ltid) ? 1 : 0;
                        new AnchorDialog.Builder(context)
                                .setAnchor(mAnchor)
                                .setHostAnchor(room.anchor)
                                .setRestricted(true)
                                .setRoomId(room.room_no)
                                .build()
                                .show();
                    }
                });
    }


    private void toggleFollow() {
        // The server returns the resulting follow state; "1" shows the attention icon and
        // broadcasts a type-17 message to the room, which handleRoomMessage appends as a chat
        // line, while any other value only updates the icon.
        RetrofitClient.getInstance().getApi().followUser(room.ltid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResultData>() {
                    @Override
                    public void onSuccess(ResultData resultData) {
                        handleFollowResult(resultData);
                    }

                    private void handleFollowResult(ResultData resultData) {
                        ToastUtils.show(getContext(), R.string.api_success);

                        views.followButton.setImageResource(TextUtils.equals(resultData.follow, "1") ? R.drawable.attention
                                : R.drawable.not_attention);

                        if (TextUtils.equals(resultData.follow, "1")) {
                            RoomMessage message = new RoomMessage();
                            message.type = 17;
                            message.anchor = room.anchor;
                            LiveRoomManager.sendRoomMessageById(room.room_no, message);
                        }
                    }
                });
    }

    /**
     * play vip user animation
     */
    public void playVipAnim(final Anchor anchor) {
        // Loads the SVGA from the anchor's vip_anim URL into the join animation view.
        App.getCommonHelper().post(new Runnable() {
            @Override
            public void run() {
                SvgaLoader.loadFromUrl(views.joinAnimView, anchor.vip_anim);
            }
        });
        // The next queued anchor is requested 3000 ms later regardless of the animation's actual
        // length, so joins play at most one every 3 seconds.
        App.getCommonHelper().postDelayed(new Runnable() {
            @Override
            public void run() {
                taskQueue.processNext();
            }
        }, 3000);
    }

    private void shareRoom(final int type) {
        // Returns early without a room. Type 1 shares through LineShare, type 2 posts a Facebook
        // share event with the share URL, and any other type fetches the data and does nothing
        // with it.
        if (room == null) return;
        final LoadingDialog dialog = DialogUtils.showLoadingDialog(getContext());
        RetrofitClient.getInstance().getApi().getShareInfo(room.room_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Share>(getContext(), dialog) {
                    @Override
                    public void onSuccess(Share share) {
                        onShareLoaded(share);
                    }

                    private void onShareLoaded(Share share) {
                        switch (type) {
                            case 1:
                                LineShare.shareToLine(getContext(), share);
                                break;
                            case 2:
                                EventBus.getDefault().post(new Label("live_share_facebook", share.url));
                                break;
                        }
                    }
                });
    }


    /**
     * views
     */
    private class LivePushViews extends BaseViewHolder {
        //top view
        private CircleImageView roomAvatar;
        private TextView        roomName;
        private TextView        roomNum;
        private View            anchorView;

        private TextView        weekRankText;
        private TextView        rankButton;
        private ImageView       followButton;
        private RecyclerView    rankList;
        private LiveOnlineStateView onlineStateView;
        // close click
        private ImageView closeButton;
        //bottom view
        private FrameLayout container;
        private XRecyclerView messageList;
        private TextView networkTip;
        private TextView newMessageTip;
        private TextView redDotTip;
        private View  chatView;

        private TextView noticeText;
        private TextView systemNoticeText;

        private AppCompatCheckedTextView voiceButton;

        private ImageView sendButton;
        private ImageView giftButton;
        private ImageView switchCameraButton;
        private ImageView shareButton;

        private GiftShowView    giftView;
        private SVGAImageView   joinAnimView;

        private XDrawerLayout drawerLayout;
        private View rightView;
        // more
        private TextView moreButton;

        private LiveActivityView activityView;
        /**
         * One timer per holder; startShareAnim schedules it, onAttachedToWindow checks isRunning,
         * and onDetachedFromWindow cancels it.
         */
        private PeriodicTimer shareTimer = new PeriodicTimer();

        LivePushViews(View itemView) {
            super(itemView);

            roomAvatar = findViewByIdAlt(R.id.iv_room_icon);
            roomName = findViewByIdAlt(R.id.tv_room_name);
            roomNum = findViewByIdAlt(R.id.tv_room_num);
            weekRankText = findViewByIdAlt(R.id.tv_week_rank);
            rankList = findViewByIdAlt(R.id.recyclerView_rank);
            onlineStateView = findViewByIdAlt(R.id.live_online_state_view);
            rightView =  findViewByIdAlt(R.id.ll_right_view);
            closeButton = findViewByIdAlt(R.id.iv_close);
            shareButton = findViewByIdAlt(R.id.iv_share);
            drawerLayout = findViewByIdAlt(R.id.drawerLayout);
            // A scrim color of 0 leaves the content under the drawer undimmed, and the right-side
            // drawer starts open.
            drawerLayout.setScrimColor(0);
            drawerLayout.openDrawer(rightView);
            // The rank list scrolls horizontally, unlike the vertical message list below.
            rankList.setLayoutManager(new LinearLayoutManager(getItemContext(), LinearLayoutManager.HORIZONTAL, false));

            //bottom view
            container = findViewByIdAlt(R.id.container_live);
            messageList = findViewByIdAlt(R.id.recyclerView_message);
            networkTip = findViewByIdAlt(R.id.tv_room_network);
            newMessageTip = findViewByIdAlt(R.id.tv_new_message);
            chatView = findViewByIdAlt(R.id.fl_live_chat);
            redDotTip = findViewByIdAlt(R.id.tv_red);

            messageList.setLayoutManager(new LinearLayoutManager(getItemContext()));
            // Transparent dividers of 4 only add spacing between chat messages.
            messageList.addItemDecoration(new DividerDecoration(ContextCompat.getColor(getItemContext(), R.color.transparent), 4));

            noticeText = findViewByIdAlt(R.id.tv_room_notice);
            systemNoticeText = findViewByIdAlt(R.id.tv_system_notice);
            moreButton = findViewByIdAlt(R.id.tv_more);
            // The more button is forced visible here whatever the layout sets.
            moreButton.setVisibility(VISIBLE);
            anchorView = findViewByIdAlt(R.id.ll_anchor_view);

            // button
            voiceButton = findViewByIdAlt(R.id.iv_voice);
            followButton = findViewByIdAlt(R.id.iv_follow);
            giftButton = findViewByIdAlt(R.id.iv_gift);
            sendButton = findViewByIdAlt(R.id.iv_send_message);
            switchCameraButton = findViewByIdAlt(R.id.iv_switch_camera);
            rankButton = findViewByIdAlt(R.id.tv_room_ranking);

            // gift
            giftView = findViewByIdAlt(R.id.gift_show_view);
            joinAnimView = findViewByIdAlt(R.id.anim_imageView_join);

            activityView = findViewByIdAlt(R.id.live_activity_view);
            // bind clicks
            bindClicks();
            // bind drawer
            bindDrawer();
        }

        void bindDrawer() {
            drawerLayout.setDrawerListener(new XDrawerLayout.SimpleDrawerListener(){
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    super.onDrawerSlide(drawerView, slideOffset);
                    // During a slide the drawer is brought to the front and the layout requested
                    // again, so the drawer view is kept on top of the drawer layout's other
                    // children while it moves.
                    drawerLayout.bringChildToFront(drawerView);
                    drawerLayout.requestLayout();
                }
            });
        }

        void bindClicks() {
            // The host only notifies the OnLiveChangeListener and does nothing if none is set; a
            // viewer finishes the Activity directly when the context is one.
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //finish live
                    if (isHost) {
                        if (liveChangeListener != null) {
                            liveChangeListener.onCloseClicked();
                        }
                    } else {
                        //leave room
                        if (getItemContext() instanceof Activity) {
                            ((Activity) getItemContext()).finish();
                        }
                    }
                }
            });

            giftButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SingleGiftPopup popup = new SingleGiftPopup(getItemContext());
                    // Reads room without a null check, so the gift popup needs startLive or
                    // setData to have run.
                    popup.setData(room.ltid, room.room_no);
                    popup.showAtBottom(v);
                }
            });

            anchorView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (room == null) return;
                    showAnchorCard(getItemContext(), Anchor.createAnchor(room));
                }
            });

            voiceButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The call uses the state before the toggle: a checked button turns audio on
                    // and becomes unchecked, an unchecked one turns audio off and becomes checked.
                    RtcEngineManager.setLocalAudioEnabled(voiceButton.isChecked());
                    voiceButton.setChecked(!voiceButton.isChecked());
                }
            });

            switchCameraButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (beautyCamera != null) {
                        beautyCamera.switchCamera();
                    }
                }
            });

            sendButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the send view by posting an event; the same event is also posted for
                    // the at-message case in onEvent, with an extra argument.
                    SendMessage message = new SendMessage(room.room_no, room.anchor);
                    EventBus.getDefault().post(new Label("live_open_send_message_view",
                            GsonProvider.getGson().toJson(message)));
                }
            });
            // rank activity
            rankButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (room == null) return;
                    ActivityNavigator.startActivity(getItemContext(),
                            RankAnchorActivity.newIntent(getItemContext(), room));
                }
            });

            // week rank
            weekRankText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (room == null) return;
                    ActivityNavigator.startActivity(getItemContext(),
                            RankLiveActivity.newIntent(getItemContext(), room));
                }
            });

            // chat
            chatView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startActivity(getItemContext(), LiveChatActivity.newIntent(getItemContext()));
                }
            });
            // more
            moreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (room != null) {
                        ActivityNavigator.startActivity(getItemContext(),
                                LiveOnlineUserActivity.newIntent(getItemContext(), room.room_no));
                    }
                }
            });

            // share
            shareButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup's two choices map to shareRoom types 1 and 2.
                    LiveSharePopup.show(v, new LiveSharePopup.LiveShareListener() {
                        @Override
                        public void onLineShare() {
                            shareRoom(1);
                        }

                        @Override
                        public void onFacebookShare() {
                            shareRoom(2);
                        }
                    });
                }
            });
            // share button animation
            startShareAnim();
        }

        /**
         * Called once when the holder is built and again from onAttachedToWindow whenever the
         * timer is not running.
         */
        void startShareAnim() {
            shareTimer.setPeriod(3000);
            shareTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer task posts to the main thread before starting the view animation.
                    // It repeats every 3000 ms while the view is attached.
                    App.getCommonHelper().post(new Runnable() {
                        @Override
                        public void run() {
                            Animation animation = AnimationUtils.loadAnimation(getItemContext(), R.anim.share_anim);
                            shareButton.startAnimation(animation);
                        }
                    });
                }
            });
        }

        void setWeekRank(int rank) {
            // If formatting the rank text throws, the exception is printed and the previous text
            // stays.
            try {
                weekRankText.setText(String.format(getItemContext().getString(R.string.week_rank_gold_s),
                        String.valueOf(rank)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void bindRoom(Room room) {
            // Reads isHost from the outer view, so the caller must set it before binding; the
            // follow button is hidden for the host.
            roomName.setText(room.nickname);
            ImageLoader.getInstance().display(getItemContext(), room.photo, roomAvatar,
                    ImageOptions.userAvatarOptions());
            followButton.setVisibility(isHost ? GONE : VISIBLE);

            // The notice views are selected so they can scroll if the layout gives them marquee
            // ellipsizing; empty notices are hidden.
            noticeText.setSelected(true);
            noticeText.setVisibility(TextUtils.isEmpty(room.notice) ? GONE : VISIBLE);
            noticeText.setText(room.notice);

            systemNoticeText.setSelected(true);
            systemNoticeText.setText(room.system_notice);
            systemNoticeText.setVisibility(!TextUtils.isEmpty(room.system_notice) ? VISIBLE : GONE);
        }

        void bindFollow(Room room) {
            // Called from joinChannel after the join: the icon follows is_follow, where "1" means
            // followed, and a click calls toggleFollow, which updates the icon from the server's
            // answer.
            followButton.setImageResource(TextUtils.equals(room.is_follow, "1") ? R.drawable.attention
                    : R.drawable.not_attention);
            followButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFollow();
                }
            });
        }

    }


    /**
     * change listener
     */
    public interface OnLiveChangeListener {
        // called when the host presses close
        void onCloseClicked();
    }


}
