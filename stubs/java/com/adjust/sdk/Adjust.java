// Stands in for the Adjust attribution SDK: no attribution service here; tracked events are kept, nothing is sent.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    static final List<AdjustEvent> tracked = new ArrayList<>();

    public static void onCreate(AdjustConfig config) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        tracked.add(event);
    }
}
