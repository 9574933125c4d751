/*
 * Static helpers that launch screens through ActivityCompat, choosing among plain starts,
 * scene-transition starts and result-returning starts. The storage-permission and video-record
 * entry points ask PermissionUtils first and start the target only inside onGranted, so nothing
 * launches while the request is pending. Their results reach the passed Activity's
 * onActivityResult under the fixed request codes 256, 257 and 258. Login and personal-details
 * launches take the App instance or a caller context, and the details launch checks UserPrefs
 * before opening anything.
 */
package com.common.app.common.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.common.app.common.permission.PermissionUtils;
import com.common.app.network.session.UserPrefs;
import com.common.app.svideo.VideoRecordActivity;
import com.common.app.ui.App;
import com.common.app.ui.home.details.PersonalDetailsActivity;
import com.common.app.ui.login.LoginActivity;

public class ActivityNavigator {

    /**
     * Null options give the default window animation rather than a scene transition.
     */
    public static void startActivity(Context context, Intent intent) {
        ActivityCompat.startActivity(context, intent, null);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    public static void startActivityWithTransition(Activity activity, Intent intent) {
        // Scene-transition options exist only from API 21, so older devices fall back to a plain
        // start with no options.
        if (Build.VERSION.SDK_INT >= 21) {
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
            ActivityCompat.startActivity(activity, intent, options.toBundle());
        } else {
            startActivity(activity, intent);
        }
    }

    /**
     * makeSceneTransitionAnimation needs an Activity, so only Activity contexts take the
     * transition path and any other context gets a plain start.
     */
    public static void startActivityAuto(Context context, Intent intent) {
        if (context instanceof Activity) {
            startActivityWithTransition((Activity) context, intent);
        } else {
            startActivity(context, intent);
        }
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE and, once it is granted, starts the intent for a result.
     */
    public static void startActivityWithStoragePermission(final Activity activity, final Intent intent) {
        PermissionUtils.requestPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted(String permission) {
                        // The caller's onActivityResult must match 256 to tell this launch apart
                        // from the 257 and 258 launches below.
                        startActivityForResult(activity, intent, 256);
                    }

                    @Override
                    public void onDenied(String permission, boolean value) {

                    }
                });
    }

    /**
     * Same flow as the method above except for request code 257, so one Activity can tell the two
     * launches' results apart.
     */
    public static void startActivityWithStoragePermissionAlt(final Activity activity, final Intent intent) {
        PermissionUtils.requestPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted(String permission) {
                        startActivityForResult(activity, intent, 257);
                    }

                    @Override
                    public void onDenied(String permission, boolean value) {

                    }
                });
    }

    public static void startVideoRecord(final Activity activity, final int maxTime, final int minTime) {
        // Asks for the whole PermissionUtils.permissionsStorage group, then opens the record
        // screen under code 258 with the given max and min times passed to
        // VideoRecordActivity.newIntent.
        PermissionUtils.requestPermissions(activity, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted(String permission) {
                startActivityForResult(activity, VideoRecordActivity.newIntent(activity, maxTime, minTime), 258);
            }

            @Override
            public void onDenied(String permission, boolean value) {

            }
        }, PermissionUtils.permissionsStorage);
    }

    /**
     * Delegates using VideoRecordActivity's default max and min times.
     */
    public static void startVideoRecord(final Activity activity) {
        startVideoRecord(activity, VideoRecordActivity.DEFAULT_MAX_TIME, VideoRecordActivity.DEFAULT_MIN_TIME);
    }

    // 啟動個人明細
    public static void openPersonalDetails(Context context, String targetUserId) {
        // Opening one's own ID does nothing: when UserPrefs reports targetUserId as the current
        // user, no screen is started.
        if (UserPrefs.getInstance().isCurrentUser(targetUserId)) return;
        ActivityNavigator.startActivity(context, PersonalDetailsActivity.createIntent(context, targetUserId));
    }

    // 啟動登入
    public static void startLoginActivity() {
        // Uses the application context, so it can be called with no Activity at hand; a
        // non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an Activity, and setFlags
        // replaces any flags newIntent may have set.
        Intent intent = LoginActivity.newIntent(App.getInstance());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(App.getInstance(), intent);
    }
}
