/*
 * Shows one live-room video slot in one of three states: a placeholder text when empty, a remote
 * anchor's video rendered by the RTC engine, or the local broadcaster's camera preview fed through
 * a capturer built with a beauty config. The anchor field is the shared state. setupRemoteVideo
 * and setupLocalView set it, releaseView clears it only when asked to release that same anchor,
 * and hasAnchor and getAnchor expose it. The caller updates the rose count, name and mike icon
 * separately while an anchor is shown. Tapping the user strip opens the anchor dialog while an
 * anchor is set.
 */
package com.common.app.widget.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.common.app.R;
import com.common.app.camera.capture.VideoCapturer;
import com.common.app.callback.RtcEngineManager;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.network.response.Anchor;
import com.common.app.ui.live.LiveRoomManager;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.mediaio.AgoraSurfaceView;
import io.agora.rtc.mediaio.MediaIO;
import io.agora.rtc.video.VideoCanvas;

public class LiveView extends FrameLayout {
    private TextView noLiveText;
    private FrameLayout localContainer;
    private FrameLayout remoteContainer;
    private TextView positionText;
    private ImageView faceView;
    private TextView roseNumText;
    private View userLayout;
    private TextView anchorNameText;
    private ImageView voiceIcon;
    private ImageView voiceAnimView;

    /**
     * Current occupant of this slot; null means the placeholder is showing. It is compared with
     * equals, so two Anchor objects that are equal by equals count as the same occupant.
     */
    private Anchor anchor;


    public LiveView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public LiveView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LiveView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Runs from every constructor. It inflates view_live without attaching it, then adds it as the
     * only child, so every looked-up view exists before any setter is called.
     */
    void initViews() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_live, this, false);
        noLiveText = contentView.findViewById(R.id.tv_no_live);
        localContainer = contentView.findViewById(R.id.local_video_view_container);
        positionText = contentView.findViewById(R.id.tv_position);
        faceView = contentView.findViewById(R.id.iv_face);
        remoteContainer = contentView.findViewById(R.id.remote_video_view_container);
        roseNumText = contentView.findViewById(R.id.tv_rose_num);
        userLayout = contentView.findViewById(R.id.fl_user_view);
        anchorNameText = contentView.findViewById(R.id.tv_anchor_name);
        voiceIcon = contentView.findViewById(R.id.iv_anchor_voice);
        voiceAnimView = contentView.findViewById(R.id.iv_voice_anim);

        userLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (anchor != null) {
                    LiveRoomManager.showAnchorDialog(getContext(), anchor);
                }
            }
        });

        addView(contentView);
    }

    public void setPosition(String text) {
        positionText.setText(text);
    }

    /**
     * Built fresh by initBeautyConfig on each setupLocalView call and handed to the capturer; it
     * stays null while the slot only shows remote video.
     */
    private com.faceunity.b_2 beautyConfig;

    private void initBeautyConfig() {
        beautyConfig = new com.faceunity.b_2.a_2(getContext())
                .a(4)
                .a(false)
                .b(false)
                .b(1)
                .a();
    }


    /**
     * 展示远端图像
     */
    public void setupRemoteVideo(Anchor anchor) {
        com.orhanobut.logger.Logger.d("live setupRemoteVideo:" + anchor.toString());
        // The renderer is rebuilt only when the anchor differs from the current one. A repeated
        // call with an equal anchor keeps the running video and only updates the photo overlay
        // below.
        if (this.anchor == null || !this.anchor.equals(anchor)) {
            this.anchor = anchor;
            localContainer.setVisibility(View.GONE);
            noLiveText.setVisibility(View.GONE);
            remoteContainer.setVisibility(View.VISIBLE);
            // Removes any earlier renderer so the container holds exactly one surface.
            remoteContainer.removeAllViews();
            SurfaceView renderer = RtcEngine.CreateRendererView(getContext());
            remoteContainer.addView(renderer);
            // The anchor's ltid is parsed as a decimal uid for the canvas; a non-numeric ltid
            // makes Integer.valueOf throw NumberFormatException.
            RtcEngineManager.engine.setupRemoteVideo(new VideoCanvas(renderer, Constants.RENDER_MODE_HIDDEN, Integer.valueOf(this.anchor.ltid)));
            roseNumText.setVisibility(View.VISIBLE);
            userLayout.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().load(getContext(), anchor.photo, faceView, ImageOptions.defaultImageOptions());
        }

        // When isShowVieo is false the photo covers the video, so an anchor with video off shows
        // its picture instead.
        if (anchor.isShowVieo) {
            faceView.setVisibility(GONE);
        } else {
            faceView.setVisibility(VISIBLE);
        }

    }

    public void updateRoseNum(String num) {
        com.orhanobut.logger.Logger.d("update rose num:" + num);
        roseNumText.setText(num);
    }

    public void setAnchorName(String name) {
        anchorNameText.setText(name);
    }

    public void setMikeState(boolean open) {
        voiceIcon.setImageResource(open ? R.drawable.small_green_mike : R.drawable.small_red_mike);
    }

    public void startVoiceAnim() {
        LiveRoomManager.startAnimation(voiceAnimView, R.anim.live_voice_anchor_anim);
    }

    public void releaseView(Anchor releaseAnchor) {
        com.orhanobut.logger.Logger.d("live releaseLiveView:" + releaseAnchor.toString());

        // Releases for any anchor other than the current one are ignored, so a late release cannot
        // blank a slot that already holds a new anchor.
        if (anchor == null || !anchor.equals(releaseAnchor)) {
            return;
        }

        faceView.setVisibility(GONE);
        localContainer.setVisibility(GONE);
        remoteContainer.setVisibility(GONE);
        localContainer.removeAllViews();
        remoteContainer.removeAllViews();
        noLiveText.setVisibility(View.VISIBLE);

        roseNumText.setVisibility(GONE);
        userLayout.setVisibility(GONE);
        anchorNameText.setText(null);
        voiceIcon.setImageResource(R.drawable.small_red_mike);

        anchor = null;
    }

    /**
     * 主播本地图像
     */
    public void setupLocalView(Anchor anchor) {
        com.orhanobut.logger.Logger.d("onCapturerStarted() resetLocalView");
        // Unlike setupRemoteVideo there is no equality check here, so each call rebuilds the
        // capturer and the preview.
        this.anchor = anchor;

        initBeautyConfig();

        //主播视频隐藏，开启视频
        faceView.setVisibility(View.GONE);
        // The role is switched to broadcaster before local video is enabled and the video source
        // is set below.
        LiveRoomManager.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);

        noLiveText.setVisibility(GONE);
        localContainer.setVisibility(VISIBLE);
        roseNumText.setVisibility(View.VISIBLE);
        userLayout.setVisibility(View.VISIBLE);

        remoteContainer.setVisibility(GONE);


        RtcEngineManager.setLocalVideoEnabled(true);

        VideoCapturer capturer = LiveRoomManager.createCapturer(getContext(), beautyConfig);
        RtcEngineManager.engine.setVideoSource(capturer);
        // The preview surface shares the capturer's EGL context and takes 2D texture buffers, so
        // frames pass from the capturer to the preview as GPU textures.
        AgoraSurfaceView localSurfaceView = new AgoraSurfaceView(getContext());
        localSurfaceView.init(capturer.getEglContext());
        localSurfaceView.setBufferType(MediaIO.BufferType.TEXTURE);
        localSurfaceView.setPixelFormat(MediaIO.PixelFormat.TEXTURE_2D);
        // Keeps the local preview surface drawn above the other surfaces in the window.
        localSurfaceView.setZOrderOnTop(true);
        localSurfaceView.setZOrderMediaOverlay(true);

        localContainer.removeAllViews();
        localContainer.addView(localSurfaceView);
        RtcEngineManager.engine.setLocalVideoRenderer(localSurfaceView);
        RtcEngineManager.engine.setupLocalVideo(new VideoCanvas(localSurfaceView, Constants.RENDER_MODE_HIDDEN, Integer.valueOf(this.anchor.ltid)));

        // Marks in the shared room state that this user is on the mike.
        LiveRoomManager.onMike = true;
    }

    public boolean hasAnchor() {
        return anchor != null;
    }

    public Anchor getAnchor() {
        return anchor;
    }
}
