/*
 * Startup screen that hides the status bar and asks for READ_PHONE_STATE. On grant it routes to
 * MainActivity if UserPrefs reports a login, or to LoginActivity otherwise.
 */
package com.common.app.ui;

import android.Manifest;
import android.os.Bundle;

import com.common.app.common.base.BaseActivity;
import com.common.app.common.permission.PermissionUtils;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.StatusBarUtils;
import com.common.app.network.session.UserPrefs;
import com.common.app.ui.login.LoginActivity;

public class LoadingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.hideStatusBar(this);

        requestPhoneStateAndStart();
    }

    /**
     * Both callbacks finish this activity. After a grant it first starts the next screen, so the
     * loading screen leaves the back stack. A denial only finishes, with or without neverAsk, so
     * no next screen is opened.
     */
    private void requestPhoneStateAndStart() {
        PermissionUtils.requestPermission(this, Manifest.permission.READ_PHONE_STATE,
                new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted(String permission) {
                // 登录
                if (UserPrefs.getInstance().isLogin()) {
                    ActivityNavigator.startActivity(self(), MainActivity.createIntent(self()));
                } else {
                    ActivityNavigator.startActivity(self(), LoginActivity.newIntent(self()));
                }
                finish();
            }
            @Override
            public void onDenied(String permission, boolean neverAsk) {
                finish();
            }
        });
    }

    @Override
    protected boolean showsBarrage() {
        return false;
    }

}
