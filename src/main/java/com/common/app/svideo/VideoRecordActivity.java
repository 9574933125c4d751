/*
 * Shows a live camera preview on a GLSurfaceView, passes each frame through the beauty renderer,
 * and writes frames to an mp4 file while the user holds the record area. onCreate reads the time
 * limits, builds RecordView, then sets up the beauty renderer before the camera, because the
 * camera callbacks call into it. A press starts a new recorder and a polling thread that advances
 * the progress bar and stops at maxTime. Once encoderListener publishes videoEncoder on the GL
 * thread, onFrameProcessed feeds it textures. The UI, GL and timer threads share recording,
 * elapsedTime and videoEncoder, and confirm returns the file path only if at least minTime was
 * recorded.
 */
package com.common.app.svideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera.CameraInfo;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.common.app.R;
import com.common.app.camera.CameraPreview;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.base.ToolbarMenuItems;
import com.common.app.common.util.ScreenUtils;
import com.common.app.common.util.StatusBarUtils;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.CircularProgressView;
import com.common.app.common.widget.CommonDialog;
import com.faceunity.a.c_2;
import com.faceunity.a.d;
import com.faceunity.a.e;
import com.orhanobut.logger.Logger;
import com.media.imagechoose.util.FileUtils;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 视频拍摄
 */
public class VideoRecordActivity extends BaseActivity {
    //最多10秒
    public static int DEFAULT_MAX_TIME = 1 * 10 * 1000;
    //最小3秒
    public static int DEFAULT_MIN_TIME = 3 * 1000;
    public static int DEFAULT_DURATION = 5 * 1000;
    public static int DEFAULT_INTERVAL = 3 * 1000;

    //最大时间
    private int maxTime;
    //最小时间
    private int minTime;


    /**
     * Built in onCreate before initRecorder runs, because initCamera and the encoder listener both
     * use its surfaceView.
     */
    private RecordView recordView;


    //是否正在录制中
    private boolean recording;


    //是否录制完成
    private boolean finished;
    //流逝的时间
    private long elapsedTime;

    //标题栏菜单
    private ToolbarMenuItems flipCameraMenu;

    //视频文件
    private String videoPath;
    /**
     * A new instance is made on each press; it is set to null when starting fails, and
     * stopRecording only calls c() when it is non-null.
     */
    private d recorder;
    //视频文件合成 GL Render
    private e videoEncoder;
    private com.faceunity.b_2 beautyRenderer;
    private CameraPreview cameraRenderer;
    /**
     * Set only by onPause, so onResume reopens the camera after a pause but not on the first
     * resume, since initCamera has already opened it.
     */
    private boolean cameraClosed;

    //记录开始录制时的时间
    private long startTime;

    //当前的进度线程
    private volatile Thread progressThread;


    /**
     * The extra keys match the ones onCreate reads, and the values are milliseconds;
     * newIntent(ctx, 15000, 5000) gives a 15 s limit and a 5 s minimum, and a missing extra falls
     * back to 10000 or 3000.
     */
    public static Intent newIntent(Context context, int maxTime, int minTime) {
        return new Intent(context, VideoRecordActivity.class).putExtra("intent_data_key", maxTime).putExtra("intent_data_key_two", minTime);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_record_video);

        // Must be read before RecordView is built below, because its constructor sets maxTime as
        // the progress bar total.
        maxTime = getIntent().getIntExtra("intent_data_key", DEFAULT_MAX_TIME);
        minTime = getIntent().getIntExtra("intent_data_key_two", DEFAULT_MIN_TIME);
        recordView = new RecordView(this);
        recordView.setTitle(getString(R.string.record_sort_video));
        initRecorder();
    }


    private void initRecorder() {
        // Runs first so that beautyRenderer is non-null by the time the GL callbacks registered in
        // initCamera fire.
        initFaceUnity();
        initCamera();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        recordView.toolbar.inflateMenu(R.menu.menu_view);
        flipCameraMenu = new ToolbarMenuItems(recordView.toolbar);
        flipCameraMenu.setFirstItem("", R.drawable.ql_flip_camera);
        flipCameraMenu.firstItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The menu can exist before or without a camera renderer, so the flip is skipped
                // when there is none; returning false leaves the click unconsumed.
                if (cameraRenderer != null) {
                    cameraRenderer.switchCamera();
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    //初始化美颜
    private void initFaceUnity(){
        //FaceUnity初始化参数
        int maxFaces = 4;
        // The four values go to the builder in this order, and the facing passed is the front
        // camera.
        boolean enableBeauty = false;
        boolean enableStick = false;
        int cameraFacing = CameraInfo.CAMERA_FACING_FRONT;

        com.faceunity.b_2.a_2 builder = new com.faceunity.b_2.a_2(this);
        beautyRenderer = builder
                .a(maxFaces)
                .a(enableBeauty)
                .b(enableStick)
                .b(cameraFacing)
                .a();


    }

    private void initCamera() {
        //-------------------------------------------------------
        //GLSurfaceView.Renderer的实现类，负责具体的渲染过程,由CameraPreview完成
        //在渲染的过程中这个参数回调才会走
        recordView.surfaceView.setEGLContextClientVersion(2);
        cameraRenderer = new CameraPreview(this, recordView.surfaceView, new CameraPreview
                .RendererCallback() {
            @Override
            public void onGlSurfaceCreated(GL10 gl, EGLConfig config) {
                // This runs on the GL thread each time the surface is created, so the beauty
                // renderer is set up again after any surface loss.
                Logger.d("room onSurfaceCreated: " + gl + " " + config);

                //SDK初始化
                beautyRenderer.a();
            }

            @Override
            public void onViewportChanged(GL10 gl, int w, int h) {
                Logger.d("room onSurfaceChanged: " + gl + " " + w + " " + h);
            }

            /**
             * 每帧的数据，这里做美颜处理
             * @return 处理后的textureID
             */
            @Override
            public int processFrame(byte[] buffer, int width, int height, int frameNumber, float[] textures, long timestampNS) {
                //渲染之前的处理
                byte[] updataBuffer = new byte[buffer.length];
                // A fresh output buffer the size of the input is allocated for every frame; the
                // returned texture goes back to CameraPreview and is also handed to the encoder
                // along with the timestamp, which is divided by the constant
                // com.faceunity.d.a_2.a.
                int textureID = beautyRenderer.a(buffer, width, height, frameNumber, updataBuffer, height, frameNumber);

                onFrameProcessed(textureID, textures, timestampNS / com.faceunity.d.a_2.a);
                return textureID;
            }

            @Override
            public void onSurfaceDestroyed() {
                Logger.d("room onSurfaceDestroy");
                beautyRenderer.b();
            }

            @Override
            public void onCameraChanged(int w,int h){
                // Passes the new preview size on whenever the camera changes, for example after
                // switchCamera.
                beautyRenderer.a(w,h);
            }
        });
        recordView.surfaceView.setRenderer(cameraRenderer);
        // In this mode the GLSurfaceView draws only when requestRender is called or the surface is
        // created, not continuously.
        recordView.surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        cameraRenderer.resume();
        cameraRenderer.openCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraRenderer != null) {
            cameraRenderer.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cameraRenderer != null) {
            cameraRenderer.resume();
            if (cameraClosed) {
                cameraRenderer.openCamera();
                cameraClosed = false;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraRenderer != null) {
            // The camera is released while the activity is hidden, and the flag tells onResume to
            // open it again.
            cameraRenderer.closeCamera();
            cameraClosed = true;
        }
    }


    /**
     * Zero means no frame has been stamped yet; it is set once from the first frame that reaches
     * an encoder and is not reset in this class.
     */
    private long firstFrameTimestamp = 0;

    protected void onFrameProcessed(int texture, float[] texMatrix, long timestamp) {
        e encoder = videoEncoder;
        if (encoder != null) {
            // videoEncoder was copied into a local first, because the listener can null the field
            // from another thread between the check and this call.
            encoder.a(texture, texMatrix);
            if (firstFrameTimestamp == 0) {
                firstFrameTimestamp = timestamp;
            }
        }
    }

    /** 录制控制区域 */
    private class RecordView extends ToolbarHelper {
        private CircularProgressView progressView;
        private View progressTouchArea;
        private TextView cancelButton;
        private TextView confirmButton;
        /**
         * Shared with initCamera, which installs the renderer, and with encoderListener, which
         * queues work on its GL thread.
         */
        private GLSurfaceView surfaceView;

        private ImageView recordIcon;
        private TextView recordLabel;

        RecordView(Activity activity) {
            super(activity);
            StatusBarUtils.setupStatusBar(this.activity, toolbar);
            setBackIcon((AppCompatActivity) activity, R.drawable.dy_close_btn);
            progressView = findView(R.id.progressView);
            progressTouchArea = findViewAlt(R.id.view_progressView);
            cancelButton = findView(R.id.iv_cancel);
            confirmButton = findView(R.id.iv_confirm);
            surfaceView = findView(R.id.glSurfaceView);
            // Uses the outer maxTime, so onCreate must set it before constructing this helper.
            progressView.setTotal(maxTime);

            recordIcon = findView(R.id.iv_record);
            recordLabel = findView(R.id.tv_record);

            //设置录制状态
            setRecordingState(false);

            // Called last because the listeners reference the views found above.
            bindListeners();
        }

        /**
         * While recording, the icon shrinks to 50 dp, the label hides and the progress ring shows;
         * when idle, the icon is 70 dp, the label shows and the ring hides.
         */
        void setRecordingState(boolean isRecording) {
            //设置图标
            recordIcon.setImageResource(isRecording ? R.drawable.dy_video_on : R.drawable.dy_video_off);
            recordLabel.setText(getString(isRecording ? R.string.pause : R.string.record));

            //SetLayoutParams
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) recordIcon.getLayoutParams();
            if (isRecording) {
                params.width = (int) ScreenUtils.dpToPx(self(), 50.0F);
                params.height = (int) ScreenUtils.dpToPx(self(), 50.0F);
                recordLabel.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
            } else {
                params.width = (int) ScreenUtils.dpToPx(self(), 70.0F);
                params.height = (int) ScreenUtils.dpToPx(self(), 70.0F);
                recordLabel.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
            }


            // The same params object is reused, so gravity is set again on every call before it is
            // reapplied.
            params.gravity = Gravity.CENTER;
            recordIcon.setLayoutParams(params);
        }


        void setTitle(String title) {
            addView(createTitleView(title, Gravity.CENTER, R.color.color_white));
        }

        void bindListeners() {
            //点击取消回退拍摄
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    discardRecording();
                }
            });

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.d("SVideo " + " now time:" + elapsedTime + "-min time->" + minTime);
                    //已拍摄的时间是否达到最小拍摄时间
                    if (elapsedTime >= minTime) {
                        setResult(RESULT_OK, new Intent().putExtra("result_intent_data", videoPath));
                        finish();
                    } else {
                        ToastUtils.show(self(), R.string.record_video_sort_time);
                        resetState();
                    }
                }
            });

            progressTouchArea.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        // Press-and-hold recording: the press starts a take and hides the flip,
                        // confirm and cancel controls.
                        case MotionEvent.ACTION_DOWN:
                            recording = true;
                            startRecording();
                            flipCameraMenu.firstItem.setVisible(false);
                            confirmButton.setVisibility(View.GONE);
                            cancelButton.setVisibility(View.GONE);
                            // This reads the flag back after startRecording, which may have
                            // cleared it through resetState on failure, so a failed start leaves
                            // the idle icon showing.
                            setRecordingState(outerActivity().recording);
                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            recording = false;
                            stopRecording();
                            flipCameraMenu.firstItem.setVisible(true);
                            cancelButton.setVisibility(View.VISIBLE);
                            confirmButton.setVisibility(View.VISIBLE);
                            // Hiding the area allows one take per session; it becomes visible
                            // again only after resetState.
                            progressTouchArea.setVisibility(View.INVISIBLE);
                            setRecordingState(outerActivity().recording);
                            break;
                    }
                    // Returning true consumes ACTION_DOWN, which the view needs to keep getting
                    // the later ACTION_UP or ACTION_CANCEL of the same gesture.
                    return true;
                }
            });
        }

        final VideoRecordActivity outerActivity() {
            return VideoRecordActivity.this;
        }
    }

    //停止录制
    private void stopRecording() {
        // Also called from the progress thread when maxTime is reached; the recorder is read into
        // a local before the null check.
        recording = false;
        d currentRecorder = recorder;
        if (currentRecorder != null) {
            currentRecorder.c();
        }
    }

    private void startRecording() {
        try {
            String videoFileName = "FULiveDemo_" + com.faceunity.d.b_2.a() + ".mp4";
            // The file name joins a fixed prefix with the value of com.faceunity.d.b_2.a(), and
            // the file is placed under the directory com.faceunity.d.a_2.e.
            videoPath = new File(com.faceunity.d.a_2.e, videoFileName).getAbsolutePath();
            recorder = new d(videoPath);
            // The constructed objects are not stored here; both get the recorder and
            // encoderListener, and the video one reaches videoEncoder later through the listener's
            // a callback.
            new e(recorder, encoderListener, cameraRenderer.getPreviewHeight(), cameraRenderer.getPreviewWidth());
            new com.faceunity.a.a_2(recorder, encoderListener);
            recorder.a();
            recorder.b();
            recording = true;
            // Wall-clock start time; the progress thread derives elapsedTime from it.
            startTime = System.currentTimeMillis();
            startProgressTimer();
        } catch (Exception e) {
            e.printStackTrace();
            recorder = null;
            // On any failure, resetState deletes whatever file path was set and restores the idle
            // controls.
            resetState();
        }
    }

    //放弃拍摄
    private void discardRecording() {
        resetState();
    }

    @Override
    public void onBackPressed() {
        // elapsedTime is nonzero once a take has run since the last reset, so leaving asks for
        // confirmation first; confirming the dialog calls finish without calling resetState.
        if (elapsedTime > 0) {
            //弹出提示框警示用户
            new CommonDialog.Builder(self()).setMessage(getString(R.string.record_give_up_video)).setConfirmText(getString(R.string.give_up)).setConfirmListener(new CommonDialog.ButtonListener() {
                @Override
                public void onButtonClick(CommonDialog dialog, View v) {
                    finish();
                }
            }).create().show();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Deletes the current take's file, clears the path, and shows only the record area again;
     * clearing recording also ends the progress loop at its next check.
     */
    private void resetState() {
        if (!TextUtils.isEmpty(videoPath)) {
            FileUtils.deleteFile(videoPath);
        }
        videoPath = "";
        recordView.progressView.setProcess(0);
        recordView.confirmButton.setVisibility(View.GONE);
        recordView.cancelButton.setVisibility(View.GONE);
        recordView.progressTouchArea.setVisibility(View.VISIBLE);
        recordView.setRecordingState(false);
        elapsedTime = 0;
        finished = false;
        recording = false;
    }


    private void startProgressTimer() {
        progressThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The loop stops when recording goes false or a newer thread replaces
                    // progressThread, so a timer left over from an earlier take exits at its next
                    // check.
                    while (recording && progressThread == Thread.currentThread()) {
                        elapsedTime = System.currentTimeMillis() - startTime;
                        // Polling every 200 ms can overshoot; for example, 10150 ms against a
                        // 10000 limit stops recording, and the bar is drawn at exactly maxTime.
                        if (elapsedTime >= maxTime) {
                            stopRecording();
                            // Views are changed only through runOnUiThread because this loop runs
                            // on its own thread.
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    finished = true;
                                    recordView.progressView.setProcess(maxTime);
                                    recordView.cancelButton.setVisibility(View.VISIBLE);
                                    recordView.confirmButton.setVisibility(View.VISIBLE);
                                    recordView.progressTouchArea.setVisibility(View.INVISIBLE);
                                    flipCameraMenu.firstItem.setVisible(true);
                                    recordView.setRecordingState(false);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    recordView.progressView.setProcess((int) elapsedTime);
                                }
                            });
                        }
                        SystemClock.sleep(200);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        progressThread.start();

    }
    /**
     * a and b are callbacks that receive a module object; only instances of e are bound to the GL
     * context.
     */
    private final c_2.a_2 encoderListener = new c_2.a_2() {
        @Override
        public void a(c_2 module) {
            if (module instanceof e) {
                final e encoder = (e) module;
                recordView.surfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // eglGetCurrentContext returns the context current on the calling thread,
                        // so this is queued to the GLSurfaceView's render thread; videoEncoder is
                        // published only after the context is bound.
                        encoder.a(EGL14.eglGetCurrentContext());
                        videoEncoder = encoder;
                    }
                });
            }
        }

        @Override
        public void b(c_2 module) {
            // This runs for any module type; clearing videoEncoder stops onFrameProcessed from
            // feeding frames, and clearing recording ends the progress loop.
            videoEncoder = null;
            recording = false;
        }
    };
}
