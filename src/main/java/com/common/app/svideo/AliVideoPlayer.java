package com.common.app.svideo;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.common.app.common.util.ImageOptions;

/**
 * Plays one video URL in a VideoView, with the cover image shown until playback starts.
 */
public class AliVideoPlayer extends FrameLayout {
    private final VideoView videoView;
    private final ImageView coverView;
    private MediaPlayer mediaPlayer;
    private boolean voice = true;
    private boolean loopPlay;
    private boolean playWhenReady;

    public AliVideoPlayer(Context context) {
        this(context, null);
    }

    public AliVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                mp.setLooping(loopPlay);
                applyVoice();
                if (playWhenReady) {
                    start();
                }
            }
        });
    }

    public void setVideoUrlWithCover(String url, String coverUrl) {
        loadVideo(url, true, coverUrl, null);
    }

    public void loadVideo(String url, boolean autoPlay, String coverUrl, String title) {
        mediaPlayer = null;
        playWhenReady = autoPlay;
        setContentDescription(title);
        coverView.setVisibility(View.VISIBLE);
        Glide.with(getContext()).load(coverUrl).apply(ImageOptions.defaultImageOptions()).into(coverView);
        videoView.setVideoURI(Uri.parse(url));
    }

    public void setLoopPlay(boolean loopPlay) {
        this.loopPlay = loopPlay;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(loopPlay);
        }
    }

    public void setVoice(boolean voice) {
        this.voice = voice;
        applyVoice();
    }

    private void applyVoice() {
        if (mediaPlayer != null) {
            float volume = voice ? 1.0F : 0.0F;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    private void start() {
        coverView.setVisibility(View.GONE);
        videoView.start();
    }

    public void resumePlayback(boolean play) {
        playWhenReady = play;
        if (play && mediaPlayer != null) {
            start();
        }
    }

    public void pausePlayback() {
        playWhenReady = false;
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    public void release() {
        playWhenReady = false;
        mediaPlayer = null;
        videoView.stopPlayback();
    }
}
