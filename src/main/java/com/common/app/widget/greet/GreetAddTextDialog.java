/*
 * Shows a dialog with a text field and cancel and confirm buttons, and hands confirmed text to a
 * listener. Confirming blank or whitespace-only text shows a hint toast and keeps the dialog open.
 * Otherwise the trimmed text goes to the listener and the dialog closes. Instances come only from
 * Builder, because the constructor is private. Builder applies the R.style.Dialog theme and stores
 * the listener before the dialog is shown, and onCreate wires the views.
 */
package com.common.app.widget.greet;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.common.app.R;
import com.common.app.common.util.ToastUtils;

public class GreetAddTextDialog extends Dialog {

    private AppCompatEditText contentEdit;
    private TextView cancelButton;
    private TextView confirmButton;

    private GreetAddTextDialog.OnTextSubmitListener listener;


    public interface OnTextSubmitListener {

        void onSubmit(String text);
    }

    private GreetAddTextDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_greet_add_text_dialog);
        contentEdit = findViewById(R.id.et_content);
        cancelButton = findViewById(R.id.tv_cancel);
        confirmButton = findViewById(R.id.tv_confirm);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check uses the trimmed text, so input of spaces only counts as empty.
                if (TextUtils.isEmpty(getInputText())) {
                    ToastUtils.show(getContext(), R.string.greet_input_hint);
                    return;
                }
                // The listener is optional; without one, confirm just closes the dialog.
                if (null != listener) {
                    listener.onSubmit(getInputText());
                }
                dismiss();
            }
        });
    }

    private String getInputText() {
        return contentEdit.getEditableText().toString().trim();
    }

    public static class Builder {
        GreetAddTextDialog dialog;

        public Builder(Context context) {
            // The dialog is created here, so each Builder yields exactly one instance, returned by
            // build.
            dialog = new GreetAddTextDialog(context, R.style.Dialog);
        }

        /**
         * Writes straight into the dialog's private field, which the nested class can reach;
         * setting it again replaces the earlier listener.
         */
        public GreetAddTextDialog.Builder setOnSubmitListener(GreetAddTextDialog.OnTextSubmitListener listener) {
            dialog.listener = listener;
            return this;
        }

        public GreetAddTextDialog build() {
            return dialog;
        }

    }
}
