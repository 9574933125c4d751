/*
 * Lets the anchor edit a room title and notice, then checks the network before going live.
 * onCreate fills the form from the Room extra, starts the RTC engine and registers
 * networkListener, which onDestroy removes. Tapping open asks for camera permission; when it is
 * granted, a loading dialog appears and a last-mile probe starts. The probe result decides the
 * next step: status 1 to 3 calls createRoom, and any other status shows a network error dialog.
 * createRoom opens the room on the server and hands the returned Room to AnchorLiveActivity.
 */
package com.common.app.ui.live.broadcast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.common.app.R;
import com.common.app.callback.RtcEngineManager;
import com.common.app.callback.RtcEventListener;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.permission.PermissionUtils;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Room;
import com.common.app.ui.App;
import com.orhanobut.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 创建直播间 标题和通知
 */
public class AnchorOpenLiveActivity extends BaseActivity {

    /**
     * The Room is sent as a Parcelable under "intent_data_key", the key onCreate reads.
     */
    public static Intent newIntent(Context context, Room room) {
        return new Intent(context, AnchorOpenLiveActivity.class)
                .putExtra("intent_data_key", room);
    }

    private OpenLiveViewHolder viewHolder;
    private Room room;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_open_live);
        viewHolder = new OpenLiveViewHolder(this);
        room = getIntent().getParcelableExtra("intent_data_key");
        // The form is prefilled from the passed room before the engine starts, so the fields show
        // the stored values at once.
        viewHolder.fillForm(room);
        RtcEngineManager.init();
        // The listener registered here is removed in onDestroy; both calls use the same field
        // instance.
        RtcEngineManager.addListener(networkListener);
    }


    /**
     * Called from the layout. Once camera permission is granted, it shows the loading dialog and
     * starts the network probe. The room is created only when a status arrives in
     * networkListener.
     */
    public void onClickOpenLive(View view) {
        PermissionUtils.requestPermissions(self(), new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted(String permission) {
                Logger.d("init requestPermission showPermissionGranted:" + permission);
                // The dialog is stored in the field so the probe callback and createRoom can reuse
                // it.
                loadingDialog = DialogUtils.showLoadingDialog(self());
                RtcEngineManager.startLastmileProbe();
            }

            @Override
            public void onDenied(String permission, boolean showPermissionDenied) {
                Logger.d("init requestPermission showPermissionDenied:" + permission + "-showPermissionDenied->" + showPermissionDenied);
            }
        }, PermissionUtils.permissionsCamera);
    }


    /**
     * Shared by the permission callback, the probe listener and createRoom, which passes it to
     * BaseObserver.
     */
    private LoadingDialog loadingDialog;
    private RtcEventListener networkListener = new RtcEventListener() {

        @Override
        public void onLastmileQuality(int status) {
            super.onLastmileQuality(status);
            RtcEngineManager.stopLastmileProbe();
            switch (status) {
                case 1:
                case 2:
                case 3:
                    App.getCommonHelper().post(new Runnable() {
                        @Override
                        public void run() {
                            // If no dialog was shown yet, one is created here so createRoom always
                            // has a dialog to pass on.
                            if (loadingDialog == null) {
                                loadingDialog = DialogUtils.showLoadingDialog(self());
                            }
                            createRoom();
                        }
                    });
                    break;
                default:
                    App.getCommonHelper().post(new Runnable() {
                        @Override
                        public void run() {
                            // The loading dialog is dismissed before the error dialog is shown.
                            // The error dialog hides its cancel button, leaving only confirm.
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            new CommonDialog.Builder(self())
                                    .setMessage(getString(R.string.live_open_check_network_error))
                                    .hideCancelText(true)
                                    .create().show();
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Sends the current title and notice text, plus 0, to openLive. On success the live screen
     * starts with the Room returned by the server, not the one from the intent. This screen then
     * finishes, so back does not return to the form.
     */
    private void createRoom() {
        RetrofitClient.getInstance().getApi()
                .openLive(viewHolder.getTitleText(), viewHolder.getNoticeText(), 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Room>(self(),loadingDialog) {
                    @Override
                    public void onSuccess(Room data) {
                        ActivityNavigator.startActivity(self(), AnchorLiveActivity.newIntent(self(),data));
                        finish();
                    }
                });
    }


    @Override
    protected void onDestroy() {
        RtcEngineManager.removeListener(networkListener);
        super.onDestroy();
    }

    /**
     * Adds the toolbar title, then finds both inputs in the constructor, after super(self).
     */
    private class OpenLiveViewHolder extends ToolbarHelper {

        OpenLiveViewHolder(Activity self) {
            super(self);
            addView(createTitle(getString(R.string.live_type)));
            titleInput = findViewAlt(R.id.et_room_title);
            noticeInput = findViewAlt(R.id.et_room_notice);
        }

        private AppCompatEditText titleInput;
        private AppCompatEditText noticeInput;

        /**
         * The room's signature goes into the title input and its notice into the notice input.
         */
        void fillForm(Room room) {
            titleInput.setText(room.signature);
            noticeInput.setText(room.notice);
        }

        /**
         * The text is read at call time, so createRoom sends whatever the anchor has typed by
         * then.
         */
        String getTitleText() {
            return titleInput.getEditableText().toString();
        }

        String getNoticeText() {
            return noticeInput.getEditableText().toString();
        }
    }


}
