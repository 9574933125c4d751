/*
 * Displays download progress as a bar and a downloaded/total size text. onCreate binds the two
 * views, and each update method posts its change to the view's message queue, so updates may come
 * from a download thread. Both methods need the dialog to have been created first, because the
 * view fields are null until onCreate runs.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.common.util.ImageOptions;

/**
 * 文件下载进度Dialog
 */
public class DownloadProgressDialog extends BaseDialog {

    private ProgressBar progressBar;

    private TextView messageView;

    public DownloadProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_down_progress_dialog);
        messageView = findViewById(R.id.x_progress_tv_message);
        progressBar = findViewById(R.id.x_progress_bar);
    }

    /**
     * The value goes unchanged to ProgressBar.setProgress, which clamps it to the bar's range.
     */
    public void setProgress(final int progress) {

        progressBar.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
            }
        });

    }

    public void updateProgressText(final long total, final long current){

        messageView.post(new Runnable() {
            @Override
            public void run() {
                // 显示 已下载大小/总大小
                String progress=ImageOptions.formatFileSize(total);
                String currentProgress=ImageOptions.formatFileSize(current);
                // The current size comes first: with current 512 and total 2048, both sizes are
                // formatted by formatFileSize and joined as current, slash, total.
                messageView.setText(String.format("%s/%s",currentProgress,progress));
            }
        });

    }
}
