// Stands in for Umeng's page and event analytics: keeps the page starts and events it would report, sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
    static final List<String> reports = new ArrayList<>();

    public static synchronized void onResume(Context context) {
        reports.add("page " + context.getClass().getName());
    }

    public static void onPause(Context context) {
    }

    public static synchronized void onEvent(Context context, String eventId, String label) {
        reports.add("event " + eventId + " " + label);
    }
}
