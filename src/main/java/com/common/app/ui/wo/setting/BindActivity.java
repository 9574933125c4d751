/*
 * Shows which account types the current user has bound and lets them bind a phone number or a
 * Facebook account. All status comes from UserPrefs. BindStatusView.refreshStatus reads the
 * nickname, login type, phone and Facebook fields and rewires the click listeners; it runs on
 * construction, on every onResume and after a successful bind. On the Facebook path, the bind
 * label starts a Facebook login and the result comes back through onActivityResult into
 * callbackManager. The registered callback then sends the token to bindFacebook, and the returned
 * Facebook value is stored before the view refreshes.
 */
package com.common.app.ui.wo.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Login;
import com.common.app.network.session.UserPrefs;
import com.orhanobut.logger.Logger;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 绑定账号·绑定账号
 */
public class BindActivity extends BaseActivity {

    private BindStatusView statusView;
    /**
     * Created before registerCallback in onCreate, and onActivityResult forwards to it, so it must
     * be set before any Facebook login result arrives.
     */
    private CallbackManager callbackManager;

    public static Intent createIntent(Context context) {
        return new Intent(context, BindActivity.class);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_bind_account);
        statusView = new BindStatusView(this);
        // Facebook 回调
        callbackManager = CallbackManager.Factory.create();
        // Only onSuccess does more than log; cancel and error leave the stored binding and the
        // view unchanged.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                Logger.d("facebook info:" + result.getAccessToken().getToken());
                bindFacebook(result.getAccessToken().getToken());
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

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on resume picks up a phone number bound or changed in BindPhoneActivity,
        // which writes it to UserPrefs before finishing.
        statusView.refreshStatus();
    }

    private void bindFacebook(String token) {
        LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // which the view updates in handleLogin require.
        RetrofitClient.getInstance().getApi()
                .bindFacebook(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Login>(this, loadingDialog) {
                    @Override
                    public void onSuccess(Login data) {
                        handleLogin(data);
                    }

                    public void handleLogin(Login login) {
                        // Only the facebook field of the response is stored; the refresh then
                        // switches the Facebook label to bound and removes its click listener.
                        UserPrefs.getInstance().setFacebook(login.facebook);
                        statusView.refreshStatus();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Logs out of the login session held by the Facebook LoginManager when this screen is
        // destroyed.
        LoginManager.getInstance().logOut();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result to the callback manager, which dispatches Facebook login results
        // to the callback registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class BindStatusView extends ToolbarHelper {
        private TextView nicknameView;
        private TextView loginTypeView;
        private TextView phoneStatusView;
        private TextView facebookStatusView;

        BindStatusView(Activity activity) {
            super(activity);
            addView(createTitle(getString(R.string.binding_account)));
            nicknameView = findViewAlt(R.id.tv_nickname);
            loginTypeView = findViewAlt(R.id.tv_login_type);
            phoneStatusView = findViewAlt(R.id.tv_bind_phone_status);
            facebookStatusView = findViewAlt(R.id.tv_bind_facebook_status);
            refreshStatus();
        }

        void refreshStatus() {
            nicknameView.setText(UserPrefs.getInstance().getNickname());
            // The login type is compared as a string; any value other than 0, 1 or 2 leaves the
            // previous label text unchanged.
            switch (UserPrefs.getInstance().getLoginType()) {
                // Type 0 shows guest when both phone and Facebook are empty, and account when
                // either one is set.
                case "0":
                    // 未绑定手机号和 FB 时为游客
                    if (TextUtils.isEmpty(UserPrefs.getInstance().getFacebook())
                            && TextUtils.isEmpty(UserPrefs.getInstance().getPhone())) {
                        loginTypeView.setText(R.string.bind_login_type_guest);
                        break;
                    }
                    loginTypeView.setText(R.string.bind_login_type_account);
                    break;
                case "1":
                    loginTypeView.setText(R.string.bind_login_type_phone);
                    break;
                case "2":
                    loginTypeView.setText(R.string.bind_login_type_facebook);
                    break;
            }
            // 绑定的手机号
            if (TextUtils.isEmpty(UserPrefs.getInstance().getPhone())) {
                phoneStatusView.setText(R.string.bind_at_once);
                phoneStatusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.startActivity(self(), BindPhoneActivity.createIntent(self(), "bind_phone"));
                    }
                });
            } else {
                phoneStatusView.setText(String.format("%s >", UserPrefs.getInstance().getMaskedPhone()));
                phoneStatusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.startActivity(self(), BindPhoneActivity.createIntent(self(), "bind_change_phone"));
                    }
                });
            }

            // 绑定的 FB
            if (TextUtils.isEmpty(UserPrefs.getInstance().getFacebook())) {
                facebookStatusView.setText(R.string.bind_at_once);
                facebookStatusView.setTextColor(ContextCompat.getColor(self(), R.color.color_bd1fff));
                facebookStatusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks for the public_profile and email read permissions; the outcome
                        // arrives through onActivityResult and the callback registered in
                        // onCreate.
                        LoginManager.getInstance().logInWithReadPermissions(self(), Arrays.asList("public_profile", "email"));
                    }
                });
            } else {
                facebookStatusView.setText(R.string.bound);
                facebookStatusView.setTextColor(ContextCompat.getColor(self(), R.color.color_AAAAAA));
                // Clearing the listener makes the label inert once bound, because an earlier
                // refresh may have attached the bind listener to this same TextView.
                facebookStatusView.setOnClickListener(null);
            }
        }
    }
}
