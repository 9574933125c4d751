/*
 * Shows the two ids set through the Builder, each in its own row, and copies an id to the
 * clipboard when its text is tapped. A row whose id is null or empty is hidden. Because touching
 * outside is turned off, the close icon is the on-screen way to close the dialog.
 */
package com.common.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.common.util.ClipboardUtils;

public class LineDialog extends Dialog {

    private String lineId;
    private String wechatId;

    private LineDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_custom_line);
        final TextView lineView = findViewById(R.id.tv_live);
        ImageView closeView = findViewById(R.id.iv_close);
        TextView wechatView = findViewById(R.id.tv_wechat);
        View llLineView = findViewById(R.id.ll_line_view);
        View llWechatView = findViewById(R.id.ll_wechat_view);

        // TextUtils.isEmpty is true for both null and an empty string, and in either case the
        // whole row is hidden.
        if (TextUtils.isEmpty(lineId)) {
            llLineView.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(wechatId)) {
            llWechatView.setVisibility(View.GONE);
        }

        // Lets an id longer than the view scroll inside it.
        lineView.setMovementMethod(ScrollingMovementMethod.getInstance());
        lineView.setText(lineId);
        closeView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dismiss();
            }
        });

        lineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies lineId and passes the line_copy string along with it; the wechat row
                // below does the same with its own string.
                ClipboardUtils.copyToClipboard(getContext(), lineId, getContext().getString(R.string.line_copy));
            }
        });

        wechatView.setMovementMethod(ScrollingMovementMethod.getInstance());
        wechatView.setText(wechatId);
        wechatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardUtils.copyToClipboard(getContext(), wechatId, getContext().getString(R.string.wechat_copy));
            }
        });
        // Set here so taps outside the card, around the copyable ids, do not close it.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Setters must run before the dialog is first shown, because onCreate reads both ids once.
     */
    public static class Builder {
        LineDialog dialog;

        public Builder(Context context) {
            dialog = new LineDialog(context, R.style.Dialog);
        }

        public Builder setLineId(String lineId) {
            dialog.lineId = lineId;
            return this;
        }

        public Builder setWechatId(String wechatId) {
            dialog.wechatId = wechatId;
            return this;
        }

        public LineDialog build() {
            return dialog;
        }
    }
}
