/*
 * Wires a GLSurfaceView, a CameraPreview and a VideoSource together. createSurfaceView builds a
 * GLES 2 surface in on-demand render mode, with a callback that passes each camera frame to
 * beautyProcessor. While the VideoSource is capturing, the callback also pushes the resulting NV21
 * bytes to its consumer, tagged with the last sensor orientation as rotation. The public camera
 * methods forward to CameraPreview and do nothing until createSurfaceView has run.
 */
package com.common.app.camera;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.common.app.ui.live.VideoSource;
import com.orhanobut.logger.Logger;

import io.agora.rtc.mediaio.MediaIO;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraRenderer {
    private Activity activity;
    private GLSurfaceView surfaceView;// 显示画面
    private CameraPreview cameraPreview;// OpenGL Camera
    private com.faceunity.b_2 beautyProcessor;// 美颜处理
    private VideoSource frameConsumer;// 发送给声网的数据

    /**
     * Holds the sensor orientation from the latest onCameraChanged; it is sent as the rotation of
     * every pushed frame.
     */
    private int rotation;

    public CameraRenderer(Activity activity) {
        this.activity = activity;

        initBeautyProcessor();
        initFrameConsumer();
    }

    private void initFrameConsumer() {
        frameConsumer = new VideoSource();
        // NV21 matches the layout of the frames pushed in processFrame.
        frameConsumer.setPixelFormat(MediaIO.PixelFormat.NV21);
    }

    private void initBeautyProcessor() {
        beautyProcessor = new com.faceunity.b_2.a_2(activity)
                .a(4)
                .a(false)
                .b(false)
                .b(1)
                .a();
    }

    /**
     * Must run before any of the camera methods below, since they are no-ops while cameraPreview
     * is null.
     */
    public void createSurfaceView() {
        surfaceView = new GLSurfaceView(activity);
        surfaceView.setEGLContextClientVersion(2);

        cameraPreview = new CameraPreview(activity, surfaceView, new CameraPreview.RendererCallback() {

            @Override
            public void onGlSurfaceCreated(GL10 gl10, EGLConfig config) {
                Logger.d("room onSurfaceCreated: " + gl10 + " " + config);
                beautyProcessor.a();
            }

            @Override
            public void onViewportChanged(GL10 gl10, int width, int height) {
                Logger.d("room onSurfaceChanged: " + gl10 + " " + width + " " + height);
            }

            @Override
            public int processFrame(byte[] cameraNV21Byte, int cameraTexture, int width, int height, float[] mvpMatrix, long timeStamp) {
                // A new array of the frame's length is passed to beautyProcessor.a; this array,
                // not the camera frame, is what goes to the consumer.
                byte[] nv21ByteArr = new byte[cameraNV21Byte.length];
                int newTexture = beautyProcessor.a(cameraNV21Byte, cameraTexture, width, height, nv21ByteArr, width, height);

                // Frames are pushed only while the VideoSource reports it is capturing.
                if (frameConsumer != null && frameConsumer.isCapturing()) {
                    frameConsumer.getConsumer().consumeByteArrayFrame(nv21ByteArr, MediaIO.PixelFormat.NV21.intValue(),
                            width, height, rotation, System.currentTimeMillis());
                }
                // CameraPreview draws this value if it is positive, and otherwise falls back to
                // the camera texture.
                return newTexture;
            }

            @Override
            public void onSurfaceDestroyed() {
                Logger.d("room onSurfaceDestroy");
                beautyProcessor.b();
            }

            @Override
            public void onCameraChanged(int cameraFacing, int orientation) {
                beautyProcessor.a(cameraFacing, orientation);
                // Saved so that later frames carry the new camera's orientation.
                rotation = orientation;

            }
        });
        surfaceView.setRenderer(cameraPreview);
        // Rendering happens only when CameraPreview calls requestRender.
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        cameraPreview.resume();
    }

    public GLSurfaceView getSurfaceView() {
        return surfaceView;
    }

    public CameraPreview getCameraPreview() {
        return cameraPreview;
    }

    public VideoSource getFrameConsumer() {
        return frameConsumer;
    }

    // 切换前后摄像头
    public void switchCamera() {
        if (cameraPreview != null) {
            cameraPreview.switchCamera();
        }
    }

    // 打开摄像头
    public void openCamera() {
        if (cameraPreview != null) {
            cameraPreview.openCamera();
        }
    }

    // 恢复预览
    public void resume() {
        if (cameraPreview != null) {
            cameraPreview.resume();
        }
    }

    // 关闭摄像头
    public void closeCamera() {
        if (cameraPreview != null) {
            cameraPreview.closeCamera();
        }
    }

    // 暂停预览
    public void stop() {
        if (cameraPreview != null) {
            cameraPreview.stop();
        }
    }
}
