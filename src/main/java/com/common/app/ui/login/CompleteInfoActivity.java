/*
 * Lets the user confirm or edit a nickname after login, prefilled from the Login passed in the
 * intent, and sends it to the server with updateInfo. On success the value the server returns
 * replaces login.nickname, the same Login is passed on to CompleteInfoTwoActivity, and this screen
 * finishes. NicknameHolder owns the input and the Next button, and keeps the button enabled only
 * while the trimmed nickname is non-empty.
 */
package com.common.app.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.KeyboardUtils;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.listener.SimpleTextWatcher;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Login;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CompleteInfoActivity extends BaseActivity {
    /**
     * Read from the "intent_data_key" extra in onCreate, changed in place on success, then handed
     * to the next step.
     */
    private Login login;
    private NicknameHolder nicknameHolder;

    public static Intent createIntent(Context context, Login login) {
        return new Intent(context, CompleteInfoActivity.class).putExtra("intent_data_key",login);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_nickname);
        login = getIntent().getParcelableExtra("intent_data_key");
        // The holder is built after setContentView because its field initializers look up views by
        // id. It is also built before the setText below, so its watcher is already attached and
        // the prefilled nickname runs afterTextChanged, which sets the Next button's state.
        nicknameHolder = new NicknameHolder(this);
        setTitle(R.string.complete_info_one);
        nicknameHolder.nicknameEdit.setText(login.nickname);
        KeyboardUtils.moveCursorToEnd(nicknameHolder.nicknameEdit);
    }

    public void onClickNext(View view){
        submitNickname();
    }

    private void submitNickname() {
        LoadingDialog dialog = DialogUtils.showLoadingDialog(this);
        // Sends the trimmed text, so "  Sam  " goes out as "Sam". The loading dialog is handed to
        // the observer together with the activity.
        RetrofitClient.getInstance().getApi().updateInfo("nickname", nicknameHolder.getNickname())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(this,dialog) {
                    @Override
                    public void onSuccess(Object o) {
                        // The response object is cast to String and taken as the saved nickname,
                        // so a non-String result would throw ClassCastException here.
                        saveNickname((String) o);
                    }

                    public void saveNickname(String nickname){
                        login.nickname = nickname;
                        ActivityNavigator.startActivity(self(), CompleteInfoTwoActivity.createIntent(self(), login));
                        // Finishing after starting the next step takes this screen off the back
                        // stack.
                        finish();
                    }
                });
    }

    private class NicknameHolder extends ToolbarHelper {

        private AppCompatEditText nicknameEdit = findView(R.id.et_nickname);
        private TextView nextButton = findView(R.id.tv_next);

        NicknameHolder(Activity context) {
            super(context);
            bindWatcher();
        }

        void bindWatcher() {
            nicknameEdit.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Runs on every edit, including setText, so whitespace-only input such as "
                    // " disables Next.
                    setNextEnabled(hasNickname());
                }
            });
        }

        String getNickname() {
            return nicknameEdit.getEditableText().toString().trim();
        }

        boolean hasNickname() {
            return !TextUtils.isEmpty(getNickname());
        }

        void setNextEnabled(boolean shouldEnable) {
            nextButton.setEnabled(shouldEnable);
            nextButton.setBackgroundResource(shouldEnable ? R.drawable.shape_red_ff_grad_radius_22 : R.drawable.shape_gray_cc_radius_22);
        }
    }

}
