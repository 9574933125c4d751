/*
 * Reads device facts for the app: OS version, model, a language-country tag, whether that tag is
 * Chinese, and the channel reported by the analytics SDK. It also gives a device identifier, and
 * every path that returns one hashes it to an MD5 hex digest. Whenever the telephony id cannot be
 * read, it falls back to a value stored in UserPrefs.
 */
package com.common.app.common.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.common.app.network.session.UserPrefs;
import com.common.app.ui.App;
import com.umeng.analytics.AnalyticsConfig;

import java.util.Locale;

public class DeviceUtils {

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getLocaleTag() {
        Locale locale = Locale.getDefault();
        // Gives a tag such as "zh-CN"; with no country set the tag ends in a dash, as "zh-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static boolean isChineseLocale() {
        // Matches any tag containing "zh", so "zh-CN" and "zh-TW" both count as Chinese.
        return getLocaleTag().contains("zh");
    }

    public static String getDeviceId() {
        // This stored value is hashed whenever the phone-state permission is missing, no
        // TelephonyManager exists, the id is null or blank, or reading it throws.
        final String UUID_EMPTY = UserPrefs.getInstance().getImei();
        try {
            TelephonyManager tm = (TelephonyManager) App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(App.getInstance(),Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return Md5Utils.md5(UUID_EMPTY);
            }

            if (tm != null) {
                String deviceID = tm.getDeviceId();
                final String DEVICE_ID = deviceID != null ? deviceID : UUID_EMPTY;
                // Trimming first means an id made only of spaces counts as blank and also falls
                // back.
                String compatDeviceId = DEVICE_ID.trim();
                if (TextUtils.isEmpty(compatDeviceId)) {
                    compatDeviceId = UUID_EMPTY;
                }
                return Md5Utils.md5(compatDeviceId);
            }
            return Md5Utils.md5(UUID_EMPTY);
        } catch (Exception e) {
            e.printStackTrace();
            return Md5Utils.md5(UUID_EMPTY);
        }
    }

    public static String getChannel(){
        return AnalyticsConfig.getChannel(App.getInstance());
    }
}
