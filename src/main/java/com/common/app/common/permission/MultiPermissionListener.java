/*
 * Turns Dexter's multi-permission report into a PermissionUtils.PermissionCallback call. It passes
 * one comma-separated string holding either every granted name or only the denied names.
 */
package com.common.app.common.permission;

import android.text.TextUtils;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;

import java.util.ArrayList;
import java.util.List;

public class MultiPermissionListener extends BaseMultiplePermissionsListener {
    private PermissionUtils.PermissionCallback callback;

    /**
     * Package-private, so only code in this package, such as PermissionUtils.requestPermissions,
     * creates it. callback must not be null.
     */
    MultiPermissionListener(PermissionUtils.PermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        List<String> permissionList = new ArrayList<>();
        // Any denial sends the result to onDenied with only the denied names. For example, CAMERA
        // granted and RECORD_AUDIO denied gives onDenied("android.permission.RECORD_AUDIO",
        // false). On this path never is always passed as false.
        if (report.areAllPermissionsGranted()) {
            for (PermissionGrantedResponse response : report.getGrantedPermissionResponses()) {
                permissionList.add(response.getPermissionName());
            }
            callback.onGranted(TextUtils.join(",", permissionList));
        } else {
            for (PermissionDeniedResponse response : report.getDeniedPermissionResponses()) {
                permissionList.add(response.getPermissionName());
            }
            callback.onDenied(TextUtils.join(",", permissionList), false);
        }
    }
}
