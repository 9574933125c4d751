/*
 * Edits an email address and hands it back to the caller. The "intent_data_key" string pre-fills
 * the input. Cancel finishes with no result, while confirm runs validate and, only if it passes,
 * returns the trimmed address under "result_intent_data" with RESULT_OK.
 */
package com.common.app.ui.wo.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.EmailUtils;
import com.common.app.common.util.ToastUtils;

public class EditUnionEmailActivity extends BaseActivity {
    public static Intent createIntent(final Context from, String email) {
        return new Intent(from, EditUnionEmailActivity.class)
                .putExtra("intent_data_key", email);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_union_des);
        EditUnionEmailView holder = new EditUnionEmailView(this);
        holder.emailInput.setText(getIntent().getStringExtra("intent_data_key"));
    }

    private class EditUnionEmailView extends ToolbarHelper {
        private AppCompatEditText emailInput;

        EditUnionEmailView(Activity v) {
            super(v);
            addView(createTitle(getString(R.string.email)));
            emailInput = findViewAlt(R.id.et_union_email);
            addLeftView(createTitleWithColor(getString(R.string.cancel), R.color.color_AAAAAA), new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    finish();
                }
            });
            addRightView(createTitleWithColor(getString(R.string.confirm), R.color.color_ff3a61), new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (validate()) {
                        setResult(RESULT_OK, new Intent().putExtra("result_intent_data", getEmail()));
                        finish();
                    }
                }
            });
        }

        /**
         * Trimmed, so surrounding spaces neither count as input nor reach the caller.
         */
        String getEmail() {
            return emailInput.getEditableText().toString().trim();
        }

        /**
         * An empty field and a malformed address get separate messages. The empty check runs
         * first, so blank input never reaches EmailUtils.
         */
        boolean validate() {
            if (TextUtils.isEmpty(getEmail())) {
                ToastUtils.show(self(), R.string.please_input_email);
                return false;
            }
            if (!EmailUtils.isValidEmail(getEmail())) {
                ToastUtils.show(self(), R.string.please_check_email);
                return false;
            }
            return true;
        }
    }
}
