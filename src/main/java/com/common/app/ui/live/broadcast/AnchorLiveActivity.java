/*
 * Runs the anchor's own live broadcast screen. onCreate reads the Room from the intent, starts the
 * RTC engine with the room's bitrate, marks an anchor built from the room as online and starts the
 * push view with a beauty camera attached. While live, EventBus labels can prefill the
 * send-message view with a JSON-encoded message. Leaving, by back press or the push view's close
 * button, goes through a dialog that may ask for a next opening time; both choices end in
 * submitOpenTime. submitOpenTime closes the room on the server, then notifies the room, leaves the
 * RTC channel and finishes.
 */
package com.common.app.ui.live.broadcast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.common.app.R;
import com.common.app.camera.CameraRenderer;
import com.common.app.callback.RtcEngineManager;
import com.common.app.common.base.ActivityHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.util.DatePickerFactory;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.GsonProvider;
import com.common.app.common.util.StatusBarUtils;
import com.common.app.common.util.TimeUtils;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.event.Label;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Anchor;
import com.common.app.network.response.Room;
import com.common.app.network.response.RoomMessage;
import com.common.app.network.response.SendMessage;
import com.common.app.ui.live.LiveRoomManager;
import com.common.app.widget.online.KeyboardHeightWatcher;
import com.common.app.widget.online.LivePushView;
import com.common.app.widget.online.SendMessageView;

import java.util.Calendar;
import java.util.Date;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AnchorLiveActivity extends BaseActivity implements LivePushView.OnLiveChangeListener, KeyboardHeightWatcher.KeyboardListener {

    /**
     * The Room travels as a Parcelable under "intent_data_key", and onCreate reads it back with
     * the same key, so the two must stay in step.
     */
    public static Intent newIntent(Context context, Room room) {
        return new Intent(context, AnchorLiveActivity.class)
                .putExtra("intent_data_key", room);
    }

    private Room room;
    private LiveViewHolder liveViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setup(this);
        setContentView(R.layout.activity_anchor_live);
        liveViews = new LiveViewHolder(this);
        // Launch through newIntent so the Room extra is present, because the following lines read
        // its fields directly.
        room = getIntent().getParcelableExtra("intent_data_key");
        // The engine is initialized first, then given the high-definition profile with the bitrate
        // carried by the room.
        RtcEngineManager.init();
        RtcEngineManager.configureHighDefinition(room.bitrate);
        // The anchor is built from the room, flagged online with 1 and stored back on the room, so
        // both startLive and the later closing message carry it.
        Anchor anchor = Anchor.createAnchor(room);
        anchor.is_anchor_online = 1;
        room.anchor = anchor;
        // The renderer is handed to the push view before startLive, so the push starts with the
        // beauty camera in place.
        beautyCamera = new CameraRenderer(this);
        liveViews.livePushView.setBeautyCamera(beautyCamera);
        liveViews.livePushView.startLive(room);
        liveViews.livePushView.setOnLiveChangeListener(this);
        initKeyboardHeightWatcher();
        // The isRegistered check keeps a second register call from running, which EventBus rejects
        // for a subscriber that is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Assigned in onCreate and stopped in onDestroy; it stays null if onCreate never reaches its
     * creation.
     */
    private CameraRenderer beautyCamera;

    /**
     * Runs on the main thread because it touches views. Only the "live_open_send_message_view"
     * label is handled; its hint holds a SendMessage as JSON, and an empty hint leaves the
     * send-message view unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Label event) {
        switch (event.text) {
            case "live_open_send_message_view":
                if (!TextUtils.isEmpty(event.hint)) {
                    SendMessage message = GsonProvider.getGson().fromJson(event.hint, SendMessage.class);
                    liveViews.sendMessageView.setMessage(message);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Capture is stopped before the superclass teardown and the camera after it; the null
        // check covers a renderer that was never created.
        LiveRoomManager.stopCaptureSafely();
        super.onDestroy();
        if (beautyCamera != null) {
            beautyCamera.stop();
        }
    }

    @Override
    public void onBackPressed() {
        // Back press never finishes directly. Cancel submits an empty time, meaning no next
        // opening is set, and confirm opens the time picker. The screen closes only after
        // closeRoom succeeds.
        new CommonDialog.Builder(self())
                .setMessage(getString(R.string.live_next_open_setting_msg))
                .setCancelText(getString(R.string.live_next_not_setting))
                .setConfirmText(getString(R.string.live_next_go_setting))
                .setCancelListener((dialog, view) -> submitOpenTime(""))
                .setConfirmListener((dialog, view) -> showOpenTimePicker())
                .create().show();
    }

    /**
     * The picker opens at the current moment and allows only the span from now to one month ahead.
     * The chosen date is formatted to minute precision, without seconds, before it is submitted.
     */
    private void showOpenTimePicker() {
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(new Date());
        Calendar endDate = Calendar.getInstance();
        endDate.setTime(TimeUtils.getDateMonthsFromNow(1));
        Calendar startDate = Calendar.getInstance();
        startDate.setTime(new Date());
        DatePickerFactory.createDatePickerBuilder(this, getString(R.string.live_next_open_time_title)
                , (date, v) -> {
                    String time = TimeUtils.formatDate(date, "yyyy-MM-dd HH:mm");
                    submitOpenTime(time);
                }).setType(new boolean[]{false, true, true, true, true, false})
                .setDate(selectedDate).setRangDate(startDate, endDate)
                .build().show();
    }

    /**
     * Sends the chosen time, or "" when skipped, with the room number. The loading dialog is
     * handed to the observer. If the request fails, nothing here finishes the activity, so the
     * anchor stays live.
     */
    private void submitOpenTime(String time) {
        LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        RetrofitClient.getInstance().getApi().closeRoom(time, room.room_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(this, loadingDialog) {
                    @Override
                    public void onSuccess(Object o) {
                        // The room is told first, with numeric type 22 and the anchor set in
                        // onCreate. Only then does the client leave the RTC channel and close the
                        // screen.
                        RoomMessage message = new RoomMessage();
                        message.type = 22;
                        message.anchor = room.anchor;
                        LiveRoomManager.sendRoomMessageById(room.room_no, message);
                        RtcEngineManager.leaveRoom();
                        finish();
                    }
                });
    }


    /**
     * The push view's close button reuses the back-press dialog, so both exits follow the same
     * path.
     */
    @Override
    public void onCloseClicked() {
        onBackPressed();
    }

    /**
     * After the base handling, the send-message view is told to hide its own keyboard as well.
     */
    @Override
    public void onKeyboardHidden() {
        super.onKeyboardHidden();
        liveViews.sendMessageView.hideKeyboard();
    }

    /**
     * Its field initializers run after super(self) and look views up in the activity, so onCreate
     * must call setContentView before constructing it.
     */
    private class LiveViewHolder extends ActivityHelper {

        LiveViewHolder(Activity self) {
            super(self);
        }

        private LivePushView livePushView = findViewAlt(R.id.live_online_view);
        private SendMessageView sendMessageView = findViewAlt(R.id.send_message_view);

    }

}
