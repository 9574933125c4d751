/*
 * Forwards Dexter's single-permission result to PermissionCallback with the permission name and,
 * on denial, whether the denial is permanent.
 */
package com.common.app.common.permission;

import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;

public class SinglePermissionListener extends BasePermissionListener {
    private PermissionUtils.PermissionCallback callback;

    SinglePermissionListener(PermissionUtils.PermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPermissionGranted(PermissionGrantedResponse response) {
        callback.onGranted(response.getPermissionName());
    }

    @Override
    public void onPermissionDenied(PermissionDeniedResponse response) {
        // The only call in these files that can pass never as true.
        callback.onDenied(response.getPermissionName(), response.isPermanentlyDenied());
    }
}
