/*
 * Groups the permission sets used across the app and wraps Dexter so that callers get results
 * through PermissionCallback. Single requests go through SinglePermissionListener and multiple
 * ones through MultiPermissionListener. Both request methods act only when the given Context is an
 * Activity, and hasPermission checks the current grant state without prompting.
 */
package com.common.app.common.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.karumi.dexter.Dexter;

public class PermissionUtils {
    /**
     * Despite its name, this set also includes CAMERA and RECORD_AUDIO.
     */
    public static final String[] permissionsStorage = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };
    public static final String[] permissionsCamera = new String[]{
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static final String[] permissionsStorageRead = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    //文件相关
    public static final String[] permissionsStorageOnly = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static final String[] permissionsLocation = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * With a non-Activity context nothing is requested and the callback is never called.
     */
    public static void requestPermission(Context context, String permission, PermissionCallback callback) {
        if (context instanceof Activity) {
            Dexter.withActivity((Activity) context).withPermission(permission).withListener(new SinglePermissionListener(callback)).check();
        }
    }

    /**
     * permissions comes last as varargs, so the callback goes first, for example
     * requestPermissions(activity, cb, permissionsCamera).
     */
    public static void requestPermissions(Context context, PermissionCallback callback, String... permissions) {
        if (context instanceof Activity) {
            Dexter.withActivity((Activity) context).withPermissions(permissions).withListener(new MultiPermissionListener(callback)).check();
        }
    }

    /**
     * Synchronous and shows no dialog. Returns true only for PERMISSION_GRANTED.
     */
    public static boolean hasPermission(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * never can be true only on the single-permission path. The multi-permission listener always
     * passes false.
     */
    public interface PermissionCallback {
        void onGranted(String permissionString);

        void onDenied(String permissionString, boolean never);
    }
}
