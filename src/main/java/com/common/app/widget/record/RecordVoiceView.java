package com.common.app.widget.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.audio.AudioRecorder;
import com.common.app.common.util.ToastUtils;

/**
 * A hold-to-record panel: pressing the button records, releasing it stops, and a clip of at least
 * the recorder's minimum length goes to the callback with its duration in ms, then the panel hides.
 */
public class RecordVoiceView extends LinearLayout implements AudioRecorder.RecordListener {
    private final TextView statusText;
    private final TextView recordButton;
    private final AudioRecorder recorder;
    private RecordCallback callback;

    public RecordVoiceView(Context context) {
        this(context, null);
    }

    @SuppressLint("ClickableViewAccessibility")
    public RecordVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        int padding = (int) (getResources().getDisplayMetrics().density * 16);
        setPadding(padding, padding, padding, padding);
        statusText = new TextView(context);
        statusText.setText(R.string.long_click_record);
        addView(statusText);
        recordButton = new TextView(context);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.parseColor("#FF3A61"));
        recordButton.setBackground(circle);
        int size = padding * 5;
        LayoutParams params = new LayoutParams(size, size);
        params.topMargin = padding;
        addView(recordButton, params);
        recorder = new AudioRecorder(context);
        recorder.setOnRecordListener(this);
        recordButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        statusText.setText(R.string.recording);
                        recorder.start();
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        recorder.stop();
                        return true;
                }
                return false;
            }
        });
        setVisibility(GONE);
    }

    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    public void show() {
        statusText.setText(R.string.long_click_record);
        setVisibility(VISIBLE);
    }

    public void hide() {
        recorder.release();
        setVisibility(GONE);
    }

    @Override
    public void onError() {
        post(new Runnable() {
            @Override
            public void run() {
                statusText.setText(R.string.long_click_record);
            }
        });
    }

    @Override
    public void onProgress(final long duration) {
        post(new Runnable() {
            @Override
            public void run() {
                statusText.setText(String.valueOf(duration / 1000) + "\"");
            }
        });
    }

    @Override
    public void onFinish(final String path, final long duration, final boolean valid) {
        post(new Runnable() {
            @Override
            public void run() {
                statusText.setText(R.string.long_click_record);
                if (!valid) {
                    ToastUtils.show(getContext(), R.string.record_voice_not_enough);
                    return;
                }
                hide();
                if (callback != null) {
                    callback.onRecordFinished(path, duration);
                }
            }
        });
    }

    public interface RecordCallback {
        void onRecordFinished(String path, long duration);
    }
}
