/*
 * Shows a share QR image whose URL comes from the launching intent, and lets the user save it.
 * Saving downloads the same URL through the API client behind a loading dialog. The body is
 * written to a new PNG file in the pictures directory, the media scanner is notified, and a toast
 * reports the outcome. The status bar is made transparent before the layout is set.
 */
package com.common.app.ui.wo.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.common.app.R;
import com.common.app.common.base.ActivityHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.StatusBarUtils;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.network.RetrofitClient;
import com.media.imagechoose.util.FileUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShareRQActivity extends BaseActivity {
    private QrView qrView;
    /**
     * Taken from the intent extra. It can be null or empty, in which case onClickSaveImage does
     * nothing.
     */
    private String imageUrl;

    public static Intent newIntent(Context context, String data) {
        return (new Intent(context, ShareRQActivity.class)).putExtra("intent_data_key", data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTransparent(this);
        this.setContentView(R.layout.activity_share_qr);
        this.qrView = new ShareRQActivity.QrView(this);
        this.imageUrl = this.getIntent().getStringExtra("intent_data_key");
        // The image on screen is loaded through ImageLoader. Saving fetches the URL again from the
        // network and does not use the displayed image.
        ImageLoader.getInstance().load(this, this.imageUrl, this.qrView.qrImageView, ImageOptions.defaultImageOptions());
    }

    public void onClickSaveImage(View v) {
        if (!TextUtils.isEmpty(this.imageUrl)) {
            this.saveQrImage(this.imageUrl);
        }

    }

    private void saveQrImage(String url) {
        // Each branch below dismisses this dialog. The null checks cover DialogUtils returning no
        // dialog.
        final LoadingDialog dialog = DialogUtils.showLoadingDialog(this);
        RetrofitClient.getInstance().getApi().downloadFile(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    com.orhanobut.logger.Logger.d("down file successful");

                    try {
                        // The file is created under the public pictures directory with a fixed PNG
                        // suffix.
                        File appFile = FileUtils.createFile(ShareRQActivity.this.self(), Environment.DIRECTORY_PICTURES, "_sugar_share_qr.png");
                        assert response.body() != null;

                        // A success toast is shown only once the whole body has been written. A
                        // false return and an IOException both show the retry toast.
                        if (FileUtils.writeBodyToFile(response.body(), appFile.getAbsolutePath())) {
                            com.orhanobut.logger.Logger.d("save path:" + appFile.getAbsolutePath());
                            // let the gallery pick up the saved image
                            ShareRQActivity.this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + appFile.getAbsolutePath())));
                            ToastUtils.show(ShareRQActivity.this.self(), R.string.save_image_success);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        } else {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            ToastUtils.show(ShareRQActivity.this.self(), R.string.down_failure_retry);
                            com.orhanobut.logger.Logger.d("save file fail");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ToastUtils.show(ShareRQActivity.this.self(), R.string.down_failure_retry);
                    }
                } else {
                    // On an unsuccessful HTTP status the dialog is dismissed and the result is
                    // only logged, with no toast.
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    com.orhanobut.logger.Logger.d("down file fail");
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a transport failure the dialog is dismissed and the error is only logged.
                if (dialog != null) {
                    dialog.dismiss();
                }

                com.orhanobut.logger.Logger.d("down file error:" + t.toString());
            }
        });
    }

    private class QrView extends ActivityHelper {
        private ImageView qrImageView;

        QrView(Activity context) {
            super(context);
            this.qrImageView = this.findViewAlt(R.id.iv_image);
        }
    }
}
