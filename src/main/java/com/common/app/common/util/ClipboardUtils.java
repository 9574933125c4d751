/*
 * Copies plain text to the system clipboard and confirms it with a toast. The one-argument form
 * shows the copy_success string, and the other form shows the caller's message.
 */
package com.common.app.common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.common.app.R;

public class ClipboardUtils {
    public static void copyToClipboard(Context context, String msg){
        copyToClipboard(context,msg,context.getString(R.string.copy_success));
    }

    public static void copyToClipboard(Context context,String msg,String content){
        ClipboardManager clipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is fixed; only msg becomes the clipboard text.
        ClipData clipData = ClipData.newPlainText("Label",msg);
        assert clipboardManager != null;
        clipboardManager.setPrimaryClip(clipData);
        ToastUtils.show(context,content);
    }
}
