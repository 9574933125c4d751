package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

/** Test-only view of the Adjust stand-in: the events tracked since the last take, one line each. */
public final class TrackedInTests {
    private TrackedInTests() {
    }

    public static List<String> takeAll() {
        List<String> lines = new ArrayList<>();
        synchronized (Adjust.class) {
            for (AdjustEvent e : Adjust.tracked) {
                lines.add(e.callbackParameters + (e.orderId == null ? "" : " order " + e.orderId + " " + e.revenue + " " + e.currency));
            }
            Adjust.tracked.clear();
        }
        return lines;
    }
}
