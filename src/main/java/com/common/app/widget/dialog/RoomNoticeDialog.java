/*
 * Shows a room notice in a scrollable text view with a close icon. The Builder stores the text in
 * a new dialog, and onCreate reads it once when the dialog is first shown. For that reason
 * setNotice must be called before then.
 */
package com.common.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.app.R;

public class RoomNoticeDialog extends Dialog {

    private String notice;

    private RoomNoticeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_custom_room_notice_dialog);
        final TextView contentView = findViewById(R.id.tv_content);
        ImageView closeView = findViewById(R.id.iv_close);

        // Lets a notice longer than the view scroll inside it.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentView.setText(notice);
        closeView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dismiss();
            }
        });
    }

    /**
     * build returns the same instance the constructor made, and a notice left unset stays null.
     */
    public static class Builder {
        RoomNoticeDialog dialog;

        public Builder(Context context) {
            dialog = new RoomNoticeDialog(context, R.style.Dialog);
        }

        public Builder setNotice(String notice) {
            dialog.notice = notice;
            return this;
        }

        public RoomNoticeDialog build() {
            return dialog;
        }
    }
}
