/*
 * Runs the live party room screen as a FrameLayout, with four ranked user slots, a host seat,
 * video seats, a chat list and a VIP entrance animation. After camera permission is granted it
 * registers an engine listener, joins the media channel as audience and joins the chat room under
 * the same room number. Room events arrive as JSON through onRoomMessage and as EventBus Label
 * events. Each handler first updates the shared static state in LiveRoomManager (onMikeIds,
 * hostIds, managerIds, pendingAnchors, currentAnchor, myAnchor) and then redraws from it. Server
 * calls run on the io scheduler and deliver their results on the main thread.
 */
package com.common.app.widget.online;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.R;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.permission.PermissionUtils;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.GsonProvider;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.callback.RtcEngineManager;
import com.common.app.callback.RtcEventListener;
import com.common.app.event.Label;
import com.common.app.svga.SvgaLoader;
import com.common.app.gift.LiveGiftUsersPopup;
import com.common.app.gift.LiveMorePopup;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.ActivityData;
import com.common.app.network.response.Anchor;
import com.common.app.network.response.Gift;
import com.common.app.network.response.LiveRoom;
import com.common.app.network.response.LiveRoomInfo;
import com.common.app.network.response.Room;
import com.common.app.network.response.RoomMessage;
import com.common.app.network.response.SendMessage;
import com.common.app.network.session.UserPrefs;
import com.common.app.ui.App;
import com.common.app.ui.live.LiveMessageAdapter;
import com.common.app.ui.live.LiveRoomManager;
import com.common.app.ui.message.TaskQueue;
import com.common.app.widget.AnchorQueue;
import com.common.app.widget.dialog.RoomNoticeDialog;
import com.common.app.widget.live.LiveUserListener;
import com.common.app.widget.live.LiveUserView;
import com.common.app.widget.live.LiveVideoView;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.opensource.svgaplayer.SVGAImageView;
import com.orhanobut.logger.Logger;

import de.hdodenhof.circleimageview.CircleImageView;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.ChatRoomInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * As an OnQueueTaskListener it receives the VIP entrance anchors that anchorQueue releases one at
 * a time. As a LiveUserListener it is told when one of the four slots changes, and then swaps the
 * mike toggle for the apply-to-seat button or back.
 */
public class LivePartyVideoView extends FrameLayout implements TaskQueue.OnQueueTaskListener,LiveUserListener {

    /**
     * Chat rows for the message list. showMessage does nothing while this is null.
     */
    private LiveMessageAdapter adapter;
    /**
     * Assigned once in initViews. Several public methods return early when it is null, but the
     * handlers and click listeners use it directly.
     */
    private PartyViewHolder holder;
    /**
     * FIFO of anchors whose entrance animation should play; showVipAnim advances it.
     */
    private AnchorQueue anchorQueue;

    public LivePartyVideoView(Context context) {
        this(context, null);
    }

    public LivePartyVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain here, so every construction path runs initViews exactly
     * once.
     */
    public LivePartyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // With attachToRoot false the inflated root itself is returned, and it is then added to
        // this layout by hand.
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.fragment_live_video, this, false);
        addView(inflate);
        // Every later view lookup goes through this holder, so it must exist before the slot
        // listeners, the adapter and updateRoomInfo are used.
        holder = new PartyViewHolder(inflate);
        holder.userOne.setLiveUserListener(this);
        holder.userTwo.setLiveUserListener(this);
        holder.userThree.setLiveUserListener(this);
        holder.userFour.setLiveUserListener(this);
        adapter=new LiveMessageAdapter(getContext());
        holder.messageList.setAdapter(adapter);
        // updateRoomInfo dereferences room.nickname and room.total, so LiveRoomManager.room must
        // already be set when this view is built.
        updateRoomInfo(LiveRoomManager.room);
        // All engine and chat setup waits for the permission grant. A denial is only logged, which
        // leaves the view with no channel and no chat room.
        checkPermissions();
        // Any scroll, even by one pixel, hides the new-message badge that showMessage shows when a
        // row arrives off screen.
        holder.messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                holder.newMessage.setVisibility(GONE);
            }
        });
        // The queue reports back through onTaskReady and onQueueEmpty on this view.
        anchorQueue = new AnchorQueue();
        anchorQueue.setOnQueueTaskListener(this);
    }

    private void checkPermissions() {
        PermissionUtils.requestPermissions(getContext(), new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted(String permission) {
                Logger.d("init requestPermission showPermissionGranted:" + permission);
                // The order matters. initAgora creates the engine and adds rtcListener before
                // joinChannel, so channel callbacks are not missed. configureDefinition needs the
                // engine and room.bitrate.
                initAgora();
                configureDefinition();
                joinChannel();
                joinRongChatRoom();
            }

            @Override
            public void onDenied(String permission, boolean showPermissionDenied) {
                Logger.d("init requestPermission showPermissionDenied:" + permission + "-showPermissionDenied->" + showPermissionDenied);
            }
        }, PermissionUtils.permissionsCamera);
    }

    /**
     * getRoomMessage turns the raw JSON into a RoomMessage, and its numeric type selects one
     * branch. Most branches change the LiveRoomManager id sets first and then redraw the slots,
     * seats or host view from those sets. Types not listed fall to default and are ignored.
     */
    public void onRoomMessage(String value) {
        RoomMessage roomMessage = RoomMessage.getRoomMessage(value);
        switch (roomMessage.type) {
            // An on-mike user announcing their seat. hostIds holds the ids whose mike is closed,
            // so an open mike removes the id and a closed one adds it. The seat is drawn with
            // video hidden unless its first frame was already decoded. Integer.parseInt throws
            // NumberFormatException for a non-numeric ltid.
            case 1://主播上麦

                Logger.d("room onReceived RtmChannelListener video:" + value);
                LiveRoomManager.updateAnchor(roomMessage.getAnchor());
                LiveRoomManager.addOnMikeId(roomMessage.anchor.ltid);
                if (roomMessage.anchor.isOpenMike()) {
                    LiveRoomManager.hostIds.remove(roomMessage.anchor.ltid);
                } else {
                    LiveRoomManager.addHostId(roomMessage.anchor.ltid);
                }
                setupRemoteVideo(Integer.parseInt(roomMessage.anchor.ltid), false);
                updateGiftTotal(roomMessage.anchor.ltid, roomMessage.anchor.gift_total);
                setSeatName(roomMessage.anchor.ltid,roomMessage.anchor.nickname);
                setAnchorMike(roomMessage.anchor.ltid,roomMessage.anchor.isOpenMike());
                break;
            // A user joined. The local user then re-announces itself, with type 1 if on mike and
            // type 13 if it is the host, so the newcomer can rebuild its seats from those
            // announcements.
            case 2://用户加入房间
            {
                if (roomMessage.anchor == null) {
                    return;
                }
                if (roomMessage.anchor.is_anchor == 1) {
                    // The contains check keeps managerIds free of duplicates when the same join
                    // notice is repeated. The member count is refreshed only when the set actually
                    // grows.
                    if (!LiveRoomManager.managerIds.contains(roomMessage.anchor.ltid)) {
                        LiveRoomManager.managerIds.add(roomMessage.anchor.ltid);
                        getChannelMemberList();
                    }
                }
                if (roomMessage.anchor.is_hostess == 1) {
                    refreshRoomInfo();
                }
                if (LiveRoomManager.onMike) {//用户上麦，通知有人进入房间;
                    RoomMessage anchorMessage = new RoomMessage();
                    anchorMessage.type = 1;
                    anchorMessage.anchor = LiveRoomManager.myAnchor;
                    LiveRoomManager.sendRoomMessage(anchorMessage);
                }
                if (LiveRoomManager.isCurrentAnchorMe()) {//主播上麦，通知有人进入房间;
                    RoomMessage anchorMessage = new RoomMessage();
                    anchorMessage.type = 13;
                    anchorMessage.anchor = LiveRoomManager.currentAnchor;
                    LiveRoomManager.sendRoomMessage(anchorMessage);
                }
                // Only joiners that carry an animation resource are queued. An empty vip_anim
                // produces a chat row but no animation.
                if (!TextUtils.isEmpty(roomMessage.anchor.vip_anim)) {
                    anchorQueue.enqueue(roomMessage.anchor);
                }
                showMessage(roomMessage);
                refreshRank();

            }
            break;
            // A gift notice. The chat row's text is built from the recipients' nicknames joined
            // with "、", so recipients Ann and Bo give "Ann、Bo". Each recipient's seat total is
            // refreshed from the gift_total the message carries.
            case 3://直播间送礼通知
            {
                EventBus.getDefault().post(new Label("live_refresh_hostin"));
                EventBus.getDefault().post(new Label("live_show_gift", GsonProvider.getGson().toJson(roomMessage)));
                List<String> ltids = new ArrayList<>();
                for (Anchor anchor : roomMessage.anchors) {
                    ltids.add(anchor.nickname);
                    updateGiftTotal(anchor.ltid, anchor.gift_total);
                }
                roomMessage.message = TextUtils.join("、", ltids);
                showMessage(roomMessage);
                break;
            }
            // Types 4 and 5 only add a chat row.
            case 4:
            case 5:
                showMessage(roomMessage);
                break;
            // Someone applied for the mike. The slot whose anchor matches the applicant shows its
            // hosting marker.
            case 6://申请上麦
            {

                showMessage(roomMessage);
                showHostingViews(roomMessage.getAnchor());
                break;
            }
            // A seat decision about roomMessage.ltid. Only the user named by ltid sees the chat
            // row, but every client updates its id sets and slots.
            case 7: {
                if (UserPrefs.getInstance().isCurrentUser(roomMessage.ltid)) {
                    showMessage(roomMessage);
                }
                switch (roomMessage.is_host_in) {
                    // Accepted. The named local user becomes a broadcaster with both audio and
                    // video off, so it sits on mike muted until it opens the toggle.
                    case 1:
                        if (UserPrefs.getInstance().isCurrentUser(roomMessage.ltid)) {
                            LiveRoomManager.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
                            RtcEngineManager.setLocalAudioEnabled(false);
                            RtcEngineManager.setLocalVideoEnabled(false);
                        }
                        LiveRoomManager.addOnMikeId(roomMessage.ltid);
                        setRankOnMike(roomMessage.ltid);
                        break;
                    // Removed. The local user drops to audience and, if seated, frees the seat on
                    // the server and stops capture. Every client then clears that seat and rank
                    // flag.
                    case 2:
                        if (UserPrefs.getInstance().isCurrentUser(roomMessage.ltid)) {
                            LiveRoomManager.setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
                            if (LiveRoomManager.onMike) {//如果当前用户已上麦
                                leaveSeat();
                                holder.voiceView.setVisibility(View.GONE);
                                holder.hostinStatus.setVisibility(View.GONE);
                                LiveRoomManager.stopCapture();
                            }
                        }
                        LiveRoomManager.onMikeIds.remove(roomMessage.ltid);
                        clearSeat(Integer.parseInt(roomMessage.ltid));
                        clearRankOnMike(roomMessage.ltid);
                        break;

                }
                break;
            }
            // A user left; the rank list is fetched again so the slots stop showing them.
            case 8://用户离开房间
            {
                showMessage(roomMessage);
                refreshRank();
                break;
            }
            // Another user toggled their mike. hostIds is kept in step first, because showAnchors
            // reapplies it whenever the slots are redrawn.
            case 9://切换麦克风通知
            {

                Anchor anchor = roomMessage.getAnchor();
                if (anchor.isOpenMike()) {
                    LiveRoomManager.hostIds.remove(anchor.ltid);
                } else {
                    LiveRoomManager.addHostId(anchor.ltid);
                }
                setAnchorMike(anchor.ltid, anchor.isOpenMike());
                break;
            }
            // A user left their seat. They are removed from onMikeIds before the redraw, because
            // showAnchors would otherwise mark them on mike again.
            case 10://下麦
            {
                LiveRoomManager.onMikeIds.remove(roomMessage.getAnchor().ltid);
                clearSeat(Integer.parseInt(roomMessage.getAnchor().ltid));
                clearRankOnMike(roomMessage.getAnchor().ltid);

                break;
            }
            // A user left the room entirely. If they held the host seat, currentAnchor is cleared
            // and the host view reset. The rank list and member count are then fetched again.
            case 11: {
                LiveRoomManager.onMikeIds.remove(roomMessage.getAnchor().ltid);
                LiveRoomManager.managerIds.remove(roomMessage.anchor.ltid);
                clearSeat(Integer.parseInt(roomMessage.getAnchor().ltid));
                if (LiveRoomManager.hasCurrentAnchor() && TextUtils.equals(roomMessage.getAnchor().ltid, LiveRoomManager.currentAnchor.ltid)) {
                    LiveRoomManager.currentAnchor = null;
                    refreshCurrentAnchor();
                }
                refreshRank();
                getChannelMemberList();
                break;
            }
            // Someone took the host seat. They become currentAnchor and are counted on mike, and
            // their mike state goes into hostIds.
            case 13://主播抱麦
            {
                LiveRoomManager.setCurrentAnchor(roomMessage.anchor);
                LiveRoomManager.addOnMikeId(roomMessage.anchor.ltid);
                if (roomMessage.anchor.isOpenMike()) {
                    LiveRoomManager.hostIds.remove(roomMessage.anchor.ltid);
                } else {
                    LiveRoomManager.addHostId(roomMessage.anchor.ltid);
                }
                refreshCurrentAnchor();
                refreshRank();
                break;
            }
            // Only the host view is reset and the rank flag cleared. LiveRoomManager.currentAnchor
            // itself is not changed in this branch.
            case 14: {//主播离开麦克风
                LiveRoomManager.onMikeIds.remove(roomMessage.getAnchor().ltid);
                resetHostView();
                clearRankOnMike(roomMessage.getAnchor().ltid);

                break;
            }
            // A mute aimed at the local user. Local audio is cut at once, and the chat row appears
            // only if the mike had been open. A type 9 notice then tells the other clients the
            // mike is closed.
            case 15://禁麦
            {
                if (TextUtils.equals(roomMessage.ltid, UserPrefs.getInstance().getUuid())) {

                    RtcEngineManager.setLocalAudioEnabled(false);
                    if (LiveRoomManager.myAnchor != null) {
                        if (LiveRoomManager.myAnchor.isOpenMike()) {
                            showMessage(roomMessage);
                        }
                        LiveRoomManager.myAnchor.setIsOpenMike(false);
                    }
                    holder.voiceView.setChecked(false);
                    LiveRoomManager.addHostId(UserPrefs.getInstance().getUuid());
                    setAnchorMike(UserPrefs.getInstance().getUuid(), false);
                    RoomMessage anchorMessage = new RoomMessage();
                    anchorMessage.type = 9;
                    if (LiveRoomManager.myAnchor != null) {
                        anchorMessage.anchor = LiveRoomManager.myAnchor;
                    } else {
                        // With no myAnchor, the room's own profile object is marked as closed mike
                        // and sent instead. That changes LiveRoomManager.room.anchor itself.
                        Anchor anchor = LiveRoomManager.room.anchor;
                        anchor.setIsOpenMike(false);
                        anchorMessage.anchor = anchor;
                    }
                    LiveRoomManager.sendRoomMessage(anchorMessage);
                }
                break;
            }
            // room.anchor is the profile this class sends as the local user in its own join
            // notice. Matching its ltid therefore means the local user gained the manager flag.
            case 18://添加管理员
                if (TextUtils.equals(LiveRoomManager.room.anchor.ltid, roomMessage.ltid)) {
                    LiveRoomManager.room.anchor.is_manager = 1;
                }
                showMessage(roomMessage);
                break;
            case 19://取消管理员
                if (TextUtils.equals(LiveRoomManager.room.anchor.ltid, roomMessage.ltid)) {
                    LiveRoomManager.room.anchor.is_manager = 0;
                }
                showMessage(roomMessage);
                break;
            // A notice shown to everyone except the user it names.
            case 24:
                if (!UserPrefs.getInstance().isCurrentUser(roomMessage.ltid)) {
                    showMessage(roomMessage);
                }
                break;
            // Sets or clears the hostess flag on the local profile, which tryJoinSeat later checks
            // before allowing the host seat.
            case 26://添加主持人
                if (TextUtils.equals(LiveRoomManager.room.anchor.ltid, roomMessage.ltid)) {
                    LiveRoomManager.room.anchor.is_hostess = 1;
                }
                showMessage(roomMessage);
                break;
            case 27://取消主持人
                if (TextUtils.equals(LiveRoomManager.room.anchor.ltid, roomMessage.ltid)) {
                    LiveRoomManager.room.anchor.is_hostess = 0;
                }
                showMessage(roomMessage);
                break;
            default:
                break;
        }
    }


    /**
     * 设置默认视频编码参数
     */
    private void configureDefinition() {
        RtcEngineManager.configureStandardDefinition(LiveRoomManager.room.bitrate);
    }

    /**
     * The client always joins as audience. It becomes a broadcaster only after being accepted to a
     * seat or taking the host seat. The uid is the local uuid parsed as an int, so a non-numeric
     * uuid throws here.
     */
    private void joinChannel() {
        RtcEngineManager.engine.setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
        int result = RtcEngineManager.engine.joinChannel(LiveRoomManager.room.room_token, LiveRoomManager.room.room_no, "live Data", Integer.parseInt(UserPrefs.getInstance().getUuid()));
        Logger.d("room join result code:" + result);
    }

    /**
     * 加入聊天室
     */
    private void joinRongChatRoom() {
        // On success this posts the system welcome row and then announces the local user. Type 2
        // is sent when LiveRoomManager.enabled is set, type 12 otherwise. On failure it retries
        // after 1000 ms for as long as the view stays attached, with no cap on attempts.
        RongIM.getInstance().joinChatRoom(LiveRoomManager.room.room_no, -1, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                Logger.d("Rong join chat room success");
                App.getCommonHelper().post(new Runnable() {
                    @Override
                    public void run() {
                        showMessage(RoomMessage.getSystemRoomMessage());//显示系统消息
                    }
                });

                // The sender does not receive its own type 2, so the join row, the manager id and
                // the VIP animation are applied locally here.
                if (LiveRoomManager.enabled) {
                    RoomMessage anchorMessage = new RoomMessage();
                    anchorMessage.type = 2;
                    anchorMessage.anchor = LiveRoomManager.room.anchor;
                    LiveRoomManager.sendRoomMessage(anchorMessage);
                    App.getCommonHelper().post(new Runnable() {
                        @Override
                        public void run() {
                            showMessage(anchorMessage);
                            if (anchorMessage.anchor.is_anchor == 1) {
                                LiveRoomManager.managerIds.add(anchorMessage.anchor.ltid);
                            }
                        }
                    });
                    if (!TextUtils.isEmpty(anchorMessage.anchor.vip_anim)) {
                        anchorQueue.enqueue(anchorMessage.anchor);
                    }
                } else {
                    RoomMessage mobileMessage = new RoomMessage();
                    mobileMessage.type = 12;
                    mobileMessage.anchor = LiveRoomManager.room.anchor;
                    LiveRoomManager.sendRoomMessage(mobileMessage);
                }

                // Runs on both branches, so the ranks, managers, gift totals and activities load
                // once the chat room is joined.
                refreshRoomInfo();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Logger.d("Rong join chat room onError:" + errorCode.getMessage());
                App.getCommonHelper().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Stops the retry loop once the view has left the window, so a closed
                        // screen does not keep rejoining.
                        if (!ViewCompat.isAttachedToWindow(LivePartyVideoView.this)) {
                            return;
                        }
                        joinRongChatRoom();
                    }
                }, 1000);
            }
        });
    }


    /**
     * 初始化声网引擎
     */
    private void initAgora() {
        Logger.d("init video initializeAgoraEngine");
        RtcEngineManager.init();
        // The listener learns the channel name before it is added, so its first callbacks already
        // refer to this room.
        rtcListener.setChannelName(LiveRoomManager.room.room_no);
        RtcEngineManager.addListener(rtcListener);
        RtcEngineManager.engine.adjustRecordingSignalVolume(100);
        RtcEngineManager.engine.adjustPlaybackSignalVolume(100);
    }

    /**
     * EventBus delivers on the main thread, and only while the view is attached, because
     * registration follows onAttachedToWindow and onDetachedFromWindow. Most labels carry a JSON
     * RoomMessage or Anchor in label.hint, and an empty hint is skipped where it is checked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Label label) {
        switch (label.text) {
            case "live_add_host":
            case "live_cancel_manage":
            case "live_cancel_host":
            case "live_kick_user":
            case "live_add_manage": {//添加管理员，添加主持人，取消管理员，取消主持人，踢出房间显示提示
                if (!TextUtils.isEmpty(label.hint)) {
                    RoomMessage roomMessage = GsonProvider.getGson().fromJson(label.hint, RoomMessage.class);
                    if (roomMessage != null) {
                        showMessage(roomMessage);
                    }
                }
                break;
            }
            // The local user was just seated. The mike toggle is shown unchecked and the user is
            // added to hostIds, so every redraw keeps their mike shown as closed.
            case "live_anchor_seat":
            {
                holder.voiceView.setVisibility(View.VISIBLE);
                holder.voiceView.setChecked(false);
                holder.hostinStatus.setVisibility(View.GONE);
                LiveRoomManager.addHostId(UserPrefs.getInstance().getUuid());
                updateAnchorViews(LiveRoomManager.myAnchor);
                break;
            }
            case "live_rank_hostin_on"://申请上麦显示UI
                if (!TextUtils.isEmpty(label.hint)) {
                    Anchor onAnchor = GsonProvider.getGson().fromJson(label.hint, Anchor.class);
                    setRankOnMike(onAnchor.ltid);
                }
                break;
            case "live_rank_hostin_off"://下麦显示UI
                if (!TextUtils.isEmpty(label.hint)) {
                    Anchor offAnchor = GsonProvider.getGson().fromJson(label.hint, Anchor.class);
                    clearSeat(Integer.parseInt(offAnchor.ltid));
                    clearRankOnMike(offAnchor.ltid);
                }
                break;
            case "live_refresh_hostin":
                refreshRank();
                break;

            // A one-person gift. The recipient is flagged isSelected and given to the popup as its
            // only entry.
            case "live_send_gift": {//单个用户直接送礼物
                if (!TextUtils.isEmpty(label.hint)) {
                    Anchor anchor = GsonProvider.getGson().fromJson(label.hint, Anchor.class);
                    anchor.isSelected = true;
                    List<Anchor> anchors = new ArrayList<>();
                    anchors.add(anchor);
                    showGiftDialog(anchors);
                }
                break;
            }
            // Opens the input view with label.hint as the @ target. The same Label name is used by
            // the send button, without a target.
            case "live_open_send_at_message_view": {//在@某人发送消息
                SendMessage sendMessage = new SendMessage(LiveRoomManager.room.room_no, LiveRoomManager.room.anchor, "", label.hint);
                EventBus.getDefault().post(new Label("live_open_send_message_view", GsonProvider.getGson().toJson(sendMessage)));
                break;
            }
            // The sender's own message, shown locally once sent.
            case "live_send_message":
                if (!TextUtils.isEmpty(label.hint)) {
                    RoomMessage roomMessage = GsonProvider.getGson().fromJson(label.hint, RoomMessage.class);
                    showMessage(roomMessage);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Marks the matching pending anchor as on mike with its mike closed and records that in
     * hostIds. hostIds is only updated when the id is present in pendingAnchors. An empty list is
     * not redrawn, so the slots stay as they are.
     */
    private void setRankOnMike(String ltid) {
        Logger.d("rank on start size:" + LiveRoomManager.pendingAnchors.size());
        for (Anchor pendingAnchor : LiveRoomManager.pendingAnchors) {
            if (TextUtils.equals(pendingAnchor.ltid, ltid)) {
                pendingAnchor.setIsOnMike(true);
                pendingAnchor.setIsOpenMike(false);
                LiveRoomManager.addHostId(ltid);
            }
        }

        if (!LiveRoomManager.pendingAnchors.isEmpty()) {
            showAnchors(LiveRoomManager.pendingAnchors);
        }
    }


    private void refreshRank() {
        // The result replaces pendingAnchors wholesale and redraws the slots. The unchecked cast
        // assumes the payload is a List of Anchor.
        RetrofitClient.getInstance().getApi().getHostinList(LiveRoomManager.room.room_no).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver() {
            @Override
            public void onSuccess(Object data) {

                applyAnchors((List<Anchor>) data);
            }

            public void applyAnchors(List<Anchor> anchors) {
                LiveRoomManager.pendingAnchors.clear();
                LiveRoomManager.pendingAnchors.addAll(anchors);
                showAnchors(LiveRoomManager.pendingAnchors);
            }
        });
    }

    /**
     * The server list lacks live state, so each entry is merged with local knowledge before
     * binding. It is marked on mike if it is the host, is in LiveRoomManager.anchors or is in
     * onMikeIds. For the seated local user its is_on_mike is copied from myAnchor, and it is
     * marked closed mike if listed in hostIds.
     */
    public void showAnchors(List<Anchor> anchors) {
        if (holder == null) {
            return;
        }
        for (Anchor anchor : anchors) {

            Logger.d("room refresh open mike:" + anchor.isOpenMike());
            if (LiveRoomManager.currentAnchor!=null&&TextUtils.equals(anchor.ltid, LiveRoomManager.currentAnchor.ltid)) {
                Logger.d("room refresh gift rank:111111:" + anchor.nickname);
                anchor.setIsOnMike(true);
            }
            if (LiveRoomManager.anchors.contains(anchor)) {
                Logger.d("room refresh gift rank:2222222" + anchor.nickname);
                anchor.setIsOnMike(true);
            }
            if (LiveRoomManager.onMike && LiveRoomManager.myAnchor != null &&
                    TextUtils.equals(anchor.ltid, LiveRoomManager.myAnchor.ltid)) {//如果我已上麦
                anchor.is_on_mike = LiveRoomManager.myAnchor.is_on_mike;
                Logger.d("room refresh gift rank:333333:" + anchor.isOnMike() + "-name->" + anchor.nickname);
            }
            if (LiveRoomManager.onMikeIds.contains(anchor.ltid)) {
                Logger.d("room refresh gift rank:444444" + anchor.nickname);
                anchor.setIsOnMike(true);
            }
            if (LiveRoomManager.hostIds.contains(anchor.ltid)) {
                anchor.setIsOpenMike(false);
                Logger.d("room refresh gift rank:555555" + anchor.nickname);
            }

        }
        // If the local user is neither seated nor the host, and no pending entry equals
        // Anchor.createAnchor(), the client drops to audience. The mike controls are then hidden.
        if (!LiveRoomManager.onMike && !LiveRoomManager.pendingAnchors.contains(Anchor.createAnchor()) && !LiveRoomManager.isCurrentAnchorMe()) {//列表里面没有我，重新设置为观众
            Logger.d("room on change role resetGiftRankView");
            LiveRoomManager.setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
            LiveRoomManager.onMikeIds.remove(UserPrefs.getInstance().getUuid());
            holder.voiceView.setVisibility(View.GONE);
            holder.hostinStatus.setVisibility(View.GONE);
        }

        // The first n slots get entries 0 to n-1 and the rest are reset. For example, 3 entries
        // fill NO.1 to NO.3 and reset NO.4. Zero entries, or more than four, fall to default and
        // reset all four slots.
        int count = anchors.size();
        switch (count) {
            case 1:
                holder.userOne.bindAnchor(anchors.get(0));
                holder.userTwo.reset();
                holder.userThree.reset();
                holder.userFour.reset();
                break;
            case 2:
                holder.userOne.bindAnchor(anchors.get(0));
                holder.userTwo.bindAnchor(anchors.get(1));
                holder.userThree.reset();
                holder.userFour.reset();
                break;
            case 3:
                holder.userOne.bindAnchor(anchors.get(0));
                holder.userTwo.bindAnchor(anchors.get(1));
                holder.userThree.bindAnchor(anchors.get(2));
                holder.userFour.reset();
                break;
            case 4:
                holder.userOne.bindAnchor(anchors.get(0));
                holder.userTwo.bindAnchor(anchors.get(1));
                holder.userThree.bindAnchor(anchors.get(2));
                holder.userFour.bindAnchor(anchors.get(3));
                break;
            default:
                holder.userOne.reset();
                holder.userTwo.reset();
                holder.userThree.reset();
                holder.userFour.reset();
                break;
        }
    }


    /**
     * Gives the same anchor to all four slots. Whether a slot changes is left to LiveUserView.
     */
    public void updateAnchorViews(Anchor anchor) {
        holder.userOne.onVoiceUpdate(anchor);
        holder.userTwo.onVoiceUpdate(anchor);
        holder.userThree.onVoiceUpdate(anchor);
        holder.userFour.onVoiceUpdate(anchor);
    }

    /**
     * Gives one speaker to all four slots. startVoice calls this once for each pending entry that
     * matches the speaking id.
     */
    public void startVoiceAnimViews(Anchor broadcaster) {
        holder.userOne.startVoiceAnim(broadcaster);
        holder.userTwo.startVoiceAnim(broadcaster);
        holder.userThree.startVoiceAnim(broadcaster);
        holder.userFour.startVoiceAnim(broadcaster);
    }

    /**
     * Each slot shows its hosting marker only if its own anchor matches the applicant.
     */
    public void showHostingViews(Anchor broadcaster) {
        holder.userOne.showHostingIfMatch(broadcaster);
        holder.userTwo.showHostingIfMatch(broadcaster);
        holder.userThree.showHostingIfMatch(broadcaster);
        holder.userFour.showHostingIfMatch(broadcaster);
    }

    /**
     * The bottom check runs before the add, because the new row changes the scroll extent. If the
     * user had scrolled up, the list stays put and the badge appears, and tapping it jumps to the
     * newest row.
     */
    public void showMessage(RoomMessage message) {
        if (adapter != null) {
            boolean atBottom = isAtBottom();
            adapter.add(message);
            if (atBottom) {
                scrollToBottom();
            } else {
                holder.newMessage.setVisibility(View.VISIBLE);
                holder.newMessage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scrollToBottom();
                    }
                });
            }
        }
    }

    /**
     * isShowVieo only ever goes from false to true. blockedIds holds uids whose first frame was
     * decoded. So a type 1 arriving with false, after onFirstRemoteVideoDecoded has already run,
     * still shows video. Uids unknown to LiveRoomManager.getAnchor are ignored.
     */
    public void setupRemoteVideo(int uid, boolean isShowVideo) {
        if (holder == null) {
            return;
        }
        Anchor anchor = LiveRoomManager.getAnchor(String.valueOf(uid));
        if (anchor == null) {
            return;
        }
        if (!anchor.isShowVieo) {
            anchor.isShowVieo = isShowVideo;
        }
        if (LiveRoomManager.blockedIds.contains(anchor.ltid)) {//如果已为第一帧渲染的视频,直接显示视频
            anchor.isShowVieo = true;
        }
        holder.liveVideoView.getSeat(anchor.seat).setupRemoteVideo(anchor);
    }

    /**
     * For the local user the total is mirrored into myAnchor, so myAnchor must be set whenever
     * ltid is the local user. The seat shows the number as text.
     */
    public void updateGiftTotal(String ltid, int giftTotal) {
        Anchor anchor = LiveRoomManager.getAnchor(ltid);
        if (anchor == null || holder == null) {
            return;
        }
        if (UserPrefs.getInstance().isCurrentUser(ltid)) {
            LiveRoomManager.myAnchor.gift_total = giftTotal;
        }
        anchor.gift_total = giftTotal;
        holder.liveVideoView.getSeat(anchor.seat).updateRoseNum(String.valueOf(giftTotal));

    }

    /**
     * Renames only the seat of a known anchor; unknown ids are ignored.
     */
    public void setSeatName(String ltid, String nickname) {
        Anchor anchor = LiveRoomManager.getAnchor(ltid);
        if (anchor == null || holder == null) {
            return;
        }
        holder.liveVideoView.getSeat(anchor.seat).setAnchorName(nickname);
    }

    /**
     * Up to three places are updated: the host view if ltid is the host, every pending slot that
     * matches, and the video seat if getAnchor knows the id. A matching pending slot is also
     * forced on mike.
     */
    public void setAnchorMike(String ltid, boolean isOpen) {
        if (LiveRoomManager.hasCurrentAnchor() && TextUtils.equals(ltid, LiveRoomManager.currentAnchor.ltid)) {
            LiveRoomManager.currentAnchor.setIsOpenMike(isOpen);
            updateAnchorViews(LiveRoomManager.currentAnchor);
            setHostMikeOpen(isOpen);
        }

        for (Anchor pendingAnchor : LiveRoomManager.pendingAnchors) {
            if (TextUtils.equals(pendingAnchor.ltid, ltid)) {
                pendingAnchor.setIsOnMike(true);
                pendingAnchor.setIsOpenMike(isOpen);
                updateAnchorViews(pendingAnchor);
            }
        }

        Anchor anchor = LiveRoomManager.getAnchor(ltid);
        if (anchor == null) {
            return;
        }
        Logger.d("get anchor uid:" + anchor.ltid + "-->" + anchor.seat);
        holder.liveVideoView.getSeat(anchor.seat).setMikeState(isOpen);
    }

    /**
     * One listener per view. initAgora registers it and onDetachedFromWindow removes it. UI
     * changes inside its callbacks go through App.getCommonHelper().post, except the onRtcStats
     * path.
     */
    private RtcEventListener rtcListener = new RtcEventListener() {
        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            Logger.d("room onFirstRemoteVideoDecoded:" + uid);
            // The id is recorded before the post, so setupRemoteVideo and any later type 1 both
            // see it.
            LiveRoomManager.addBlockedId(String.valueOf(uid));
            App.getCommonHelper().post(new Runnable() {
                @Override
                public void run() {
                    setupRemoteVideo(uid, true);
                }
            });
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onRejoinChannelSuccess(channel, uid, elapsed);
            // After a reconnect other clients may have dropped this user's seat. The seat (type 1)
            // and, in the user's own room, the host (type 13) are therefore announced again.
            if (LiveRoomManager.onMike && LiveRoomManager.myAnchor != null) {
                RoomMessage roomMessage = new RoomMessage();
                roomMessage.type = 1;
                roomMessage.anchor = LiveRoomManager.myAnchor;
                LiveRoomManager.sendRoomMessage(roomMessage);
            }
            if (LiveRoomManager.isMyRoom() && LiveRoomManager.currentAnchor != null) {
                RoomMessage roomMessage = new RoomMessage();
                roomMessage.type = 13;
                roomMessage.anchor = LiveRoomManager.currentAnchor;
                LiveRoomManager.sendRoomMessage(roomMessage);
            }
        }

        @Override
        public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {
            // Refreshes room info roughly every 30 seconds of call time. An even total refreshes
            // at 30, 60 and so on; an odd total refreshes at 31, 61 and so on. So a stats tick
            // landing on 30 or on 31 each trigger one refresh.
            if (stats.totalDuration % 2 == 0) {
                if (stats.totalDuration % 30 == 0) {
                    refreshRoomInfo();
                }
            } else {
                if ((stats.totalDuration - 1) % 30 == 0) {
                    refreshRoomInfo();
                }
            }
        }

        @Override
        public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
            super.onAudioVolumeIndication(speakers, totalVolume);
            for (IRtcEngineEventHandler.AudioVolumeInfo speaker : speakers) {
                Logger.d("room user voice uid:" + speaker.uid + "-volume->" + speaker.volume);
                String ltid = String.valueOf(speaker.uid);
                // The code treats uid 0 as the local speaker and maps it to the local uuid, so the
                // user's own slot animates too.
                if (speaker.uid == 0) {
                    ltid = UserPrefs.getInstance().getUuid();
                }
                // Only a volume of 20 or more starts the speaking animation. Quieter input is
                // logged and dropped.
                if (speaker.volume>=20) {
                    final String voiceId = ltid;
                    App.getCommonHelper().post(new Runnable() {
                        @Override
                        public void run() {
                            startVoice(voiceId);
                        }
                    });
                }
            }
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            Logger.d("live onUserMuteAudio:" + uid + "->" + muted);
            // muted and uid are captured by the posted block. hostIds is updated before
            // setAnchorMike, which is passed the inverse: muted true gives open false.
            App.getCommonHelper().post(new Runnable() {
                @Override
                public void run() {
                    if (muted) {
                        LiveRoomManager.addHostId(String.valueOf(uid));
                    } else {
                        LiveRoomManager.hostIds.remove(String.valueOf(uid));
                    }
                    setAnchorMike(String.valueOf(uid), !muted);
                }
            });
        }

        @Override
        public void onTokenPrivilegeWillExpire(String token) {
            renewRoomToken();
        }

        @Override
        public void onRequestToken() {
            renewRoomToken();
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            Logger.d("room onUserOffline:" + uid + "-reason->" + reason);
            LiveRoomManager.blockedIds.remove(String.valueOf(uid));
            App.getCommonHelper().post(new Runnable() {
                @Override
                public void run() {
                    if (reason == 2) {//用户由主播切换到观众时不处理
                        return;
                    }
                    LiveRoomManager.onMikeIds.remove(String.valueOf(uid));
                    LiveRoomManager.hostIds.remove(String.valueOf(uid));
                    clearRankOnMike(String.valueOf(uid));
                    clearSeat(uid);
                }
            });
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            Logger.d("room onUserJoined:" + uid);
            // Only counts the uid as on mike. No seat is drawn until a type 1 notice supplies the
            // anchor.
            LiveRoomManager.addOnMikeId(String.valueOf(uid));

        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            // Only state 5 is handled. On reason 3 the leave notice (type 8) is sent before
            // LiveRoomManager.release(), and the toast is posted separately. Other reasons and
            // states are ignored.
            switch (state) {
                case 5://连接失败
                    switch (reason) {
                        case 3://被ban走
                            App.getCommonHelper().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(getContext(), R.string.live_kick_room_msg);
                                }
                            });
                            RoomMessage roomMessage = new RoomMessage();
                            roomMessage.type = 8;
                            roomMessage.anchor = LiveRoomManager.room.anchor;
                            LiveRoomManager.sendRoomMessage(roomMessage);
                            LiveRoomManager.release();
                            break;
                        case 9://token过期
                            renewRoomToken();
                            break;
                    }
                    break;
            }
        }
    };


    /**
     * Animates every pending slot that matches and, if getAnchor knows the id, its video seat.
     */
    public void startVoice(String ltid) {
        for (Anchor pendingAnchor : LiveRoomManager.pendingAnchors) {
            if (TextUtils.equals(pendingAnchor.ltid, ltid)) {
                startVoiceAnimViews(pendingAnchor);
            }
        }
        Anchor anchor = LiveRoomManager.getAnchor(ltid);
        if (anchor == null) {
            return;
        }
        holder.liveVideoView.getSeat(anchor.seat).startVoiceAnim();
    }

    public void clearSeat(int uid) {
        if (holder == null) {
            return;
        }
        // The anchor is looked up before removal because its seat index is needed afterwards.
        // Removal builds a new Anchor from the uid, so it only takes effect if Anchor.equals
        // matches on that id.
        Anchor anchor = LiveRoomManager.getAnchor(String.valueOf(uid));
        if (anchor == null) {
            return;
        }
        LiveRoomManager.anchors.remove(new Anchor(String.valueOf(uid)));

        // Freeing the local user's own seat also clears LiveRoomManager.onMike.
        if (UserPrefs.getInstance().isCurrentUser(anchor.ltid)) {
            LiveRoomManager.onMike = false;
        }
        holder.liveVideoView.getSeat(anchor.seat).releaseView(anchor);
    }

    public void updateRoomInfo(Room room) {
        if (holder == null) {
            return;
        }
        holder.roomName.setText(String.format(getContext().getString(R.string.live_party_s), room.nickname));
        // lastStatus is shared with getChannelMemberList, which later overwrites it with the chat
        // room's live member count.
        LiveRoomManager.lastStatus = room.total;
        updateUserCount(room.total, LiveRoomManager.managerIds.size());
    }

    public void updateUserCount(int users, int managers) {
        if (holder == null) {
            return;
        }
        // The format takes the user count and then the manager count, both as strings.
        holder.roomNum.setText(String.format(App.getInstance().getString(R.string.live_room_user_num_s), String.valueOf(users), String.valueOf(managers)));
    }

    /**
     * On a successful reward this sends the type 3 notice and applies the same local steps as the
     * type 3 branch, because the sender does not receive its own notice. It also refetches the
     * rank list. The popup is anchored to the gift button.
     */
    private void showGiftDialog(List<Anchor> anchors) {
        LiveGiftUsersPopup liveGiftUsersPopup = new LiveGiftUsersPopup(getContext());
        liveGiftUsersPopup.setAnchors(anchors);
        liveGiftUsersPopup.setOnRewardSuccessListener(new LiveGiftUsersPopup.RewardListener() {
            @Override
            public void onRewardSuccess(List<Anchor> anchors, Gift gift) {
                RoomMessage roomMessage = new RoomMessage();
                roomMessage.type = 3;
                roomMessage.gift = gift;
                roomMessage.anchor = LiveRoomManager.room.anchor;
                roomMessage.anchors = anchors;
                LiveRoomManager.sendRoomMessage(roomMessage);
                EventBus.getDefault().post(new Label("live_show_gift", GsonProvider.getGson().toJson(roomMessage)));
                List<String> ltids = new ArrayList<>();
                for (Anchor anchor : roomMessage.anchors) {
                    ltids.add(anchor.nickname);
                    updateGiftTotal(anchor.ltid, anchor.gift_total);
                }
                roomMessage.message = TextUtils.join("、", ltids);
                showMessage(roomMessage);
                refreshRank();
            }
        });
        liveGiftUsersPopup.showAtBottom(holder.giftView);
    }

    /**
     * Binds the host view to currentAnchor, or clears it when there is none.
     */
    public void refreshCurrentAnchor() {
        if (holder == null) {
            return;
        }
        if (LiveRoomManager.hasCurrentAnchor()) {
            updateSeatView(LiveRoomManager.currentAnchor);
        } else {
            resetHostView();
        }
    }

    /**
     * The mike toggle is shown only when the host is the local user, checked to match the host's
     * mike state.
     */
    private void updateSeatView(Anchor anchor) {
        holder.hostView.bindAnchor(anchor);
        if (UserPrefs.getInstance().isCurrentUser(anchor.ltid)) {
            holder.voiceView.setVisibility(View.VISIBLE);
            holder.voiceView.setChecked(anchor.isOpenMike());
        }
        setHostMikeOpen(anchor.isOpenMike());
    }

    public void setHostMikeOpen(boolean isOpenMike) {
        holder.hostView.setMikeOpen(isOpenMike);
    }

    private void resetHostView() {
        holder.hostView.reset();
    }

    /**
     * Decides between the mike toggle, for a seated user, and the apply button. The click listener
     * is replaced on each call. The room owner (is_my 1) seats itself at once as a muted
     * broadcaster. Anyone else sends a type 6 request and disables the button while the request
     * waits.
     */
    @Override
    public void onUserStateChanged(LiveUserView liveUserView, Anchor anchor, boolean isNotOnMike) {
        Logger.d("rank oneself isOnMike:" + anchor.toString() + "-isMySittingDown->" + LiveRoomManager.onMike);
        if (LiveRoomManager.onMike || anchor.isOnMike()) {
            holder.voiceView.setVisibility(View.VISIBLE);
            holder.hostinStatus.setVisibility(View.GONE);
            holder.voiceView.setChecked(anchor.isOpenMike());
        } else {
            holder.voiceView.setVisibility(View.GONE);
            holder.hostinStatus.setVisibility(View.VISIBLE);
            holder.hostinStatus.setEnabled(isNotOnMike);
            holder.hostinStatus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LiveRoomManager.room.anchor.is_my==1) {//是直播间的主播，直接登记申请上麦
                        LiveRoomManager.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
                        RtcEngineManager.setLocalAudioEnabled(false);
                        RtcEngineManager.setLocalVideoEnabled(false);
                        LiveRoomManager.addOnMikeId(anchor.ltid);
                        setRankOnMike(anchor.ltid);
                    } else {//不是主播，发送信息，待主播同意之后，再登记
                        RoomMessage roomMessage = new RoomMessage();
                        roomMessage.type = 6;
                        roomMessage.anchor = LiveRoomManager.room.anchor;
                        holder.hostinStatus.setEnabled(false);
                        LiveRoomManager.sendRoomMessageById(LiveRoomManager.room.room_no, roomMessage);
                        liveUserView.setHostingVisible(true);
                    }
                }
            });
        }

    }

    /**
     * The counterpart of setRankOnMike. It clears the on-mike flag of matching pending entries and
     * redraws unless the list is empty.
     */
    private void clearRankOnMike(String ltid) {
        for (Anchor pendingAnchor : LiveRoomManager.pendingAnchors) {
            if (TextUtils.equals(pendingAnchor.ltid, ltid)) {
                pendingAnchor.setIsOnMike(false);
            }
        }
        if (!LiveRoomManager.pendingAnchors.isEmpty()) {
            showAnchors(LiveRoomManager.pendingAnchors);
        }
    }

    /**
     * Local video stops before the request returns, and the server's reply is ignored.
     */
    private void leaveSeat() {
        RtcEngineManager.setLocalVideoEnabled(false);
        RetrofitClient.getInstance().getApi().leaveSeat(LiveRoomManager.room.room_no).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<Object>() {
            @Override
            public void onSuccess(Object data) {
            }
        });
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered guard stops a second register call when the view is attached again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Only the EventBus subscription and the engine listener are dropped. The media channel
        // and the chat room are left through LiveRoomManager.release elsewhere.
        RtcEngineManager.removeListener(rtcListener);
    }

    private void refreshRoomInfo() {
        // The response replaces managerIds and pendingAnchors. It then redraws the slots, updates
        // the seated gift totals and the member count, and rebuilds the activity strip. managerIds
        // is replaced before getChannelMemberList, so the manager count shown is the new one.
        RetrofitClient.getInstance().getApi().refreshRoomInfo(LiveRoomManager.room.room_no).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver() {
            @Override
            public void onSuccess(Object data) {
                applyRoomInfo((LiveRoomInfo) data);
            }

            public void applyRoomInfo(LiveRoomInfo liveRoomInfo) {
                LiveRoomManager.managerIds.clear();
                LiveRoomManager.managerIds.addAll(liveRoomInfo.anchors);

                LiveRoomManager.pendingAnchors.clear();
                LiveRoomManager.pendingAnchors.addAll(liveRoomInfo.hostin);
                showAnchors(LiveRoomManager.pendingAnchors);
                updateGiftTotals(liveRoomInfo.onseat);
                getChannelMemberList();
                showActivities(liveRoomInfo);
            }
        });
    }

    /**
     * The lottery entry goes first, and only when lottery_egg is 0. The page activities follow it.
     */
    private void showActivities(LiveRoomInfo liveRoomInfo) {
        List<ActivityData> dataList = new ArrayList<>();
        if (liveRoomInfo.lottery_egg == 0) {
            dataList.add(new ActivityData(1, R.drawable.live_lottery));
        }
        dataList.addAll(liveRoomInfo.in_page);
        holder.activityView.showActivities(dataList);
    }

    private void updateGiftTotals(List<Anchor> anchors) {
        for (Anchor anchor : anchors) {
            updateGiftTotal(anchor.ltid, anchor.gift_total);
        }
    }

    private void renewRoomToken() {
        // The new token is stored on the room before the engine is renewed, so a later rejoin also
        // uses it.
        RetrofitClient.getInstance().getApi().getRoomToken(LiveRoomManager.room.room_no).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver() {
            @Override
            public void onSuccess(Object data) {
                applyToken((LiveRoom) data);
            }

            public void applyToken(LiveRoom room) {
                LiveRoomManager.room.room_token = room.room_token;
                RtcEngineManager.engine.renewToken(room.room_token);
            }
        });
    }

    /**
     * True only when the list cannot scroll further down and is not moving. A fling in progress
     * therefore counts as not at the bottom, and an empty list counts as at the bottom.
     */
    public boolean isAtBottom() {
        int scrollState = holder.messageList.getScrollState();
        return !holder.messageList.canScrollVertically(1) && scrollState == RecyclerView.SCROLL_STATE_IDLE;
    }

    public void scrollToBottom() {
        holder.messageList.scrollToPosition(adapter.getItemCount() - 1);
    }

    public void getChannelMemberList() {
        // Asks for 20 members in descending order, but only the total member count is used. Errors
        // are ignored and the previous count stays.
        RongIMClient.getInstance().getChatRoomInfo(LiveRoomManager.room.room_no, 20, ChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_DESC, new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                ChatRoomInfo chatRoomInfo = (ChatRoomInfo) o;
                applyMemberInfo(chatRoomInfo);
            }

            public void applyMemberInfo(ChatRoomInfo chatRoomInfo) {

                LiveRoomManager.lastStatus = chatRoomInfo.getTotalMemberCount();
                Logger.d("room  getChannelMemberList users:" + LiveRoomManager.lastStatus);
                updateUserCount(LiveRoomManager.lastStatus, LiveRoomManager.managerIds.size());
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    public void leaveHostSeat() {
        final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(getContext());
        // The loading dialog is handed to the observer. The success body is empty, because the
        // views were already updated by the caller.
        RetrofitClient.getInstance().getApi().leaveHostSeat(LiveRoomManager.room.room_no).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<Object>(getContext(), loadingDialog) {
            @Override
            public void onSuccess(Object data) {

            }
        });
    }

    @Override
    public void onTaskReady(Object data) {
        showVipAnim((Anchor) data);
    }

    /**
     * The animation and the next step are both posted. After 3000 ms the queue is advanced
     * whatever the animation's length, so each entrance gets a 3 second slot.
     */
    public void showVipAnim(final Anchor anchor) {
        App.getCommonHelper().post(new Runnable() {
            @Override
            public void run() {
                SvgaLoader.loadFromUrl(holder.joinAnim, anchor.vip_anim);
            }
        });
        App.getCommonHelper().postDelayed(new Runnable() {
            @Override
            public void run() {
                anchorQueue.processNext();
            }
        }, 3000);
    }

    @Override
    public void onQueueEmpty() {

    }

    /**
     * 关闭直播间
     */
    private void closeRoom() {
        // On success a type 25 notice is sent, LiveRoomManager is released and the hosting
        // Activity is finished, when the context is an Activity.
        final LoadingDialog dialog = DialogUtils.showLoadingDialog(getContext());
        RetrofitClient.getInstance().getApi().closeRoom("", LiveRoomManager.room.room_no).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<Object>(getContext(), dialog) {
            @Override
            public void onSuccess(Object data) {
                RoomMessage roomMessage = new RoomMessage();
                roomMessage.type = 25;
                LiveRoomManager.sendRoomMessageById(LiveRoomManager.room.room_no, roomMessage);
                LiveRoomManager.release();
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public void tryJoinSeat() {
        // Only the room owner (is_my 1) or a hostess may take the host seat. Anyone else gets a
        // toast and no request is made.
        if (LiveRoomManager.room.anchor.is_my != 1 && LiveRoomManager.room.anchor.is_hostess != 1) {
            ToastUtils.show(getContext(), R.string.live_host_seat_down_hint);
            return;
        }
        final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(getContext());
        RetrofitClient.getInstance().getApi().takeHostSeat(LiveRoomManager.room.room_no).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver(getContext(), loadingDialog) {
            @Override
            public void onSuccess(Object data) {
                applyJoinedAnchor((Anchor) data);
            }

            // The joined host starts on mike with the mike closed: the engine switches to
            // broadcaster with video and audio off, and the local id goes into hostIds. The host
            // view and rank are drawn locally before the type 13 notice goes out, and the toggle
            // is shown unchecked.
            public void applyJoinedAnchor(final Anchor anchor) {
                final RoomMessage roomMessage = new RoomMessage();
                roomMessage.type = 13;
                anchor.setIsOnMike(true);
                anchor.setIsOpenMike(false);
                roomMessage.anchor = anchor;
                LiveRoomManager.setCurrentAnchor(anchor);
                RtcEngineManager.engine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
                RtcEngineManager.setLocalVideoEnabled(false);
                RtcEngineManager.setLocalAudioEnabled(false);
                LiveRoomManager.addHostId(UserPrefs.getInstance().getUuid());
                refreshCurrentAnchor();
                setRankOnMike(anchor.ltid);
                LiveRoomManager.sendRoomMessage(roomMessage);
                holder.voiceView.setVisibility(View.VISIBLE);
                holder.hostinStatus.setVisibility(View.GONE);
                holder.voiceView.setChecked(anchor.isOpenMike());
            }

        });
    }

    /**
     * Finds the room layout's views, labels the four slots NO.1 to NO.4 and wires every toolbar
     * button.
     */
    private class PartyViewHolder extends BaseViewHolder {
        private ImageView backView;
        private ImageView moreView;
        private CircleImageView roomIcon;
        private TextView roomName;
        private TextView roomNum;
        private TextView rankingView;
        private TextView noticeView;
        private LiveUserView userOne;
        private LiveUserView userTwo;
        private LiveUserView userThree;
        private LiveUserView userFour;
        private AppCompatCheckedTextView soundView;
        private AppCompatCheckedTextView voiceView;
        private ImageView giftView;
        private ImageView sendView;
        private TextView hostinStatus;
        private LiveVideoView liveVideoView;
        private RecyclerView messageList;
        private TextView newMessage;
        private LiveHostView hostView;
        private LiveActivityView activityView;
        private SVGAImageView joinAnim;


        PartyViewHolder(View itemView) {
            super(itemView);
            liveVideoView = findViewByIdAlt(R.id.live_video_view);
            messageList = findViewByIdAlt(R.id.recyclerView_message);
            // A transparent divider of 4 keeps a small gap between chat rows.
            messageList.setLayoutManager(new LinearLayoutManager(getItemContext()));
            messageList.addItemDecoration(new DividerDecoration(ContextCompat.getColor(getItemContext(), R.color.transparent), 4));
            backView = findViewByIdAlt(R.id.iv_back);
            moreView = findViewByIdAlt(R.id.iv_more);
            roomIcon = findViewByIdAlt(R.id.iv_room_icon);
            roomName = findViewByIdAlt(R.id.tv_room_name);
            roomNum = findViewByIdAlt(R.id.tv_room_num);
            rankingView = findViewByIdAlt(R.id.tv_room_ranking);
            noticeView = findViewByIdAlt(R.id.tv_room_notice);
            userOne = findViewByIdAlt(R.id.live_user_one);
            userTwo = findViewByIdAlt(R.id.live_user_two);
            userThree = findViewByIdAlt(R.id.live_user_three);
            userFour = findViewByIdAlt(R.id.live_user_four);
            soundView = findViewByIdAlt(R.id.iv_sound);
            // Remote audio plays from the start; checked means sound on.
            soundView.setChecked(true);
            voiceView = findViewByIdAlt(R.id.iv_voice);
            giftView = findViewByIdAlt(R.id.iv_gift);
            sendView = findViewByIdAlt(R.id.iv_send_message);
            hostinStatus = findViewByIdAlt(R.id.tv_hostin_status);
            newMessage = findViewByIdAlt(R.id.tv_new_message);
            hostView = findViewByIdAlt(R.id.live_host_view);
            activityView = findViewByIdAlt(R.id.live_activity_view);
            joinAnim = findViewByIdAlt(R.id.anim_imageView_join);
            bindViews();

        }

        void bindViews() {
            userOne.setRank("NO.1");
            userTwo.setRank("NO.2");
            userThree.setRank("NO.3");
            userFour.setRank("NO.4");
            // The icon is loaded only when a room is set, with live_background as its option
            // drawable.
            if (LiveRoomManager.room != null) {
                ImageLoader.getInstance().load(getItemContext(), LiveRoomManager.room.photo, roomIcon, ImageOptions.imageOptions(R.drawable.live_background));
            }
            backView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The room is released before the Activity finishes.
                    LiveRoomManager.release();
                    if (getItemContext() != null && getItemContext() instanceof Activity) {
                        ((Activity) getItemContext()).finish();
                    }
                }
            });
            soundView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (RtcEngineManager.engine == null) {
                        return;
                    }
                    // The current checked state becomes the mute flag. While checked, a click
                    // mutes all remote audio with true and then unchecks. The next click unmutes
                    // with false and checks again.
                    RtcEngineManager.engine.muteAllRemoteAudioStreams(soundView.isChecked());
                    soundView.setChecked(!soundView.isChecked());
                }
            });
            voiceView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Checked means the mike is open. From unchecked, a click enables audio with
                    // true and then checks. myAnchor, hostIds and the slots are updated to match,
                    // and a type 9 notice tells the others.
                    RtcEngineManager.setLocalAudioEnabled(!voiceView.isChecked());
                    voiceView.setChecked(!voiceView.isChecked());
                    if (LiveRoomManager.myAnchor != null) {
                        LiveRoomManager.myAnchor.setIsOpenMike(voiceView.isChecked());
                    }
                    if (voiceView.isChecked()) {
                        LiveRoomManager.hostIds.remove(UserPrefs.getInstance().getUuid());
                    } else {
                        LiveRoomManager.addHostId(UserPrefs.getInstance().getUuid());
                    }
                    setAnchorMike(UserPrefs.getInstance().getUuid(), voiceView.isChecked());
                    RoomMessage anchorMessage = new RoomMessage();
                    anchorMessage.type = 9;
                    if (LiveRoomManager.myAnchor != null) {
                        anchorMessage.anchor = LiveRoomManager.myAnchor;
                    } else {
                        Anchor anchor = LiveRoomManager.room.anchor;
                        anchor.setIsOpenMike(voiceView.isChecked());
                        anchorMessage.anchor = anchor;
                    }
                    LiveRoomManager.sendRoomMessage(anchorMessage);
                }
            });

            giftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recipients are the seated anchors plus the host, added unselected when not
                    // already present. The local user is removed so they cannot gift themselves.
                    List<Anchor> anchors = liveVideoView.getLiveAnchor();
                    if (LiveRoomManager.hasCurrentAnchor() && !anchors.contains(LiveRoomManager.currentAnchor)) {
                        LiveRoomManager.currentAnchor.isSelected = false;
                        anchors.add(LiveRoomManager.currentAnchor);
                    }
                    anchors.remove(new Anchor(UserPrefs.getInstance().getUuid()));
                    showGiftDialog(anchors);
                }
            });
            sendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SendMessage sendMessage = new SendMessage(LiveRoomManager.room.room_no, LiveRoomManager.room.anchor);
                    EventBus.getDefault().post(new Label("live_open_send_message_view", GsonProvider.getGson().toJson(sendMessage)));
                }
            });
            rankingView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new Label("live_show_rank"));
                }
            });
            noticeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new RoomNoticeDialog.Builder(getItemContext()).setNotice(LiveRoomManager.room.notice).build().show();
                }
            });
            moreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup's actions all act on this room number.
                    LiveMorePopup.show(view, LiveRoomManager.room.room_no, new LiveMorePopup.MoreActionListener() {
                        @Override
                        public void onLeave() {
                            LiveRoomManager.release();
                            if (getItemContext() instanceof Activity) {
                                ((Activity) getItemContext()).finish();
                            }
                        }

                        @Override
                        public void onUnderSeat() {
                            // The order matters. myAnchor is still read by setIsOnMike and by the
                            // type 10 notice before it is set to null, so it must be set when this
                            // runs. The seat is cleared using the uuid parsed as an int.
                            leaveSeat();
                            holder.voiceView.setVisibility(View.GONE);
                            holder.hostinStatus.setVisibility(View.GONE);
                            LiveRoomManager.setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
                            LiveRoomManager.onMikeIds.remove(UserPrefs.getInstance().getUuid());
                            LiveRoomManager.myAnchor.setIsOnMike(false);
                            clearSeat(Integer.parseInt(UserPrefs.getInstance().getUuid()));
                            clearRankOnMike(UserPrefs.getInstance().getUuid());
                            RoomMessage anchorMessage = new RoomMessage();
                            anchorMessage.type = 10;
                            anchorMessage.anchor = LiveRoomManager.myAnchor;
                            LiveRoomManager.sendRoomMessage(anchorMessage);
                            LiveRoomManager.myAnchor = null;
                            LiveRoomManager.stopCapture();
                        }//主播下麦

                        @Override
                        public void onCloseParty() {
                            closeRoom();
                        }//关闭直播间

                        @Override
                        public void onHostUnderSeat() {
                            // currentAnchor must be set here, since it is dereferenced. The type
                            // 14 notice carries room.anchor, and currentAnchor is left in place.
                            leaveHostSeat();
                            holder.voiceView.setVisibility(View.GONE);
                            holder.hostinStatus.setVisibility(View.GONE);
                            LiveRoomManager.setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
                            LiveRoomManager.onMikeIds.remove(UserPrefs.getInstance().getUuid());
                            LiveRoomManager.currentAnchor.setIsOnMike(false);
                            resetHostView();
                            clearRankOnMike(UserPrefs.getInstance().getUuid());
                            RoomMessage anchorMessage = new RoomMessage();
                            anchorMessage.type = 14;
                            anchorMessage.anchor = LiveRoomManager.room.anchor;
                            LiveRoomManager.sendRoomMessage(anchorMessage);
                        }//主持人下麦

                    });
                }
            });

            hostView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With a host present a tap shows their profile dialog; otherwise it tries to
                    // take the host seat.
                    if (LiveRoomManager.hasCurrentAnchor()) {
                        LiveRoomManager.showAnchorDialog(getItemContext(), LiveRoomManager.currentAnchor);
                    } else {
                        tryJoinSeat();
                    }

                }
            });

        }


    }
}
