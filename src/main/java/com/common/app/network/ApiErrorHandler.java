/*
 * Turns an HTTP status code into a localized message and shows it as a toast. Only 405 and 404
 * have messages; any other code shows nothing.
 */
package com.common.app.network;

import android.content.Context;
import android.text.TextUtils;

import com.common.app.R;
import com.common.app.common.util.ToastUtils;
import com.common.app.ui.App;

public class ApiErrorHandler {
    public static void showErrorToast(Context context,int code){
        String msg = "";
        if(code == 405){
            msg = App.getInstance().getString(R.string.api_error_405);
        }else if(code == 404){
            msg = App.getInstance().getString(R.string.api_error_404);
        }
        // An unmapped code leaves msg empty, and a null context also skips the toast, so the call
        // is a no-op in both cases.
        if(context != null && !TextUtils.isEmpty(msg)){
            ToastUtils.show(context,msg);
        }
    }
}
