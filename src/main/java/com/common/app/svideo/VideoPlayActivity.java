package com.common.app.svideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.common.app.common.base.BaseActivity;
import com.common.app.common.util.StatusBarUtils;

/**
 * Plays a video URL full screen, with its cover shown until playback starts.
 */
public class VideoPlayActivity extends BaseActivity {
    private AliVideoPlayer player;

    public static Intent newIntent(Context context, String url) {
        return new Intent(context, VideoPlayActivity.class).putExtra("intent_data_key", url);
    }

    public static Intent newIntentWithExtra(Context context, String url, String coverUrl) {
        return newIntent(context, url).putExtra("intent_data_key_two", coverUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTransparent(this);
        player = new AliVideoPlayer(this);
        setContentView(player);
        player.setVideoUrlWithCover(getIntent().getStringExtra("intent_data_key"),
                getIntent().getStringExtra("intent_data_key_two"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.resumePlayback(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pausePlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }
}
