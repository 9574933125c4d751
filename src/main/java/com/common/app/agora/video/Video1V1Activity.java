/*
 * Runs a one-to-one video call screen on top of the shared Agora engine held in RtcEngineManager.
 * onCreate reads both call parties and the direction flags from the intent, wires up CallView, and
 * asks for camera permissions. Only the permission callback creates, configures and feeds the
 * engine with frames from CameraRenderer. Engine callbacks reach agoraEventHandler on a worker
 * thread and are posted to the UI thread, where they render the remote stream, advance the call
 * timer, or hang up on disconnect or after an unanswered timeout. localViewSwapped,
 * remoteVideoMuted and CallView's camera state decide which container fills the screen, and
 * EventBus Label events deliver cancellations, timeouts, chat, tips and gifts.
 */
package com.common.app.agora.video;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.common.app.R;
import com.common.app.agora.CallHelper;
import com.common.app.agora.CallSoundPlayer;
import com.common.app.camera.CameraRenderer;
import com.common.app.callback.RtcEngineManager;
import com.common.app.callback.RtcEventListener;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.permission.PermissionUtils;
import com.common.app.common.util.ActivityStack;
import com.common.app.common.util.GsonProvider;
import com.common.app.common.util.StatusBarUtils;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.CommonDialog;
import com.common.app.event.Label;
import com.common.app.im.CallLauncher;
import com.common.app.im.message.CallGiftMessage;
import com.common.app.im.message.CallTipsMessage;
import com.common.app.im.message.LiveMessage;
import com.common.app.network.response.RoomMessage;
import com.common.app.network.response.SendMessage;
import com.common.app.network.response.UserCall;
import com.common.app.network.session.UserPrefs;
import com.common.app.ui.live.LiveRoomManager;
import com.common.app.ui.live.broadcast.UserLookLiveActivity;
import com.common.app.widget.CallView;
import com.common.app.widget.online.SendMessageView;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.mediaio.AgoraTextureView;
import io.agora.rtc.mediaio.MediaIO;
import io.agora.rtc.video.VideoEncoderConfiguration;

import com.orhanobut.logger.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * CameraToggleListener lets CallView report camera changes back here, and each change simply
 * re-runs updateLayout.
 */
public class Video1V1Activity extends BaseActivity implements CallView.CameraToggleListener {


    /**
     * Holds the call state that most methods check before acting: the UserCall, the on-going flag,
     * the hang-up flag and the camera state.
     */
    private CallView callView;
    /**
     * Written on the engine thread in agoraEventHandler and read on the UI thread by updateLayout;
     * true hides the remote container wherever it currently sits.
     */
    private boolean remoteVideoMuted;


    /**
     * Local preview
     */
    private FrameLayout localVideoContainer;
    /**
     * Remote preview
     */
    private AgoraTextureView remoteVideoContainer;


    /**
     * Placeholder tile sized and placed like the corner video. updateLayout shows it whenever the
     * container occupying the corner slot is hidden, and tapping it swaps the two videos.
     */
    private View smallView;
    private SendMessageView sendMessageView;

    /**
     * Owns the camera and the local preview surface. Its frame consumer is both the engine's
     * custom video source and the source of the EGL context shared with the remote renderer.
     */
    private CameraRenderer localVideoHelper;


    /**
     * false means remote is full screen and local sits in the corner, which is the starting layout
     * swapVideoViews assumes; only swapVideoViews flips it.
     */
    private boolean localViewSwapped;

    /**
     * Set once in onCreate to 140 dp by 105 dp in pixels, for example 420 by 315 px at density
     * 3.0, and reused by every small-slot layout.
     */
    private int smallViewHeight;
    private int smallViewWidth;

    /**
     * onCreate reads these three extras back: the first user goes to CallView as the receive user,
     * the second as the sent user, and the boolean becomes the isSent flag.
     */
    public static Intent createIntent(Context context, UserCall user, UserCall receiveUser, boolean call) {
        return new Intent(context, Video1V1Activity.class)
                .putExtra("intent_data_key", user)
                .putExtra("intent_data_key_two", receiveUser)
                .putExtra("intent_data_key_three", call);
    }

    /**
     * Carries the receive flag in the fourth extra and leaves out the third, so onCreate's isSent
     * falls back to false for intents built here.
     */
    public static Intent createIntentWithSecondFlag(Context context, UserCall user, UserCall receiveUser, boolean call, boolean receive) {
        return new Intent(context, Video1V1Activity.class)
                .putExtra("intent_data_key", user)
                .putExtra("intent_data_key_two", receiveUser)
                .putExtra("intent_data_key_four", receive);
    }

    /**
     * Scales by the display density and truncates toward zero, so 10 dp at density 2.75 gives 27.5
     * and becomes 27 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_1v1);
        LiveRoomManager.release();
        // Drops any VideoFalseActivity entry from the activity stack so the real call screen is
        // not kept alongside the incoming-call screen.
        ActivityStack.getInstance().removeActivity(VideoFalseActivity.class);

        initKeyboardHeightWatcher();

        CallLauncher.clearPendingCall();

        // These sizes must exist before layoutSmallView and swapVideoViews run, because both copy
        // them into layout params.
        smallViewHeight = dpToPx(140);
        smallViewWidth = dpToPx(105);

        // The renderer has to exist before bindVideoSource. On a fresh start the engine may still
        // be null, making that bind a no-op; setupLocalVideo binds again once the engine exists.
        localVideoHelper = new CameraRenderer(this);

        bindVideoSource();

        // Missing booleans default to false; the two UserCall extras are not null-checked, and
        // later calls such as callView.getUserCall() depend on them.
        UserCall userCall = getIntent().getParcelableExtra("intent_data_key");
        UserCall receiveUser = getIntent().getParcelableExtra("intent_data_key_two");
        boolean isSent = getIntent().getBooleanExtra("intent_data_key_three", false);
        boolean receive = getIntent().getBooleanExtra("intent_data_key_four", false);


        callView = findViewById(R.id.callView);
        callView.setReceiveUser(userCall);
        callView.setSentUser(receiveUser);
        callView.setSent(isSent);
        callView.setReceive(receive);
        callView.setVideo(true);
        callView.setCallBack(this);

        StatusBarUtils.transparent(this);

        localVideoContainer = findViewById(R.id.local_video_view_container);
        remoteVideoContainer = findViewById(R.id.remote_video_view_container);

        View bgView = findViewById(R.id.bg_view);

        sendMessageView = findViewById(R.id.send_message_view);
        smallView = findViewById(R.id.fl_small_view);
        // Pins the placeholder tile to the same top-right geometry the small video container gets
        // in swapVideoViews.
        layoutSmallView();

        EventBus.getDefault().register(this);

        // The engine is only initialized from the permission callback, so until it answers
        // RtcEngineManager.engine may be null and every engine call below is null-guarded.
        requestPermissions();

        smallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swapVideoViews();
            }
        });

        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callView.showTimeTemporarily();
            }
        });

        // When the remote video is in the corner, a tap brings it back to full screen; when it
        // already fills the screen, a tap only reveals the call time.
        remoteVideoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (localViewSwapped) {
                    swapVideoViews();
                } else {
                    callView.showTimeTemporarily();
                }
            }
        });
        // Mirror of the remote handler: a tap on the corner-sized local view swaps, while a tap on
        // the full-screen local view shows the time.
        localVideoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!localViewSwapped) {
                    swapVideoViews();
                } else {
                    callView.showTimeTemporarily();
                }
            }
        });
    }

    @Override
    public void onKeyboardHidden() {
        super.onKeyboardHidden();
        sendMessageView.hideKeyboard();
    }

    // Ends the current call
    private void hangUp(boolean isNeedPushMessage, String hangUp) {
        callView.setHangup(true);
        CallHelper.hangUp(this, callView.getUserCall(),callView.isOnIng(), isNeedPushMessage, hangUp);
        callView.setOnIng(false);
    }

    /**
     * With no CallView it answers true, so the permission-denied branch then treats the user as
     * the paying side and ends the call.
     */
    private boolean isMyPay() {
        if (callView != null) {
            return callView.getUserCall().isMyPay();
        }
        return true;
    }

    /**
     * Worked case: not swapped, remote muted and isCameraOn() true gives remote GONE, local GONE
     * and the placeholder VISIBLE in the corner. The placeholder only covers the corner slot, so a
     * hidden full-screen video leaves the background showing.
     */
    private void updateLayout() {
        if (localViewSwapped) { //当 localViewSwapped 为true时，本地视频在大窗口
            if (remoteVideoMuted) { //远端视频是否被隐藏
                smallView.setVisibility(View.VISIBLE);
                remoteVideoContainer.setVisibility(View.GONE);
            } else {
                smallView.setVisibility(View.INVISIBLE);
                remoteVideoContainer.setVisibility(View.VISIBLE);
            }
            if (callView.isCameraOn()) {
                localVideoContainer.setVisibility(View.GONE);
            } else {
                localVideoContainer.setVisibility(View.VISIBLE);
            }
        } else {
            // 远端视频在大窗口
            if (remoteVideoMuted) {
                remoteVideoContainer.setVisibility(View.GONE);
            } else {
                remoteVideoContainer.setVisibility(View.VISIBLE);
            }
            if (callView.isCameraOn()) {
                smallView.setVisibility(View.VISIBLE);
                localVideoContainer.setVisibility(View.GONE);
            } else {
                smallView.setVisibility(View.INVISIBLE);
                localVideoContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * On grant, initialize, configure and local setup run in that order, because configuration and
     * source binding need the engine that initialization creates.
     */
    private void requestPermissions() {
        PermissionUtils.requestPermissions(self(), new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted(String permission) {
                Logger.d("init requestPermission showPermissionGranted:" + permission);
                initializeAgoraEngine();
                configureAgoraEngine();
                setupLocalVideo();
            }

            @Override
            public void onDenied(String permission, boolean showPermissionDenied) {
                Logger.d("init requestPermission showPermissionDenied:" + permission + "-showPermissionDenied->" + showPermissionDenied);
                // After a denial the paying side always ends the call. A non-paying side ends it
                // only if audio recording was refused; otherwise the call goes on without a
                // camera, since startCameraIfGranted will not open it.
                if (isMyPay()) {
                    hangUp(false, "isOpenCameraPermissions");
                    finish();
                } else if (!TextUtils.isEmpty(permission)&&permission.contains( Manifest.permission.RECORD_AUDIO)) {
                    hangUp(false, "isOpenCameraPermissions record_audio user");
                    finish();
                } else {
                    initializeAgoraEngine();
                    configureAgoraEngine();
                    setupLocalVideo();
                }
            }
        }, PermissionUtils.permissionsCamera);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Label event) {
        switch (event.text) {
            case "call_cancel_video":
                if (TextUtils.equals(event.hint, callView.getUserCall().call_no)) {
                    ToastUtils.show(self(), event.suffix);
                    // The channel is left before hangUp so the engine stops streaming as soon as
                    // the other side cancels.
                    leaveAgoraChannel();
                    hangUp(false, "CALL_CANCEL_VIDEO");
                }
                break;
            case "call_time_out":
                if (TextUtils.equals(event.hint, callView.getUserCall().call_no)) {
                    Logger.d("im time out");
                    ToastUtils.show(self(), R.string.call_time_out);
                    finish();
                }
                break;
            case "login_status_other_device":
                ToastUtils.show(self(), R.string.login_other_device);
                finish();
                break;
            case "live_open_send_message_view":
                if (!TextUtils.isEmpty(event.hint)) {
                    SendMessage message = GsonProvider.getGson().fromJson(event.hint, SendMessage.class);
                    sendMessageView.setMessage(message);
                }
                break;
            case "live_send_message":
                if (!TextUtils.isEmpty(event.hint)) {
                    RoomMessage message = GsonProvider.getGson().fromJson(event.hint, RoomMessage.class);
                    callView.sendRoomMessage(message);
                }
                break;
            case "live_chat_message":
                if (!TextUtils.isEmpty(event.hint)) {
                    LiveMessage liveMessage = GsonProvider.getGson().fromJson(event.hint, LiveMessage.class);
                    if (TextUtils.equals(liveMessage.getRoom_no(), callView.getUserCall().call_no)) {
                        callView.handleRoomMessage(liveMessage.getMessage());
                    }
                }
                break;
            case "call_tips":
                // Parsed without an empty check; a null result or a tip for another call is
                // ignored. One type code opens the recharge dialog and any other shows the tip
                // text.
                CallTipsMessage message = GsonProvider.getGson().fromJson(event.hint, CallTipsMessage.class);
                if (message != null && TextUtils.equals(message.call_no, callView.getUserCall().call_no)) {
                    if (TextUtils.equals(message.type, "1008")) {
                        this.callView.showRechargeDialog();
                    } else {
                        ToastUtils.show(self(), message.tips);
                    }
                }
                break;
            case "call_gift":
                // Unlike the tips case this is not filtered by call number: any non-null gift
                // updates the stored balance from the receive-gold value and shows the gift.
                CallGiftMessage giftMessage = GsonProvider.getGson().fromJson(event.hint, CallGiftMessage.class);
                if (giftMessage != null) {
                    UserPrefs.getInstance().setBalance(giftMessage.getReceiveGold());
                    this.callView.showGiftMessage(giftMessage, false);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (callView != null && callView.isOnIng()) {
            new CommonDialog.Builder(this)
                    .setMessage(getString(R.string.call_hungup_phone))
                    .setConfirmListener(new CommonDialog.ButtonListener() {
                        @Override
                        public void onButtonClick(CommonDialog dialog, View view) {
                            hangUp(true, "onBackPressed");
                        }
                    }).create().show();
        } else {
            super.onBackPressed();
        }
    }

    //创建引擎之后调用，设置视频相关配置
    private void configureAgoraEngine() {
        if (RtcEngineManager.engine==null){
            return;
        }
        // Sets the channel profile of the Agora RtcEngine.
        // CHANNEL_PROFILE_COMMUNICATION（0): (Default) The Communication profile. Use this profile in one-on-one calls or group calls, where all users can talk freely.
        // CHANNEL_PROFILE_LIVE_BROADCASTING（1): The Live-Broadcast profile. Users in a live-broadcast channel have a role as either broadcaster or audience. A broadcaster can both send and receive streams; an audience can only receive streams.
        RtcEngineManager.engine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);

        // 设置音频编码配置
        RtcEngineManager.engine.setAudioProfile(2, 1);

        // Sets the video encoder configuration.
        RtcEngineManager.engine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_1280x720, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                VideoEncoderConfiguration.STANDARD_BITRATE,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
        // Enables the video module.
        RtcEngineManager.engine.enableVideo();

        // Dual-stream mode makes the engine publish a low-resolution stream next to the 1280x720
        // one configured above.
        RtcEngineManager.engine.enableDualStreamMode(true);

    }

    //创建渲染视图，并绑定视频源
    private void setupLocalVideo() {
        Logger.d("im setupLocalVideo");
        attachLocalView();
        if (RtcEngineManager.engine != null) {
            RtcEngineManager.engine.setVideoSource(localVideoHelper.getFrameConsumer());
        }
        callView.initCallState();
    }

    /**
     * Builds a fresh surface on each call and clears the container first so repeated setups do not
     * stack previews; -1, -1 is MATCH_PARENT in both directions.
     */
    private void attachLocalView() {
        // Creates a SurfaceView object and adds it as the child of the FrameLayout.
        // Sets the local video view.
        localVideoHelper.createSurfaceView();
        callView.setCameraRenderer(localVideoHelper.getCameraPreview());
        if (localVideoContainer.getChildCount() > 0) {
            localVideoContainer.removeAllViews();
        }
        localVideoContainer.addView(localVideoHelper.getSurfaceView(), -1, -1);
        startCameraIfGranted();
    }

    /**
     * Called from attachLocalView and onResume, so without CAMERA permission the preview stays
     * closed while the call itself continues.
     */
    private void startCameraIfGranted() {
        if (PermissionUtils.hasPermission(self(), Manifest.permission.CAMERA)) {
            localVideoHelper.openCamera();
        }
    }

    /**
     * Rebinding is safe to repeat and is skipped while no engine exists.
     */
    private void bindVideoSource() {
        if (RtcEngineManager.engine != null) {
            RtcEngineManager.engine.setVideoSource(localVideoHelper.getFrameConsumer());
        }
    }

    // Swaps remote and local views
    private void swapVideoViews() {
        if (localViewSwapped) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) remoteVideoContainer.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.rightMargin = 0;
            layoutParams.topMargin = 0;
            remoteVideoContainer.setLayoutParams(layoutParams);
            remoteVideoContainer.getParent().requestLayout();

            layoutParams = (RelativeLayout.LayoutParams) localVideoContainer.getLayoutParams();
            layoutParams.height = smallViewHeight;
            layoutParams.width = smallViewWidth;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.rightMargin = dpToPx(10);
            layoutParams.topMargin = dpToPx(30);
            localVideoContainer.setLayoutParams(layoutParams);
            localVideoContainer.bringToFront();
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) remoteVideoContainer.getLayoutParams();
            layoutParams.height = smallViewHeight;
            layoutParams.width = smallViewWidth;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.rightMargin = dpToPx(10);
            layoutParams.topMargin = dpToPx(30);
            remoteVideoContainer.setLayoutParams(layoutParams);
            remoteVideoContainer.bringToFront();

            layoutParams = (RelativeLayout.LayoutParams) localVideoContainer.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.rightMargin = 0;
            layoutParams.topMargin = 0;
            localVideoContainer.setLayoutParams(layoutParams);
            localVideoContainer.getParent().requestLayout();
        }

        localViewSwapped = !localViewSwapped;

        updateLayout();
    }

    /**
     * Uses the same size, rules and margins as the corner video, so the placeholder exactly covers
     * the slot it stands in for.
     */
    private void layoutSmallView() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) smallView.getLayoutParams();
        layoutParams.height = smallViewHeight;
        layoutParams.width = smallViewWidth;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.rightMargin = dpToPx(10);
        layoutParams.topMargin = dpToPx(30);
        smallView.setLayoutParams(layoutParams);
    }

    // Sets the remote video
    private void setupRemoteVideo(int uid) {
        if (RtcEngineManager.engine != null) {
            remoteVideoContainer.init(localVideoHelper.getFrameConsumer().getEglContext());

            remoteVideoContainer.setBufferType(MediaIO.BufferType.BYTE_ARRAY);
            remoteVideoContainer.setPixelFormat(MediaIO.PixelFormat.I420);
            RtcEngineManager.engine.setRemoteVideoRenderer(uid, remoteVideoContainer);

            // Sets the ID of remote video view.
            remoteVideoContainer.setTag(uid);
        }
    }

    /**
     * Recomputes the layout from the remoteVideoMuted field, which the caller has already updated.
     */
    private void onRemoteVideoStateChanged(boolean mute) {
        updateLayout();
    }

    /**
     * Set true by onUserJoined and false by onUserOffline; it picks between advancing the timer
     * and applying the no-answer timeouts in onRtcStats.
     */
    private boolean isConnected;

    /**
     * Each stats callback stores the latest total in seconds, and durationAtConnect keeps the
     * value from the moment the peer joined. Example: joined at 12 and stats at 70 gives a
     * caller-side display of 58.
     */
    private int callDuration;
    private int durationAtConnect;

    /**
     * Keeps the 40-second warning toast from repeating on later stats callbacks.
     */
    private boolean timeoutNotified;

    // Handle SDK Events
    private RtcEventListener agoraEventHandler = new RtcEventListener() {


        @Override
        public void onRemoteVideoStateChanged(final int uid, final int status, int reason, int elapsed) {
            super.onRemoteVideoStateChanged(uid, status, reason, elapsed);
            // state 0 / reason 5: stopped because the remote side muted its video
            // state 2 / reason 6: decoding again after the remote side unmuted
            if ((status == 0) && (reason == 5)) {
                remoteVideoMuted = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Video1V1Activity.this.onRemoteVideoStateChanged(remoteVideoMuted);
                    }
                });
            } else if ((status == 2) && (reason == 6)) {
                remoteVideoMuted = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Video1V1Activity.this.onRemoteVideoStateChanged(remoteVideoMuted);
                    }
                });
            }
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            // Restarts the local renderer once this side is in the channel.
            if (localVideoHelper != null) {
                localVideoHelper.resume();
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {//视频 对方退出
            // Cleared before the post so later stats callbacks stop updating the timer even before
            // the hang-up runs.
            isConnected = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(self(), R.string.call_other_hangup);
                    hangUp(true, ":onUserOffline");
                }
            });
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            isConnected = true;
            // Snapshotted on the engine thread so the caller's displayed duration starts at zero
            // when the peer joins.
            durationAtConnect = callDuration;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (localVideoHelper != null) {
                        localVideoHelper.resume();
                    }
                    // The remote renderer is set up before updateLayout so the container it makes
                    // visible already has a stream bound.
                    setupRemoteVideo(uid);
                    updateLayout();
                    callView.updateMediaState();
                    callView.startKeeping();
                }
            });
        }

        @Override
        public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {
            // Both duration values are copied into finals because the engine thread keeps
            // overwriting the fields before the posted Runnable runs.
            callDuration = stats.totalDuration;
            if (isConnected) {
                if (stats.users > 1) {
                    final int duration = callDuration;
                    final int connectAt = durationAtConnect;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The receiving side shows the engine's full duration, while the
                            // calling side subtracts the time spent waiting for the peer.
                            if (callView.isReceive()) {
                                callView.updateCallTime(duration);
                            } else {
                                callView.updateCallTime(duration - connectAt);
                            }
                        }
                    });
                } else if (!callView.isHangup()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!callView.isHangup()) {
                                hangUp(true, "onRtcStats isStartCountTime");
                            }
                        }
                    });
                }
            }
            // Counted from the stats total while no peer has joined: the warning shows once at 40
            // seconds, and from 50 seconds on every stats callback posts a time-out hang-up until
            // hangUp marks the call as hung up.
            if (!isConnected && callDuration >= 40 && !timeoutNotified && !callView.isHangup()) {
                timeoutNotified = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(self(), R.string.timeout_call);
                    }
                });
            }
            if (!isConnected && callDuration >= 50 && !callView.isHangup()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(self(), R.string.call_time_out);
                        hangUp(false, "onRtcStats  call_time_out");
                    }
                });
            }
        }

    };

    /**
     * The channel name is taken from the call number and set before the listener is registered, so
     * every callback is bound to this call.
     */
    private void initializeAgoraEngine() {
        Logger.d("init video initializeAgoraEngine");
        RtcEngineManager.init();
        agoraEventHandler.setChannelName(callView.getUserCall().call_no);
        RtcEngineManager.addListener(agoraEventHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (callView != null) {
            callView.onResume();
        }
        if (localVideoHelper != null) {
            bindVideoSource();
            localVideoHelper.resume();
            startCameraIfGranted();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (localVideoHelper != null) {
            localVideoHelper.closeCamera();
        }
    }

    private void leaveAgoraChannel() {
        if (RtcEngineManager.engine != null) {
            RtcEngineManager.engine.leaveChannel();
        }
    }

    @Override
    public void onCameraToggled(boolean on) {
        updateLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        CallSoundPlayer.stop();

        try {
            if ((callView != null) && !callView.isHangup()) {
                hangUp(false, "onDestroy");
            }

            if (localVideoHelper != null) {
                localVideoHelper.stop();
            }

            if (callView != null) {
                callView.stopKeeping();
                callView.leaveRoom();
            }

            RtcEngineManager.removeListener(agoraEventHandler);
            leaveAgoraChannel();
            RtcEngineManager.engine=null;

        } catch (Exception e) {
            e.printStackTrace();
        }
        ActivityStack.getInstance().removeActivity(UserLookLiveActivity.class);
    }


}
