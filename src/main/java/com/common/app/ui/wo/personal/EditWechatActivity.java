/*
 * Lets the user edit the WeChat field. The profile object passed in the launching intent supplies
 * the current value for the text field. Confirm sends the trimmed input to ProfileFieldUpdater
 * under "wechat" when it is not empty and shows a toast otherwise. Cancel closes the screen
 * without saving.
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

public class EditWechatActivity extends BaseActivity {

    private EditWechatActivity.TitleBar titleBar;
    private MyInfo info;

    /**
     * The profile extra key here must match the one read back in onCreate.
     */
    public static Intent newIntent(Context context, MyInfo info) {
        return new Intent(context, EditWechatActivity.class)
                .putExtra("intent_data_key", info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_wechat);
        // Built after setContentView so the edit field can be found in the layout.
        titleBar = new TitleBar(this);

        info = getIntent().getParcelableExtra("intent_data_key");
        // Closing when no profile arrived; the return keeps the setText below from running.
        if (info == null) {
            finish();
            return;
        }

        titleBar.editText.setText(info.wechat);

    }

    private class TitleBar extends ToolbarHelper {
        private AppCompatEditText editText;
        TitleBar(Activity activity) {
            super(activity);
            addView(createTitle(getString(R.string.wechat_num)));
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
                    // The check uses trimmed text, so whitespace-only input is not sent.
                    if (!TextUtils.isEmpty(getText())) {
                        ProfileFieldUpdater.updateField(self(), "wechat",
                                getText());
                    } else {
                        ToastUtils.show(self(),R.string.nickname_not_null);
                    }
                }
            });
        }

        /**
         * Trimmed field text; confirm reads it once to check it and again to send it.
         */
        String getText() {
            return editText.getEditableText().toString().trim();
        }
    }

}
