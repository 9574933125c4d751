/*
 * Static helpers that query the app's state through system services. They check whether another
 * package's activity is on top of the running task, whether notifications are enabled and whether
 * a package is installed. Another helper opens the notification settings screen and falls back to
 * the app-details screen if that start throws. Most of them use the App singleton as their
 * context.
 */
package com.common.app.common.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.common.app.ui.App;
import com.orhanobut.logger.Logger;

import java.util.List;

public class AppUtils {
    /**
     * 判断app是否在后台运行
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        assert (am != null);
        // Asks for just the most recent task; if the list is null or empty the method falls
        // through and reports the app as being in the foreground.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            // Background means the top activity belongs to a different package, so a home-screen
            // package on top returns true.
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                Logger.d("app没在前台运行");
                return true;
            }
        }
        Logger.d("app在前台运行");
        return false;
    }

    /**
     * 检查APP通知是否开启
     */
    public static boolean areNotificationsEnabled() {
        NotificationManagerCompat manager = NotificationManagerCompat.from(App.getInstance());
        return manager.areNotificationsEnabled();
    }

    /**
     * 打开APP通知通道
     */
    public static void openNotificationSettings() {
        try {
            Intent intent = new Intent();
            //这种方案适用于 API 26, 即8.0（含8.0）以上可以用
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", App.getInstance().getPackageName());
                intent.putExtra("android.intent.extra.CHANNEL_ID", App.getInstance().getApplicationInfo().uid);
            }

            // The app_package and app_uid extras are added on every API level, whichever branch
            // ran above.
            intent.putExtra("app_package", App.getInstance().getPackageName());
            intent.putExtra("app_uid", App.getInstance().getApplicationInfo().uid);
            // Needed because the start goes through the application context rather than an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            App.getInstance().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // 打开应用详情页作为后备
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Uri uri = Uri.fromParts("package", App.getInstance().getPackageName(), null);
            intent.setData(uri);
            App.getInstance().startActivity(intent);
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // Null or empty names return false with no lookup; a NameNotFoundException leaves
        // packageInfo null, so an unknown package also returns false.
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }
}
