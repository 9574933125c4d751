/*
 * Shows one live room to a viewer. It plays the broadcaster's video over the Agora engine and runs
 * a RongIM chat-room message list, with gift, rank, share and follow controls and an overlay for
 * the loading, offline, finished, banned, kicked and pay states. setData binds the room and shows
 * loading, rejoinRoom fetches join info, and joinRoom joins the RTC channel as audience, enters
 * the chat room and starts the income and rank refreshes. Chat texts arrive as EventBus labels,
 * are decoded in handleMessage and mostly end in addMessage, while engine events arrive through
 * rtcListener. The inChannel flag guards rejoining, and onDetachedFromWindow leaves both rooms,
 * reports the exit and resets the view for reuse.
 */
package com.common.app.widget.online;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.R;
import com.common.app.agora.CallSoundPlayer;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.GsonProvider;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.StatusBarUtils;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.XRecyclerView;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.common.widget.XDrawerLayout;
import com.common.app.callback.RtcEventListener;
import com.common.app.callback.RtcEngineManager;
import com.common.app.event.Label;
import com.common.app.svga.SvgaLoader;
import com.common.app.gift.LiveSharePopup;
import com.common.app.gift.SingleGiftPopup;
import com.common.app.im.LiveChatActivity;
import com.common.app.im.message.LiveMessage;
import com.common.app.share.LineShare;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.ActivityData;
import com.common.app.network.response.Anchor;
import com.common.app.network.response.Gift;
import com.common.app.network.response.LiveGiftData;
import com.common.app.network.response.LiveIncome;
import com.common.app.network.response.LiveRoom;
import com.common.app.network.response.ResultData;
import com.common.app.network.response.Room;
import com.common.app.network.response.RoomMessage;
import com.common.app.network.response.SendMessage;
import com.common.app.network.response.Share;
import com.common.app.network.session.UserPrefs;
import com.common.app.ui.App;
import com.common.app.ui.live.LiveRoomManager;
import com.common.app.ui.live.broadcast.OnLookUserListener;
import com.common.app.ui.live.broadcast.RankAnchorActivity;
import com.common.app.ui.live.broadcast.RankLiveActivity;
import com.common.app.ui.live.broadcast.RoomMessageAdapter;
import com.common.app.ui.message.TaskQueue;
import com.common.app.widget.AnchorQueue;
import com.common.app.widget.dialog.AnchorDialog;
import com.common.app.widget.gift.GiftShowView;
import com.common.app.widget.live.CountdownTimeView;
import com.common.app.widget.live.PeriodicTimer;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.opensource.svgaplayer.SVGAImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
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
 * Receives taps on users in the rank and message rows through onLookUser. Receives queued VIP
 * entries from anchorQueue through onTaskReady, so their animations play one after another.
 */
public class LivePullView extends FrameLayout implements OnLookUserListener, TaskQueue.OnQueueTaskListener {

    /**
     * Holds every child view of the inflated layout; it is created once in initViews and never
     * replaced.
     */
    private PullViewHolder viewHolder;
    private AnchorRankAdapter userAdapter;
    private RoomMessageAdapter messageAdapter;
    /**
     * Room given by setData. Most requests read room_no or ltid from it, so they need setData to
     * have run first.
     */
    private Room room;
    /**
     * Room returned by the join-info request once the viewer may enter. Its anchor, built with
     * Anchor.createAnchor, goes into the entry, gift and follow messages this view sends and is
     * compared in manager messages. It stays null until then, and several handlers return early on
     * that.
     */
    private Room joinedRoom;
    /**
     * True from the end of joinRoom until detach, a kick for this user, a type 21 message or an
     * income reply with the anchor offline. While it is true, rejoinRoom does nothing.
     */
    private boolean inChannel;
    /**
     * Holds anchors whose vip_anim is non-empty; showVipAnim asks it for the next one three
     * seconds after each animation starts.
     */
    private AnchorQueue anchorQueue;
    /**
     * Set when the remote user leaves with a reason other than 1, and cleared when remote video
     * state 1 arrives. While it is set, onRtcStats neither shows the offline overlay nor triggers
     * the periodic refreshes.
     */
    private boolean remoteOffline;

    /**
     * Engine callbacks for the joined channel. joinRoom registers this listener and
     * onDetachedFromWindow removes it. Each view change inside it is posted through runOnMain.
     */
    private RtcEventListener rtcListener = new RtcEventListener() {
        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
            // Only states 1 and 2 are acted on. State 1 clears remoteOffline and attaches a fresh
            // renderer for the given uid. State 2 hides every overlay so the video is visible.
            switch (state) {
                case 1:
                    App.getInstance().runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            remoteOffline = false;
                            setupRemoteVideo(uid);
                        }
                    });
                    break;
                case 2:
                    App.getInstance().runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            viewHolder.onlineStateView.hideAll();
                        }
                    });
                    break;
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            com.orhanobut.logger.Logger.d("room onUserOffline:" + uid + "-reason->" + reason);
            App.getInstance().runOnMain(new Runnable() {
                @Override
                public void run() {
                    // Reason 1 shows the offline overlay but leaves remoteOffline false, so the
                    // periodic refresh in onRtcStats keeps running. Any other reason marks the
                    // remote side gone and shows the finished overlay.
                    if (reason == 1) {
                        viewHolder.onlineStateView.showOffline();
                    } else {
                        remoteOffline = true;
                        viewHolder.onlineStateView.showFinished();
                    }
                }
            });
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            com.orhanobut.logger.Logger.d("room onUserJoined:" + uid);
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            com.orhanobut.logger.Logger.d("room onRejoinChannelSuccess:" + uid);
            //重新进入房间
            RoomMessage roomMessage = new RoomMessage();
            // Type 21 goes out with room.anchor, not joinedRoom.anchor. When a type 21 arrives,
            // handleMessage clears inChannel and runs rejoinRoom.
            roomMessage.type = 21;
            roomMessage.anchor = room.anchor;
            LiveRoomManager.sendRoomMessageById(room.room_no, roomMessage);
        }

        @Override
        public void onTokenPrivilegeWillExpire(String token) {
            // Both token callbacks and connection reason 9 end in refreshRoomToken, which fetches
            // a new token and hands it to the engine.
            refreshRoomToken();
        }

        @Override
        public void onRequestToken() {
            refreshRoomToken();
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            // Only state 5 is handled. With reason 3 the kicked overlay is shown on the main
            // thread and a type 8 message is sent at once. Reason 9 renews the token, and any
            // other reason is ignored.
            if (state == 5) {
                if (reason == 3) {//踢出房间
                    App.getInstance().runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(getContext(), R.string.live_kick_room_msg);
                            viewHolder.onlineStateView.showKicked();
                        }
                    });
                    RoomMessage roomMessage = new RoomMessage();
                    roomMessage.type = 8;
                    roomMessage.anchor = room.anchor;
                    LiveRoomManager.sendRoomMessageById(room.room_no, roomMessage);
                } else if (reason == 9) {
                    refreshRoomToken();
                }
            }
        }

        @Override
        public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {
            super.onRtcStats(stats);
            com.orhanobut.logger.Logger.d("room onRtcStats users:" + stats.users + "|" + remoteOffline);
            // On each stats callback, a users count of exactly 1 while remoteOffline is false
            // shows the offline overlay.
            if (stats.users == 1 && !remoteOffline) {
                App.getInstance().runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.onlineStateView.showOffline();
                    }
                });
            }
            // Income and ranks refresh when totalDuration is a multiple of 30, or one more than a
            // multiple of 30. Even values must divide by 30, and odd values are reduced by one
            // first. Example: 60 and 61 both trigger a refresh, while 59 and 62 do not.
            if (!remoteOffline) {
                int duration = stats.totalDuration;
                if (duration % 2 == 0) {
                    if (duration % 30 == 0) {
                        refreshIncome();
                        refreshAnchors();
                    }
                } else {
                    if ((duration - 1) % 30 == 0) {
                        refreshIncome();
                        refreshAnchors();
                    }
                }
            }


        }
    };

    @Override
    public void onQueueEmpty() {

    }

    @Override
    public void onTaskReady(Object task) {
        // Tasks in anchorQueue are always Anchor objects with a non-empty vip_anim. Both enqueue
        // sites check this.
        showVipAnim((Anchor) task);
    }

    /**
     * Finds and wires the child views. Its handlers read room, joinedRoom and viewHolder from the
     * enclosing view, so they depend on that view's state at click time.
     */
    private class PullViewHolder extends BaseViewHolder {

        //标题栏
        private ImageView closeButton;
        private FrameLayout videoContainer;
        private CircleImageView roomIcon;
        private TextView roomName;
        private TextView roomNum;

        private View rightView;
        private XDrawerLayout drawer;
        private RecyclerView rankList;
        private AppCompatCheckedTextView soundButton;
        private ImageView giftButton;
        private ImageView sendButton;
        private SVGAImageView joinAnim;//进场动画


        //房间内容区
        private GiftShowView giftShowView;
        private TextView newMessageTip;
        private XRecyclerView messageList;
        private LiveOnlineStateView onlineStateView;

        //信息
        private TextView rankingText;
        private TextView noticeText;
        private TextView weekRankText;
        private ImageView followButton;
        private View anchorView;
        private TextView systemNoticeText;
        private TextView redDot;
        private View chatView;
        private CountdownTimeView countdownView;
        private ImageView shareButton;
        private LiveActivityView activityView;
        private LinearLayout contentLayout;
        /**
         * Drives the share-button pulse. The constructor starts it through initListeners, detach
         * cancels it, and attach restarts it when it is not running.
         */
        private PeriodicTimer shareTimer = new PeriodicTimer();

        PullViewHolder(View itemView) {
            super(itemView);
            closeButton = findViewByIdAlt(R.id.iv_close);
            videoContainer = findViewByIdAlt(R.id.container_live);
            roomIcon = findViewByIdAlt(R.id.iv_room_icon);
            roomName = findViewByIdAlt(R.id.tv_room_name);
            roomNum = findViewByIdAlt(R.id.tv_room_num);

            rightView = findViewByIdAlt(R.id.ll_right_view);
            drawer = findViewByIdAlt(R.id.drawerLayout);
            drawer.setScrimColor(Color.TRANSPARENT);//取消默认半透明背景
            // The drawer begins with rightView open.
            drawer.openDrawer(rightView);

            rankList = findViewByIdAlt(R.id.recyclerView_rank);
            // Ranked anchors are laid out in a horizontal row.
            rankList.setLayoutManager(new LinearLayoutManager(getItemContext(), RecyclerView.HORIZONTAL, false));

            soundButton = findViewByIdAlt(R.id.iv_sound);
            giftButton = findViewByIdAlt(R.id.iv_gift);
            sendButton = findViewByIdAlt(R.id.iv_send_message);
            joinAnim = findViewByIdAlt(R.id.anim_imageView_join);

            giftShowView = findViewByIdAlt(R.id.gift_show_view);
            newMessageTip = findViewByIdAlt(R.id.tv_new_message);
            messageList = findViewByIdAlt(R.id.recyclerView_message);
            messageList.setLayoutManager(new LinearLayoutManager(getItemContext()));
            // A transparent divider of 4 adds a gap between message rows without drawing a line.
            messageList.addItemDecoration(new DividerDecoration(ContextCompat.getColor(getItemContext(), R.color.transparent), 4));

            onlineStateView = findViewByIdAlt(R.id.live_online_state_view);
            rankingText = findViewByIdAlt(R.id.tv_room_ranking);
            noticeText = findViewByIdAlt(R.id.tv_room_notice);
            weekRankText = findViewByIdAlt(R.id.tv_week_rank);
            followButton = findViewByIdAlt(R.id.iv_follow);
            anchorView = findViewByIdAlt(R.id.ll_anchor_view);
            systemNoticeText = findViewByIdAlt(R.id.tv_system_notice);
            redDot = findViewByIdAlt(R.id.tv_red);
            chatView = findViewByIdAlt(R.id.fl_live_chat);
            countdownView = findViewByIdAlt(R.id.countdown_time_view);
            shareButton = findViewByIdAlt(R.id.iv_share);
            activityView = findViewByIdAlt(R.id.live_activity_view);
            contentLayout = findViewByIdAlt(R.id.ll_view);

            // Top padding equal to the status bar height is added only when the host Activity has
            // a translucent status bar, so the content starts below the bar.
            if (getItemContext() instanceof Activity) {
                if (StatusBarUtils.isTranslucentStatus((Activity) getItemContext())) {
                    contentLayout.setPadding(0, StatusBarUtils.getStatusBarHeight(getItemContext()), 0, 0);
                }
            }

            // initListeners also starts the share pulse timer. Click handlers read adapters and
            // room only when tapped, so it does not matter that initViews sets the adapters
            // afterwards.
            initListeners();
            initDrawer();
        }

        void initDrawer() {
            drawer.setDrawerListener(new XDrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    super.onDrawerSlide(drawerView, slideOffset);
                    // During a drag the drawer view is moved above its siblings. bringChildToFront
                    // reorders children, so a layout pass is requested to apply the new order.
                    drawer.bringChildToFront(drawerView);
                    drawer.requestLayout();
                }
            });
        }

        void initListeners() {
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing finishes the host Activity; in any other context the button does
                    // nothing.
                    if (getItemContext() instanceof Activity)
                        ((Activity) getItemContext()).finish();
                }
            });
            anchorView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (room == null) return;
                    // Builds an anchor from the room itself. showAnchorDialog still returns early
                    // before join info exists or when the anchor is the current user.
                    Anchor anchor = Anchor.createAnchor(room);
                    showAnchorDialog(getItemContext(), anchor);
                }
            });

            soundButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The unchecked state is passed as the mute flag for remote
                    // audio.
                    soundButton.setChecked(!soundButton.isChecked());
                    // Example: a button checked before the tap turns unchecked, and
                    // muteAllRemoteAudio(true) is called.
                    RtcEngineManager.muteAllRemoteAudio(!soundButton.isChecked());
                }
            });

            sendButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Needs joinedRoom, so it does nothing before join info has been received.
                    if (joinedRoom == null) return;
                    // The message is posted as JSON in a live_open_send_message_view label. This
                    // view has no case for that label, so another subscriber opens the input.
                    SendMessage message = new SendMessage(room.room_no, joinedRoom.anchor);
                    EventBus.getDefault().post(new Label("live_open_send_message_view",
                            GsonProvider.getGson().toJson(message)));
                }
            });

            giftButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SingleGiftPopup giftPopup = new SingleGiftPopup(getItemContext());
                    // The popup gets the room owner's ltid and the room number, so it needs
                    // setData to have run.
                    giftPopup.setData(room.ltid, room.room_no);
                    giftPopup.setOnRewardSuccessListener(new SingleGiftPopup.RewardCallback() {
                        @Override
                        public void onRewardSuccess(LiveGiftData giftData, Gift gift) {
                            // The new user level is written into both joinedRoom and its anchor,
                            // so later messages carry the updated level.
                            if (joinedRoom == null) return;
                            joinedRoom.user_level = giftData.user_level;
                            joinedRoom.anchor.user_level = giftData.user_level;
                            RoomMessage roomMessage = new RoomMessage();
                            // Type 3 carries the gift, the sender and the earning anchors from the
                            // reward reply. message is set to the room nickname only after the
                            // send call, for the local line. Incoming type 3 messages get a joined
                            // nickname list in handleMessage instead.
                            roomMessage.type = 3;
                            roomMessage.gift = gift;
                            roomMessage.anchor = joinedRoom.anchor;
                            roomMessage.anchors = giftData.earnings;
                            LiveRoomManager.sendRoomMessageById(room.room_no, roomMessage);
                            roomMessage.message = room.nickname;
                            addMessage(roomMessage);
                            viewHolder.giftShowView.addGift(roomMessage);

                            // A gift from this viewer refreshes ranks and income at once instead
                            // of waiting for the periodic refresh in onRtcStats.
                            refreshAnchors();
                            refreshIncome();
                        }
                    });
                    giftPopup.showAtBottom(v);
                }
            });

            rankingText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (room == null) return;
                    // Both rank screens are opened with the room from setData, and nothing opens
                    // before it is set.
                    ActivityNavigator.startActivityAuto(getItemContext(), RankAnchorActivity
                            .newIntent(getItemContext(), room));
                }
            });

            weekRankText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (room == null) return;
                    ActivityNavigator.startActivityAuto(getItemContext(),
                            RankLiveActivity.newIntent(getItemContext(), room));
                }
            });

            chatView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startActivityAuto(getItemContext(), LiveChatActivity.newIntent(getItemContext()));
                }
            });

            shareButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first share option passes 1 and the second passes 2 to shareRoom.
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

            countdownView.setOnCountdownListener(new CountdownTimeView.OnCountdownListener() {
                @Override
                public void onCountdownFinished() {
                    if (getItemContext() instanceof Activity)
                        ((Activity) getItemContext()).finish();
                }
            });
            startShareAnim();
        }

        void startShareAnim() {
            // Pulses the share button every 3 s while the view is attached. The work is posted
            // through runOnMain because the animation has to start on a View.
            shareTimer.setPeriod(3000L);
            shareTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    App.getInstance().runOnMain(new Runnable() {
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
            try {
                // The rank is formatted into the template string. Any exception, such as a
                // template without a matching specifier, is printed and the text is left as it
                // was.
                weekRankText.setText(String.format(getItemContext().getString(R.string
                        .week_rank_gold_s), String.valueOf(rank)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void bindRoom(Room room) {
            // Called from setData with the listing room, before join info exists. The follow icon
            // is made visible here, but its image and click handler come only from bindFollow.
            roomName.setText(room.nickname);
            ImageLoader.getInstance().loadImage(getItemContext(), room.photo, roomIcon,
                    ImageOptions.userAvatarOptions());
            followButton.setVisibility(VISIBLE);
            // Selected state is set on both notice views so a marquee can scroll without focus.
            // Each notice is hidden when its text is empty or null.
            noticeText.setSelected(true);
            noticeText.setVisibility(TextUtils.isEmpty(room.notice) ? GONE : VISIBLE);
            noticeText.setText(room.notice);
            systemNoticeText.setSelected(true);
            systemNoticeText.setText(room.system_notice);
            systemNoticeText.setVisibility(TextUtils.isEmpty(room.system_notice) ? GONE : VISIBLE);
        }

        void bindFollow(Room room) {
            // is_follow "1" shows the followed image; any other value, including null, shows the
            // not-followed one.
            followButton.setImageResource(TextUtils.equals(room.is_follow, "1") ? R.drawable
                    .attention : R.drawable.not_attention);
            // The click handler is attached only here. joinRoom calls this after joinedRoom is
            // set, so followAnchor can read joinedRoom.anchor.
            followButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    followAnchor();
                }
            });
        }

    }

    public LivePullView(Context context) {
        this(context, null);
    }

    public LivePullView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the views and adapters exist before setData or any event can
     * reach them.
     */
    public LivePullView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // The layout is inflated with attachToRoot false and added by hand once the holder has
        // bound its views.
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.view_live_pull_online, this,
                false);
        viewHolder = new PullViewHolder(itemView);
        addView(itemView);

        userAdapter = new AnchorRankAdapter(getContext());
        // Taps on users in both the rank row and the message list go to onLookUser, which opens
        // the anchor dialog.
        userAdapter.setOnClickLookUserListener(this);
        viewHolder.rankList.setAdapter(userAdapter);

        messageAdapter = new RoomMessageAdapter(getContext());
        messageAdapter.setOnClickLookUserListener(this);
        viewHolder.messageList.setAdapter(messageAdapter);

        viewHolder.messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll of the message list hides the new-message tip. addMessage shows it
                // again when a message lands while the list is away from the bottom.
                viewHolder.newMessageTip.setVisibility(GONE);
            }
        });
        anchorQueue = new AnchorQueue();
        // The queue calls onTaskReady for each queued anchor and onQueueEmpty when nothing is
        // left.
        anchorQueue.setOnQueueTaskListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Label label) {
        // Runs on the main thread. label.text selects the action, and label.hint carries the
        // payload, either a number, JSON or an ltid.
        switch (label.text) {
            case "live_chat_un_message_num":
                // hint must hold a decimal integer; Integer.parseInt throws on anything else.
                setUnreadCount(Integer.parseInt(label.hint));
                break;
            case "live_chat_message":
                if (!TextUtils.isEmpty(label.hint)) {
                    LiveMessage message = GsonProvider.getGson().fromJson(label.hint, LiveMessage
                            .class);
                    // Messages for other rooms are dropped, which needs room to be set already.
                    if (TextUtils.equals(message.getRoom_no(), room.room_no))
                        handleMessage(message.getMessage());
                }
                break;
            case "live_chat_refresh_un_message_num":
                // The badge is refilled from the unread count of private conversations. An error
                // clears the badge, and a null count leaves it unchanged.
                RongIM.getInstance().getUnreadCount(new RongIMClient.ResultCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer integer) {
                        if (integer != null)
                            setUnreadCount(integer);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        setUnreadCount(0);
                    }
                }, Conversation.ConversationType.PRIVATE);
                break;
            case "live_send_gift":
                // Reuses the gift button's click path, so the same popup and reward handling
                // apply.
                viewHolder.giftButton.performClick();
                break;
            case "live_open_send_at_message_view":
                // Builds an @ message addressed to the ltid in hint. It reads joinedRoom.anchor,
                // so this label relies on join info having arrived.
                SendMessage sendMessage = new SendMessage(room.room_no, joinedRoom.anchor, "",
                        label.hint);
                EventBus.getDefault().post(new Label("live_open_send_message_view",
                        GsonProvider.getGson().toJson(sendMessage)));
                break;
            case "live_reset_join_room":
                //重新进入房间
                rejoinRoom();
                break;
            case "live_buy_ticket":
                com.orhanobut.logger.Logger.d("im send ticket");
                // Type 20 is sent only to the room owner, with the current user built as the
                // anchor.
                RoomMessage roomMessage = new RoomMessage();
                roomMessage.type = 20;
                roomMessage.anchor = Anchor.createUserAnchor();
                LiveRoomManager.sendRoomMessageToTarget(room.ltid, room.room_no, roomMessage);
                break;
            case "live_kick_user":
                // A null parse result is skipped; otherwise the kick notice is shown as a normal
                // line.
                RoomMessage message = GsonProvider.getGson().fromJson(label.hint, RoomMessage.class);
                if (message != null)
                    addMessage(message);
                break;
            case "live_send_message":
            case "live_cancel_manage":
            case "live_add_manage":
                if (!TextUtils.isEmpty(label.hint)) {
                    // The three labels share one path: the hint holds a RoomMessage in JSON that
                    // is shown as it is.
                    addMessage(GsonProvider.getGson().fromJson(label.hint, RoomMessage.class));
                }
                break;
        }
    }

    private void setUnreadCount(int count) {
        // The badge text caps at 99: 5 shows "5", 150 shows "99+", and zero or a negative count
        // hides the badge.
        if (count > 0) {
            viewHolder.redDot.setVisibility(VISIBLE);
            viewHolder.redDot.setText(count > 99 ? "99+" : String.valueOf(count));
        } else {
            viewHolder.redDot.setVisibility(GONE);
        }
    }

    public void setData(Room room) {
        // Must run before rejoinRoom and every refresh. It binds the header and the overlay and
        // leaves the overlay loading until join info arrives.
        this.room = room;
        viewHolder.bindRoom(room);

        viewHolder.onlineStateView.setData(room);

        viewHolder.onlineStateView.showLoading();
    }

    public void rejoinRoom() {
        // Skipped while inChannel is true, so repeated labels or messages cannot join twice.
        if (inChannel) return;
        getJoinRoomInfo();
    }

    private void getJoinRoomInfo() {
        // The join-info reply decides what the overlay shows. Only state 0, with the room bought
        // and the anchor online, reaches joinRoom.
        RetrofitClient.getInstance().getApi().getJoinRoomInfo(room.room_no).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver(getContext()) {
            @Override
            public void onSuccess(Object o) {
                onRoomJoinInfo((Room) o);
            }

            @Override
            public void onError(int code, String msg, Object o) {
                onJoinError(code, msg, (Room) o);
            }

            public void onRoomJoinInfo(Room live) {
                // States other than 0, 1 and 2 leave the overlay loading.
                switch (live.state) {
                    case 0:
                        // is_buy 1 enters at once. Otherwise the overlay shows the pay mode, and
                        // its pay listener repeats the same steps with the room that the payment
                        // returns.
                        if (live.is_buy == 1) {
                            live.anchor = Anchor.createAnchor(live);
                            joinedRoom = live;
                            if (live.is_anchor_online == 1) {
                                joinRoom(live);
                            } else {
                                viewHolder.onlineStateView.showOffline();
                            }
                        } else {//需要付费
                            viewHolder.onlineStateView.showForMode(live);
                            viewHolder.onlineStateView.setOnPaySuccessListener(new LiveOnlineStateView.PaySuccessListener() {
                                @Override
                                public void onPaySuccess(Room live) {
                                    live.anchor = Anchor.createAnchor(live);
                                    joinedRoom = live;
                                    if (live.is_anchor_online == 1) {
                                        joinRoom(live);
                                    } else {
                                        viewHolder.onlineStateView.showOffline();
                                    }
                                }
                            });
                        }
                        break;
                    case 1:
                        viewHolder.onlineStateView.showFinished();
                        break;
                    case 2:
                        viewHolder.onlineStateView.showBanned();
                        break;
                }
            }

            public void onJoinError(int code, String message, Room data) {
                // The base error handling runs first; code 11 also shows the kicked overlay.
                super.onError(code, message, data);
                if (code == 11) {
                    viewHolder.onlineStateView.showKicked();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (room != null) {
            com.orhanobut.logger.Logger.d("live onAttachedToWindow:" + room.nickname);
        } else {
            com.orhanobut.logger.Logger.d("live onAttachedToWindow: null");
        }
        // EventBus rejects a second registration of the same subscriber, so the check keeps a
        // re-attach from failing.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // The constructor already started the timer, so it is restarted only after a detach has
        // cancelled it.
        if (!viewHolder.shareTimer.isRunning())
            viewHolder.startShareAnim();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (room != null) {
            com.orhanobut.logger.Logger.d("live onDetachedFromWindow:" + room.nickname);
        } else {
            com.orhanobut.logger.Logger.d("live onDetachedFromWindow: null");
        }
        // Events and engine callbacks are detached before the rooms are left and the UI is reset.
        // room must be set, since both quitChatRoom and reportLeave read room_no.
        EventBus.getDefault().unregister(this);
        RtcEngineManager.removeListener(rtcListener);
        quitChatRoom();
        reportLeave();

        messageAdapter.clear();
        // The view returns to its first look: the sound button is checked, the overlay is loading,
        // and inChannel is false so a later rejoinRoom can join again.
        viewHolder.soundButton.setChecked(true);
        viewHolder.onlineStateView.showLoading();
        inChannel = false;
        viewHolder.giftShowView.clearGifts();
        viewHolder.countdownView.hide();
        viewHolder.shareTimer.cancel();
    }

    private void reportLeave() {
        // Tells the server the viewer left. On success it calls onStateReset, which has no body
        // here.
        RetrofitClient.getInstance().getApi().exitRoom(room.room_no).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        onStateReset();
                    }
                });
    }

    public void onStateReset() {
    }

    public void onViewResume() {
    }

    public void onViewPause() {
    }


    private void joinRoom(Room room) {
        // The channel name and listener are set before joinChannel, so callbacks raised during the
        // join reach rtcListener. The stored UUID must parse as an int, or Integer.parseInt
        // throws.
        RtcEngineManager.init();
        rtcListener.setChannelName(room.room_no);
        RtcEngineManager.addListener(rtcListener);
        RtcEngineManager.configureHighDefinition(room.bitrate);
        // 2: audience role
        RtcEngineManager.engine.setClientRole(2);
        // The return code is only logged; nothing here branches on it.
        int code = RtcEngineManager.engine.joinChannel(room.room_token,
                room.room_no, "live Data", Integer.parseInt(UserPrefs.getInstance()
                .getUuid()));
        com.orhanobut.logger.Logger.d("room join result code:" + code);

        // After the join, income is fetched, the chat room is joined, ranks are loaded and the
        // follow button is bound. inChannel is set last.
        refreshIncome();

        joinChatRoom();

        refreshAnchors();

        viewHolder.bindFollow(room);

        inChannel = true;
    }

    public void setupRemoteVideo(int uid) {
        // Old renderers are removed first, so the container holds one surface after each call.
        viewHolder.videoContainer.removeAllViews();
        SurfaceView surfaceView = RtcEngine.CreateRendererView(getContext());
        surfaceView.setZOrderMediaOverlay(false);
        viewHolder.videoContainer.addView(surfaceView);
        RtcEngineManager.engine.setupRemoteVideo(new VideoCanvas(surfaceView,
                1, uid));
    }

    private void joinChatRoom() {
        // On success the adapter is reset for this room, a system line is added, and entry (type
        // 2) is announced with the user's own VIP animation queued. Failures retry every 1 s with
        // no cap on attempts while the view is in channel.
        RongIM.getInstance().joinChatRoom(room.room_no, -1, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                com.orhanobut.logger.Logger.d("Rong join chat room success");
                messageAdapter.clear();
                messageAdapter.setRoomNo(room.room_no);
                messageAdapter.setAnchor(joinedRoom.anchor);
                //提示系统信息
                App.getInstance().runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        addMessage(RoomMessage.getSystemRoomMessage());
                        //进入房间
                        RoomMessage roomMessage = new RoomMessage();
                        roomMessage.type = 2;
                        roomMessage.anchor = joinedRoom.anchor;
                        LiveRoomManager.sendRoomMessageById(room.room_no, roomMessage);
                        addMessage(roomMessage);
                        // Each successful chat-room join shows the sound button as checked again.
                        viewHolder.soundButton.setChecked(true);
                        if (!TextUtils.isEmpty(roomMessage.anchor.vip_anim)) {
                            anchorQueue.enqueue(roomMessage.anchor);
                        }
                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode code) {
                com.orhanobut.logger.Logger.d("Rong join chat room onError:" + code.getMessage());
                // Each retry calls joinChatRoom again, so the room_no it uses is the one current
                // at retry time.
                App.getInstance().runOnMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!inChannel) return;
                        joinChatRoom();
                    }
                }, 1000L);
            }
        });
    }

    private void quitChatRoom() {
        // Leaves the chat room for room.room_no; both results are only logged.
        RongIM.getInstance().quitChatRoom(room.room_no, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                com.orhanobut.logger.Logger.d("Rong leave room success");
            }

            @Override
            public void onError(RongIMClient.ErrorCode code) {
                com.orhanobut.logger.Logger.d("Rong leave room error:" + code.getMessage());
            }
        });
    }

    private void handleMessage(String text) {
        // Decodes the text into a RoomMessage and dispatches on its type. Types not listed in the
        // switch are ignored.
        RoomMessage roomMessage = RoomMessage.getRoomMessage(text);
        switch (roomMessage.type) {
            case 16:
                // A price above zero refreshes the overlay and sets a pay listener that refreshes
                // income. A price of zero or less hides the countdown. Both cases show the line.
                if (roomMessage.price > 0) {
                    viewHolder.onlineStateView.refresh();
                    viewHolder.onlineStateView.setOnPaySuccessListener(new LiveOnlineStateView.PaySuccessListener() {
                        @Override
                        public void onPaySuccess(Room live) {
                            refreshIncome();
                        }
                    });
                } else {
                    viewHolder.countdownView.hide();
                }
                addMessage(roomMessage);
                break;
            case 3:
                List<String> giveAnchors = new ArrayList<>();
                // The sender line joins the nicknames of all earning anchors with "、". For
                // example, anchors A and B give "A、B".
                for (Anchor anchor : roomMessage.anchors) {
                    giveAnchors.add(anchor.nickname);
                }
                roomMessage.message = TextUtils.join("、", giveAnchors);
                addMessage(roomMessage);
                // Gifts with is_egg_support 1 also play a sound before the gift is shown.
                if (roomMessage.gift.is_egg_support == 1) {
                    CallSoundPlayer.playRaw(getContext(), R.raw.egg_gift_ding, false);
                }
                viewHolder.giftShowView.addGift(roomMessage);
                refreshAnchors();
                refreshIncome();
                break;
            case 2:
                addMessage(roomMessage);

                refreshIncome();
                refreshAnchors();

                // Entries with a VIP animation are queued, so overlapping entries play one at a
                // time.
                if (!TextUtils.isEmpty(roomMessage.anchor.vip_anim)) {
                    anchorQueue.enqueue(roomMessage.anchor);
                }
                break;
            case 4:
            case 17:
            case 20:
                addMessage(roomMessage);
                break;
            case 11:
                refreshIncome();
                break;
            case 18:
                // Grant (18) and revoke (19) change is_manager only when the message names the
                // viewer's own anchor. In both cases the line is shown.
                if (joinedRoom != null && TextUtils.equals(joinedRoom.anchor.ltid, roomMessage.ltid)) {
                    joinedRoom.anchor.is_manager = 1;
                }
                addMessage(roomMessage);
                break;
            case 19:
                if (joinedRoom != null && TextUtils.equals(joinedRoom.anchor.ltid, roomMessage.ltid)) {
                    joinedRoom.anchor.is_manager = 0;
                }
                addMessage(roomMessage);
                break;
            case 24:
                // A kick for the current user ends the session locally: a toast, inChannel
                // cleared, overlays updated and the exit reported. A kick for anyone else is only
                // shown as a line.
                if (UserPrefs.getInstance().isCurrentUser(roomMessage.ltid)) {
                    ToastUtils.show(getContext(), R.string.live_kick_room_msg);
                    inChannel = false;
                    viewHolder.onlineStateView.showKicked();
                    viewHolder.countdownView.hide();
                    reportLeave();
                } else {
                    addMessage(roomMessage);
                }
                break;
            case 21:
                // inChannel is cleared first so that the guard in rejoinRoom lets the join info be
                // fetched again.
                inChannel = false;
                rejoinRoom();
                break;
            case 22://停止直播
                // The finished overlay is shown, the countdown is hidden and the exit is reported.
                viewHolder.onlineStateView.showFinished();
                viewHolder.countdownView.hide();
                reportLeave();
                break;
        }
    }

    public void addMessage(RoomMessage roomMessage) {
        if (messageAdapter != null) {
            // atBottom is measured before adding, because once the new row exists the list can
            // scroll again and a later check would say not at bottom. Example: a viewer at the end
            // is scrolled to the new row, while one reading older lines sees the tip instead.
            boolean atBottom = isAtBottom();
            messageAdapter.add(roomMessage);
            if (atBottom) {
                scrollToBottom();
            } else {
                viewHolder.newMessageTip.setVisibility(VISIBLE);
                // Tapping the tip jumps to the newest row. Scrolling hides the tip through the
                // listener set in initViews.
                viewHolder.newMessageTip.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scrollToBottom();
                    }
                });
            }
        }
    }

    public boolean isAtBottom() {
        int state = viewHolder.messageList.getScrollState();
        // At bottom means nothing is left to scroll downward and no drag or fling is in progress.
        return !viewHolder.messageList.canScrollVertically(1) && state == RecyclerView.SCROLL_STATE_IDLE;
    }

    public void scrollToBottom() {
        // The target position is count minus one, the newest row.
        viewHolder.messageList.scrollToPosition(messageAdapter.getCount() - 1);
    }

    @Override
    public void onLookUser(Anchor anchor) {
        showAnchorDialog(getContext(), anchor);
    }

    public void showAnchorDialog(final Context context, final Anchor anchor) {
        // No dialog opens for the viewer themselves or before join info, since the dialog needs
        // joinedRoom.anchor as its host.
        if (UserPrefs.getInstance().isCurrentUser(anchor.ltid)) return;
        if (joinedRoom == null) return;
        final LoadingDialog dialog = DialogUtils.showLoadingDialog(context);
        RetrofitClient.getInstance().getApi().getRoomAnchorInfo(anchor.ltid, room.room_no)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(context, dialog) {
                    @Override
                    public void onSuccess(Object o) {
                        onAnchorLoaded((Anchor) o);
                    }

                    public void onAnchorLoaded(Anchor anchor1) {
                        // is_anchor is 1 only when the loaded ltid equals the room owner's ltid.
                        anchor1.is_anchor = TextUtils.equals(anchor1.ltid, room.ltid) ? 1 : 0;
                        new AnchorDialog.Builder(context)
                                .setAnchor(anchor1)
                                .setHostAnchor(joinedRoom.anchor)
                                .setRestricted(true)
                                .setRoomId(room.room_no)
                                .build()
                                .show();
                    }
                });
    }

    private void refreshAnchors() {
        // Fetches the ranked anchors and replaces the whole list, so a reply is never merged with
        // older rows.
        RetrofitClient.getInstance().getApi().getHostinList(room.room_no).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onSuccess(Object o) {
                        onAnchorsLoaded((List<Anchor>) o);
                    }

                    public void onAnchorsLoaded(List<Anchor> anchors) {
                        setAnchors(anchors);
                    }
                });
    }

    private void refreshIncome() {
        // Does nothing before setData.
        if (room == null) return;
        RetrofitClient.getInstance().getApi().getLiveIncome(room.room_no).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onSuccess(Object o) {
                        onIncomeLoaded((LiveIncome) o);
                    }

                    public void onIncomeLoaded(LiveIncome income) {
                        // One reply updates the weekly rank, the viewer count, the countdown and
                        // the activity row, and then checks two stop conditions.
                        viewHolder.setWeekRank(income.weekly);
                        viewHolder.roomNum.setText(String.format(LivePullView.this.getContext().getString
                                (R.string.live_room_number_s), String.valueOf(income.count)));
                        viewHolder.countdownView.setData(income);
                        setActivities(income);
                        // The banned and anchor-offline checks are independent, so both stop paths
                        // can run for one reply. Only the offline path clears inChannel.
                        if (income.is_banned == 1) {
                            viewHolder.onlineStateView.showBanned();
                            viewHolder.countdownView.hide();
                            reportLeave();
                            quitChatRoom();
                        }
                        if (income.is_anchor_online != 1) {
                            inChannel = false;
                            viewHolder.onlineStateView.showOffline();
                            viewHolder.countdownView.hide();
                            reportLeave();
                            quitChatRoom();
                        }
                    }
                });
    }

    private void setActivities(LiveIncome liveIncome) {
        List<ActivityData> activityData = new ArrayList<>();
        // The lottery entry comes first only when lottery_egg is 0. For example, lottery_egg 0
        // with two in_page items gives three items, the lottery entry first.
        if (liveIncome.lottery_egg == 0) {
            activityData.add(new ActivityData(1, R.drawable.live_lottery));
        }
        activityData.addAll(liveIncome.in_page);
        viewHolder.activityView.showActivities(activityData);
    }

    public void setAnchors(List<Anchor> anchors) {
        // Clears and then adds, so the rank row shows only the latest reply.
        userAdapter.clear();
        userAdapter.addAll(anchors);
    }

    private void refreshRoomToken() {
        // Fetches a new token for room_no and passes it to the engine's renewToken.
        RetrofitClient.getInstance().getApi().getRoomToken(room.room_no).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onSuccess(Object o) {
                        onRoomLoaded((LiveRoom) o);
                    }

                    public void onRoomLoaded(LiveRoom liveRoom) {
                        RtcEngineManager.engine.renewToken(liveRoom.room_token);
                    }
                });
    }

    private void followAnchor() {
        // Sends a follow request for the room owner. The reply's follow value sets the icon, and
        // only "1" also announces a type 17 message.
        RetrofitClient.getInstance().getApi().followUser(room.ltid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onSuccess(Object o) {
                        onFollowResult((ResultData) o);
                    }

                    public void onFollowResult(ResultData resultData) {
                        ToastUtils.show(LivePullView.this.getContext(), R.string.api_success);
                        viewHolder.followButton.setImageResource(TextUtils.equals(resultData.follow,
                                "1") ? R.drawable.attention : R.drawable.not_attention);
                        if (TextUtils.equals(resultData.follow, "1")) {
                            RoomMessage roomMessage = new RoomMessage();
                            roomMessage.type = 17;
                            roomMessage.anchor = joinedRoom.anchor;
                            LiveRoomManager.sendRoomMessageById(room.room_no, roomMessage);
                        }
                    }
                });
    }

    public void showVipAnim(final Anchor anchor) {
        // The SVGA animation is loaded into joinAnim on the main thread.
        App.getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
                SvgaLoader.loadFromUrl(viewHolder.joinAnim, anchor.vip_anim);
            }
        });
        // Three seconds after each VIP animation starts, anchorQueue.processNext() is called.
        App.getInstance().runOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                anchorQueue.processNext();
            }
        }, 3000L);
    }

    private void shareRoom(int shareType) {
        // Does nothing before setData. The loading dialog is handed to the observer along with the
        // request.
        if (room == null) return;
        final LoadingDialog dialog = DialogUtils.showLoadingDialog(getContext());
        RetrofitClient.getInstance().getApi().getShareInfo(room.room_no)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(getContext(), dialog) {
                    @Override
                    public void onSuccess(Object o) {
                        onShareLoaded((Share) o);
                    }

                    public void onShareLoaded(Share share) {
                        // Type 1 hands the share data to LineShare. Type 2 posts the share URL in
                        // a live_share_facebook label for another subscriber. Any other value does
                        // nothing.
                        switch (shareType) {
                            case 1:
                                LineShare.shareToLine(LivePullView.this.getContext(), share);
                                break;
                            case 2:
                                //Facebook
                                EventBus.getDefault().post(new Label("live_share_facebook",
                                        share.url));
                                break;
                        }
                    }
                });
    }
}
