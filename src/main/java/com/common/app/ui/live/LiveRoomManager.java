/*
 * Holds the state of the current live room in static fields, together with the operations around
 * it: seat requests, anchor profile dialogs, room messages over RongIM, camera capture and the RTC
 * client role. Messages are serialized to JSON with Gson and sent as a LiveMessage keyed by a room
 * number, so most send and request methods need room to be set first. Seat and profile requests
 * run on the IO scheduler, show a loading dialog and handle the result on the main thread. release
 * tears down in order: report exit, leave RTC, quit the chat room, stop and free the camera, reset
 * the shared lists and flags, and destroy the engine last.
 */
package com.common.app.ui.live;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.common.app.R;
import com.common.app.callback.RtcEngineManager;
import com.common.app.camera.capture.VideoCapturer;
import com.common.app.common.util.ActivityStack;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.GsonProvider;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.event.Label;
import com.common.app.im.RongImHelper;
import com.common.app.im.message.LiveMessage;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Anchor;
import com.common.app.network.response.Room;
import com.common.app.network.response.RoomMessage;
import com.common.app.network.session.UserPrefs;
import com.common.app.ui.live.party.LiveVideoActivity;
import com.common.app.widget.dialog.AnchorDialog;
import com.common.app.widget.live.LiveView;
import com.faceunity.b_2;
import com.orhanobut.logger.Logger;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LiveRoomManager {
    /**
     * Shared static state read and written from several screens. release empties these lists and
     * resets myAnchor, currentAnchor, onMike and clientRole, but leaves room, enabled and
     * lastStatus as they are.
     */
    public static List<Anchor> anchors= new ArrayList<>();
    public static List<Anchor> waitingAnchors= new ArrayList<>();
    public static List<Anchor> pendingAnchors= new ArrayList<>();
    public static List<String> onMikeIds= new ArrayList<>();
    public static List<String> hostIds= new ArrayList<>();
    public static ArrayList<String> managerIds= new ArrayList<>();
    public static List<String> blockedIds= new ArrayList<>();
    public static Anchor myAnchor;
    public static Room room;
    public static boolean onMike;

    public static Anchor currentAnchor;

    public static int clientRole=0;

    public static VideoSource videoSource;

    /**
     * Held weakly, so every use checks get() for null before touching the capturer.
     */
    public static WeakReference<VideoCapturer> capturerRef;

    public static boolean enabled = true;
    public static int lastStatus;
    //创建video source
    public static void initVideoSource() {
        videoSource = new VideoSource();
    }

    public static void setClientRole(int role){
        // The engine is only told when the role changes and an engine exists; with no engine the
        // stored role is not updated, so a later call with the same role still reaches the engine.
        if (LiveRoomManager.clientRole!=role&&RtcEngineManager.engine!=null){
            RtcEngineManager.engine.setClientRole(role);
            LiveRoomManager.clientRole=role;
        }
    }

    //创建视频捕获，并初始化自定义美颜
    public static VideoCapturer createCapturer(final Context context, final b_2 renderer) {
        // An existing capturer is restarted and reused; otherwise a new one is created at 1280x720
        // and wired up, but it is not started here.
        if (capturerRef != null && capturerRef.get() != null) {
            capturerRef.get().startCapture();
        } else {
            VideoCapturer capturer = new VideoCapturer(context, 1280, 720);
            capturer.setOnCaptureListener(new VideoCapturer.OnCaptureListener() {
                @Override
                public int onDrawFrame(int texFormat, byte[] data, int width, int height) {
                    // Each frame is passed to the renderer with its format and size, and the
                    // renderer's return value goes back to the capturer.
                    return renderer.a(data, texFormat, width, height);
                }

                @Override
                public void onCapturerStarted() {
                    Logger.d("onCapturerStarted() called");
                    renderer.a();
                }

                @Override
                public void onCapturerStopped() {
                    Logger.d("onCapturerStopped() called");
                    renderer.b();
                }

                @Override
                public void onCameraOpenError() {
                    // A camera open failure shows a toast and, when the context is an Activity,
                    // closes it.
                    ToastUtils.show(context, R.string.camera_open_error);
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            });
            capturerRef = new WeakReference<>(capturer);
        }
        return capturerRef.get();
    }

    //停止摄像头捕获
    public static void stopCapture() {
        if (capturerRef != null && capturerRef.get() != null) {
            capturerRef.get().stopCapture();
        }
    }


    public static void updateAnchor(Anchor anchor){
        // Remove then add replaces the first equal entry and moves the anchor to the end of the
        // list; an anchor not yet present is simply appended. Equality is whatever Anchor defines.
        anchors.remove(anchor);
        anchors.add(anchor);
    }


    public static void addOnMikeId(String ltid){
        // The contains check keeps this id list free of duplicates, so adding the same id twice
        // leaves one entry; the host and blocked lists below follow the same rule.
        if (!onMikeIds.contains(ltid)){
            onMikeIds.add(ltid);
        }
    }

    public static void addBlockedId(String id) {
        if (!blockedIds.contains(id)) {
            blockedIds.add(id);
        }
    }

    public static void addHostId(String id) {
        if (!hostIds.contains(id)) {
            hostIds.add(id);
        }
    }

    public static void setCurrentAnchor(Anchor anchor) {
        // Null, or an anchor with an empty ltid, both clear the current anchor.
        if (anchor == null || TextUtils.isEmpty(anchor.ltid)) {
            currentAnchor = null;
        } else {
            currentAnchor = anchor;
        }
    }

    public static boolean hasCurrentAnchor() {
        return currentAnchor != null && !TextUtils.isEmpty(currentAnchor.ltid);
    }

    public static boolean isCurrentAnchorMe() {
        // Compares ltid to the stored uuid directly, whereas isCurrentAnchorSelf asks
        // UserPrefs.isCurrentUser.
        return currentAnchor != null && TextUtils.equals(currentAnchor.ltid, UserPrefs.getInstance().getUuid());
    }

    public static boolean isMyRoom() {
        return room != null && room.is_my == 1;
    }

    public static boolean isCurrentAnchorSelf() {
        if (hasCurrentAnchor()) {
            return UserPrefs.getInstance().isCurrentUser(currentAnchor.ltid);
        } else {
            return false;
        }
    }


    public static Anchor getAnchor(String uid){
        Logger.d("get anchor uid :"+uid);
        // The current user's own entry comes from myAnchor, which requestSeat sets, before the
        // list is searched.
        if (UserPrefs.getInstance().isCurrentUser(uid) &&myAnchor!=null){
            Logger.d("get anchor my :"+uid+"-seat->"+myAnchor.seat);
            return myAnchor;
        }
        // Looks up by equality against a probe Anchor built from uid, so the match depends on
        // Anchor.equals; no match returns null.
        int index=anchors.indexOf(new Anchor(uid));
        Logger.d("get anchor int :"+index);
        return index>=0?anchors.get(index):null;
    }


    /**
     * Calls the exit-room API and, only on success, broadcasts a type 11 message carrying the room
     * anchor; does nothing when no room is set.
     */
    public static void sendRoomStatus(){
        if (room==null)return;
        RetrofitClient.getInstance().getApi().exitRoom(room.room_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object obj) {
                        RoomMessage message=new RoomMessage();
                        message.type=11;
                        message.anchor=room.anchor;
                        sendRoomMessage(message);
                    }
                });
    }


    public static void requestSeat(final Context context, int id, final LiveView liveView){


        final LoadingDialog dialog= DialogUtils.showLoadingDialog(context);
        RetrofitClient.getInstance().getApi()
                .takeSeat(room.room_no,id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Anchor>(context,dialog) {
                    @Override
                    public void onSuccess(Anchor anchor) {
                        handleSeat(anchor);
                    }

                    public void handleSeat(Anchor anchor) {
                        // On success the user becomes an on-mike anchor with the mike closed.
                        // Local audio is disabled and myAnchor is stored so getAnchor can return
                        // it. A type 1 message tells the room, and the live_anchor_seat label is
                        // posted before the local view is set up.
                        LiveRoomManager.onMike = true;
                        RoomMessage message=new RoomMessage();
                        message.type=1;
                        anchor.setIsOpenMike(false);
                        anchor.setIsOnMike(true);
                        myAnchor=anchor;
                        message.anchor=anchor;
                        RtcEngineManager.setLocalAudioEnabled(false);
                        sendRoomMessage(message);
                        EventBus.getDefault().post(new Label("live_anchor_seat"));
                        LiveRoomManager.addOnMikeId(myAnchor.ltid);
                        liveView.setupLocalView(myAnchor);
                        liveView.updateRoseNum(String.valueOf(anchor.gift_total));
                        liveView.setAnchorName(anchor.nickname);
                        liveView.setMikeState(anchor.isOpenMike());
                    }

                });

    }



    public static void closeLiveVideoActivity() {
        ActivityStack.getInstance().finishActivity(ActivityStack.getInstance().getActivity(LiveVideoActivity.class));
    }


    /**
     * 退出房间
     */
    public static void release() {
        Logger.d("live liveCompat onDestroy");
        // Sent first, while room and the engine are still in place; its callback reads room later,
        // which release does not clear.
        LiveRoomManager.sendRoomStatus();
        RtcEngineManager.leaveRoom();
        quitRongChatRoom();
        stopCapture();
        if (capturerRef != null && capturerRef.get() != null) {
            capturerRef.get().release();
            capturerRef = null;
        }
        LiveRoomManager.videoSource = null;
        LiveRoomManager.onMike = false;
        LiveRoomManager.clientRole=0;
        LiveRoomManager.blockedIds.clear();
        LiveRoomManager.myAnchor = null;
        LiveRoomManager.anchors.clear();
        LiveRoomManager.managerIds.clear();
        LiveRoomManager.hostIds.clear();
        LiveRoomManager.waitingAnchors.clear();
        LiveRoomManager.onMikeIds.clear();
        LiveRoomManager.pendingAnchors.clear();
        LiveRoomManager.currentAnchor = null;
        // Destroyed last, after leaveRoom and the camera teardown.
        RtcEngineManager.destroyEngine();
    }

    /*******
     * 摄像头资源管理
     *****/

    public static void startCapture() {
        if (capturerRef != null && capturerRef.get() != null) {
            capturerRef.get().startCapture();
        }
    }

    public static void stopCaptureSafely() {
        if (capturerRef != null && capturerRef.get() != null) {
            capturerRef.get().stopCapture();
        }
    }

    public static void sendRoomMessage(RoomMessage roomMessage){
        // Uses the current room's number, so room must not be null.
        RongImHelper.sendLiveMessage(
                new LiveMessage(room.room_no,
                        GsonProvider.getGson().toJson(roomMessage)));
    }

    public static void sendRoomMessageById(String roomId,RoomMessage roomMessage){
        RongImHelper.sendLiveMessage(
                new LiveMessage(roomId,
                        GsonProvider.getGson().toJson(roomMessage)));
    }

    public static void sendRoomMessageToTarget(String toUser,String roomId,RoomMessage roomMessage){
        // Same payload as sendRoomMessageById, but addressed to one user.
        RongImHelper.sendLiveMessageToUser(toUser,
                new LiveMessage(roomId,
                        GsonProvider.getGson().toJson(roomMessage)));
    }

    public static void showAnchorDialog(final Context context, final Anchor anchor) {
        // Taps on the current user's own name do nothing.
        if (UserPrefs.getInstance().isCurrentUser(anchor.ltid)) {
            return;
        }
        LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(context);
        RetrofitClient.getInstance().getApi().getRoomAnchorInfo(anchor.ltid, LiveRoomManager.room.room_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Anchor>(context, loadingDialog) {
                    @Override
                    public void onSuccess(Anchor o) {
                        handleAnchor(o);
                    }

                    public void handleAnchor(Anchor anchor1) {
                        // The mike flags from the caller's anchor replace those of the fetched
                        // one, and an ltid listed in onMikeIds forces on-mike to true. For
                        // example, a fetched anchor whose ltid is in onMikeIds shows as on mike
                        // even if the passed flag said otherwise.
                        anchor1.is_open_mike = anchor.is_open_mike;
                        anchor1.is_on_mike = anchor.is_on_mike;
                        if (LiveRoomManager.onMikeIds.contains(anchor1.ltid)) {
                            anchor1.setIsOnMike(true);
                        }
                        new AnchorDialog.Builder(context)
                                .setAnchor(anchor1)
                                .setHostAnchor(LiveRoomManager.room.anchor)
                                .setRoomId(LiveRoomManager.room.room_no)
                                .build()
                                .show();
                    }
                });
    }

    public static Animation startVoiceAnimation(ImageView ivLevel) {
        return startAnimation(ivLevel, R.anim.live_voice_anim);
    }

    /**
     * 开启动画
     */
    public static Animation startAnimation(ImageView imageView, int animationRes) {
        return startAnimationWithInterpolator(imageView, animationRes, false);
    }

    /**
     * Loads the animation with the view's context and starts it on the view. When linear is true,
     * LinearInterpolator replaces the interpolator from the resource. The animation is returned so
     * the caller keeps a handle to it.
     */
    public static Animation startAnimationWithInterpolator(ImageView imageView, int animationRes,
                                                           boolean linear) {
        Animation animation = AnimationUtils.loadAnimation(imageView.getContext(), animationRes);
        if (linear) {
            animation.setInterpolator(new LinearInterpolator());
        }
        imageView.startAnimation(animation);
        return animation;
    }
    /*** 退出融云聊天室*/
    private static void quitRongChatRoom() {
        // With no room there is no chat room to leave; the callbacks only log the result.
        if (LiveRoomManager.room == null) {
            return;
        }
        RongIM.getInstance().quitChatRoom(LiveRoomManager.room.room_no, new RongIMClient.OperationCallback() {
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

}
