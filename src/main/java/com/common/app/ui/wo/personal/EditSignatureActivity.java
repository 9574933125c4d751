/*
 * Lets the user edit the signature text. The current signature from the profile passed in the
 * intent pre-fills the field. Confirm runs isValid and, if it passes, sends the trimmed text to
 * ProfileFieldUpdater under "signature". Unlike the nickname screen, an empty value is allowed
 * through, so the signature can be cleared.
 */
package com.common.app.ui.wo.personal;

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
import com.common.app.common.util.ToastUtils;
import com.common.app.network.response.MyInfo;

public class EditSignatureActivity extends BaseActivity {

    private EditSignatureActivity.TitleBar titleBar;
    private MyInfo info;

    /**
     * The profile is passed as a parcelable extra under the key that onCreate reads.
     */
    public static Intent newIntent(Context context, MyInfo info) {
        return new Intent(context, EditSignatureActivity.class)
                .putExtra("intent_data_key", info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_signature);
        titleBar = new TitleBar(this);

        info = getIntent().getParcelableExtra("intent_data_key");
        // With no profile there is nothing to edit, so the screen closes, and the return stops the
        // field access below from running.
        if (info == null) {
            finish();
            return;
        }

        // A null signature leaves the field blank rather than setting null text.
        if (info.signature != null) {
            titleBar.editText.setText(info.signature);
        }

    }

    private class TitleBar extends ToolbarHelper {
        private AppCompatEditText editText;
        TitleBar(Activity activity) {
            super(activity);
            addView(createTitle(getString(R.string.signature)));
            editText = findViewAlt(R.id.et_signature);
            addLeftView(createTitleWithColor(getString(R.string.cancel), R.color.color_AAAAAA), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            addRightView(createTitleWithColor(getString(R.string.confirm),R.color.color_ff3a61), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isValid shows its own toast on failure, so no else branch is needed here.
                    if (isValid()) {
                        ProfileFieldUpdater.updateField(self(), "signature",
                                getText());
                    }
                }
            });
        }

        String getText() {
            return editText.getEditableText().toString().trim();
        }

        // An empty signature is accepted; otherwise it needs at least five characters.
        boolean isValid() {
            if (TextUtils.isEmpty(getText())) return true;

            // Length is measured after trimming, e.g. "  abcd  " becomes "abcd", length 4, which
            // is rejected with a toast; "abcde" passes.
            if (getText().length() < 5) {
                ToastUtils.show(self(), R.string.signature_min_five);
                return false;
            }

            return true;
        }
    }

}
