/*
 * Shows a full-screen camera preview with an EffectPanel over it. onCreate makes the status bar
 * immersive and builds the toolbar that holds the GL surface and the panel container. It then
 * builds beautyRenderer and a CameraPreview whose callbacks pass each GL surface event and camera
 * frame to it, and the same object is given to the EffectPanel. The camera opens in onCreate,
 * closes in onPause and reopens in onResume, with cameraClosed recording which came last.
 * onDestroy stops the preview.
 */
package com.common.app.ui.wo.beauty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.common.app.R;
import com.common.app.camera.CameraPreview;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.StatusBarUtils;
import com.faceunity.b_2;

import io.agora.rtcwithfu.view.EffectPanel;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BeautySettingActivity extends BaseActivity {

    private BeautyTitleBar titleBar;
    private b_2 beautyRenderer;
    protected EffectPanel effectPanel;
    private CameraPreview renderer;
    /**
     * True only between onPause closing the camera and the next onResume reopening it. It starts
     * false because onCreate has already opened the camera.
     */
    private boolean cameraClosed;

    public static Intent createIntent(Context context) {
        return new Intent(context, BeautySettingActivity.class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.applyImmersive(this);
        setContentView(R.layout.activity_beauty_setting);
        titleBar = new BeautyTitleBar(this);
        com.faceunity.fulivedemo.a.a_2.a(this);
        setupBeauty();
    }

    /**
     * The order matters: initEffectPanel uses beautyRenderer in its callbacks and passes it to
     * EffectPanel, so initBeautyParams must run first.
     */
    private void setupBeauty() {
        initBeautyParams();
        initEffectPanel();
    }

    /**
     * 配置美颜参数
     */
    private void initBeautyParams() {
        beautyRenderer = new b_2.a_2(this)
                .a(4)
                .a(false)
                .b(false)
                .b(1)
                .a();
    }


    /**
     * 初始化预览与滤镜面板
     */
    private void initEffectPanel() {
        // This must come before setRenderer, because GLSurfaceView accepts the client version only
        // before a renderer is set. Version 2 requests an OpenGL ES 2.0 context.
        titleBar.surfaceView.setEGLContextClientVersion(2);
        renderer = new CameraPreview(this, titleBar.surfaceView, new CameraPreview.RendererCallback() {
            @Override
            public void onGlSurfaceCreated(GL10 gl, EGLConfig config) {
                com.orhanobut.logger.Logger.d("room onSurfaceCreated: " + gl + " " + config);
                beautyRenderer.a();
            }

            @Override
            public void onViewportChanged(GL10 gl, int width, int height) {
                com.orhanobut.logger.Logger.d("room onSurfaceChanged: " + gl + " " + width + " " + height);
            }

            @Override
            public int processFrame(byte[] data, int width, int height, int rotation, float[] faces, long timestamp) {
                byte[] rdata = new byte[data.length];
                return beautyRenderer.a(data, width, height, rotation, rdata, height, rotation);
            }

            @Override
            public void onSurfaceDestroyed() {
                com.orhanobut.logger.Logger.d("room onSurfaceDestroy");
                beautyRenderer.b();
            }

            @Override
            public void onCameraChanged(int width, int height) {
                beautyRenderer.a(width, height);
            }
        });
        titleBar.surfaceView.setRenderer(renderer);
        // In this mode the surface draws only when a render is requested, not in a continuous
        // loop.
        titleBar.surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // resume runs before openCamera here, and onResume repeats the same order.
        renderer.resume();
        renderer.openCamera();
        effectPanel = new EffectPanel(titleBar.effectPanelContainer, beautyRenderer);
        effectPanel.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (renderer != null) {
            renderer.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (renderer != null) {
            renderer.resume();
            // The flag keeps the first onResume after onCreate from opening a camera that is
            // already open.
            if (cameraClosed) {
                renderer.openCamera();
                cameraClosed = false;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (renderer != null) {
            renderer.closeCamera();
            cameraClosed = true;
        }
    }


    /**
     * The cast in setBackIcon means the activity passed in must be an AppCompatActivity.
     */
    private class BeautyTitleBar extends ToolbarHelper {

        private GLSurfaceView surfaceView;
        private LinearLayout effectPanelContainer;

        BeautyTitleBar(Activity activity) {
            super(activity);
            setBackIcon((AppCompatActivity) activity, R.drawable.white_back_btn);
            addView(createTitle(getString(R.string.empty)));
            surfaceView = findView(R.id.glSurfaceView);
            StatusBarUtils.fitStatusBar(activity, toolbar);
            effectPanelContainer = findView(R.id.effect_panel_container);
        }
    }
}
