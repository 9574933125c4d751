// Stands in for the Facebook SDK entry point: nothing to initialise, no Facebook service here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
