/*
 * Fetches update metadata from the server on a background scheduler and delivers it on the main
 * thread, where it decides whether a newer build should be offered. If one should, the result goes
 * to the caller's listener, or, when no listener was passed, to a built-in dialog. That dialog's
 * confirm button requests storage write permission and then downloads the package. The download
 * streams through a progress-reporting client into a file in the downloads directory, and the file
 * is then handed to the installer. The fetched UpdateInfo is kept in a field so the later dialog
 * and download steps can read it.
 */
package com.common.app.ui.wo.setting;

import android.content.Context;
import android.os.Environment;
import android.view.View;

import com.common.app.R;
import com.common.app.common.permission.PermissionUtils;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.util.VersionUtils;
import com.common.app.common.widget.CustomUpdateDialog;
import com.common.app.common.widget.DownloadProgressDialog;
import com.common.app.network.RetrofitClient;
import com.common.app.network.ProgressListener;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.UpdateInfo;
import com.media.imagechoose.util.FileUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppUpdater {
    /**
     * Set only when an update check succeeds. downloadUpdate does nothing while this is still
     * null, so calling it before a check has returned has no effect.
     */
    private UpdateInfo updateInfo;
    private Context context;

    public AppUpdater(Context context) {
        this.context = context;
    }

    /**
     * With a null listener the updater shows its own dialog when an update exists and stays silent
     * when none does.
     */
    public void checkUpdate(UpdateListener listener) {
        this.requestUpdate(listener);
    }

    private void requestUpdate(final UpdateListener listener) {
        RetrofitClient.getInstance().getApi().getUpdateInfo().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new BaseObserver(this.context) {
            @Override
            public void onSuccess(Object o) {
                this.onUpdateInfo((UpdateInfo) o);
            }

            public void onUpdateInfo(UpdateInfo respond) {
                AppUpdater.this.updateInfo = respond;
                // An update is offered only when the server build number is strictly greater than
                // the installed one and upgrade equals 1. For example, server 12 against installed
                // 11 with upgrade 1 qualifies, while server 12 with upgrade 0, or server 11
                // against installed 11, falls to the no-update branch.
                if (AppUpdater.this.updateInfo.versionCode > VersionUtils.getVersionCode() && respond.upgrade == 1) {
                    // without a listener the updater shows its own dialog
                    if (listener != null) {
                        listener.onUpdateFound(respond);
                    } else {
                        AppUpdater.this.showUpdateDialog();
                    }
                } else if (listener != null) {
                    listener.onNoUpdate();
                }

            }
        });
    }

    /**
     * The title is the localized new-version text followed directly by versionName, and the body
     * is the server-supplied description.
     */
    private void showUpdateDialog() {
        (new CustomUpdateDialog.Builder(this.context)).setTitle(this.context.getString(R.string.find_new_version) + this.updateInfo.versionName).setMessage(this.updateInfo.describe).setMessageCentered(true).setConfirmListener(new CustomUpdateDialog.ButtonListener() {
            @Override
            public void onButtonClick(CustomUpdateDialog dialog, View v) {
                AppUpdater.this.downloadUpdate();
            }
        }).create().show();
    }

    /**
     * Package-private, so code in this package can start the download itself, for example from its
     * own prompt after onUpdateFound. It relies on an earlier check having stored updateInfo.
     */
    void downloadUpdate() {
        if (this.updateInfo != null) {
            PermissionUtils.requestPermission(this.context, "android.permission.WRITE_EXTERNAL_STORAGE", new PermissionUtils.PermissionCallback() {
                @Override
                public void onGranted(String permission) {
                    // The URL is read from the stored update info when permission is granted, not
                    // when it was requested.
                    AppUpdater.this.downloadApk(AppUpdater.this.updateInfo.url);
                }

                @Override
                public void onDenied(String permission, boolean always) {
                }
            });
        }
    }

    private void downloadApk(String url) {
        // The dialog exists before the request starts so progress callbacks have a target, and
        // each outcome below dismisses it.
        final DownloadProgressDialog progressDialog = DialogUtils.showProgressDialog(this.context);
        RetrofitClient.createApi(new ProgressListener() {
            @Override
            public void onProgress(long total, long cur) {
                // Scales cur to a 0..100 percentage. For example, 3,000,000 of 12,000,000 bytes
                // gives 300,000,000 / 12,000,000 = 25. The multiplication comes first so integer
                // division keeps precision, and it is done in long so large files do not overflow.
                int progress = (int)(cur * 100L / total);
                progressDialog.setProgress(progress);
                progressDialog.updateProgressText(total, cur);
            }
        }).downloadFile(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    com.orhanobut.logger.Logger.d("down file successful");

                    try {
                        File appFile = FileUtils.createFile(AppUpdater.this.context, Environment.DIRECTORY_DOWNLOADS, ".apk");
                        assert response.body() != null;

                        // The installer is launched only after the whole body has been written. A
                        // false return and an IOException both end with the same retry toast.
                        if (FileUtils.writeBodyToFile(response.body(), appFile.getAbsolutePath())) {
                            progressDialog.dismiss();
                            FileUtils.installApk(AppUpdater.this.context, appFile.getAbsolutePath());
                        } else {
                            progressDialog.dismiss();
                            ToastUtils.show(AppUpdater.this.context, AppUpdater.this.context.getString(R.string.down_failure_retry));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                        ToastUtils.show(AppUpdater.this.context, AppUpdater.this.context.getString(R.string.down_failure_retry));
                    }
                } else {
                    com.orhanobut.logger.Logger.d("down file fail");
                    progressDialog.dismiss();
                    ToastUtils.show(AppUpdater.this.context, AppUpdater.this.context.getString(R.string.down_failure_retry));
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                com.orhanobut.logger.Logger.d("down file error:" + t.toString());
                ToastUtils.show(AppUpdater.this.context, AppUpdater.this.context.getString(R.string.down_failure_retry));
            }
        });
    }

    /**
     * Lets callers present the update themselves. When a listener is supplied, a successful check
     * invokes exactly one of these methods.
     */
    public interface UpdateListener {
        void onNoUpdate();

        void onUpdateFound(UpdateInfo info);
    }
}
