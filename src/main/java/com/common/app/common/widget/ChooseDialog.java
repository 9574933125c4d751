/*
 * Shows a dialog with an optional title, up to two choice rows and a cancel row. Each row
 * dismisses the dialog and then calls its listener. ChooseDialogBuilder writes fields straight
 * into one dialog instance. onCreate reads those fields, so they must be set before the dialog is
 * first shown. A choice row appears only when its listener is set.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.common.app.R;

public class ChooseDialog extends BaseDialog {
    private String title;
    private int titleColor;
    private OnChooseListener cancelListener;
    private OnChooseListener oneChooseListener;
    private OnChooseListener twoChooseListener;

    private Context context;

    /**
     * Private, so instances come only from ChooseDialogBuilder.
     */
    private ChooseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_custom_choose_dialog);

        TextView titleView = findViewById(R.id.tv_title);
        TextView cancelView = findViewById(R.id.tv_cancel);
        TextView oneChooseView = findViewById(R.id.tv_one_choose);
        TextView twoChooseView = findViewById(R.id.tv_two_choose);

        // A null or empty title hides the title view. titleColor is treated as a color resource id
        // and applied only when it is positive.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            if (titleColor > 0) {
                titleView.setTextColor(ContextCompat.getColor(context, titleColor));
            }
        }

        oneChooseView.setVisibility(oneChooseListener != null ? View.VISIBLE : View.GONE);
        twoChooseView.setVisibility(twoChooseListener != null ? View.VISIBLE : View.GONE);

        // dismiss runs before the callback, so the listener runs with the dialog already
        // dismissed. This order is the same for all three rows.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onChoose(ChooseDialog.this, v);
                }
            }
        });
        oneChooseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (oneChooseListener != null) {
                    oneChooseListener.onChoose(ChooseDialog.this, v);
                }
            }
        });
        twoChooseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (twoChooseListener != null) {
                    twoChooseListener.onChoose(ChooseDialog.this, v);
                }
            }
        });
    }

    /**
     * Creates one dialog up front with the Dialog style. Each setter changes that dialog and
     * returns the builder for chaining, and create hands back that same instance, so calling
     * create twice yields the same dialog.
     */
    public static class ChooseDialogBuilder {
        ChooseDialog dialog;

        public ChooseDialogBuilder(Context context) {
            dialog = new ChooseDialog(context, R.style.Dialog);
        }

        public ChooseDialogBuilder setTitle(String title) {
            dialog.title = title;
            return this;
        }


        public ChooseDialogBuilder setOneChooseListener(OnChooseListener oneChooseListener) {
            dialog.oneChooseListener = oneChooseListener;
            return this;
        }

        public ChooseDialogBuilder setTwoChooseListener(OnChooseListener twoChooseListener) {
            dialog.twoChooseListener = twoChooseListener;
            return this;
        }

        public ChooseDialog create() {
            return dialog;
        }
    }

    /**
     * The clicked row's view is passed in, so a single listener can tell the rows apart.
     */
    public interface OnChooseListener {
        void onChoose(ChooseDialog dialog, View chooseView);
    }
}
