/*
 * Holds one process-wide engine and event dispatcher in static fields, with null-guarded wrappers
 * that set media, role, video quality and network probing on that engine. init must run first: it
 * creates the dispatcher if absent, destroys any earlier engine, then creates a new engine wired
 * to the dispatcher's event handler, so events reach listeners registered through addListener.
 * Every other engine call returns silently while the engine is null, whether before init, after
 * destroyEngine, or after creation threw.
 */
package com.common.app.callback;

import com.common.app.agora.CallHelper;
import com.common.app.ui.App;
import com.orhanobut.logger.Logger;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.internal.LastmileProbeConfig;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class RtcEngineManager {
    public static RtcEventDispatcher dispatcher;
    public static RtcEngine engine;

    public static void init() {
        if (dispatcher == null) {
            dispatcher = new RtcEventDispatcher();
        }
        // Tearing down first makes a repeated init replace any existing engine rather than keep
        // it, so the null check below always sees null.
        RtcEngineManager.destroyEngine();
        if (engine == null) {
            try {
                engine = RtcEngine.create(App.getInstance().getApplicationContext(), CallHelper.agoraAppKey, dispatcher.engineHandler);
                // 200 doubles recording and playback volume relative to the unadjusted level of
                // 100.
                engine.adjustRecordingSignalVolume(200);
                engine.adjustPlaybackSignalVolume(200);
            } catch (Exception e) {
                // A failed create leaves engine null, so the later wrappers become no-ops instead
                // of throwing.
                e.printStackTrace();
            }
        }
    }

    public static void addListener(RtcEventListener listener) {
        // Listeners may register before init, and init reuses this same dispatcher, so they still
        // receive the engine's events.
        if (dispatcher == null) {
            dispatcher = new RtcEventDispatcher();
        }
        dispatcher.addListener(listener);
    }

    public static void removeListener(RtcEventListener listener) {
        if (dispatcher != null) {
            dispatcher.removeListener(listener);
        }
    }

    public static void setClientRole(int role) {
        if (engine != null) {
            engine.setClientRole(role);
        }
    }

    public static void destroyEngine() {
        // The static destroy releases the engine singleton; clearing the field keeps the null
        // guards in the other methods accurate.
        RtcEngine.destroy();
        engine = null;
    }

    public static void setLocalVideoEnabled(boolean enabled) {
        if (engine == null) {
            return;
        }
        // Capture and publishing are switched together, so disabling stops the camera and also
        // stops sending the local video stream.
        engine.enableLocalVideo(enabled);
        engine.muteLocalVideoStream(!enabled);
    }

    public static void setLocalAudioEnabled(boolean enabled) {
        if (engine == null) {
            return;
        }
        // As with video, disabling stops microphone capture and the outgoing audio stream
        // together.
        engine.enableLocalAudio(enabled);
        engine.muteLocalAudioStream(!enabled);
    }

    public static void muteAllRemoteAudio(boolean mute) {
        if (engine == null) {
            return;
        }
        // Remote audio is muted when the flag is true
        engine.muteAllRemoteAudioStreams(mute);
    }

    public static void leaveRoom() {
        Logger.d("live manage leaveRoom");
        if (engine != null) {
            engine.leaveChannel();
        }
    }

    /**
     * Same setup as configureStandardDefinition except for 1280x720 encoding and no volume
     * indication.
     */
    public static void configureHighDefinition(int bitrate) {
        if (engine == null) {
            return;
        }
        engine.setChannelProfile(io.agora.rtc.Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        engine.setAudioProfile(2, 3);
        engine.enableInEarMonitoring(false);
        engine.setVideoEncoderConfiguration(
                new VideoEncoderConfiguration(
                        VideoEncoderConfiguration.VD_1280x720,
                        VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                        bitrate,
                        VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT)
        );
        engine.enableVideo();
        engine.enableDualStreamMode(true);
    }

    public static void configureStandardDefinition(int bitrate) {
        if (engine == null) {
            return;
        }
        engine.setChannelProfile(io.agora.rtc.Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        engine.setAudioProfile(2, 3);
        engine.enableInEarMonitoring(false);
        engine.setVideoEncoderConfiguration(
                new VideoEncoderConfiguration(
                        VideoEncoderConfiguration.VD_640x480,
                        VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                        bitrate,
                        VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT)
        );
        engine.enableVideo();
        engine.enableDualStreamMode(true);
        // Only this profile turns on volume reports, every 500 ms with smoothing 3; they arrive in
        // the dispatcher as onAudioVolumeIndication.
        engine.enableAudioVolumeIndication(500, 3, false);
    }

    public static void startLastmileProbe() {
        LastmileProbeConfig config = new LastmileProbeConfig();
        config.probeUplink = true; // 需要评测上行网络
        config.probeDownlink = true; // 需要评测下行网络
        config.expectedUplinkBitrate = 1000; // 期望的上行最高码率
        config.expectedDownlinkBitrate = 1000; // 期望的下行最高码率
        // 开始网络质量探测
        if (engine != null) {
            // Results come back through onLastmileQuality, which the dispatcher forwards to all
            // listeners, and onLastmileProbeResult, which it only logs.
            engine.startLastmileProbeTest(config);
        }
    }

    public static void stopLastmileProbe() {
        if (engine != null) {
            engine.stopLastmileProbeTest();
        }
    }
}
