/*
 * Cancels notifications this app has posted. A null or empty id cancels all of them; otherwise the
 * id is parsed as an integer and only that notification is cancelled.
 */
package com.common.app.common.util;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.common.app.ui.App;

public class NotificationUtils {

    public static void cancelNotification(String id) {
        NotificationManager notificationManager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        assert notificationManager != null;
        if (TextUtils.isEmpty(id)) {
            notificationManager.cancelAll();
        } else {
            // An id that is not a decimal integer throws NumberFormatException.
            notificationManager.cancel(Integer.valueOf(id));
        }
    }
}
