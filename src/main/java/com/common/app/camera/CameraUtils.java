/*
 * Static Camera1 helpers used while opening a camera. They read a sensor's orientation, set the
 * preview's display orientation from that and the screen rotation, enable continuous video focus
 * when it is offered, and pick a preview size with fallbacks.
 */
package com.common.app.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;

import java.util.List;

public class CameraUtils {
    private static final String TAG = "c";

    /**
     * 获取摄像头的旋转角度。这个角度是传感器自带的，每个手机的旋转角度都不相同
     */
    public static int getCameraOrientation(int cameraId){
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        //获取摄像头信息
        Camera.getCameraInfo(cameraId, cameraInfo);
        return cameraInfo.orientation;
    }
    /**
     * 设置屏幕显示旋转角度：就是正对手机时画面的旋转角度
     */
    public static void setDisplayOrientation(Activity activity, int cameraId, Camera camera){
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        //获取摄像头信息
        Camera.getCameraInfo(cameraId, cameraInfo);
        //获取手机方向
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // Stays 0 for any rotation value not matched below.
        int degrees = 0;
        switch (rotation){
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        //前置摄像头
        if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
            //前摄像头是镜像的，需要反向计算角度
            result = (cameraInfo.orientation + degrees)%360;
            // Front camera example: orientation 270 with screen rotation 90 gives (270+90)%360 =
            // 0, then (360-0)%360 = 0.
            result = (360 - result) % 360;
        }else {
            // Back camera example: orientation 90 with screen rotation 90 gives (90-90+360)%360 =
            // 0; adding 360 keeps the result non-negative.
            result = (cameraInfo.orientation - degrees + 360)%360;
        }
        //设置显示方向
        camera.setDisplayOrientation(result);
    }

    public static void enableContinuousFocus(Camera.Parameters params){
        List<String> focusModes = params.getSupportedFocusModes();
        // When the mode is not supported, the focus mode is left unchanged.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)){
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
    }

    /**
     * Returns {width, height} of the size written into params: an exact match for the wanted size
     * first, else the preferred video size.
     */
    public static int[] choosePreviewSize(Camera.Parameters params, int wantedWidth, int wantedHeight){
        int[] previewSize = new int[2];

        Camera.Size preferredSize = params.getPreferredPreviewSizeForVideo();
        //尺寸
        for (Camera.Size size: params.getSupportedPreviewSizes()){
            if (size.width == wantedWidth && size.height == wantedHeight){
                params.setPreviewSize(wantedWidth, wantedHeight);
                previewSize[0] = wantedWidth;
                previewSize[1] = wantedHeight;
                return previewSize;
            }

        }
        Log.e(TAG, "Unable to set preview size to "+wantedWidth +"x" + wantedHeight);
        if (preferredSize != null){
            params.setPreviewSize(preferredSize.width, preferredSize.height);
            previewSize[0] = preferredSize.width;
            previewSize[1] = preferredSize.height;
            return previewSize;
        }
        // With neither option available, params are left unchanged and {0, 0} is returned, which
        // gives CameraPreview a zero-length buffer size.
        return new int[]{0, 0};

    }

}
