/*
 * Sends a single profile field to updateInfo. On success it shows a toast, sets an OK result on
 * the calling activity, and finishes that activity. updateField opens its own loading dialog and
 * returns the server's string as the result. updateFieldWithFile uses a dialog the caller already
 * shows and returns a FileBean built from the server's string, carrying the caller's size. Both
 * put the result under "result_intent_data".
 */
package com.common.app.ui.wo.personal;

import android.app.Activity;
import android.content.Intent;

import com.common.app.R;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.media.imagechoose.model.FileBean;

public class ProfileFieldUpdater {
    /**
     * In this code the activity is finished only from onSuccess, and only there does the caller
     * receive RESULT_OK.
     */
    static void updateField(final Activity activity, final String field, final String value) {
        final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(activity);

        // 请求接口
        RetrofitClient.getInstance().getApi().updateInfo(field, value)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>(activity, loadingDialog) {
                    @Override
                    public void onSuccess(String data) {
                        handleResult(data);
                    }

                    public void handleResult(String data) {
                        ToastUtils.show(activity, R.string.api_change_success);
                        // The result carries the string the server returned, not the value that
                        // was sent.
                        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("result_intent_data", data));
                        activity.finish();
                    }
                });
    }

    /**
     * size is not sent to the server; it is only copied onto the FileBean built from the reply,
     * because the reply is a plain string.
     */
    public static void updateFieldWithFile(final Activity activity, LoadingDialog loadingDialog,
                                           String field, final String value, final long size) {
        RetrofitClient.getInstance().getApi()
                .updateInfo(field, value)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>(activity, loadingDialog) {
                    @Override
                    public void onSuccess(String data) {
                        handleResult(data);
                    }

                    public void handleResult(String data) {
                        ToastUtils.show(activity, R.string.api_change_success);
                        // The returned string becomes the FileBean's path, and the size passed in
                        // is attached so the caller gets both back.
                        FileBean fileBean = new FileBean(data);
                        fileBean.setSize(size);
                        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("result_intent_data", fileBean));
                        activity.finish();
                    }
                });
    }
}
