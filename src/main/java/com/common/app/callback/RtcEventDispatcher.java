/*
 * Fans engine callbacks out to registered listeners, filtered by the channel most recently joined.
 * The engine delivers events to engineHandler, and most overrides log and then call the same-named
 * method on each listener whose channelName equals the stored channel. channelName is written only
 * by the join and rejoin success callbacks, so until the first join it is null and only listeners
 * whose channelName is also null receive channel-scoped events. Local-frame, error, warning and
 * probe-result callbacks are logged only and never forwarded.
 */
package com.common.app.callback;

import android.text.TextUtils;

import com.orhanobut.logger.Logger;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.concurrent.ConcurrentHashMap;

public class RtcEventDispatcher {

    /**
     * Used as a concurrent set: the Integer value is never read, adding the same listener twice
     * keeps one entry, and the handlers' iteration tolerates adds and removes from other threads
     * without ConcurrentModificationException. The order in which listeners are called is
     * unspecified.
     */
    private final ConcurrentHashMap<RtcEventListener, Integer> listeners = new ConcurrentHashMap<>();

    /**
     * Current channel used to filter dispatch; it is never cleared here, so after leaving, events
     * still match listeners of the last joined channel.
     */
    private String channelName;

    public void addListener(RtcEventListener listener) {
        listeners.put(listener, 0);
    }

    public void removeListener(RtcEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Package-private so the engine manager can pass it to RtcEngine.create; every engine callback
     * lands in this object.
     */
    final IRtcEngineEventHandler engineHandler = new IRtcEngineEventHandler() {


        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            // Masking with 0xFFFFFFFFL logs the uid as unsigned, for example -1 prints as
            // 4294967295.
            Logger.d("onFirstRemoteVideoDecoded " + (uid & 0xFFFFFFFFL) + " " + width + " " + height + " " + elapsed);
            for (final RtcEventListener listener : listeners.keySet()) {
                // TextUtils.equals treats two nulls as equal, so a listener with no channel set
                // matches while no channel has been joined.
                if (TextUtils.equals(channelName, listener.channelName))
                    listener.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            }
        }

        @Override
        public void onFirstRemoteAudioFrame(int uid, int elapsed) {
            super.onFirstRemoteAudioFrame(uid, elapsed);

            for (final RtcEventListener listener : listeners.keySet()) {
                if (TextUtils.equals(channelName, listener.channelName))
                    listener.onFirstRemoteAudioFrame(uid, elapsed);
            }
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            Logger.d("onRemoteVideoStateChanged " + uid + " " + state + " " + reason + " " + elapsed);
            for (final RtcEventListener listener : listeners.keySet()) {
                if (TextUtils.equals(channelName, listener.channelName))
                    listener.onRemoteVideoStateChanged(uid, state, reason, elapsed);
            }
        }

        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            Logger.d("onRemoteVideoStateChanged " + uid + " " + state + " " + reason + " " + elapsed);
            for (final RtcEventListener listener : listeners.keySet()) {
                if (TextUtils.equals(channelName, listener.channelName))
                    listener.onRemoteAudioStateChanged(uid, state, reason, elapsed);
            }
        }

        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            // The first local frame is logged only; listeners get no call for it.
            Logger.d("onFirstLocalVideoFrame " + width + " " + height + " " + elapsed);
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            Logger.d("onUserJoined " + (uid & 0xFFFFFFFFL) + " " + elapsed);
            for (final RtcEventListener listener : listeners.keySet()) {
                if (TextUtils.equals(channelName, listener.channelName))
                    listener.onUserJoined(uid, elapsed);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            for (final RtcEventListener listener : listeners.keySet()) {
                if (TextUtils.equals(channelName, listener.channelName))
                    listener.onUserOffline(uid, reason);
            }
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            for (final RtcEventListener listener : listeners.keySet()) {
                if (TextUtils.equals(channelName, listener.channelName))
                    listener.onUserMuteVideo(uid, muted);
            }
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            super.onUserMuteAudio(uid, muted);

            for (final RtcEventListener listener : listeners.keySet()) {
                if (TextUtils.equals(channelName, listener.channelName))
                    listener.onUserMuteAudio(uid, muted);
            }
        }

        @Override
        public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {
            for (final RtcEventListener listener : listeners.keySet()) {
                if (TextUtils.equals(channelName, listener.channelName))
                    listener.onRtcStats(stats);
            }
        }

        @Override
        public void onError(int err) {
            super.onError(err);
            // Errors are logged only and never forwarded, so listeners cannot react to them
            // through this dispatcher.
            Logger.d("onError " + err);
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            Logger.d("onJoinChannelSuccess " + channel + " " + uid + " " + (uid & 0xFFFFFFFFL) + " " + elapsed);
            // Stored before the loop so this very event reaches listeners of the newly joined
            // channel; listeners set to a previous channel stop matching from here on.
            channelName = channel;
            for (final RtcEventListener listener : listeners.keySet()) {
                if (TextUtils.equals(channelName, listener.channelName))
                    listener.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            // A rejoin updates the filter the same way, keeping listeners of the reconnected
            // channel in scope.
            channelName = channel;
            Logger.d("onRejoinChannelSuccess " + channel + " " + uid + " " + elapsed);
            for (final RtcEventListener listener : listeners.keySet()) {
                if (TextUtils.equals(channelName, listener.channelName))
                    listener.onRejoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onWarning(int warn) {
            // Warnings, like errors, stay in the log and reach no listener.
            Logger.d("onWarning " + warn);
        }


        @Override
        public void onTokenPrivilegeWillExpire(String token) {
            for (final RtcEventListener listener : listeners.keySet()) {
                if (TextUtils.equals(channelName, listener.channelName))
                    listener.onTokenPrivilegeWillExpire(token);
            }
        }

        @Override
        public void onRequestToken() {
            for (final RtcEventListener listener : listeners.keySet()) {
                if (TextUtils.equals(channelName, listener.channelName))
                    listener.onRequestToken();
            }
        }

        @Override
        public void onClientRoleChanged(int oldRole, int newRole) {
            for (final RtcEventListener listener : listeners.keySet()) {
                if (TextUtils.equals(channelName, listener.channelName))
                    listener.onClientRoleChanged(oldRole, newRole);
            }
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            super.onConnectionStateChanged(state, reason);
            Logger.d("live onConnectionStateChanged:" + state + "-->" + reason);
            for (final RtcEventListener listener : listeners.keySet()) {
                if (TextUtils.equals(channelName, listener.channelName))
                    listener.onConnectionStateChanged(state, reason);
            }
        }

        @Override
        public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
            super.onAudioVolumeIndication(speakers, totalVolume);
            for (final RtcEventListener listener : listeners.keySet()) {
                // Reports arrive only while volume indication is enabled on the engine, as the
                // standard-definition profile does.
                if (TextUtils.equals(channelName, listener.channelName))
                    listener.onAudioVolumeIndication(speakers, totalVolume);
            }
        }

        @Override
        public void onRtmpStreamingStateChanged(String url, int state, int errCode) {
            super.onRtmpStreamingStateChanged(url, state, errCode);
            Logger.d("live onRtmpStreamingStateChanged:" + url + "|" + state + "-->" + errCode);
            for (final RtcEventListener listener : listeners.keySet()) {
                if (TextUtils.equals(channelName, listener.channelName))
                    listener.onRtmpStreamingStateChanged(url, state, errCode);
            }
        }

        @Override
        public void onLastmileQuality(int quality) {
            Logger.d("onLastmileQuality " + quality);
            // Delivered to every listener, whatever its channel
            for (final RtcEventListener listener : listeners.keySet()) {
                listener.onLastmileQuality(quality);
            }
        }

        @Override
        public void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result) {
            // Detailed probe results are only logged; listeners learn about the probe solely
            // through the quality value in onLastmileQuality.
            super.onLastmileProbeResult(result);
            Logger.d("onLastmileProbeResult ");
        }

    };

}
