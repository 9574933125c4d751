/*
 * Drives a full-screen one-to-one call screen. It inflates the call layout, switches it between
 * invitation, waiting and in-call states, and wires its buttons to accepting, refusing, gifting,
 * messaging and muting. A host configures the view first through the setters (sent, receive,
 * video, both UserCall sides, camera renderer) and then calls initCallState, which either joins
 * right away or shows the ringing or waiting screen. Accepting goes through receiveCall, which
 * replaces both UserCall objects with the server's copies before joining the RTC channel and the
 * Rong chat room on the same call number. startKeeping then polls the server every 30 seconds;
 * each result updates the balance and the limits that refreshCountdown compares with the seconds
 * fed in by updateCallTime, hanging up when the server says so or the limit runs out.
 */
package com.common.app.widget;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.R;
import com.common.app.agora.CallHelper;
import com.common.app.agora.CallSoundPlayer;
import com.common.app.agora.RoomMessageAdapter;
import com.common.app.camera.CameraPreview;
import com.common.app.callback.RtcEngineManager;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.permission.PermissionUtils;
import com.common.app.common.util.ActivityStack;
import com.common.app.common.util.GsonProvider;
import com.common.app.common.util.HighlightUtils;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.NotificationUtils;
import com.common.app.common.util.TimeUtils;
import com.common.app.common.widget.CommonDialog;
import com.common.app.event.Label;
import com.common.app.gift.RoomGiftPopup;
import com.common.app.im.message.CallGiftMessage;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Anchor;
import com.common.app.network.response.CallData;
import com.common.app.network.response.CallKeeping;
import com.common.app.network.response.Gift;
import com.common.app.network.response.RoomMessage;
import com.common.app.network.response.SendMessage;
import com.common.app.network.response.UserCall;
import com.common.app.network.session.UserPrefs;
import com.common.app.mine.RechargeRouter;
import com.common.app.svga.SvgaLoader;
import com.common.app.ui.App;
import com.common.app.ui.live.LiveRoomManager;
import com.opensource.svgaplayer.SVGAImageView;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.Timer;
import java.util.TimerTask;

public class CallView extends FrameLayout {

    /**
     * Created in initView from every constructor, so it is non-null for the whole life of the
     * view; every UI change in this class goes through it.
     */
    public CallViewHolder viewHolder;

    /**
     * The two sides of the call. The `sent` flag decides which one is the peer and which is the
     * local user (see getUserCall and getMyUserCall). A successful receiveCall overwrites both
     * with the server's copies.
     */
    private UserCall sentUser, receiveUser;

    /**
     * onIng is true only after one of the two ongoing-state methods has run, is reset by the
     * invite and waiting states, and is passed to every CallHelper.hangUp call. hangup is set to
     * true just before each hang-up this class starts. receive makes initCallState join at once.
     * video picks the in-call layout and whether a background tap shows the timer.
     */
    private boolean video, receive, onIng, hangup;
    /**
     * When true, receiveUser is the peer and sentUser is the local user; when false, the other way
     * round.
     */
    private boolean sent;

    /**
     * Needed by the switch-camera button and by muteVideo when unmuting; supplied through
     * setCameraRenderer.
     */
    private CameraPreview cameraRenderer;

    /**
     * The most recently opened gift popup; each tap on the gift button replaces it. Its gold
     * display is refreshed on resume and after each successful keep-alive poll.
     */
    private RoomGiftPopup rewardDialog;

    private CameraToggleListener callBack;

    /**
     * Non-null only while polling is running; stopKeeping cancels it and sets it back to null.
     */
    private Timer keepingTimer;

    private RoomMessageAdapter messageAdapter;

    /**
     * Both limits come from the server in each keep-alive response and are in seconds. A value of
     * zero or less keeps the countdown hidden (see refreshCountdown).
     */
    private long maxCallDuration;
    private long startCountDownSeconds;
    /**
     * Call length in seconds, written by updateCallTime and by its delayed one-second follow-up.
     */
    private long elapsedSeconds;

    /**
     * All three constructors run initView, so the layout and listeners exist whichever way the
     * view is created.
     */
    public CallView(Context context) {
        super(context);
        initView();
    }

    public CallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public UserCall getSentUser() {
        return sentUser;
    }

    public void setSentUser(UserCall sentUser) {
        this.sentUser = sentUser;
        if (this.sentUser != null)
            com.orhanobut.logger.Logger.d("init callview setSentUser:" + this.sentUser.toString());
    }

    public UserCall getReceiveUser() {
        return receiveUser;
    }

    public void setReceiveUser(UserCall receiveUser) {
        this.receiveUser = receiveUser;
        if (this.receiveUser != null)
            com.orhanobut.logger.Logger.d("init callview setReceiveUser:" + this.receiveUser.toString());
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isOnIng() {
        return onIng;
    }

    public void setOnIng(boolean onIng) {
        this.onIng = onIng;
    }

    public boolean isHangup() {
        return hangup;
    }

    public void setHangup(boolean hangup) {
        this.hangup = hangup;
    }

    public void setReceive(boolean receive) {
        this.receive = receive;
    }

    public boolean isReceive() {
        return receive;
    }

    /**
     * Returns the peer's record. Example: with sent = true the local user placed the call, so the
     * peer is receiveUser. Every server call, hang-up and chat-room call number in this class is
     * read from here.
     */
    public UserCall getUserCall() {
        if (sent) {
            return getReceiveUser();
        } else {
            return getSentUser();
        }
    }

    /**
     * The local user's record, the opposite side from getUserCall; used for the chat adapter and
     * as the anchor of outgoing messages.
     */
    public UserCall getMyUserCall() {
        if (sent) {
            return getSentUser();
        } else {
            return getReceiveUser();
        }
    }

    /**
     * stopKeeping runs first so that calling this twice never leaves two timers polling; it also
     * stops any ringtone. One poll is made at once, then the timer repeats it every 30 seconds
     * after a first 30-second delay. The TimerTask runs on the timer's own thread, but
     * getKeepingCall only builds an Rx chain observed on the main thread, so its callbacks touch
     * the UI on the main thread.
     */
    public void startKeeping() {
        stopKeeping();
        getKeepingCall();
        // Poll the call state every 30 seconds
        keepingTimer = new Timer();
        keepingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getKeepingCall();
            }
        }, 30000L, 30000L);
    }

    /**
     * Meant to be called from the host's resume. It refreshes the gift popup's gold if it is open
     * and, during a call, polls once so balance and limits are current without waiting for the
     * next timer tick.
     */
    public void onResume() {
        if (rewardDialog != null && rewardDialog.isShowing()) {
            rewardDialog.refreshGold();
        }
        if (onIng) {
            getKeepingCall();
        }
    }

    public void setCallBack(CameraToggleListener callBack) {
        this.callBack = callBack;
    }

    /**
     * Sends the peer's call number to the keep-alive endpoint. Any error hangs up, passing false
     * where the other hang-ups pass true. A success with type 1 hangs up. Any other success stores
     * the new limits and balance, refreshes an open gift popup and re-checks the countdown against
     * the current elapsedSeconds.
     */
    private void getKeepingCall() {
        RetrofitClient.getInstance().getApi().keepCall(getUserCall().call_no)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CallKeeping>() {
                    @Override
                    public void onError(int errorCode, String msg, CallKeeping callKeeping) {
                        super.onError(errorCode, msg, callKeeping);
                        setHangup(true);
                        CallHelper.hangUp(getContext(), getUserCall(), onIng, false, "getKeepingCall:onError");
                    }

                    @Override
                    public void onSuccess(CallKeeping callKeeping) {
                        if (callKeeping.type == 1) {
                            setHangup(true);
                            CallHelper.hangUp(getContext(), getUserCall(), onIng, true, "getKeepingCall :type=1");
                        } else {
                            maxCallDuration = callKeeping.max_call_duration;
                            startCountDownSeconds = callKeeping.start_count_down_seconds;
                            UserPrefs.getInstance().setBalance(callKeeping.gold);

                            if (rewardDialog != null && rewardDialog.isShowing()) {
                                rewardDialog.refreshGold();
                            }

                            refreshCountdown();
                        }
                    }
                });
    }

    /**
     * Safe to call when no timer is running: the sound player is stopped either way, so starting
     * or accepting a call ends the ringtone here.
     */
    public void stopKeeping() {
        if (keepingTimer != null) {
            keepingTimer.cancel();
            keepingTimer.purge();
            keepingTimer = null;
        }
        CallSoundPlayer.stop();
    }

    /**
     * The bottom check must run before the item is added: once the list grows it is no longer at
     * the bottom. Auto-scrolling only when the user was already at the end keeps a user who
     * scrolled up to read older messages where they were.
     */
    public void sendRoomMessage(final RoomMessage roomMessage) {
        if (messageAdapter != null) {
            boolean isScrollBottom = isAtBottom();
            messageAdapter.add(roomMessage);
            if (isScrollBottom) {
                scrollToBottom();
            }
        }
    }

    /**
     * canScrollVertically(1) is false when nothing is left below. The idle check makes a list that
     * is still flinging count as not at the bottom, so new messages do not pull it down
     * mid-scroll.
     */
    public boolean isAtBottom() {
        int scrollState = viewHolder.messageList.getScrollState();
        return !viewHolder.messageList.canScrollVertically(1) && scrollState == RecyclerView.SCROLL_STATE_IDLE;
    }

    public void scrollToBottom() {
        viewHolder.messageList.scrollToPosition(messageAdapter.getCount() - 1);
    }

    /**
     * The layout is inflated without attaching and then added with addView, so this FrameLayout
     * holds it as its single child. All click listeners are set once here and read the current
     * fields when clicked.
     */
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_video_call, this, false);
        viewHolder = new CallViewHolder(view);
        addView(view);

        messageAdapter = new RoomMessageAdapter(getContext());
        viewHolder.messageList.setAdapter(messageAdapter);
        // The video and voice accept buttons do exactly the same thing; the invite state only
        // decides which one is visible.
        viewHolder.receiveVideoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                receiveCall();
            }
        });

        viewHolder.receiveVoiceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                receiveCall();
            }
        });

        // A tap without CAMERA permission is silently ignored.
        viewHolder.switchCameraView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionUtils.hasPermission(getContext(), Manifest.permission.CAMERA)) {
                    cameraRenderer.switchCamera();
                }
            }
        });

        // Hangs up at once without asking; the refuse button below asks for confirmation first.
        viewHolder.cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setHangup(true);
                CallHelper.hangUp(getContext(), getUserCall(), onIng, true, "tvCancel click");
            }
        });

        viewHolder.refuseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CommonDialog.Builder(getContext()).setMessage(getContext().getString(R.string.call_hungup_phone))
                        .setConfirmListener(new CommonDialog.ButtonListener() {
                            @Override
                            public void onButtonClick(CommonDialog dialog, View v) {
                                setHangup(true);
                                CallHelper.hangUp(getContext(), getUserCall(), onIng, true, "ivCallRefuse:onClick");
                            }
                        }).create().show();
            }
        });

        // Each tap builds a new popup for the peer's id and call number. After a gift is sent, it
        // is shown locally with its animation. It is then sent to the peer's room as a type 3
        // message carrying the gift, the local user as anchor and the peer's nickname. It is added
        // to the local list, and a poll refreshes the balance and limits changed by the gift.
        viewHolder.giftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewardDialog = new RoomGiftPopup(getContext());
                rewardDialog.setData(getUserCall().ltid, getUserCall().call_no);
                rewardDialog.setOnRewardSuccessListener(new RoomGiftPopup.GiftSentCallback() {
                    @Override
                    public void onGiftSent(final Gift gift) {
                        CallGiftMessage giftMessage = new CallGiftMessage(gift.name, gift.image, UserPrefs.getInstance().getUuid(), UserPrefs.getInstance().getPhoto(), UserPrefs.getInstance().getNickname(), gift.id, gift.anim, gift.is_egg_support, gift.egg.vibrate, gift.egg.duration);
                        showGiftMessage(giftMessage, true);

                        RoomMessage roomMessage = new RoomMessage();
                        roomMessage.type = 3;
                        roomMessage.gift = gift;
                        roomMessage.anchor = Anchor.createAnchor(getMyUserCall());
                        roomMessage.message = getUserCall().nickname;
                        LiveRoomManager.sendRoomMessageById(getUserCall().call_no, roomMessage);

                        sendRoomMessage(roomMessage);

                        getKeepingCall();
                    }
                });
                rewardDialog.showAtBottom(v);
            }
        });

        // The checked state is flipped here by hand and then used as the mute flag, so checked
        // means the microphone is muted. Without RECORD_AUDIO the tap does nothing.
        viewHolder.voiceCheckView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionUtils.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
                    viewHolder.voiceCheckView.setChecked(!viewHolder.voiceCheckView.isChecked());
                    muteAudio(viewHolder.voiceCheckView.isChecked());
                }
            }
        });

        // Same pattern as the voice toggle: checked means local video is muted. The listener
        // receives that checked value, so it gets true right after video is turned off.
        viewHolder.cameraCheckView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionUtils.hasPermission(getContext(), Manifest.permission.CAMERA)) {
                    viewHolder.cameraCheckView.setChecked(!viewHolder.cameraCheckView.isChecked());
                    muteVideo(viewHolder.cameraCheckView.isChecked());

                    if (callBack != null) {
                        callBack.onCameraToggled(viewHolder.cameraCheckView.isChecked());
                    }
                }
            }
        });

        // The timer is shown temporarily only on the voice layout; in video mode background taps
        // do nothing.
        viewHolder.bgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!video) {
                    showTimeTemporarily();
                }
            }
        });

        viewHolder.countdownLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RechargeRouter.startRecharge(v);
            }
        });

        // Posts a bus event keyed "live_open_send_message_view" carrying the call number and the
        // local user's anchor as JSON; whatever handles that key opens the input. The voice-layout
        // button below posts the identical event.
        viewHolder.sendMessageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SendMessage sendMessage = new SendMessage(getUserCall().call_no, Anchor.createAnchor(getMyUserCall()));
                org.greenrobot.eventbus.EventBus.getDefault().post(new Label("live_open_send_message_view", GsonProvider.getGson().toJson(sendMessage)));
            }
        });

        viewHolder.sendMessageVoiceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SendMessage sendMessage = new SendMessage(getUserCall().call_no, Anchor.createAnchor(getMyUserCall()));
                org.greenrobot.eventbus.EventBus.getDefault().post(new Label("live_open_send_message_view", GsonProvider.getGson().toJson(sendMessage)));
            }
        });
    }

    /**
     * Only message types 3 and 4 reach the list; any other type is dropped here. Type 3 is also
     * what the gift flow in initView sends.
     */
    public void handleRoomMessage(String content) {
        RoomMessage roomMessage = RoomMessage.getRoomMessage(content);
        switch (roomMessage.type) {
            case 3:
            case 4:
                sendRoomMessage(roomMessage);
                break;
        }
    }

    /**
     * Reports the camera checkbox. In this class a checked box goes together with muting video
     * (camera click and joinRoom).
     */
    public boolean isCameraOn() {
        return viewHolder.cameraCheckView.isChecked();
    }

    /**
     * Does nothing when the engine has not been created. A mute of true disables local audio and
     * mutes the local audio stream; false re-enables both.
     */
    private void muteAudio(boolean mute) {
        if (RtcEngineManager.engine != null) {
            RtcEngineManager.engine.enableLocalAudio(!mute);
            RtcEngineManager.engine.muteLocalAudioStream(mute);
        }
    }

    /**
     * Gated on CAMERA permission instead of an engine null check. When unmuting, the camera
     * preview is resumed as well so the local picture returns.
     */
    private void muteVideo(boolean mute) {
        if (PermissionUtils.hasPermission(getContext(), Manifest.permission.CAMERA)) {
            RtcEngineManager.engine.enableLocalVideo(!mute);
            RtcEngineManager.engine.muteLocalVideoStream(mute);
            if (!mute) {
                cameraRenderer.resume();
            }
        }
    }

    /**
     * The text is set through post, so callers need not be on the main thread. A second update is
     * scheduled one second later for the next value. Example: seconds = 59 shows "00:59" now, then
     * elapsedSeconds becomes 60 and "01:00" is shown after 1000 ms. Both steps re-run
     * refreshCountdown.
     */
    public void updateCallTime(final int seconds) {
        elapsedSeconds = seconds;
        final String timeValue = TimeUtils.formatTime(seconds * 1000, "mm:ss");
        com.orhanobut.logger.Logger.d("room format time:" + timeValue);
        viewHolder.timeView.post(new Runnable() {
            @Override
            public void run() {
                viewHolder.timeView.setText(timeValue);
                refreshCountdown();
            }
        });
        final int currentSecond = seconds + 1;
        viewHolder.timeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                elapsedSeconds = currentSecond;
                String currentTimeValue = TimeUtils.formatTime(currentSecond * 1000, "mm:ss");
                com.orhanobut.logger.Logger.d("room format time:" + currentTimeValue);
                viewHolder.timeView.setText(currentTimeValue);
                refreshCountdown();
            }
        }, 1000);
    }

    // Shows the remaining time near the limit and hangs up once it runs out
    private void refreshCountdown() {
        // The countdown stays hidden until the server has sent both limits and timing has started.
        // It is also hidden when the peer's record reports isMyPay.
        if (maxCallDuration <= 0 || elapsedSeconds <= 0 || startCountDownSeconds <= 0 || getUserCall().isMyPay()) {
            viewHolder.setCountdownVisible(false);
        } else {
            // Example: max 600, elapsed 540, start 60 gives 60 ≤ 60, so "01:00" is shown. At
            // elapsed 600 it shows "00:00" and the hang-up below runs.
            long countdownSeconds = maxCallDuration - elapsedSeconds;
            if (countdownSeconds <= startCountDownSeconds) {
                viewHolder.setCountdownVisible(true);
                viewHolder.setCountdownTime(countdownSeconds);
            } else {
                viewHolder.setCountdownVisible(false);
            }
            if (countdownSeconds <= 0) {
                setHangup(true);
                CallHelper.hangUp(getContext(), getUserCall(), onIng, true, "resetCountdownTime");
            }
        }
    }

    /**
     * Each tap schedules its own hide after 3000 ms and earlier ones are not cancelled. After two
     * quick taps the time can therefore vanish less than three seconds after the second one. The
     * Handler uses the calling thread's looper; from the click listener that is the main thread.
     */
    public void showTimeTemporarily() {
        viewHolder.timeView.setVisibility(VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewHolder.timeView.setVisibility(GONE);
            }
        }, 3000);
    }

    /**
     * Accepts using the caller's call number. Any error other than code 5 hangs up. On success the
     * balance comes from the received side, both records are replaced by the server's, and then
     * the same join, layout and polling sequence runs as in initCallState's receive branch.
     * Starting the poll also stops the ringtone.
     */
    private void receiveCall() {
        RetrofitClient.getInstance().getApi().acceptCall(sentUser.call_no)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CallData>() {
                    @Override
                    public void onError(int errorCode, String msg, CallData callData) {
                        super.onError(errorCode, msg, callData);
                        // Code 5: not enough balance
                        if (errorCode == 5) {
                            showRechargeDialog();
                        } else {
                            setHangup(true);
                            CallHelper.hangUp(getContext(), getUserCall(), onIng, false, "receiveCall :error");
                        }
                    }

                    @Override
                    public void onSuccess(CallData callData) {
                        UserPrefs.getInstance().setBalance(callData.received.gold);
                        receiveUser = callData.received;
                        sentUser = callData.sent;

                        joinRoom(receiveUser);
                        updateMediaState();
                        startKeeping();
                    }
                });
    }

    public void setCameraRenderer(CameraPreview renderer) {
        this.cameraRenderer = renderer;
    }

    /**
     * The confirm button opens recharge from the dialog's button view; dismissing the dialog
     * leaves the call state untouched.
     */
    public void showRechargeDialog() {
        new CommonDialog.Builder(getContext()).setMessage(getContext().getString(R.string.no_rose_to_recharge)).setConfirmText(getContext().getString(R.string.confirm_pay))
                .setConfirmListener(new CommonDialog.ButtonListener() {
                    @Override
                    public void onButtonClick(CommonDialog dialog, View v) {
                        RechargeRouter.startRecharge(v);
                    }
                }).create().show();
    }

    /**
     * For a call where isMyPay() is true, the camera starts muted if the stored preference is off,
     * or if it is on but CAMERA is not granted. The microphone starts muted without RECORD_AUDIO.
     * muteVideo does nothing without CAMERA, so in that case only the checkbox changes.
     */
    private void joinRoom(UserCall userCall) {
        com.orhanobut.logger.Logger.d("room join:" + userCall.toString());
        if (userCall.isMyPay()) {
            if (!UserPrefs.getInstance().isCameraOpen()) {
                muteVideo(true);
                viewHolder.cameraCheckView.setChecked(true);
            } else {
                if (!PermissionUtils.hasPermission(getContext(), Manifest.permission.CAMERA)) {
                    muteVideo(true);
                    viewHolder.cameraCheckView.setChecked(true);
                }
            }
            if (!PermissionUtils.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
                viewHolder.voiceCheckView.setChecked(true);
                muteAudio(true);
            }
        }

        // If an engine already exists, any earlier channel is left before joining. Otherwise it is
        // initialised, and the lines below rely on that making the engine non-null.
        if (RtcEngineManager.engine != null) {
            RtcEngineManager.engine.leaveChannel();
        } else {
            RtcEngineManager.init();
        }
        RtcEngineManager.engine.setClientRole(1);
        // The channel name is the call number and the numeric user id is parsed from the stored
        // uuid string. Integer.valueOf throws NumberFormatException if that string is not a
        // number. The returned code is only logged.
        int joinResultCode = RtcEngineManager.engine.joinChannel(userCall.call_token, userCall.call_no, "Extra Optional Data", Integer.valueOf(UserPrefs.getInstance().getUuid()));
        com.orhanobut.logger.Logger.d("room join result code:" + joinResultCode);

        // The chat room uses the same call number as the RTC channel, so room messages and media
        // share one identifier.
        joinChatRoom(userCall.call_no);
    }

    // Retries every second until the chat room is joined or the view is detached
    private void joinChatRoom(final String channelId) {
        // A failed join is retried with no upper limit while the view is attached. The adapter only
        // receives the local user's call after a successful join.
        RongIM.getInstance().joinChatRoom(channelId, -1, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                com.orhanobut.logger.Logger.d("Rong join chat room success");
                // The adapter update is posted through the app helper rather than run in the IM
                // callback directly.
                App.getCommonHelper().post(new Runnable() {
                    @Override
                    public void run() {
                        messageAdapter.setUserCall(getMyUserCall());
                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                com.orhanobut.logger.Logger.d("Rong join chat room onError:" + errorCode.getMessage());
                App.getCommonHelper().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAttachedToWindow()) {
                            return;
                        }
                        joinChatRoom(channelId);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Leaves only the chat room; the RTC channel is not touched here. Either result is only
     * logged.
     */
    public void leaveRoom() {
        quitChatRoom(getUserCall().call_no);
    }

    private void quitChatRoom(final String channelId) {
        RongIM.getInstance().quitChatRoom(channelId, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                com.orhanobut.logger.Logger.d("Rong leave room success");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                com.orhanobut.logger.Logger.d("Rong leave room error:" + errorCode.getMessage());
            }
        });
    }

    /**
     * A gift without an animation URL uses the controller's default display. With one, the
     * controller is told not to animate (false) and the SVGA file is played in animView instead.
     */
    public void showGiftMessage(CallGiftMessage giftMessage, boolean showAnim) {
        if (TextUtils.isEmpty(giftMessage.getGiftAnim())) {
            viewHolder.giftAdapter.showGift(giftMessage);
        } else {
            viewHolder.giftAdapter.showGift(giftMessage, false);
            playGiftAnim(giftMessage.getGiftAnim());
        }
    }

    private void playGiftAnim(final String url) {
        SvgaLoader.loadFromUrl(viewHolder.animView, url);
    }

    /**
     * Requires the flags and both UserCall records to be set first. A received call joins at once.
     * Otherwise the peer is bound to the card and sentUser.type picks the screen: 1000 and 1002
     * clear the notification keyed by sentUser.ltid and ring with the video or voice invite.
     * 100001 and 100002 show the waiting screen, ring and already join as sentUser. Any other type
     * is logged to analytics as "callNo_type" and a one-button dialog finishes all activities.
     */
    public void initCallState() {
        if (receive) {
            joinRoom(receiveUser);
            updateMediaState();
            startKeeping();
        } else {
            com.orhanobut.logger.Logger.d("im initView isSent:" + sent);
            if (sent) {
                viewHolder.bindUser(receiveUser);
            } else {
                viewHolder.bindUser(sentUser);
            }
            com.orhanobut.logger.Logger.d("im initView isSent type:" + sentUser.type);
            switch (sentUser.type) {
                case 1000: {
                    NotificationUtils.cancelNotification(sentUser.ltid);
                    showInviteVideoState();
                    CallSoundPlayer.playRingtone(getContext());
                    break;
                }
                case 1002:
                    NotificationUtils.cancelNotification(sentUser.ltid);
                    showInviteVoiceState();
                    CallSoundPlayer.playRingtone(getContext());
                    break;
                case 100001:
                case 100002:
                    showWaitingState();
                    CallSoundPlayer.playRingtone(getContext());
                    joinRoom(sentUser);
                    break;
                default:
                    MobclickAgent.onEvent(getContext(), "call_type", sentUser.call_no + "_" + sentUser.type);
                    new CommonDialog.Builder(getContext()).setMessage(getContext().getString(R.string.call_account_abnormal))
                            .hideCancelText(true).setConfirmListener(new CommonDialog.ButtonListener() {
                        @Override
                        public void onButtonClick(CommonDialog dialog, View v) {
                            ActivityStack.getInstance().finishAll(getContext());
                        }
                    }).create().show();
                    break;
            }
        }
    }

    /**
     * The layout is chosen by the local user's record, sentUser when sent and receiveUser
     * otherwise, not by the video flag. Any exception, such as a missing record, is printed and
     * swallowed, leaving the layout as it was.
     */
    public void updateMediaState() {
        try {
            if (sent) {
                if (sentUser.isMyPay()) {
                    showOngoingVideoState();
                } else {
                    showOngoingVoiceState();
                }
            } else {
                if (receiveUser.isMyPay()) {
                    showOngoingVideoState();
                } else {
                    showOngoingVoiceState();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Screen for a call placed by the local user before it is answered: only cancel remains.
     * cancelView's own visibility is not set here, so it stays as the layout or an earlier state
     * left it.
     */
    public void showWaitingState() {
        onIng = false;
        viewHolder.callLayout.setVisibility(VISIBLE);
        viewHolder.priceView.setVisibility(VISIBLE);
        viewHolder.bgView.setVisibility(VISIBLE);
        viewHolder.msgView.setText(R.string.call_waiting);
        viewHolder.cancelView.setText(R.string.cancel);
        viewHolder.receiveVideoView.setVisibility(GONE);
        viewHolder.receiveVoiceView.setVisibility(GONE);
        viewHolder.giftView.setVisibility(GONE);
        viewHolder.refuseView.setVisibility(GONE);
        viewHolder.videoMenuView.setVisibility(GONE);
    }

    /**
     * Differs from the voice invite only in which accept button is visible and in the message
     * text; the cancel button reads as refuse.
     */
    public void showInviteVideoState() {
        onIng = false;
        viewHolder.callLayout.setVisibility(VISIBLE);
        viewHolder.priceView.setVisibility(VISIBLE);
        viewHolder.bgView.setVisibility(VISIBLE);
        viewHolder.msgView.setText(R.string.call_invite_video);
        viewHolder.cancelView.setText(R.string.refuse);
        viewHolder.receiveVideoView.setVisibility(VISIBLE);
        viewHolder.receiveVoiceView.setVisibility(GONE);
        viewHolder.giftView.setVisibility(GONE);
        viewHolder.refuseView.setVisibility(GONE);
        viewHolder.videoMenuView.setVisibility(GONE);
    }

    public void showInviteVoiceState() {
        onIng = false;
        viewHolder.callLayout.setVisibility(VISIBLE);
        viewHolder.priceView.setVisibility(VISIBLE);
        viewHolder.bgView.setVisibility(VISIBLE);
        viewHolder.msgView.setText(R.string.call_invite_voice);
        viewHolder.cancelView.setText(R.string.refuse);
        viewHolder.receiveVoiceView.setVisibility(VISIBLE);
        viewHolder.receiveVideoView.setVisibility(GONE);
        viewHolder.giftView.setVisibility(GONE);
        viewHolder.refuseView.setVisibility(GONE);
        viewHolder.videoMenuView.setVisibility(GONE);
    }

    /**
     * Marks the call ongoing. In video mode the call card and background are GONE and the menu
     * shows. In voice mode they stay and the menu is INVISIBLE, keeping its space. The hang-up
     * text is set but the button is hidden, so hanging up goes through the refuse icon with its
     * confirmation.
     */
    public void showOngoingVideoState() {
        onIng = true;
        viewHolder.callLayout.setVisibility(video ? GONE : VISIBLE);
        viewHolder.msgView.setText(R.string.call_on);
        viewHolder.priceView.setVisibility(GONE);
        viewHolder.freeTimeView.setVisibility(GONE);
        viewHolder.cancelView.setText(R.string.call_hang_up);
        viewHolder.cancelView.setVisibility(GONE);
        viewHolder.bgView.setVisibility(video ? GONE : VISIBLE);
        viewHolder.receiveVoiceView.setVisibility(GONE);
        viewHolder.receiveVideoView.setVisibility(GONE);
        viewHolder.giftView.setVisibility(VISIBLE);
        viewHolder.refuseView.setVisibility(VISIBLE);
        viewHolder.videoMenuView.setVisibility(video ? VISIBLE : INVISIBLE);
        viewHolder.messageList.setVisibility(VISIBLE);
        viewHolder.sendMessageView.setVisibility(video ? VISIBLE : INVISIBLE);
        viewHolder.sendMessageVoiceView.setVisibility(video ? GONE : VISIBLE);
    }

    /**
     * Same as the video state except that both the microphone and camera toggles are made
     * invisible, so they cannot be tapped in this mode.
     */
    public void showOngoingVoiceState() {
        onIng = true;
        viewHolder.callLayout.setVisibility(video ? GONE : VISIBLE);
        viewHolder.msgView.setText(R.string.call_on);
        viewHolder.priceView.setVisibility(GONE);
        viewHolder.freeTimeView.setVisibility(GONE);
        viewHolder.cancelView.setText(R.string.call_hang_up);
        viewHolder.cancelView.setVisibility(GONE);
        viewHolder.bgView.setVisibility(video ? GONE : VISIBLE);
        viewHolder.receiveVoiceView.setVisibility(GONE);
        viewHolder.receiveVideoView.setVisibility(GONE);
        viewHolder.giftView.setVisibility(VISIBLE);
        viewHolder.refuseView.setVisibility(VISIBLE);
        viewHolder.videoMenuView.setVisibility(video ? VISIBLE : INVISIBLE);
        viewHolder.voiceCheckView.setVisibility(INVISIBLE);
        viewHolder.cameraCheckView.setVisibility(INVISIBLE);
        viewHolder.messageList.setVisibility(VISIBLE);
        viewHolder.sendMessageView.setVisibility(video ? VISIBLE : INVISIBLE);
        viewHolder.sendMessageVoiceView.setVisibility(video ? GONE : VISIBLE);
    }

    /**
     * Fired only by the camera toggle, with the checkbox state just set.
     */
    public interface CameraToggleListener {
        void onCameraToggled(boolean isOn);
    }

    /**
     * Looks up every child view once by id; the owning CallView reads these fields directly.
     */
    private class CallViewHolder extends BaseViewHolder {

        private View bgView;
        private View bgColorView;
        private ImageView imageView;
        private ImageView faceView;
        private TextView nameView;
        private TextView msgView;
        private TextView cancelView;
        private TextView receiveVideoView;
        private TextView receiveVoiceView;
        private ImageView giftView;
        private View callLayout;
        private LinearLayout giftLayout;
        private CallGiftController giftAdapter;
        private ImageView refuseView;
        private View videoMenuView;
        private ImageView switchCameraView;
        private AppCompatCheckedTextView voiceCheckView;
        private AppCompatCheckedTextView cameraCheckView;
        private TextView timeView;
        private TextView priceView;
        private TextView freeTimeView;
        private View countdownLayout;
        private TextView countdownView;
        private SVGAImageView animView;
        private TextView callMsgView;

        private ImageView sendMessageView;
        private ImageView sendMessageVoiceView;
        private RecyclerView messageList;

        CallViewHolder(View view) {
            super(view);
            bgView = findViewByIdAlt(R.id.fl_bg_view);
            bgColorView = findViewByIdAlt(R.id.fl_bg_color);
            imageView = findViewByIdAlt(R.id.iv_image);
            faceView = findViewByIdAlt(R.id.iv_face);
            nameView = findViewByIdAlt(R.id.tv_name);
            msgView = findViewByIdAlt(R.id.tv_msg);
            cancelView = findViewByIdAlt(R.id.tv_cancel);
            receiveVideoView = findViewByIdAlt(R.id.tv_receive_video);
            receiveVoiceView = findViewByIdAlt(R.id.tv_receive_voice);
            giftView = findViewByIdAlt(R.id.iv_gift);
            callLayout = findViewByIdAlt(R.id.ll_call_view);
            giftLayout = findViewByIdAlt(R.id.ll_gift_view);
            // The gift controller wraps giftLayout and is built with the holder, so it exists
            // before the first gift arrives.
            giftAdapter = new CallGiftController(giftLayout);
            refuseView = findViewByIdAlt(R.id.iv_call_refuse);
            videoMenuView = findViewByIdAlt(R.id.ll_video_menu_view);
            switchCameraView = findViewByIdAlt(R.id.iv_switch_camera);
            voiceCheckView = findViewByIdAlt(R.id.tv_voice);
            cameraCheckView = findViewByIdAlt(R.id.tv_camera);
            timeView = findViewByIdAlt(R.id.tv_time);
            priceView = findViewByIdAlt(R.id.tv_price);
            freeTimeView = findViewByIdAlt(R.id.tv_free_time);
            countdownLayout = findViewByIdAlt(R.id.ll_countdown_view);
            countdownView = findViewByIdAlt(R.id.tv_countdown_time);
            animView = findViewByIdAlt(R.id.anim_imageView);
            callMsgView = findViewByIdAlt(R.id.tv_msg2);

            sendMessageView = findViewByIdAlt(R.id.iv_send_message);
            sendMessageVoiceView = findViewByIdAlt(R.id.iv_send_message_voice);
            messageList = findViewByIdAlt(R.id.recyclerView_message);
            messageList.setLayoutManager(new LinearLayoutManager(getContext()));
            messageList.addItemDecoration(new com.jude.easyrecyclerview.b.a_2(ContextCompat.getColor(getContext(), R.color.transparent), 4));
        }

        /**
         * The balance is updated only when the bound record belongs to the signed-in user. The
         * price line shows the same per-minute figure labelled as a charge or as income depending
         * on isMyPay, with that label highlighted. The free-minutes line appears only when
         * free_minutes is above zero. The large image is a fixed drawable for isMyPay and
         * otherwise the user's photo with that drawable as fallback, plus their call message.
         */
        void bindUser(final UserCall userCall) {
            com.orhanobut.logger.Logger.d("im init user:" + userCall);
            nameView.setText(userCall.nickname);

            ImageLoader.getInstance().load(getContext(), userCall.photo, faceView, ImageOptions.userAvatarOptions());
            if (UserPrefs.getInstance().isCurrentUser(userCall.ltid)) {
                UserPrefs.getInstance().setBalance(userCall.gold);
            }
            if (!userCall.isMyPay()) {
                String price = getContext().getString(R.string.call_pay);
                priceView.setText(String.format(getContext().getString(R.string.call_price_s), price, String.valueOf(userCall.minutely_price)));
                HighlightUtils.setColorHighlight(priceView, price, ContextCompat.getColor(getContext(), R.color.color_ffe400));
            } else {
                String price = getContext().getString(R.string.call_income_min);
                priceView.setText(String.format(getContext().getString(R.string.call_price_s), price, String.valueOf(userCall.minutely_price)));
                HighlightUtils.setColorHighlight(priceView, price, ContextCompat.getColor(getContext(), R.color.color_ffe400));
            }
            if (userCall.free_minutes > 0) {
                freeTimeView.setVisibility(VISIBLE);
                String freeTime = getContext().getString(R.string.call_free);
                freeTimeView.setText(String.format(getContext().getString(R.string.call_free_s), String.valueOf(userCall.free_minutes), freeTime));
                HighlightUtils.setColorHighlight(freeTimeView, freeTime, ContextCompat.getColor(getContext(), R.color.color_ffe400));
            } else {
                freeTimeView.setVisibility(GONE);
            }
            if (userCall.isMyPay()) {
                bgColorView.setVisibility(GONE);
                imageView.setImageResource(R.drawable.sugar_video_call);
                callMsgView.setVisibility(GONE);
            } else {
                bgColorView.setVisibility(VISIBLE);
                ImageLoader.getInstance().load(getContext(), userCall.photo, imageView, ImageOptions.imageOptions(R.drawable.sugar_video_call));
                callMsgView.setVisibility(VISIBLE);
                callMsgView.setText(userCall.call_msg);
            }
        }

        /**
         * GONE rather than INVISIBLE, so the countdown takes no space while hidden.
         */
        void setCountdownVisible(boolean visible) {
            countdownLayout.setVisibility(visible ? VISIBLE : GONE);
        }

        /**
         * Takes seconds. Example: 75 becomes 75000 ms and is shown as "01:15".
         */
        void setCountdownTime(long time) {
            String timeValue = TimeUtils.formatTime(time * 1000, "mm:ss");
            com.orhanobut.logger.Logger.d("room resetCountdownTime time:" + timeValue);
            countdownView.setText(timeValue);
        }
    }
}
