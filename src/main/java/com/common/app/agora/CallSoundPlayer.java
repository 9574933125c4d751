package com.common.app.agora;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.common.app.R;
import com.orhanobut.logger.Logger;

import java.io.IOException;

/**
 * All methods share one player. playRingtone, playRaw and playUrl call stop() before creating a new one.
 */
public class CallSoundPlayer {
    private static MediaPlayer player;

    public static void playRingtone(Context context) {
        stop();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        assert audioManager != null;
        // Only normal ringer mode plays a sound. Silent and vibrate play nothing, but stop() has
        // already ended any earlier sound.
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                try {
                    player = new MediaPlayer();
                    AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.call_audio);
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                    // A newly created player is never playing, so this check always passes.
                    if (!player.isPlaying()) {
                        player.prepare();
                        player.start();
                        // Looping keeps the ringtone going until stop() is called.
                        player.setLooping(true);
                    }
                    Logger.d("room mp4 play");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public static void playRaw(Context context, int resId, boolean loop) {
        stop();
        try {
            player = new MediaPlayer();
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            if (!player.isPlaying()) {
                player.prepare();
                player.start();
                player.setLooping(loop);
            }
            Logger.d("room mp4 play");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void playUrl(String url, MediaPlayer.OnCompletionListener listener) {
        stop();
        try {
            player = new MediaPlayer();
            player.setOnCompletionListener(listener);
            player.setDataSource(url);
            // prepare() is synchronous, so for a URL it blocks the calling thread. Only
            // IOException is caught here.
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void stop() {
        Logger.d("room mp4 stop");
        // The reference is cleared in every case; stop() runs only while the player is playing,
        // and release() runs whenever a player exists.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
        }
        player = null;
    }
}
