package com.umeng.analytics;

import java.util.ArrayList;
import java.util.List;

/** Test-only view of the Umeng stand-in: the page starts and events it would report since the last take. */
public final class ReportsInTests {
    private ReportsInTests() {
    }

    public static List<String> takeAll() {
        synchronized (MobclickAgent.class) {
            List<String> all = new ArrayList<>(MobclickAgent.reports);
            MobclickAgent.reports.clear();
            return all;
        }
    }
}
