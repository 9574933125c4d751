/*
 * Lets the applicant record, preview or discard the application video and returns the chosen one
 * to the caller. onCreate reads an optional FileBean and the earlier ApplyBean, then refresh
 * decides what the cover shows and whether a video exists, kept in hasVideo. onClick2Choose either
 * plays an existing video or starts a new recording, whose result comes back in onActivityResult
 * and triggers another refresh. The toolbar's confirm returns selectedVideo under
 * "result_intent_data", and clearVideo drops it.
 */
package com.common.app.ui.wo.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.ImageOptions;
import com.common.app.network.response.ApplyBean;
import com.common.app.svideo.VideoPlayActivity;
import com.common.app.svideo.VideoRecordActivity;
import com.media.imagechoose.model.FileBean;

public class ApplyAnchorVideoActivity extends BaseActivity {
    private ApplyAnchorVideoView holder;
    private FileBean selectedVideo;
    private ApplyBean applyBean;

    public static Intent createIntent(final Context from, final FileBean selectedVideo, ApplyBean applyBean) {
        return new Intent(from, ApplyAnchorVideoActivity.class)
                .putExtra("intent_data_key", selectedVideo)
                .putExtra("intent_data_key_two", applyBean);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_anchor);
        holder = new ApplyAnchorVideoView(this);
        selectedVideo = this.getIntent()
                .getParcelableExtra("intent_data_key");
        applyBean = this.getIntent().getParcelableExtra("intent_data_key_two");
        holder.refresh();
    }


    /**
     * True when a tap should play a video rather than record one. refresh and setHasVideo set it,
     * and clearVideo resets it.
     */
    private boolean hasVideo;

    /**
     * The local selection's path overrides the earlier application's path, while the cover URL
     * always comes from applyBean. Example: with applyBean.video_path set and no selection, the
     * old video plays; after clearVideo, hasVideo is false and a tap records a new one.
     */
    public void onClick2Choose(final View view) {
        if (hasVideo) {
            String videoPath = "";
            String url = "";
            if (applyBean != null) {
                videoPath = applyBean.video_path;
                url = applyBean.cover_url;
            }
            if (selectedVideo != null) {
                videoPath = selectedVideo.getPath();
            }
            if (!TextUtils.isEmpty(videoPath)) {
                ActivityNavigator.startActivity(self(), VideoPlayActivity.newIntentWithExtra(self(), videoPath, url));
            } else {
                ActivityNavigator.startVideoRecord(this, VideoRecordActivity.DEFAULT_DURATION, VideoRecordActivity.DEFAULT_INTERVAL);
            }
        } else {
            ActivityNavigator.startVideoRecord(this, VideoRecordActivity.DEFAULT_DURATION, VideoRecordActivity.DEFAULT_INTERVAL);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 258:
                // A recorded path becomes a new FileBean that replaces any selection; an empty
                // result leaves the screen as it was.
                String video = data.getStringExtra("result_intent_data");
                if (!TextUtils.isEmpty(video)) {
                    selectedVideo = new FileBean(video, "video", "user_shooting");
                    holder.refresh();
                }
                break;
        }
    }

    private class ApplyAnchorVideoView extends ToolbarHelper {
        private ImageView coverImage;
        private ImageView playIcon;
        private ImageView deleteImage;

        ApplyAnchorVideoView(Activity v) {
            super(v);
            addView(createTitle(getString(R.string.anchor_video_apply)));
            addLeftView(createTitleWithColor(getString(R.string.cancel), R.color.color_AAAAAA), new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    finish();
                }
            });
            addRightView(createTitleWithColor(getString(R.string.confirm), R.color.color_ff3a61), new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Confirm does nothing without a local selection, so a video known only from
                    // applyBean cannot be returned as is.
                    if (selectedVideo != null) {
                        setResult(RESULT_OK, new Intent().putExtra("result_intent_data", selectedVideo));
                        finish();
                    }
                }
            });
            coverImage = findViewAlt(R.id.iv_image);
            playIcon = findViewAlt(R.id.iv_play);

            deleteImage = findViewAlt(R.id.iv_delete);
            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    clearVideo();
                }
            });
        }

        /**
         * A local selection wins and returns early, skipping the video_state check. Otherwise the
         * earlier application's cover is shown, and a video_state of 2, 3 or 4 turns on playback
         * and the delete button. That branch reads applyBean, which must then be non-null.
         */
        void refresh() {
            if (selectedVideo != null) {
                playIcon.setVisibility(View.VISIBLE);
                Glide.with(self())
                        .load(selectedVideo.getAccessPath())
                        .into(coverImage);
                setHasVideo(true);
                return;
            } else if (!TextUtils.isEmpty(applyBean.video_path)) {
                playIcon.setVisibility(View.VISIBLE);
                Glide.with(self())
                        .load(applyBean.cover_url)
                        .thumbnail(0.1F)
                        .apply(ImageOptions.defaultImageOptions())
                        .into(coverImage);
            }
            int video_state = applyBean.video_state;
            if (video_state == 2 || video_state == 3 || video_state == 4) {
                hasVideo = true;
                deleteImage.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Resets the views, hasVideo and selectedVideo.
         */
        void clearVideo() {
            selectedVideo = null;
            // applyBean is left alone, but hasVideo turning false sends the next tap straight to
            // recording.
            coverImage.setImageResource(0);
            playIcon.setVisibility(View.GONE);
            setHasVideo(false);
        }

        void setHasVideo(boolean hasVideo) {
            ApplyAnchorVideoActivity.this.hasVideo = hasVideo;
            deleteImage.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
        }
    }
}
