/*
 * Reads the running app's version from its own package info, fetched again on each call through
 * the App instance. If the package lookup fails, the version code falls back to 0 and the version
 * name to an empty string.
 */
package com.common.app.common.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.common.app.ui.App;

public class VersionUtils {

    private static PackageInfo packageInfo() {
        try {
            // Flags 0 requests only the basic package info, which is all the version fields need.
            return App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null ? "" : info.versionName;
    }
}
