/*
 * Builds, configures and shows the app's loading and download-progress dialogs with the Dialog
 * style. Each method returns the shown instance so the caller can dismiss it later.
 */
package com.common.app.common.util;

import android.app.Activity;
import android.content.Context;

import com.common.app.R;
import com.common.app.common.widget.DownloadProgressDialog;
import com.common.app.common.widget.LoadingDialog;

public class DialogUtils {
    public static LoadingDialog showLoadingDialog(Context context){
        // A finishing Activity cannot host a new window, so this returns null and callers must
        // check for it; non-Activity contexts skip the check.
        if (context instanceof Activity){
            if (((Activity) context).isFinishing())
                return null;
        }

        LoadingDialog loadingDialog = new LoadingDialog(context,R.style.Dialog);
        loadingDialog.setLoadingText(context.getString(R.string.waiting_loading));
        // The back key cancels the dialog, but touches outside it do not.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        return loadingDialog;
    }

    public static DownloadProgressDialog showProgressDialog(Context context){
        // No isFinishing check is made here, so the caller must pass a context that can still show
        // a window.
        DownloadProgressDialog progressDialog = new DownloadProgressDialog(context,R.style.Dialog);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        return progressDialog;
    }
}
