/*
 * Opens a Camera1 device and renders its preview through a GLSurfaceView.Renderer. The preview
 * goes into a SurfaceTexture on an external OES texture, while NV21 bytes arrive through three
 * recycled callback buffers. onPreviewFrame keeps a copy in latestFrame and requests a render.
 * onDrawFrame latches the texture, hands the frame to RendererCallback.processFrame, draws either
 * the returned id or the camera texture, then paces itself with FrameRateLimiter. startPreview
 * needs both an open camera and the texture created in onSurfaceCreated, so whichever of
 * openCamera and surface creation happens last actually starts the preview. cameraLock serialises
 * camera access between the calling thread and the GL thread.
 */
package com.common.app.camera;

import android.Manifest;
import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.common.app.common.permission.PermissionUtils;
import com.orhanobut.logger.Logger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 打开Camera，数据回调、transform、显示到GLSurfaceView
 */
public class CameraPreview implements android.hardware.Camera.PreviewCallback, GLSurfaceView.Renderer {
    public static final String TAG = "b";

    private Activity activity;

    /**
     * Replaced by the real size in onSurfaceChanged; these values feed projectionMatrix.
     */
    private int surfaceWidth = 1280;
    private int surfaceHeight = 720;

    /**
     * Guards camera during open, start and stop, since onSurfaceCreated calls startPreview on the
     * GL thread.
     */
    private final Object cameraLock = new Object();
    private Camera camera;
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private int sensorOrientation;

    /**
     * Requested preview size, overwritten with the size choosePreviewSize returns, which can be
     * 0x0.
     */
    private int previewWidth = 1280;
    private int previewHeight = 720;
    /**
     * Written on the camera callback thread and read on the GL thread; null means no frame is
     * available.
     */
    private volatile byte[] latestFrame;
    /**
     * Bounds retries so a failed open or start triggers at most one nested reopen.
     */
    private boolean reopening;
    /**
     * Three NV21 buffers sized to the current preview; they are reallocated only when that size
     * changes.
     */
    private byte[][] callbackBuffers;

    private int textureId;
    private SurfaceTexture surfaceTexture;

    private RendererCallback callback;

    private GLSurfaceView surfaceView;

    private FrameRateLimiter frameRateLimiter;
    /**
     * Becomes true after the first full draw; switchCamera reads it.
     */
    private boolean frameReady = false;

    private com.faceunity.c.b_2 beautyRenderer;
    private com.faceunity.c.c_2 fallbackRenderer;
    private final float[] textureMatrix = new float[16];
    /**
     * Built from the surface size and the preview size, with the preview height passed before the
     * width.
     */
    private float[] projectionMatrix = new float[16];

    public CameraPreview(Activity activity, GLSurfaceView surfaceView, RendererCallback callback) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        this.callback = callback;

        frameRateLimiter = new FrameRateLimiter();
    }

    public void openCamera() {
        openCameraByFacing(cameraFacing);
    }

    public void resume() {
        surfaceView.onResume();
    }

    public void closeCamera() {
        // Only the camera is released; the texture and GL state stay alive for a later openCamera.
        stopPreview();
    }

    public void stop() {
        stopPreview();

        // The latch lets stop wait, for up to one second, for releaseResources to run on the GL
        // thread; the surface is paused either way.
        final CountDownLatch latch = new CountDownLatch(1);
        surfaceView.queueEvent(new Runnable() {

            @Override
            public void run() {
                releaseResources();
                latch.countDown();
            }
        });

        try {
            latch.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag after the interrupted wait.
            Thread.currentThread().interrupt();
        }
        surfaceView.onPause();
    }

    @Override
    public void onPreviewFrame(byte[] cameraNV21Byte, Camera camera) {
        // A copy is kept and the buffer is handed back to the camera at once, so the three buffers keep cycling.
        latestFrame = cameraNV21Byte.clone();
        if (this.camera != null)
            this.camera.addCallbackBuffer(cameraNV21Byte);
        // The surface renders only on request, so each camera frame asks for a draw.
        surfaceView.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        beautyRenderer = new com.faceunity.c.b_2();
        fallbackRenderer = new com.faceunity.c.c_2();
        // The texture must exist before startPreview can attach a SurfaceTexture to it.
        textureId = com.faceunity.c.a.d.a(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

        // If the camera was opened before the surface existed, this call is the one that starts
        // the preview.
        startPreview();
        this.callback.onGlSurfaceCreated(gl10, eglConfig);
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        GLES20.glViewport(0, 0, width, height);
        // Recomputed for the new surface size.
        projectionMatrix = com.faceunity.c.a.d.a(com.faceunity.c.a.d.a, surfaceWidth, surfaceHeight, previewHeight, previewWidth);
        callback.onViewportChanged(gl10, width, height);

        // A new surface restarts the pacing and clears frameReady.
        frameRateLimiter.reset();
        frameReady = false;
    }

    /**
     * The last id returned by processFrame; it is redrawn when no camera frame is available.
     */
    private int lastItemId;

    @Override
    public void onDrawFrame(GL10 gl10) {
        try {
            // Any exception here, including surfaceTexture still being null before the preview
            // starts, skips this draw.
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(textureMatrix);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("renderer onDrawFrame error");
            return;
        }
        byte[] frame = latestFrame;
        if (frame == null) {
            Logger.d("renderer onDrawFrame mCameraNV21Byte=null");
            // With no frame yet, lastItemId is passed to beautyRenderer again instead of calling
            // processFrame.
            beautyRenderer.a(lastItemId, textureMatrix, projectionMatrix);
            return;
        }


        int renderItem = callback.processFrame(frame, textureId, previewWidth, previewHeight,
                textureMatrix, surfaceTexture.getTimestamp());
        lastItemId = renderItem;
        // A result of zero or less means the raw camera texture is handed to fallbackRenderer; a
        // positive id goes to beautyRenderer.
        if (renderItem <= 0) {
            fallbackRenderer.a(textureId, textureMatrix, projectionMatrix);
        } else {
            beautyRenderer.a(renderItem, textureMatrix, projectionMatrix);
        }
        // Sleeps the GL thread to hold roughly 30 draws per second, then requests the next draw so
        // the loop continues between camera frames.
        frameRateLimiter.waitForNextFrame();

        surfaceView.requestRender();

        frameReady = true;
    }

    private void releaseResources() {
        // Runs on the GL thread because it deletes a GL texture; stop queues it there.
        frameReady = false;

        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        // Zero marks "no texture", which makes startPreview return early until onSurfaceCreated
        // runs again.
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }

        if (beautyRenderer != null) {
            beautyRenderer.c();
            beautyRenderer = null;
        }

        callback.onSurfaceDestroyed();
    }

    /**
     * Opens the first camera with the requested facing, else camera 0, and throws when there is
     * none. After a failure it retries the same facing once, only while CAMERA permission is held.
     */
    private void openCameraByFacing(int facing) {
        try {
            synchronized (cameraLock) {
                // 获取前后摄像头的 id
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                int cameraCount = Camera.getNumberOfCameras();
                // Starts at 0 so that the fallback path and the orientation lookup use camera 0
                // when no facing matches.
                int targetCamId = 0;
                for (int camId = 0; camId < cameraCount; camId++) {
                    Camera.getCameraInfo(camId, cameraInfo);
                    if (cameraInfo.facing == facing) {
                        targetCamId = camId;
                        // 通过getCameraInfo得到的结果，返回赋值
                        camera = Camera.open(targetCamId);
                        cameraFacing = cameraInfo.facing;
                        break;
                    }
                }
                // 如果没有要求方向的摄像头则开启第一个
                if (camera == null) {
                    if (cameraCount > 0) {
                        Camera.getCameraInfo(0, cameraInfo);
                        targetCamId = 0;
                        camera = Camera.open(targetCamId);
                        cameraFacing = cameraInfo.facing;
                    } else {
                        throw new Exception("No camera");
                    }
                }
                // 从摄像头信息里获取实际的旋转方向
                sensorOrientation = CameraUtils.getCameraOrientation(targetCamId);
                // 根据摄像头及传感器设置相机的 rotation
                CameraUtils.setDisplayOrientation(activity, targetCamId, camera);

                // 设置对焦模式和预览尺寸
                Camera.Parameters params = camera.getParameters();
                // Continuous video focus is set only if the device offers it.
                CameraUtils.enableContinuousFocus(params);
                // For example, a device listing 1280x720 keeps that size; otherwise the preferred
                // video size is used, or 0x0 if there is none.
                int[] previewSize = CameraUtils.choosePreviewSize(params, previewWidth, previewHeight);
                previewWidth = previewSize[0];
                previewHeight = previewSize[1];
                projectionMatrix = com.faceunity.c.a.d.a(com.faceunity.c.a.d.a, surfaceWidth, surfaceHeight, previewHeight, previewWidth);

                camera.setParameters(params);
            }
            // Called outside the synchronized block; startPreview takes cameraLock itself.
            startPreview();
            // Reports the actual facing and the sensor orientation after every successful open.
            callback.onCameraChanged(cameraFacing, sensorOrientation);
            frameRateLimiter.reset();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("renderer open camera error");
            // Releases any camera that was opened before the failure.
            stopPreview();
            // No retry without CAMERA permission or while a retry is already running.
            if (!PermissionUtils.hasPermission(activity, Manifest.permission.CAMERA) || reopening) {
                return;
            }
            // The flag stays true through the nested call so that a second failure returns, and
            // finally clears it.
            reopening = true;
            try {
                openCameraByFacing(facing);
            } finally {
                reopening = false;
            }
        }
    }

    private void startPreview() {
        Logger.d("renderer cameraStartPreview:" + textureId);

        try {
            synchronized (cameraLock) {
                // Returns quietly until both the texture and the camera exist; the later of the
                // two calls starts the preview.
                if (textureId == 0 || camera == null) {
                    Logger.d("renderer cameraStartPreview null");
                    return;
                }
                // camera callback
                int bufferSize = previewWidth * previewHeight * 3 / 2;
                // NV21 uses 1.5 bytes per pixel: 1280x720 needs 1,382,400 bytes per buffer.
                if (callbackBuffers == null || callbackBuffers[0].length != bufferSize) { //是否有缓存区
                    callbackBuffers = new byte[3][bufferSize];
                }
                // With a buffered callback, frames are delivered only into buffers that were
                // added, so onPreviewFrame hands each one back.
                camera.setPreviewCallbackWithBuffer(this);
                for (int i = 0; i < 3; i++) {
                    camera.addCallbackBuffer(callbackBuffers[i]);
                }

                // Any previous SurfaceTexture is released before a new one is bound to the same
                // texture.
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                }
                surfaceTexture = new SurfaceTexture(textureId);
                camera.setPreviewTexture(surfaceTexture);
                Logger.d("renderer cameraStartPreview startPreview");

                camera.startPreview();
            }
        } catch (Exception e) {
            Logger.d("renderer cameraStartPreview error");

            e.printStackTrace();
            // Releases the camera before the single reopen attempt below.
            stopPreview();
            // A failed start reopens the camera once with the current facing, which calls
            // startPreview again.
            if (reopening) {
                return;
            }
            reopening = true;
            try {
                openCameraByFacing(cameraFacing);
            } finally {
                reopening = false;
            }
        }
    }

    private void stopPreview() {
        try {
            synchronized (cameraLock) {
                // Clearing the frame makes onDrawFrame redraw lastItemId until new camera data
                // arrives.
                latestFrame = null;
                if (camera != null) {
                    camera.stopPreview();
                    camera.setPreviewTexture(null);
                    camera.setPreviewCallbackWithBuffer(null);
                    camera.release();
                    camera = null;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 切换前后摄像头
     */
    public void switchCamera() {
        // Returns without switching when a draw has completed but latestFrame is null.
        if (latestFrame == null && frameReady) { // 未获取到相机数据
            return;
        }

        frameReady = false;
        // 先停止预览，无需releaseResources
        stopPreview();
        // Any facing other than front maps to front; front maps to back.
        int newFacing = (cameraFacing != Camera.CameraInfo.CAMERA_FACING_FRONT) ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        openCameraByFacing(newFacing);
    }

    /**
     * After an open, both getters report the preview size that was actually chosen.
     */
    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    /**
     * Call order from CameraPreview: onGlSurfaceCreated on surface creation, onViewportChanged on
     * resize, processFrame on each draw that has a frame, onCameraChanged after each successful
     * open, and onSurfaceDestroyed from releaseResources. A positive processFrame result is drawn
     * in place of the camera texture.
     */
    public interface RendererCallback {
        void onGlSurfaceCreated(GL10 gl, EGLConfig config);

        void onViewportChanged(GL10 gl, int width, int height);

        int processFrame(byte[] cameraNV21Byte, int cameraTexture, int width, int height, float[] mvpMatrix, long timeStamp);

        void onSurfaceDestroyed();

        void onCameraChanged(int cameraFacing, int orientation);
    }
}
