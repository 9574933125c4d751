/*
 * Records mono AAC audio from the microphone into a new file and reports progress and the result
 * through RecordListener. start() builds and starts a MediaRecorder, then a background thread
 * polls the elapsed time and calls stop() once maxDuration is reached; the caller may also call
 * stop() earlier. The volatile recording flag is shared with that thread and ends its loop. stop()
 * and release() are synchronized, so whichever runs first tears the recorder down and the other
 * finds nothing to do. onProgress, and onFinish when the limit triggers, run on the polling thread
 * rather than the caller's.
 */
package com.common.app.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;

import com.media.imagechoose.util.FileUtils;

public class AudioRecorder {
    private Context context;
    private volatile boolean recording;
    private long startTime;
    /**
     * Both limits are in milliseconds. A take is reported valid at 8000 ms or more, and the
     * polling thread stops it at the first tick at or past 15000 ms.
     */
    private long minDuration = 8 * 1000;
    private long maxDuration = 15 * 1000;
    private RecordListener listener;
    private String outputPath;

    private MediaRecorder recorder;

    public interface RecordListener {
        void onError();

        void onProgress(long duration);

        void onFinish(String path, long duration, boolean valid);
    }

    public AudioRecorder(Context context) {
        this.context = context;
    }

    public void setOnRecordListener(RecordListener recordListener) {
        this.listener = recordListener;
    }

    public void setMinDuration(long minDuration) {
        this.minDuration = minDuration;
    }

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void start() {
        // Discards a recorder that is still recording before a new one is built, so calling
        // start() twice does not leave the first recorder running.
        release();
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioChannels(1);
            recorder.setAudioSamplingRate(44100);
            // 16000 bits per second is about 2000 bytes per second, so a full 15 s take holds
            // roughly 30 KB of audio data.
            recorder.setAudioEncodingBitRate(16000);
            outputPath = FileUtils.createFile(context, Environment.DIRECTORY_MUSIC, ".mp3").getAbsolutePath();
            recorder.setOutputFile(outputPath);
            recorder.prepare();
            // Set just before capture begins, so both the progress ticks and the final duration
            // measure from the real start.
            startTime = System.currentTimeMillis();
            recorder.start();
            recording = true;
            startProgressThread();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while configuring or starting releases the half-built recorder and
            // reports onError instead of onFinish.
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            if (listener != null) {
                listener.onError();
            }
        }
    }

    // Reports elapsed time once a second and stops at the maximum duration
    private void startProgressThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (recording) {
                        if (listener != null) {
                            long duration = System.currentTimeMillis() - startTime;
                            listener.onProgress(duration);
                            if (duration >= maxDuration) {
                                stop();
                            }
                        }
                        SystemClock.sleep(1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public synchronized void release() {
        if (recording && recorder != null) {
            recording = false;
            recorder.release();
            recorder = null;
        }
    }

    public synchronized void stop() {
        try {
            if (recording && recorder != null) {
                recording = false;
                recorder.stop();
                recorder.reset();
                recorder.release();
                recorder = null;
                if (listener != null) {
                    long duration = System.currentTimeMillis() - startTime;
                    // valid compares against minDuration. With the 8000 ms default, a 6500 ms take
                    // reports false and a 9000 ms take reports true.
                    listener.onFinish(outputPath, duration, duration >= minDuration);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // recording has already been cleared here, so the polling loop still ends. The
            // recorder is released and the caller gets onError instead of onFinish.
            if (recorder != null) {
                recorder.release();
                recorder = null;
                if (listener != null) {
                    listener.onError();
                }
            }
        }
    }
}
