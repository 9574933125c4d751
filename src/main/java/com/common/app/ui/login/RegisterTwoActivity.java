/*
 * Second registration step: it receives the RegisterBody with phone and SMS code from
 * RegisterActivity, asks for a password and submits the completed body to the register endpoint. A
 * form helper enables the register button only when the trimmed password has at least six
 * characters. The server's Login reply is handled as on the phone login screen. An incomplete
 * profile stores only the token and opens CompleteInfoActivity. A complete one is saved, opens the
 * main screen and posts "login" so every subscribed registration and login screen finishes.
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
import com.common.app.network.body.RegisterBody;
import com.common.app.network.response.Login;
import com.common.app.network.session.UserPrefs;
import com.common.app.ui.MainActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegisterTwoActivity extends BaseActivity {
    private PasswordForm registerForm;
    /**
     * Read from the starting intent in onCreate, and completed with the password just before the
     * register call.
     */
    private RegisterBody registerBody;

    public static Intent newIntent(Context context, RegisterBody registerBody) {
        // The extra key must match the one read in onCreate.
        return new Intent(context, RegisterTwoActivity.class).putExtra("intent_data_key", registerBody);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_two);
        registerBody = (RegisterBody) getIntent().getParcelableExtra("intent_data_key");

        registerForm = new PasswordForm(this);

        setTitle(R.string.register_two);

        EventBus.getDefault().register(this);
    }

    public void onClickRegister(View view) {
        // The password is written into the body at click time, so the latest trimmed field value
        // is what gets sent.
        registerBody.password = registerForm.getPassword();
        register();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Label label) {
        // Finishes when a full login posts "login", including the event posted by this screen's
        // own success branch.
        switch (label.text) {
            case "login":
                finish();
                break;
        }
    }

    private void register() {
        //获取服务端接口
        LoadingDialog progressDialog = DialogUtils.showLoadingDialog(this);
        RetrofitClient.getInstance().getApi().register(registerBody.getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Login>(this, progressDialog) {

                    @Override
                    public void onSuccess(Login login) {
                        handleLogin(login);
                    }

                    public void handleLogin(Login data) {
                        // In the incomplete branch no "login" event is posted, so neither this
                        // screen nor RegisterActivity is closed.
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

    private class PasswordForm extends ToolbarHelper {

        private AppCompatEditText passwordField;
        private TextView registerButton;

        PasswordForm(Activity activity) {
            super(activity);
            passwordField = findViewAlt(R.id.et_password);
            registerButton = findViewAlt(R.id.tv_register);
            bindListeners();
        }

        void bindListeners() {
            // Re-checks the password after each edit and updates the button to match.
            passwordField.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    updateRegisterButton(isPasswordValid());
                }
            });
        }

        String getPassword() {
            return passwordField.getEditableText().toString().trim();
        }

        /**
         * Example: "12345" is too short and disables the button, while "123456" enables it;
         * surrounding spaces do not count because getPassword trims.
         */
        boolean isPasswordValid() {
            if (TextUtils.isEmpty(getPassword())) {
                return false;
            }
            return getPassword().length() >= 6;
        }

        void updateRegisterButton(boolean isEnable) {
            registerButton.setEnabled(isEnable);
            registerButton.setBackgroundResource(isEnable ? R.drawable.shape_red_ff_grad_radius_22 : R.drawable.shape_gray_cc_radius_22);
        }
    }
}
