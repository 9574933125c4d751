// Stands in for the Agora RTC engine: no media (every joined broadcaster is reported as sending video and audio); joins and leaves go through the backend's RTC channel registry when app.backend is set.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.agora.rtc.internal.LastmileProbeConfig;
import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSink;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps one engine with no media; joinChannel opens a Session on its own daemon thread. With the
 * app.backend property set, that thread posts the join, polls rtc/users every 500 ms and turns
 * listed uids into join and offline callbacks. Join, poll and stats report only while their
 * session is still the current one.
 */
public class RtcEngine {
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final IVideoFrameConsumer DISCARD = (data, format, width, height, rotation, timestamp) -> {
    };
    private static RtcEngine instance;

    private final IRtcEngineEventHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Session session;
    private volatile boolean probing;
    private volatile int role = 1;
    private IVideoSource videoSource;

    private static final class Session {
        final String channel;
        final int uid;
        /**
         * Joined directly with paths such as rtc/join, so it needs a trailing slash; null keeps
         * the session local.
         */
        final String backend = System.getProperty("app.backend");
        final long joinedAt = System.currentTimeMillis();
        volatile int role;
        final Set<Integer> others = new HashSet<>();
        volatile Thread thread;
        final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
            thread = new Thread(r, "rtc-engine");
            thread.setDaemon(true);
            return thread;
        });

        Session(String channel, int uid) {
            this.channel = channel;
            this.uid = uid;
        }

        int elapsed() {
            return (int) (System.currentTimeMillis() - joinedAt);
        }
    }

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (instance == null) {
            instance = new RtcEngine(handler);
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.leaveChannel();
            instance.setVideoSource(null);
            instance = null;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        final Session s;
        synchronized (this) {
            if (session != null) {
                return -17;
            }
            s = new Session(channelName, optionalUid);
            s.role = role;
            session = s;
        }
        s.worker.execute(() -> join(s));
        return 0;
    }

    public int leaveChannel() {
        final Session s;
        synchronized (this) {
            s = session;
            session = null;
        }
        if (s != null) {
            // Queued before shutdown so it still runs: shutdown cancels the periodic poll and
            // stats tasks but lets submitted one-shot tasks finish.
            if (s.backend != null) {
                s.worker.execute(() -> {
                    try {
                        send(new Request.Builder().url(s.backend + "rtc/leave").post(form(s)).build());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                });
            }
            s.worker.shutdown();
            // As the engine's own leave: no callback of this session starts after it returns.
            if (Thread.currentThread() != s.thread) {
                try {
                    s.worker.awaitTermination(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        return 0;
    }

    private void join(Session s) {
        Set<Integer> users = new HashSet<>();
        users.add(s.uid);
        if (s.backend != null) {
            try {
                users = users(send(new Request.Builder().url(s.backend + "rtc/join").post(form(s)).build()));
            } catch (IOException e) {
                e.printStackTrace();
                synchronized (this) {
                    if (session != s) {
                        return;
                    }
                    session = null;
                }
                s.worker.shutdown();
                handler.onConnectionStateChanged(5, 4);
                return;
            }
        }
        // Scheduling under the lock, and only while still current, keeps it off a worker that
        // leaveChannel has shut down, which would reject the task.
        synchronized (this) {
            if (session != s) {
                return;
            }
            if (s.backend != null) {
                s.worker.scheduleWithFixedDelay(() -> poll(s), 500, 500, TimeUnit.MILLISECONDS);
            }
            s.worker.scheduleAtFixedRate(() -> stats(s), 2, 2, TimeUnit.SECONDS);
        }
        handler.onJoinChannelSuccess(s.channel, s.uid, s.elapsed());
        update(s, users);
    }

    private void poll(Session s) {
        if (session != s) {
            return;
        }
        HttpUrl url = HttpUrl.get(s.backend + "rtc/users").newBuilder().addQueryParameter("channel", s.channel).build();
        try {
            Set<Integer> users = users(send(new Request.Builder().url(url).build()));
            if (session == s) {
                update(s, users);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each new remote uid is reported as joined, with audio and video started at once; a uid no
     * longer listed gets onUserOffline.
     */
    private void update(Session s, Set<Integer> users) {
        users.remove(s.uid);
        for (Integer uid : users) {
            if (s.others.add(uid)) {
                handler.onUserJoined(uid, s.elapsed());
                handler.onFirstRemoteAudioFrame(uid, s.elapsed());
                handler.onRemoteVideoStateChanged(uid, 1, 0, s.elapsed());
                handler.onFirstRemoteVideoDecoded(uid, 0, 0, s.elapsed());
                handler.onRemoteVideoStateChanged(uid, 2, 0, s.elapsed());
            }
        }
        for (Integer uid : new HashSet<>(s.others)) {
            if (!users.contains(uid)) {
                s.others.remove(uid);
                handler.onUserOffline(uid, 0);
            }
        }
    }

    private void stats(Session s) {
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = s.elapsed() / 1000;
        stats.users = s.others.size() + 1;
        mainHandler.post(() -> {
            if (session == s) {
                handler.onRtcStats(stats);
            }
        });
    }

    private static FormBody form(Session s) {
        return new FormBody.Builder().add("channel", s.channel).add("uid", String.valueOf(s.uid)).add("role", String.valueOf(s.role)).build();
    }

    private static String send(Request request) throws IOException {
        try (Response response = HTTP.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + request.url());
            }
            return response.body().string();
        }
    }

    private static Set<Integer> users(String body) {
        Set<Integer> users = new HashSet<>();
        JsonArray array = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("users");
        for (JsonElement element : array) {
            users.add(element.getAsInt());
        }
        return users;
    }

    public int renewToken(String token) {
        return 0;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    /**
     * Unlike Agora, no onClientRoleChanged follows; in a backend session a changed role is re-sent
     * through rtc/join.
     */
    public int setClientRole(int role) {
        this.role = role;
        final Session s = session;
        if (s != null && s.backend != null && s.role != role) {
            s.role = role;
            s.worker.execute(() -> {
                try {
                    send(new Request.Builder().url(s.backend + "rtc/join").post(form(s)).build());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
        }
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    public int enableLocalAudio(boolean enabled) {
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        return 0;
    }

    public int adjustRecordingSignalVolume(int volume) {
        return 0;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        return 0;
    }

    public int enableInEarMonitoring(boolean enabled) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }

    public int setLocalVideoRenderer(IVideoSink render) {
        return 0;
    }

    public int setRemoteVideoRenderer(int uid, IVideoSink render) {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return 0;
    }

    public synchronized boolean setVideoSource(IVideoSource source) {
        if (videoSource != null) {
            videoSource.onStop();
            videoSource.onDispose();
        }
        videoSource = source;
        if (source != null && source.onInitialize(DISCARD)) {
            source.onStart();
        }
        return true;
    }

    /**
     * Reports one fixed onLastmileQuality unless stopped first, and never onLastmileProbeResult,
     * unlike Agora.
     */
    public int startLastmileProbeTest(LastmileProbeConfig config) {
        probing = true;
        Thread thread = new Thread(() -> {
            if (probing) {
                handler.onLastmileQuality(1);
            }
        }, "rtc-lastmile");
        thread.setDaemon(true);
        thread.start();
        return 0;
    }

    public int stopLastmileProbeTest() {
        probing = false;
        return 0;
    }
}
