/*
 * Lets the user edit the "line" profile field. onCreate reads the profile object from the
 * launching intent and pre-fills a single text field with its current value. The toolbar offers
 * cancel and confirm. Confirm trims the input and, if anything is left, passes it to
 * ProfileFieldUpdater under the key "line"; otherwise a toast is shown and nothing is sent.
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

public class EditLineActivity extends BaseActivity {

    private EditLineActivity.TitleBar titleBar;
    private MyInfo info;

    /**
     * The profile goes in as a parcelable extra under "intent_data_key", the same key onCreate
     * reads it back from, so the two strings must stay in sync.
     */
    public static Intent newIntent(Context context, MyInfo info) {
        return new Intent(context, EditLineActivity.class)
                .putExtra("intent_data_key", info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_line);
        // Created after setContentView so that the layout holding the edit field already exists
        // when the constructor looks it up.
        titleBar = new TitleBar(this);

        info = getIntent().getParcelableExtra("intent_data_key");
        try {
            if (info == null) {
                finish();
            }
            // With no saved value the field is left empty instead of being given null text.
            if (info.line == null) {
                return;
            }
            titleBar.editText.setText(info.line);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }

    /**
     * Toolbar wrapper that owns the edit field; its click handlers call the enclosing activity's
     * finish() and self().
     */
    private class TitleBar extends ToolbarHelper {
        private AppCompatEditText editText;
        TitleBar(Activity activity) {
            super(activity);
            addView(createTitle(getString(R.string.line_account)));
            editText = findViewAlt(R.id.et_nickname);
            addLeftView(createTitleWithColor(getString(R.string.cancel), R.color.color_AAAAAA), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            addRightView(createTitleWithColor(getString(R.string.confirm),R.color.color_ff3a61), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getText() trims, so input made only of spaces counts as empty and gets the
                    // toast.
                    if (!TextUtils.isEmpty(getText())) {
                        ProfileFieldUpdater.updateField(self(), "line",
                                getText());
                    } else {
                        ToastUtils.show(self(),R.string.line_is_not_null);
                    }
                }
            });
        }

        /**
         * Trimmed text of the field; confirm calls it twice, once to test for empty and once to
         * send.
         */
        String getText() {
            return editText.getEditableText().toString().trim();
        }
    }

}
