/*
 * Lets a host review a room's title and notice and then open a party live room. onCreate fills the
 * two edit fields from the Room passed in the intent and registers networkListener with
 * RtcEngineManager. Tapping open asks for camera permissions and then starts a last-mile network
 * probe. The probe's quality result either opens the room through the openLive API or shows a
 * network error dialog. On success the returned Room becomes LiveRoomManager.room, and the
 * activity starts LiveVideoActivity and finishes. loadingDialog is shared by the permission
 * callback, the listener and the request observer.
 */
package com.common.app.ui.live.party;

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
import com.common.app.network.response.Anchor;
import com.common.app.network.response.Room;
import com.common.app.ui.App;
import com.common.app.ui.live.LiveRoomManager;

public class OpenPartyLiveActivity extends BaseActivity {

    private PartyInfoHolder holder;
    private Room room;
    private LoadingDialog loadingDialog;

    /**
     * The Room travels as a parcelable extra under "intent_data_key", and onCreate reads it back
     * with the same key.
     */
    public static Intent newIntent(Context context, Room room) {
        return new Intent(context, OpenPartyLiveActivity.class).putExtra("intent_data_key", room);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_open_party_live);

        holder = new PartyInfoHolder(this);
        // This needs the extra set by newIntent, because bindRoom reads the room's fields
        // directly.
        room = getIntent().getParcelableExtra("intent_data_key");
        holder.bindRoom(room);
        // The engine is initialized and the listener attached before any probe can start;
        // onDestroy removes the listener.
        RtcEngineManager.init();
        RtcEngineManager.addListener(networkListener);
    }

    /**
     * Only a granted permission starts the probe. A denial writes a log line and nothing else
     * happens.
     */
    public void onClickOpenLive(View view) {
        PermissionUtils.requestPermissions(self(), new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted(String permission) {
                com.orhanobut.logger.Logger.d("init requestPermission showPermissionGranted:" + permission);
                // The loading dialog shown here stays up through the probe and the openLive
                // request, which receives it through BaseObserver.
                loadingDialog = DialogUtils.showLoadingDialog(self());
                RtcEngineManager.startLastmileProbe();
            }

            @Override
            public void onDenied(String permission, boolean showPermissionDenied) {
                com.orhanobut.logger.Logger.d("init requestPermission showPermissionDenied:" + permission + "-showPermissionDenied->" + showPermissionDenied);
            }
        }, PermissionUtils.permissionsCamera);
    }


    /**
     * Both branches post their dialog work with runOnUiThread before touching any views.
     */
    private RtcEventListener networkListener = new RtcEventListener() {
        @Override
        public void onLastmileQuality(final int quality) {
            super.onLastmileQuality(quality);
            // The probe is stopped on its first result, so one reading decides the outcome. For
            // example, a quality of 2 opens the room, while 4 shows the error dialog.
            RtcEngineManager.stopLastmileProbe();

            // qualities 1 to 3 are good enough to open the room
            if (quality == 1 || quality == 2 || quality == 3) {

                App.getCommonHelper().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Creates a loading dialog if none is set, so openPartyRoom always has one
                        // to pass to its observer.
                        if (loadingDialog == null) {
                            loadingDialog = DialogUtils.showLoadingDialog(self());
                        }
                        openPartyRoom();
                    }
                });

            } else {
                App.getCommonHelper().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The error path dismisses the loading dialog and shows a dialog with its
                        // cancel text hidden, leaving the user on this screen.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        new CommonDialog.Builder(self())
                                .setMessage(getString(R.string.live_open_check_network_error))
                                .hideCancelText(true)
                                .create().show();
                    }
                });
            }
        }
    };

    /**
     * Sends the edited title and notice with -1 as the third argument, and handles the reply on
     * the main thread.
     */
    private void openPartyRoom() {
        RetrofitClient.getInstance().getApi()
                .openLive(holder.getTitle(), holder.getNotice(), -1)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(self(), loadingDialog) {
                    @Override
                    public void onSuccess(Object o) {
                        onRoomLoaded((Room) o);
                    }

                    private void onRoomLoaded(Room info) {
                        // The anchor is built from the returned room before the room is published
                        // to LiveRoomManager, so LiveVideoActivity finds both set; its call
                        // handling reads room.anchor.
                        info.anchor = Anchor.createAnchor(info);
                        LiveRoomManager.room = info;
                        LiveRoomManager.enabled = true;
                        ActivityNavigator.startActivity(self(), LiveVideoActivity.newIntent(self()));
                        // Finishing removes this setup form from the back stack, so Back from the
                        // live room does not return here.
                        OpenPartyLiveActivity.this.finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before the activity is destroyed, so RtcEngineManager no longer
        // holds it.
        RtcEngineManager.removeListener(networkListener);
        super.onDestroy();
    }

    private class PartyInfoHolder extends ToolbarHelper {

        private AppCompatEditText titleEdit;
        private AppCompatEditText noticeEdit;

        PartyInfoHolder(Activity activity) {
            super(activity);
            addView(createTitle(OpenPartyLiveActivity.this.getString(R.string.party_live)));

            titleEdit = findViewAlt(R.id.et_room_title);
            noticeEdit = findViewAlt(R.id.et_room_notice);
        }

        void bindRoom(Room room) {
            titleEdit.setText(room.signature);
            noticeEdit.setText(room.notice);
        }

        /**
         * getEditableText returns the field's current contents, so any edits made after bindRoom
         * are what gets sent.
         */
        String getTitle() {
            return titleEdit.getEditableText().toString();
        }

        String getNotice() {
            return noticeEdit.getEditableText().toString();
        }
    }
}
