// Stands in for the Facebook share dialog: no share can happen here, so every share answers onCancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * canShow is true for any content type and show ignores its content and mode, where the SDK checks
 * availability and opens a dialog.
 */
public class ShareDialog {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FacebookCallback<Sharer.Result> callback;

    public enum Mode {
        AUTOMATIC
    }

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content, Mode mode) {
        final FacebookCallback<Sharer.Result> target = callback;
        if (target != null) {
            mainHandler.post(target::onCancel);
        }
    }
}
