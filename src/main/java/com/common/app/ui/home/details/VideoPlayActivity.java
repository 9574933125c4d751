/*
 * Plays one album video with its cover, taking the album and its owner's id from an intent built
 * by newIntent. A delete button appears only when that id belongs to the signed-in user.
 * Confirming the delete calls the server, posts an "album_video_delete" label carrying the album
 * as JSON, and then leaves the screen. The player follows the activity lifecycle: it pauses in
 * onPause, resumes in onResume and is released in onDestroy.
 */
package com.common.app.ui.home.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.common.app.R;
import com.common.app.common.base.ActivityHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.GsonProvider;
import com.common.app.common.util.StatusBarUtils;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.event.Label;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Album;
import com.common.app.network.session.UserPrefs;
import com.common.app.svideo.AliVideoPlayer;
import com.orhanobut.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class VideoPlayActivity extends BaseActivity {

    private Album album;
    private VideoPlayerView playerView;
    private String userId;

    /**
     * The two extra keys here are the ones onCreate reads back, so they must stay in step.
     */
    public static Intent newIntent(Context context, Album album, String userId) {
        return new Intent(context, VideoPlayActivity.class)
                .putExtra("intent_data_key", album)
                .putExtra("intent_data_key_two", userId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTransparent(this);
        setContentView(R.layout.activity_video_album_paly);

        // userId has to be read before VideoPlayerView is built, because its constructor calls
        // updateDeleteVisibility, which compares userId with the current user.
        userId = getIntent().getStringExtra("intent_data_key_two");
        // Built after setContentView, because the helper finds its views in the activity's content
        // layout.
        playerView = new VideoPlayerView(this);

        Logger.d("play uid:" + userId);

        // Without an album extra, album is null and the next line throws.
        album = getIntent().getParcelableExtra("intent_data_key");
        playerView.player.setVideoUrlWithCover(album.url, album.cover_url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerView.player.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        playerView.player.pausePlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        playerView.player.resumePlayback(true);
    }

    /**
     * Wraps the activity's player and delete button. Its constructor binds both views and sets the
     * button's state once.
     */
    private class VideoPlayerView extends ActivityHelper {

        private AliVideoPlayer player;
        private ImageView deleteButton;

        VideoPlayerView(Activity activity) {
            super(activity);
            player = findViewAlt(R.id.videoPlayer);
            deleteButton = findViewAlt(R.id.iv_delete);
            updateDeleteVisibility();
        }

        /**
         * For the current user, the button is shown and opens a confirmation dialog. For anyone
         * else, it is hidden and given no listener here.
         */
        void updateDeleteVisibility() {
            boolean isCurrentUser = UserPrefs.getInstance().isCurrentUser(userId);
            if (isCurrentUser) {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new CommonDialog.Builder(v.getContext())
                                .setMessage(VideoPlayActivity.this.getString(R.string.confirm_delete_video))
                                .setConfirmListener(new CommonDialog.ButtonListener() {
                                    @Override
                                    public void onButtonClick(CommonDialog dialog, View v) {
                                        // Runs only after the user confirms. It passes the
                                        // activity's album field, not a copy.
                                        deleteAlbum(album);
                                    }
                                }).create().show();
                    }
                });
            } else {
                deleteButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows a loading dialog and hands it to BaseObserver. The request runs on the io scheduler,
     * and the result is delivered on the main thread.
     */
    private void deleteAlbum(Album album) {
        LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(self());
        RetrofitClient.getInstance().getApi().deleteAlbum(album.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(self(), loadingDialog) {
                    @Override
                    public void onSuccess(Object object) {
                        // VideoListFragment refreshes on this label text. AlbumListFragment
                        // listens for "album_delete" instead, so it ignores this event.
                        EventBus.getDefault().post(new Label("album_video_delete", GsonProvider.getGson().toJson(album)));

                        // Leaves the player only while self() still returns the activity.
                        if (VideoPlayActivity.this.self() != null) {
                            VideoPlayActivity.this.self().onBackPressed();
                        }
                    }
                });
    }
}
