/*
 * Second step of a password reset. It takes the RegisterBody carrying phone and SMS code from
 * ForgetPasswordActivity, adds the trimmed password, and sends the body's getForm() to
 * resetPassword. On success it posts a "forget_pwd" Label, which makes the still-open first step
 * finish, and then finishes itself, so both reset screens close. PasswordHolder enables the submit
 * button only for a trimmed password of at least six characters.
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
import com.common.app.common.util.DialogUtils;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.event.Label;
import com.common.app.listener.SimpleTextWatcher;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.RegisterBody;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class ForgetPasswordTwoActivity extends BaseActivity {
    /**
     * Read from the "intent_data_key" extra; only its password field is set on this screen.
     */
    private RegisterBody registerBody;
    private PasswordHolder passwordHolder;

    public static Intent createIntent(Context context, RegisterBody registerBody) {
        return new Intent(context, ForgetPasswordTwoActivity.class).putExtra("intent_data_key",registerBody);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_two);
        registerBody = getIntent().getParcelableExtra("intent_data_key");
        passwordHolder = new PasswordHolder(this);
        setTitle(R.string.forget_password_two);
    }

    public void onClickRegister(View view) {
        // The password is copied into the body at click time, just before the request is built
        // from getForm().
        registerBody.password = passwordHolder.getPassword();
        submitPassword();
    }

    private void submitPassword() {
        LoadingDialog dialog = DialogUtils.showLoadingDialog(this);
        RetrofitClient.getInstance().getApi().resetPassword(registerBody.getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(this, dialog) {
                    @Override
                    public void onSuccess(Object o) {
                        // Posted before finish so that ForgetPasswordActivity, which is still
                        // registered, finishes as well.
                        EventBus.getDefault().post(new Label("forget_pwd"));
                        finish();
                    }
                });
    }

    private class PasswordHolder extends ToolbarHelper {

        private AppCompatEditText passwordInput = findView(R.id.et_password);
        private TextView registerButton = findView(R.id.tv_register);

        PasswordHolder(Activity context) {
            super(context);
            bindWatcher();
        }

        void bindWatcher() {
            passwordInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Checked on every edit: "abcde" keeps the button disabled and "abcdef"
                    // enables it.
                    setRegisterEnabled(isPasswordValid());
                }
            });
        }

        String getPassword() {
            // Trims the input, so "  abc12  " counts as five characters and does not pass the
            // length check.
            return passwordInput.getEditableText().toString().trim();
        }

        boolean isPasswordValid() {
            if (TextUtils.isEmpty(getPassword())) {
                return false;
            }
            return getPassword().length() >= 6;
        }

        void setRegisterEnabled(boolean shouldEnable) {
            registerButton.setEnabled(shouldEnable);
            registerButton.setBackgroundResource(shouldEnable ? R.drawable.shape_red_ff_grad_radius_22 : R.drawable.shape_gray_cc_radius_22);
        }
    }
}
