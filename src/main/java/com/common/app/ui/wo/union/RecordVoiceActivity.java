/*
 * Records a short voice introduction by press-and-hold and plays it back, then uploads it and
 * saves it to the user's profile. Touch events on the record icon start and stop the
 * AudioRecorder. The recorder reports progress, finish and error back through this activity as
 * listener, and the handlers switch to the UI thread before touching views. A finished recording
 * that is long enough sets voicePath and voiceDuration, which the confirm button checks before
 * uploading. The local file is deleted when the screen is destroyed.
 */
package com.common.app.ui.wo.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.agora.CallSoundPlayer;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.TimeUtils;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.audio.AudioRecorder;
import com.common.app.network.response.MyInfo;
import com.common.app.ui.wo.personal.ProfileFieldUpdater;
import com.common.app.upload.OssUploader;
import com.orhanobut.logger.Logger;
import com.media.imagechoose.util.FileUtils;
import com.media.imagechoose.model.FileBean;
import com.common.app.upload.UploadCallback;

import java.util.LinkedList;

public class RecordVoiceActivity extends BaseActivity implements AudioRecorder.RecordListener {

    private RecordVoiceView recordView;
    private AudioRecorder recorder;
    /**
     * Path of the latest accepted recording. It is cleared at every new press, so it is non-empty
     * only after a long-enough recording finishes.
     */
    private String voicePath;
    /**
     * Duration in whole seconds, sent along with the uploaded file.
     */
    private long voiceDuration;
    /**
     * The profile passed in by the caller; it is used only to show an already saved introduction.
     */
    private MyInfo myInfo;

    public static Intent createIntent(Context context, MyInfo myInfo) {
        return new Intent(context, RecordVoiceActivity.class).putExtra("intent_data_key", myInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_voice);

        recordView = new RecordVoiceView(this);
        myInfo = getIntent().getParcelableExtra("intent_data_key");

        recorder = new AudioRecorder(this);
        recorder.setOnRecordListener(this);
        // Returning true consumes ACTION_DOWN, which is what makes the view receive the later UP
        // or CANCEL. CANCEL is treated like UP so that the recorder is stopped even when the
        // gesture is taken away.
        recordView.recordIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        recorder.start();
                        startRecordingUi();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        recorder.stop();
                        resetRecordUi();
                        break;

                    default:
                        break;
                }
                return true;
            }
        });

        // The saved introduction's URL and duration are shown for playback until a new recording
        // replaces them.
        showSavedVoice();
    }

    private void showSavedVoice() {
        // Nothing is shown when there is no profile or no saved audio, so the playback row keeps
        // its layout visibility.
        if (myInfo != null && !TextUtils.isEmpty(myInfo.audio_intr)) {
            recordView.showPlayback(myInfo.audio_intr, myInfo.audio_duration);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The recorder is released and any playback is stopped before the temporary recording file
        // is removed.
        recorder.release();
        CallSoundPlayer.stop();
        if (!TextUtils.isEmpty(voicePath)) {
            FileUtils.deleteFile(voicePath);
        }
    }

    @Override
    public void onProgress(final long time) {
        Logger.d("voice onRecording time:" + time);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recordView.recordTimeText.setText(TimeUtils.formatTime(time, "mm:ss"));
            }
        });
    }

    @Override
    public void onFinish(final String path, final long time, final boolean enough) {
        Logger.d("voice onFinish path:" + path + "-time->" + time + "-enough->" + enough);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (enough) {
                    voicePath = path;
                    // Integer division drops the remainder, so a time of 15300 becomes 15 and the
                    // playback row shows "15s".
                    voiceDuration = time / 1000;
                    recordView.showPlayback(path, voiceDuration);
                } else {
                    ToastUtils.show(self(), R.string.record_voice_not_enough);
                }
                // The UI is reset here as well as on touch-up, because the finish can arrive after
                // the finger is still down.
                resetRecordUi();
            }
        });
    }

    @Override
    public void onError() {
        Logger.d("voice onFail");
        // A failed stop at the time limit reports from the recorder's progress thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetRecordUi();
            }
        });
    }

    /**
     * Restores the idle prompt, a zero time and the idle background color. It is shared by
     * touch-up, finish and error.
     */
    private void resetRecordUi() {
        recordView.recordStatusText.setText(R.string.long_click_record);
        recordView.recordTimeText.setText(R.string.time_0);
        recordView.recordLayout.setBackgroundResource(R.color.color_EEEEEE);
    }

    /**
     * Clears the previous result at each new press so that a stale path cannot be uploaded if this
     * recording turns out too short.
     */
    private void startRecordingUi() {
        voicePath = "";
        voiceDuration = 0;
        recordView.recordStatusText.setText(R.string.recording);
        recordView.recordLayout.setBackgroundResource(R.color.color_CCCCCC);
    }

    private class RecordVoiceView extends ToolbarHelper {

        private View playLayout;
        private ImageView playIcon;
        private TextView playDurationText;

        private View recordLayout;
        private TextView recordTimeText;
        private TextView recordStatusText;
        private ImageView recordIcon;

        private AnimationDrawable playAnimation;

        RecordVoiceView(Activity context) {
            super(context);

            addView(createTitle(getString(R.string.voice_introduction)));

            addLeftView(createTitleWithColor(getString(R.string.cancel), R.color.color_AAAAAA), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            // Confirm uploads only when an accepted recording exists; otherwise it shows a toast
            // asking the user to record.
            addRightView(createTitleWithColor(getString(R.string.confirm), R.color.color_ff3a61), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(voicePath)) {
                        uploadVoice();
                    } else {
                        ToastUtils.show(self(), R.string.please_record_voice);
                    }
                }
            });

            playLayout = findView(R.id.ll_play_view);
            playIcon = findView(R.id.iv_play);
            playDurationText = findView(R.id.tv_time);

            recordLayout = findView(R.id.ll_record_view);
            recordTimeText = findView(R.id.tv_record_time);
            recordStatusText = findView(R.id.tv_record_status);
            recordIcon = findView(R.id.iv_record);

            // The cast assumes the play icon's background is an animation drawable; the start and
            // stop helpers guard against a null background.
            playAnimation = (AnimationDrawable) playIcon.getBackground();
        }

        /**
         * The same row serves both the saved introduction (a URL) and a fresh local file, since
         * CallSoundPlayer is given whatever path was passed.
         */
        void showPlayback(final String path, long duration) {
            playLayout.setVisibility(View.VISIBLE);

            // The duration is expected in seconds and printed with an "s" suffix, so 15 becomes
            // "15s".
            final String timeText = String.format("%ss", duration);
            playDurationText.setText(timeText);

            playLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPlayAnimation();
                    CallSoundPlayer.playUrl(path, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            stopPlayAnimation();
                        }
                    });
                }
            });
        }

        void startPlayAnimation() {
            if (playAnimation != null) {
                // Clearing the foreground image lets the animated background show through while
                // playing.
                playIcon.setImageResource(0);
                playAnimation.start();
            }
        }

        void stopPlayAnimation() {
            if (playAnimation != null) {
                playAnimation.stop();
            }
            // Puts back the static frame after playback completes; this runs even when there is no
            // animation.
            playIcon.setImageResource(R.drawable.play_voice_03);
        }
    }

    /**
     * Uploads the file at voicePath under the "voice" type. The first returned object key is then
     * stored in the profile's audio_intr field along with voiceDuration, and the loading dialog is
     * passed on to that update.
     */
    private void uploadVoice() {
        final LoadingDialog dialog = DialogUtils.showLoadingDialog(this);
        final FileBean fileBean = new FileBean(voicePath, "voice", "user_voice");
        final OssUploader ossUploader = new OssUploader(self(), fileBean);
        ossUploader.setProgressEnabled(true);
        ossUploader.setDuration(1000057371L);
        ossUploader.setProgressListener(new UploadCallback() {
            @Override
            public void onFailure() {
                assert dialog != null;
                dialog.dismiss();
            }

            @Override
            public void onProgress(long currentSize, long totalSize) {
                Logger.d("oss upload progress all:" + currentSize + "-->" + totalSize);
            }

            @Override
            public void onSuccess(LinkedList<String> objectKeys) {
                // With no key there is nothing to save, so only the loading dialog is closed.
                if (objectKeys == null || objectKeys.isEmpty()) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    return;
                }

                ProfileFieldUpdater.updateFieldWithFile(self(), dialog,
                        "audio_intr", objectKeys.get(0), voiceDuration);
            }
        });
        ossUploader.startUpload();
    }
}
