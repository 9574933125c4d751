/*
 * Shows short toasts built from a custom layout, for either a string or a string resource. One
 * static Toast is kept, so each new message cancels the previous one instead of queueing behind
 * it.
 */
package com.common.app.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.common.app.R;

public class ToastUtils {

    private static Toast toast;

    public static void show(Context context, String text) {
        showCustomToast(context, text);
    }

    public static void show(Context context, int strRes) {
        showCustomToast(context, strRes);
    }

    private static void showCustomToast(Context context, String tip){
        // Null or empty text shows nothing, including a resource that resolves to an empty string.
        if (TextUtils.isEmpty(tip)) {
            return;
        }
        //将xml布局文件实例化为view对象
        View toastView = LayoutInflater.from(context).inflate(R.layout.view_custom_toast, null);
        //找到布局文件中的控件并对其内容进行设置
        TextView toastInfo = toastView.findViewById(R.id.uu_toast_tv_title);
        toastInfo.setText(tip);

        if (toast != null) {
            toast.cancel();
        }
        // A fresh Toast is made each time, with the inflated layout and its text as the view.
        toast = new Toast(context);
        toast.setView(toastView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    private static void showCustomToast(Context context, int strRes){
        String text = context.getResources().getString(strRes);
        showCustomToast(context, text);
    }
}
