// Stands in for RongCloud IM push: holds the push set-up; this stand-in shows no push notifications of its own.
package io.rong.push;

import android.content.Context;

import io.rong.push.pushconfig.PushConfig;

public class RongPushClient {

    private static PushConfig pushConfig;

    public static void setPushConfig(PushConfig config) {
        pushConfig = config;
    }

    public static void clearAllPushNotifications(Context context) {
    }
}
