package com.common.app.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.common.app.R;
import com.common.app.common.util.AppUtils;
import com.common.app.common.util.ToastUtils;
import com.common.app.network.response.Share;

import java.net.URLEncoder;

public class LineShare {
    private static String LINE_PACKAGE = "jp.naver.line.android";

    public static void shareToLine(Context context, Share share) {
        if (AppUtils.isPackageInstalled(context, LINE_PACKAGE)) {
            String url = "line://msg/" + "text/";
            try {
                // Form encoding turns a space into + and : into %3A. A null url throws here and is
                // only logged.
                url += URLEncoder.encode(share.url, "UTF-8");
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.show(context, R.string.please_install_line_app);
        }
    }
}
