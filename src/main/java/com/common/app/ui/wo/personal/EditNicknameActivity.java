/*
 * Lets the user edit the nickname. The profile object from the launching intent supplies the
 * current value shown in the text field. Confirm trims the input and sends it to
 * ProfileFieldUpdater under "nickname" when it is not empty; an empty or all-space input shows a
 * toast instead. Cancel simply closes the screen.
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

public class EditNicknameActivity extends BaseActivity {

    private EditNicknameActivity.TitleBar titleBar;
    private MyInfo info;

    /**
     * The extra key must match the one read in onCreate.
     */
    public static Intent newIntent(Context context, MyInfo info) {
        return new Intent(context, EditNicknameActivity.class)
                .putExtra("intent_data_key", info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_name);
        // Must come after setContentView, because the toolbar constructor looks up the edit field
        // in the inflated layout.
        titleBar = new TitleBar(this);

        info = getIntent().getParcelableExtra("intent_data_key");
        // Without a profile the screen stays open with an empty field, and confirm still works on
        // whatever is typed.
        if (info == null) return;

        titleBar.editText.setText(info.nickname);

    }

    private class TitleBar extends ToolbarHelper {
        private AppCompatEditText editText;
        TitleBar(Activity activity) {
            super(activity);
            addView(createTitle(getString(R.string.edit_nickname)));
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
                    // Because getText() trims, "   " is treated as empty and rejected with the
                    // toast.
                    if (!TextUtils.isEmpty(getText())) {
                        ProfileFieldUpdater.updateField(self(), "nickname",
                                getText());
                    } else {
                        ToastUtils.show(self(),R.string.nickname_not_null);
                    }
                }
            });
        }

        /**
         * Trimmed field text, read fresh on each call.
         */
        String getText() {
            return editText.getEditableText().toString().trim();
        }
    }

}
