/*
 * Phone-and-password sign-in screen opened from the login screen. An inner form helper watches
 * both fields and enables the login button only when the phone is non-empty and the trimmed
 * password has at least six characters; the click then sends both trimmed values to the server.
 * The reply is handled like the other login screens. An incomplete profile stores only the token
 * and opens CompleteInfoActivity. A complete one is saved, opens the main screen and posts the
 * "login" event that closes every subscribed login screen.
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
import com.common.app.common.widget.LoadingDialog;
import com.common.app.event.Label;
import com.common.app.listener.SimpleTextWatcher;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Login;
import com.common.app.network.session.UserPrefs;
import com.common.app.ui.MainActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhoneLoginActivity extends BaseActivity {

    private PhoneLoginForm loginForm;

    public static Intent newIntent(Context context) {
        return new Intent(context, PhoneLoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);

        // Guarded with isRegistered because EventBus throws when the same subscriber is registered
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Built after setContentView, since its constructor looks up the phone, password and login
        // views by id and attaches watchers to them.
        loginForm = new PhoneLoginForm(this);
        setTitle(R.string.login);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Label label) {
        // Closes this screen when a full login from any screen posts "login".
        switch (label.text) {
            case "login":
                finish();
                break;
        }
    }

    public void onClick2ForgetPwd(View view) {
        ActivityNavigator.startActivity(this, ForgetPasswordActivity.createIntent(this));
    }

    public void onClick2Register(View view) {
        ActivityNavigator.startActivity(this, RegisterActivity.newIntent(this));
    }

    public void onClickLogin(View view) {
        // No validation here; once either field has been edited, the watchers keep the button
        // disabled unless isFormValid holds.
        loginByPhone();
    }

    private void loginByPhone() {
        //获取服务端接口
        LoadingDialog progressDialog = DialogUtils.showLoadingDialog(this);
        RetrofitClient.getInstance().getApi().loginByPhone(loginForm.getPhone(), loginForm.getPassword())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Login>(this, progressDialog) {

                    @Override
                    public void onSuccess(Login login) {
                        handleLogin(login);
                    }

                    public void handleLogin(Login data) {
                        // Unlike the Facebook path, an incomplete profile always goes to
                        // CompleteInfoActivity; no nickname check is made.
                        if (data.is_completed == 0) {
                            UserPrefs.getInstance().setToken(data.token);
                            ActivityNavigator.startActivity(self(), CompleteInfoActivity.createIntent(self(), data));
                        } else {
                            // 已经登录输入过了
                            UserPrefs.getInstance().saveLogin(data);
                            ActivityNavigator.startActivity(self(), MainActivity.createIntent(self()));
                            EventBus.getDefault().post(new Label("login"));
                            finish();
                        }
                    }
                });
    }

    /**
     * Holds the form views and keeps the login button's enabled state and background in step with
     * the two fields.
     */
    private class PhoneLoginForm extends ToolbarHelper {

        private AppCompatEditText phoneField;
        private AppCompatEditText passwordField;
        private TextView loginButton;

        PhoneLoginForm(Activity activity) {
            super(activity);
            phoneField = findViewAlt(R.id.et_phone);
            passwordField = findViewAlt(R.id.et_password);
            loginButton = findViewAlt(R.id.tv_login);
            bindListeners();
        }

        /**
         * Both watchers run the same full check after every edit, so the button reflects both
         * fields, not only the one just changed.
         */
        void bindListeners() {
            phoneField.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    updateLoginButton(isFormValid());
                }
            });

            passwordField.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    updateLoginButton(isFormValid());
                }
            });
        }

        /**
         * Trimmed, so surrounding spaces never reach the server, and an all-space phone counts as
         * empty.
         */
        String getPhone() {
            return phoneField.getEditableText().toString().trim();
        }

        String getPassword() {
            return passwordField.getEditableText().toString().trim();
        }

        /**
         * Example: password "  abc12 " trims to "abc12", length 5, so the form is invalid;
         * "abc123" passes if the phone is non-empty.
         */
        boolean isFormValid() {
            if (TextUtils.isEmpty(getPhone())) {
                return false;
            }
            if (TextUtils.isEmpty(getPassword())) {
                return false;
            }
            return getPassword().length() >= 6;
        }

        /**
         * Enabled state and background are always switched together by this one method.
         */
        void updateLoginButton(boolean isEnable) {
            loginButton.setEnabled(isEnable);
            loginButton.setBackgroundResource(isEnable ? R.drawable.shape_red_ff_grad_radius_22 : R.drawable.shape_gray_cc_radius_22);
        }
    }
}
