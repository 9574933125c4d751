/*
 * Shows the live party room held in LiveRoomManager.room and lets a user in it answer or refuse an
 * incoming one-to-one video call. onCreate closes the screen at once when no room is set;
 * otherwise it fills LivePartyView, registers for EventBus events and starts the video source.
 * Label events arrive on the main thread and drive both the message box and the call dialog. The
 * callInfo and callDialog fields carry the current invitation from the event handler to the accept
 * and refuse requests. Capture is started in onResume and stopped in onPause.
 */
package com.common.app.ui.live.party;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.common.app.R;
import com.common.app.agora.video.Video1V1Activity;
import com.common.app.common.base.ActivityHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.GsonProvider;
import com.common.app.common.util.StatusBarUtils;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.event.Label;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.CallData;
import com.common.app.network.response.CallResult;
import com.common.app.network.response.RoomMessage;
import com.common.app.network.response.SendMessage;
import com.common.app.network.response.UserCall;
import com.common.app.network.session.UserPrefs;
import com.common.app.ui.live.LiveRoomManager;
import com.common.app.widget.online.LivePartyView;
import com.common.app.widget.online.SendMessageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveVideoActivity extends BaseActivity {

    private LivePartyHolder partyHolder;

    /**
     * The intent carries no extras, because the screen reads its room from LiveRoomManager.room,
     * so that must be set before this activity starts.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, LiveVideoActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTranslucent(this);
        setContentView(R.layout.activity_live_video);
        // LivePartyHolder looks up R.id.live_party_view and R.id.send_message_view when it is
        // constructed, so it is created only after setContentView.
        partyHolder = new LivePartyHolder(this);

        // With no room there is nothing to show, and returning here also skips EventBus
        // registration and video source setup.
        if (LiveRoomManager.room == null) {
            finish();
            return;
        }
        partyHolder.livePartyView.setData(LiveRoomManager.room);
        partyHolder.livePartyView.initPages();
        EventBus.getDefault().register(this);
        LiveRoomManager.initVideoSource();

        initKeyboardHeightWatcher();
    }

    @Override
    public void onKeyboardHidden() {
        super.onKeyboardHidden();
        partyHolder.sendMessageView.hideKeyboard();
    }

    /**
     * Label.text selects the action, and Label.hint carries its payload: a SendMessage JSON, a
     * UserCall JSON or a call number, depending on the case. Texts that match no case are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Label label) {
        switch (label.text) {
            case "live_open_send_message_view":
                // An empty hint leaves the message view unchanged, since there is no JSON to
                // parse.
                if (TextUtils.isEmpty(label.hint)) break;
                SendMessage message = GsonProvider.getGson().fromJson(label.hint, SendMessage.class);
                partyHolder.sendMessageView.setMessage(message);
                break;

            case "live_receive_video_call":   //收到视频通话邀请
                // A new invitation first dismisses any call dialog still showing, so callInfo and
                // the visible dialog both refer to the latest invitation.
                if (callDialog != null && callDialog.isShowing()) callDialog.dismiss();
                callInfo = GsonProvider.getGson().fromJson(label.hint, UserCall.class);
                callDialog = new CommonDialog.Builder(self())
                        .setMessage(callInfo.nickname + getString(R.string.live_invite_video_call))
                        .setConfirmText(getString(R.string.answer))
                        .setCancelText(getString(R.string.refuse))
                        .setConfirmListener(new CommonDialog.ButtonListener() {
                            @Override
                            public void onButtonClick(CommonDialog dialog, View v) {
                                acceptVideoCall();
                            }
                        }).setCancelListener(new CommonDialog.ButtonListener() {
                            @Override
                            public void onButtonClick(CommonDialog dialog, View v) {
                                refuseVideoCall();
                            }
                        }).create();
                // Back presses and outside touches don't close this dialog, so the user has to
                // pick answer or refuse.
                callDialog.setCanceledOnTouchOutside(false);
                callDialog.setCancelable(false);
                callDialog.show();
                break;

            case "call_cancel_video":  //取消通话
                // A cancel applies only to the invitation on record. It is ignored when no
                // invitation has arrived yet, or when its hint differs from callInfo.call_no.
                if (callInfo == null) return;
                if (!TextUtils.equals(label.hint, callInfo.call_no)) return;
                if (callDialog != null && callDialog.isShowing()) {
                    // label.suffix supplies the toast text. The toast appears only if the dialog
                    // was still open when the cancel arrived.
                    ToastUtils.show(self(), label.suffix);
                    callDialog.dismiss();
                }
                break;

        }
    }

    private UserCall callInfo;
    private CommonDialog callDialog;

    /**
     * Sends acceptCall for the current call_no on the io scheduler and handles the reply on the
     * main thread, with the loading dialog handed to BaseObserver. On success the reply is cast to
     * CallData, so the API must return that type.
     */
    private void acceptVideoCall() {
        final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(self());
        RetrofitClient.getInstance().getApi()
                .acceptCall(callInfo.call_no)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(self(), loadingDialog) {
                    @Override
                    public void onSuccess(Object o) {
                        handleCallData((CallData) o);
                    }

                    private void handleCallData(CallData data) {
                        // The room message goes out only while onMike is true. Clearing onMike
                        // afterwards keeps the local state in step with what was announced.
                        if (LiveRoomManager.onMike) {
                            // tell the room that this user left for a video call
                            RoomMessage message = new RoomMessage();
                            message.type = 5;
                            message.anchor = LiveRoomManager.room.anchor;
                            message.call_username = callInfo.nickname;
                            LiveRoomManager.sendRoomMessage(message);
                            LiveRoomManager.onMike = false;
                        }
                        // The balance is updated from data.received.gold before the call screen
                        // opens. Both data.received and data.sent are then passed to
                        // Video1V1Activity.
                        UserPrefs.getInstance().setBalance(data.received.gold);
                        ActivityNavigator.startActivity(self(), Video1V1Activity.createIntentWithSecondFlag(self(), data.received,  data.sent, false, true));
                    }
                });
    }

    /**
     * Sends hangUp for the current call_no with the same io and main-thread scheduling as
     * acceptVideoCall; the reply is cast to CallResult.
     */
    private void refuseVideoCall() {
        final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(self());
        RetrofitClient.getInstance().getApi()
                .hangUp(callInfo.call_no)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(self(), loadingDialog) {
                    @Override
                    public void onSuccess(Object o) {
                        handleCallResult((CallResult) o);
                    }

                    private void handleCallResult(CallResult result) {

                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LiveRoomManager.startCapture();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LiveRoomManager.stopCaptureSafely();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the rank panel when closeRankIfShown reports it was shown. Only a Back
        // press with no panel open leaves the screen.
        if (partyHolder.livePartyView.closeRankIfShown()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Gives the activity typed access to the party view and message box in its layout.
     */
    private class LivePartyHolder extends ActivityHelper {

        private LivePartyView livePartyView = findViewAlt(R.id.live_party_view);
        private SendMessageView sendMessageView = findViewAlt(R.id.send_message_view);

        LivePartyHolder(Activity activity) {
            super(activity);


        }
    }

}
