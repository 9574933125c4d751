// Stands in for Umeng's analytics set-up (the served 2018 jars carry Android-only bytecode that no JVM verifies): sends nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
