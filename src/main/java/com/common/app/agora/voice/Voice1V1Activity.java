/*
 * Drives a one-to-one voice call screen. onCreate loads the receiving and sending UserCall plus a
 * flag from the intent into CallView, then asks for RECORD_AUDIO. Only when it is granted does
 * initRtcEngine start the engine and register rtcEventHandler, using the call's call_no as the
 * channel name. Main-thread EventBus Label events handle cancel, timeout, chat, gifts and tips,
 * and are filtered by that call_no where it matters. RTC stats callbacks drive the call timer and
 * automatic hang-up. The hungUp flag is shared by both paths and onDestroy, so onDestroy and the
 * stats callback skip a hang-up that has already been made.
 */
package com.common.app.agora.voice;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.common.app.R;
import com.common.app.agora.CallHelper;
import com.common.app.agora.video.VideoFalseActivity;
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
import com.common.app.ui.live.broadcast.UserLookLiveActivity;
import com.common.app.widget.CallView;
import com.common.app.widget.online.SendMessageView;
import com.orhanobut.logger.Logger;

import io.agora.rtc.IRtcEngineEventHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 1:1 语音聊天
 */
public class Voice1V1Activity extends BaseActivity {
    /**
     * Chat input; live_open_send_message_view events set its content, and onKeyboardHidden hides
     * its keyboard.
     */
    private SendMessageView sendMessageView;

    /**
     * Holds the call's UserCall; its call_no is the RTC channel name and the key that incoming
     * events are matched against.
     */
    private CallView callView;

    /**
     * The extras use the same three keys onCreate reads back; the boolean is read into isSent and
     * passed to CallView.setSent.
     */
    public static Intent createIntent(Context context, UserCall receive, UserCall sent, boolean isReceive) {
        return new Intent(context, Voice1V1Activity.class)
                .putExtra("intent_data_key", receive)
                .putExtra("intent_data_key_two", sent)
                .putExtra("intent_data_key_three", isReceive);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_1v1);

        // Closes any open VideoFalseActivity and clears the launcher's pending call before this
        // screen sets itself up.
        ActivityStack.getInstance().finishActivity(VideoFalseActivity.class);
        CallLauncher.clearPendingCall();

        StatusBarUtils.init(this);

        callView = findViewById(R.id.callView);
        sendMessageView = findViewById(R.id.send_message_view);

        UserCall receiveUser = getIntent().getParcelableExtra("intent_data_key");
        UserCall sentUser = getIntent().getParcelableExtra("intent_data_key_two");
        // Defaults to false when the extra is missing.
        boolean isSent = getIntent().getBooleanExtra("intent_data_key_three", false);

        //视图
        callView = findViewById(R.id.callView);
        callView.setReceiveUser(receiveUser);
        callView.setSentUser(sentUser);
        callView.setSent(isSent);
        callView.setVideo(false);
        initKeyboardHeightWatcher();

        // From here on onEvent receives Label events, so callView must already be configured by
        // this point.
        EventBus.getDefault().register(this);

        //权限
        PermissionUtils.requestPermission(this, Manifest.permission.RECORD_AUDIO,
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted(String permission) {
                        // The RTC engine is started only after microphone access is granted.
                        initRtcEngine();
                    }

                    @Override
                    public void onDenied(String permission, boolean never) {
                        // Without the microphone the call is ended and the screen closed; hangUp
                        // sets hungUp, so onDestroy does not hang up a second time.
                        hangUp(false);
                        finish();
                    }
                });
    }

    @Override
    public void onKeyboardHidden() {
        super.onKeyboardHidden();
        //隐藏弹幕输入框
        sendMessageView.hideKeyboard();
    }

    /**
     * Runs on the main thread and switches on event.text; hint carries either a call number or a
     * JSON payload, depending on the case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Label event) {
        switch (event.text) {
            case "login_status_other_device":// 其他设备登录
                ToastUtils.show(self(), R.string.login_other_device);
                finish();
                break;
            case "call_cancel_voice"://取消通话
                // Only a cancel for this call's number is handled; it leaves the channel and hangs
                // up, but the screen stays open.
                if (TextUtils.equals(event.hint, callView.getUserCall().call_no)) {
                    ToastUtils.show(self(), event.suffix);
                    leaveChannel();
                    hangUp(false);
                }
                break;
            case "call_time_out"://通话超时
                if (TextUtils.equals(event.hint, callView.getUserCall().call_no)) {
                    ToastUtils.show(self(), R.string.call_time_out);
                    // A timeout only finishes the screen; if no hang-up has happened yet,
                    // onDestroy then sends hangUp(false).
                    finish();
                }
                break;

            case "live_send_message":// 房间发送消息(Rose)
                if (!TextUtils.isEmpty(event.hint)) {
                    RoomMessage message = GsonProvider.getGson().fromJson(event.hint, RoomMessage.class);
                    callView.sendRoomMessage(message);
                }
                break;
            case "live_chat_message"://房间聊天消息
                if (!TextUtils.isEmpty(event.hint)) {
                    LiveMessage liveMessage = GsonProvider.getGson().fromJson(event.hint, LiveMessage.class);
                    // Chat messages whose room number differs from this call's number are dropped.
                    if (TextUtils.equals(liveMessage.getRoom_no(), callView.getUserCall().call_no)) {
                        callView.handleRoomMessage(liveMessage.getMessage());
                    }
                }
                break;
            case "call_gift":// 接收到 Gift 消息
                // The hint is parsed here without an empty check. A null result is skipped;
                // otherwise the stored balance is set from the gift's receive gold before the gift
                // is shown.
                CallGiftMessage callGiftMessage = GsonProvider.getGson().fromJson(event.hint, CallGiftMessage.class);
                if (callGiftMessage != null) {
                    UserPrefs.getInstance().setBalance(callGiftMessage.getReceiveGold());
                    callView.showGiftMessage(callGiftMessage, false);
                }
                break;
            case "call_tips": // 通话提示消息
                CallTipsMessage message = GsonProvider.getGson().fromJson(event.hint, CallTipsMessage.class);
                if (message != null && TextUtils.equals(message.call_no, callView.getUserCall().call_no)) {
                    // Tips of type "1008" open the recharge dialog; any other type is shown as a
                    // toast.
                    if (TextUtils.equals(message.type, "1008")) {
                        callView.showRechargeDialog();
                    } else {
                        ToastUtils.show(self(), message.tips);
                    }
                }
                break;
            case "live_open_send_message_view"://打开聊天框
                if (!TextUtils.isEmpty(event.hint)) {
                    SendMessage sendMessage = GsonProvider.getGson().fromJson(event.hint, SendMessage.class);
                    sendMessageView.setMessage(sendMessage);
                }
                break;

        }
    }

    // 挂断电话
    private void hangUp(boolean force) {
        // hungUp is set before the request so that onRtcStats and onDestroy treat the call as
        // ended. isOnIng is read before CallView is switched off.
        hungUp = true;
        CallHelper.hangUp(this, callView.getUserCall(), callView.isOnIng(), force, "hangup voice");
        callView.setOnIng(false);
    }

    // 通道是否已经挂断
    private boolean hungUp;

    @Override
    public void onBackPressed() {
        // During an ongoing call, back asks for confirmation instead of leaving.
        if (callView != null && callView.isOnIng()) {
            CommonDialog dialog = new CommonDialog.Builder(this)
                    .setMessage(getString(R.string.call_hungup_phone))
                    .setConfirmListener(new CommonDialog.ButtonListener() {
                        @Override
                        public void onButtonClick(CommonDialog dialog, View view) {
                            // Confirming only hangs up with force true; the screen stays open
                            // until something else finishes it.
                            hangUp(true);
                        }
                    })
                    .create();
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }


    //----------------------各种网络回调----------------------

    private RtcEventListener rtcEventHandler = new RtcEventListener() {
        @Override
        public void onFirstRemoteAudioFrame(int uid, int elapsed) {
            // RTC callbacks are moved onto the UI thread before they touch CallView.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callView.updateMediaState();
                    callView.startKeeping();
                }
            });
        }

        // When the other user goes offline, a toast is shown and the call is force hung up.
        @Override
        public void onUserOffline(final int uid, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(self(), R.string.call_other_hangup);
                    hangUp(true);
                }
            });
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            // Records the channel time at the moment of joining, so the shown timer counts from
            // zero from here.
            remoteJoined = true;
            durationAtJoin = callDuration;
        }

        @Override
        public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {
            callDuration = stats.totalDuration;
            Logger.d("room rtc status totalDuration:" + stats.totalDuration + "-users->" + stats.users + "-otherItme->" + durationAtJoin);
            if (remoteJoined) {
                // With both users present, the timer shows time since the join: for example,
                // totalDuration 42 with durationAtJoin 15 shows 27. Once the remote user has
                // joined and the count falls to one, the call is force hung up a single time.
                if (stats.users > 1) {
                    // 显示通话计时
                    final int shownTime = callDuration - durationAtJoin;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callView.updateCallTime(shownTime);
                        }
                    });
                } else if (!hungUp) {
                    // Set here on the callback thread, before posting, so later stats ticks do not
                    // post another hang-up.
                    hungUp = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hangUp(true);
                        }
                    });
                }
            }
            // While no remote user has joined, the first tick at or past timeout (40) shows the
            // warning, and only once.
            if (!remoteJoined && callDuration >= timeout && !timeoutWarned && !hungUp) {
                // 超时弹提示
                timeoutWarned = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(self(), R.string.timeout_call);
                    }
                });
            }
            // If no remote user has joined by hangupRemote (60), the call is ended with force
            // false; hungUp prevents a repeat.
            if (!remoteJoined && callDuration >= hangupRemote && !hungUp) {
                // 超时自动挂断
                hungUp = true;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtils.show(self(), R.string.call_time_out);
                        hangUp(false);
                    }
                });
            }
        }
    };

    private void initRtcEngine() {
        // The engine is initialised, the listener is given the channel name, and only then is the
        // listener added.
        RtcEngineManager.init();
        rtcEventHandler.setChannelName(callView.getUserCall().call_no);
        RtcEngineManager.addListener(rtcEventHandler);

        // CallView starts its own call state after the listener is in place.
        callView.initCallState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (callView != null) {
            callView.onResume();
        }
    }

    /**
     * Both thresholds are compared against RtcStats.totalDuration, which the Agora SDK reports in
     * seconds.
     */
    private int timeout = 40;
    private int hangupRemote = 60;

    /**
     * Becomes true in onUserJoined; it switches onRtcStats from timeout checks to timer updates.
     */
    private boolean remoteJoined;
    /**
     * The callDuration value at the moment the remote user joined.
     */
    private int durationAtJoin;
    /**
     * The latest totalDuration received in onRtcStats.
     */
    private int callDuration;
    /**
     * Limits the timeout warning to one toast.
     */
    private boolean timeoutWarned;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Skipped when some earlier path has already hung up.
        if (!hungUp) {
            hangUp(false);
        }
        // The listener is removed before the channel is left. Then CallView stops keeping and
        // leaves its room, and any UserLookLiveActivity is finished.
        RtcEngineManager.removeListener(rtcEventHandler);
        leaveChannel();

        callView.stopKeeping();
        callView.leaveRoom();
        ActivityStack.getInstance().finishActivity(UserLookLiveActivity.class);
    }

    private void leaveChannel() {
        // Guarded because the static engine may not have been created.
        if (RtcEngineManager.engine != null) {
            RtcEngineManager.engine.leaveChannel();
        }
    }
}
