/*
 * Entry screen for signing in. It gates the phone, Facebook, register and guest paths behind the
 * agreement checkbox, then turns a server Login response into either a profile-completion screen
 * or the main screen. Facebook sign-in is a round trip: the click starts LoginManager, the result
 * returns through onActivityResult into the CallbackManager, and the registered callback sends the
 * Facebook token to the server. After a full login the screen posts a "login" Label on EventBus.
 * This activity and the other login screens subscribe to it and finish, so the whole login stack
 * closes.
 */
package com.common.app.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.common.app.R;
import com.common.app.common.activity.WebViewActivity;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.ActivityStack;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.event.Label;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.base.BaseUrlConfig;
import com.common.app.network.response.Login;
import com.common.app.network.session.UserPrefs;
import com.common.app.ui.MainActivity;
import com.orhanobut.logger.Logger;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity {
    private AppCompatCheckBox agreementCheck;
    /**
     * Created in onCreate before the callback is registered, and fed every activity result in
     * onActivityResult; without that forwarding the Facebook callback would never fire.
     */
    private CallbackManager facebookCallbackManager;

    public static Intent newIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Registered here so onEvent can close this screen when any login path posts the "login"
        // Label.
        EventBus.getDefault().register(this);

        // 初始化facebook用户在登录
        facebookCallbackManager = CallbackManager.Factory.create();
        agreementCheck = findViewById(R.id.cb_choose);
        // Cancel and error only log, so the user stays on this screen and can try again; success
        // exchanges the Facebook access token for a server login.
        LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                Logger.d("facebook info: login success");
                loginWithFacebookToken(result.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                Logger.d("facebook onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Logger.d("facebook onError:" + error.toString());
            }
        });
    }

    /**
     * Time in milliseconds of the last back press that showed the exit hint; it is zero until the
     * first press, so the first press always shows the hint.
     */
    private long lastBackPressTime;

    @Override
    public void onBackPressed() {
        long nowTime = System.currentTimeMillis();
        // Two presses within 2000 ms exit. A press at 10000 records the time and shows the hint;
        // one at 11500 (gap 1500) exits; one at 12500 (gap 2500) only shows the hint again and
        // restarts the window. A gap of exactly 2000 exits.
        if ((nowTime - lastBackPressTime) > 2000) {
            lastBackPressTime = nowTime;
            ToastUtils.show(this, getString(R.string.try_again_exit));
        } else {
            // 退出
            ActivityStack.getInstance().exitApp(this);
        }
    }

    /**
     * Returns false and shows a toast when the agreement box is unticked; the phone, Facebook,
     * register and guest actions all go through this check first.
     */
    private boolean checkAgreementAccepted() {
        if (!agreementCheck.isChecked()) {
            // 请点击勾选同意
            ToastUtils.show(this, R.string.please_read_user_agreement);
            return false;
        }
        return true;
    }

    // 通过facebookToken登录
    private void loginWithFacebookToken(String facebookToken) {
        //获取服务端接口
        LoadingDialog progressDialog = DialogUtils.showLoadingDialog(this);
        // The request runs on an IO thread and the result is delivered on the main thread, so
        // handleLogin may start activities and touch views.
        RetrofitClient.getInstance().getApi().loginByFacebook(facebookToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Login>(this, progressDialog) {

                    @Override
                    public void onSuccess(Login login) {
                        handleLogin(login);
                    }

                    public void handleLogin(Login data) {
                        // When is_completed is 0, only the token is stored, not the full login,
                        // and the user goes to a completion screen: an empty nickname picks
                        // CompleteInfoActivity, otherwise CompleteInfoTwoActivity. This screen
                        // stays open in that branch.
                        if (data.is_completed == 0) {
                            UserPrefs.getInstance().setToken(data.token);
                            if (TextUtils.isEmpty(data.nickname)) {
                                ActivityNavigator.startActivity(self(), CompleteInfoActivity.createIntent(self(), data));
                            } else {
                                ActivityNavigator.startActivity(self(), CompleteInfoTwoActivity.createIntent(self(), data));
                            }
                        } else {
                            // 已经登录输入过了
                            UserPrefs.getInstance().saveLogin(data);
                            // Any other is_completed value saves the whole Login before
                            // MainActivity starts. The "login" event then closes the other login
                            // screens still in the stack.
                            ActivityNavigator.startActivity(self(), MainActivity.createIntent(self()));
                            EventBus.getDefault().post(new Label("login"));
                            finish();
                        }
                    }
                });
    }

    public void onClick2LoginPhone(View view) {
        if (checkAgreementAccepted()) {
            ActivityNavigator.startActivity(this, PhoneLoginActivity.newIntent(this));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Label label) {
        // Finishes only on the "login" text that the full-login branches post; other labels are
        // ignored.
        if ("login".equals(label.text)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the Facebook SDK's current login whenever this screen is destroyed, including
        // after a successful sign-in.
        LoginManager.getInstance().logOut();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to the Facebook CallbackManager so the callback registered in
        // onCreate receives the Facebook login outcome.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClickLoginFacebook(View view) {
        if (checkAgreementAccepted()) {
            // Asks for public_profile and email read permissions; the outcome comes back through
            // onActivityResult.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        }
    }

    public void onClick2UserAgreement(View view) {
        // Opens the user agreement in the app's web view with a localized title; it is not gated
        // by the checkbox, so the user can read it before agreeing.
        ActivityNavigator.startActivity(self(), WebViewActivity.createIntent(self(), new WebViewActivity.WebData(getString(R.string.h5_user_agreement), BaseUrlConfig.User_Agreement)));
    }

    public void onClick2Register(View view) {
        if (checkAgreementAccepted()) {
            ActivityNavigator.startActivity(this, RegisterActivity.newIntent(this));
        }
    }

    public void onClickLoginGuest(View view) {
        if (checkAgreementAccepted()) {
            loginAsGuest();
        }
    }

    private void loginAsGuest() {
        //获取服务端接口
        LoadingDialog progressDialog = DialogUtils.showLoadingDialog(this);
        // Guest login has no completion branch: any successful response is saved as a full login,
        // opens the main screen and closes the login stack through the "login" event.
        RetrofitClient.getInstance().getApi().guestLogin()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Login>(this, progressDialog) {

                    @Override
                    public void onSuccess(Login login) {
                        handleLogin(login);
                    }

                    public void handleLogin(Login data) {
                        UserPrefs.getInstance().saveLogin(data);
                        ActivityNavigator.startActivity(self(), MainActivity.createIntent(self()));
                        EventBus.getDefault().post(new Label("login"));
                        finish();
                    }
                });
    }

    @Override
    protected boolean showsBarrage() {
        return false;
    }
}
