/*
 * Opens one camera, the first front-facing one or else camera 0, and streams NV21 preview frames
 * through a single recycled callback buffer. Each frame goes first to the OnCaptureListener's
 * onDrawFrame. It is then passed to the engine's frame consumer only while sending is true and a
 * consumer is attached, tagged with the camera orientation and a wall-clock timestamp.
 * startCapture and stopCapture return early when the camera is already open or already closed. The
 * engine's onCapturerStarted turns sending on and opens the camera itself, so the camera can run
 * before or independently of sending.
 */
package com.common.app.camera.capture;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.common.app.camera.CameraUtils;

import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.MediaIO;
import io.agora.rtc.mediaio.TextureSource;

/**
 * The RTC engine's video source for a live room: captures NV21 preview frames from the front camera
 * (or the first one), hands each to the listener for beauty processing and, while the engine has
 * started this source, passes it on to the engine.
 */
public class VideoCapturer extends TextureSource implements Camera.PreviewCallback {
    /**
     * Requested size, given to CameraUtils.choosePreviewSize when the camera opens.
     */
    private final int width;
    private final int height;
    private OnCaptureListener listener;
    private Camera camera;
    private SurfaceTexture surfaceTexture;
    private int previewWidth;
    private int previewHeight;
    private int rotation;
    /**
     * Set by the engine's start callback and cleared by its stop and close callbacks; frames reach
     * the consumer only while it is true.
     */
    private boolean sending;

    public VideoCapturer(Context context, int width, int height) {
        super(null, width, height);
        this.width = width;
        this.height = height;
    }

    public void setOnCaptureListener(OnCaptureListener listener) {
        this.listener = listener;
    }

    public void startCapture() {
        if (camera != null) {
            return;
        }
        try {
            // Stays 0 when no camera faces front. For example, with a back camera at 0 and a front
            // one at 1, the loop picks 1 and stops.
            int cameraId = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                    break;
                }
            }
            camera = Camera.open(cameraId);
            Camera.Parameters params = camera.getParameters();
            int[] size = CameraUtils.choosePreviewSize(params, width, height);
            params.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(params);
            Camera.Size previewSize = camera.getParameters().getPreviewSize();
            // A positive entry from choosePreviewSize wins; zero or less falls back to the preview
            // size the camera reports after setParameters.
            previewWidth = size[0] > 0 ? size[0] : previewSize.width;
            previewHeight = size[1] > 0 ? size[1] : previewSize.height;
            rotation = CameraUtils.getCameraOrientation(cameraId);
            surfaceTexture = new SurfaceTexture(0);
            camera.setPreviewTexture(surfaceTexture);
            // NV21 takes width*height*3/2 bytes, so 640x480 gives 460800. Only this one buffer is
            // queued, so the next frame arrives only after onPreviewFrame hands it back.
            camera.addCallbackBuffer(new byte[previewWidth * previewHeight * 3 / 2]);
            camera.setPreviewCallbackWithBuffer(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
            if (listener != null) {
                listener.onCameraOpenError();
            }
            return;
        }
        if (listener != null) {
            listener.onCapturerStarted();
        }
    }

    public void stopCapture() {
        if (camera == null) {
            return;
        }
        releaseCamera();
        if (listener != null) {
            listener.onCapturerStopped();
        }
    }

    public void release() {
        stopCapture();
        listener = null;
    }

    /**
     * The callback is cleared, then preview stops, then the camera is released, then the texture.
     * Nulling both fields lets startCapture open a fresh camera later.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (data == null) {
            return;
        }
        if (listener != null) {
            listener.onDrawFrame(0, data, previewWidth, previewHeight);
        }
        // mConsumer comes from TextureSource and is dereferenced with get(), which may give null.
        IVideoFrameConsumer consumer = mConsumer != null ? mConsumer.get() : null;
        if (sending && consumer != null) {
            consumer.consumeByteArrayFrame(data, MediaIO.PixelFormat.NV21.intValue(), previewWidth, previewHeight,
                    rotation, System.currentTimeMillis());
        }
        // Re-queues the same array as the only callback buffer, which is what keeps frames coming.
        cam.addCallbackBuffer(data);
    }

    @Override
    protected boolean onCapturerOpened() {
        return true;
    }

    @Override
    protected boolean onCapturerStarted() {
        // Set before opening, so the very first frame is already forwarded. Returning false tells
        // the engine the camera could not be opened.
        sending = true;
        startCapture();
        return camera != null;
    }

    @Override
    protected void onCapturerStopped() {
        // Only stops forwarding; the camera keeps running until stopCapture or release.
        sending = false;
    }

    @Override
    protected void onCapturerClosed() {
        sending = false;
    }

    public interface OnCaptureListener {
        /**
         * This class always passes 0 for texture and ignores the returned int.
         */
        int onDrawFrame(int texture, byte[] data, int width, int height);

        void onCapturerStarted();

        void onCapturerStopped();

        void onCameraOpenError();
    }
}
