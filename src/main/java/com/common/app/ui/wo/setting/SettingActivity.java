/*
 * Settings screen that reads the user's MyInfo from the launching intent and mirrors its camera
 * and do-not-disturb flags into two checkable rows, hiding both rows for anchor accounts. Tapping
 * a row sends a typed request to the server. The response is written back into MyInfo, the camera
 * flag also goes into UserPrefs, and the rows are redrawn. The notification row is rebuilt on
 * every resume, because the system notification setting can change while the user is elsewhere.
 * The remaining handlers open related screens or, after a confirmation, log out and return to the
 * login screen.
 */
package com.common.app.ui.wo.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.common.app.R;
import com.common.app.common.activity.WebViewActivity;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.ActivityStack;
import com.common.app.common.util.AppUtils;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.base.BaseUrlConfig;
import com.common.app.network.response.MyInfo;
import com.common.app.network.response.SettingInfo;
import com.common.app.network.session.UserPrefs;
import com.common.app.network.RetrofitClient;
import com.common.app.ui.MainActivity;
import com.common.app.ui.login.LoginActivity;

public class SettingActivity extends BaseActivity {
    private SettingHeader headerView;
    /**
     * Read by both the activity and its header. It can be null if the intent carried no extra, and
     * in that case refreshSwitches leaves the rows as they are.
     */
    private MyInfo myInfo;

    /**
     * The extra key here must match the one read in onCreate.
     */
    public static Intent newIntent(Context context, MyInfo myInfo) {
        return (new Intent(context, SettingActivity.class)).putExtra("intent_data_key", myInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_setting);
        // The header must exist before refreshSwitches runs, and myInfo must be read before it as
        // well, which is why refreshSwitches is the last step.
        this.headerView = new SettingActivity.SettingHeader(this);
        this.myInfo = this.getIntent().getParcelableExtra("intent_data_key");
        this.headerView.refreshSwitches();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.headerView.refreshNotice();
    }

    public void onClickLogout(View view) {
        (new CommonDialog.Builder(this)).setTitle(this.getString(R.string.logot_msg)).setConfirmListener(new CommonDialog.ButtonListener() {
            @Override
            public void onButtonClick(CommonDialog dialog, View v) {
                UserPrefs.getInstance().logout();
                ActivityStack.getInstance().finishAllExcept(MainActivity.class);
                ActivityNavigator.startActivity(SettingActivity.this.self(), LoginActivity.newIntent(SettingActivity.this.self()));
            }
        }).create().show();
    }

    public void onClick2Disclaimer(View view) {
        ActivityNavigator.startActivity(this, WebViewActivity.createIntent(this, new WebViewActivity.WebData(this.getString(R.string.h5_disclaimer), BaseUrlConfig.Disclaimer)));
    }

    public void onClick2Blacklist(View view) {
        ActivityNavigator.startActivity(this, BlacklistActivity.createIntent(this));
    }

    public void onClick2Feedback(View view) {
        ActivityNavigator.startActivity(this, FeedBackActivity.createIntent(this));
    }

    public void onClick2AboutUs(View view) {
        ActivityNavigator.startActivity(this, AboutUsActivity.createIntent(this));
    }

    public void onClickOpenCamera(View view) {
        // Type 1 is the camera setting, as the loadSetting comment describes.
        this.loadSetting(1);
    }

    // type 1 toggles the camera switch, type 2 the do-not-disturb switch
    private void loadSetting(int type) {
        // The loading dialog is handed to the observer together with this activity.
        final LoadingDialog dialog = DialogUtils.showLoadingDialog(this);
        RetrofitClient.getInstance().getApi().getSetting(type).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new BaseObserver(this, dialog) {
            @Override
            public void onSuccess(Object o) {
                this.updateSettings((SettingInfo) o);
            }

            public void updateSettings(SettingInfo respond) {
                // Both flags are copied from the response whichever type was sent, so both rows
                // follow the server's values after either tap.
                SettingActivity.this.myInfo.camera = respond.camera;
                SettingActivity.this.myInfo.wurao = respond.wurao;
                // Only the camera flag is persisted in UserPrefs. The do-not-disturb flag is kept
                // only in myInfo.
                UserPrefs.getInstance().setCameraOpen(respond.camera);
                SettingActivity.this.headerView.refreshSwitches();
            }
        });
    }

    public void onClick2Bind(View v) {
        ActivityNavigator.startActivity(this.self(), BindActivity.createIntent(this.self()));
    }

    public void onClickOpenWuRao(View view) {
        // Type 2 is the do-not-disturb setting.
        this.loadSetting(2);
    }

    private class SettingHeader extends ToolbarHelper {
        private AppCompatCheckedTextView cameraSwitch;
        private AppCompatCheckedTextView wuRaoSwitch;
        private TextView noticeStatus;

        SettingHeader(Activity context) {
            super(context);
            this.addView(this.createTitle(SettingActivity.this.getString(R.string.setting)));
            this.cameraSwitch = this.findViewAlt(R.id.tv_open_camera);
            this.noticeStatus = this.findViewAlt(R.id.tv_notice_status);
            this.wuRaoSwitch = this.findViewAlt(R.id.tv_wu_rao);
        }

        /**
         * Reads the system notification state on each call. When notifications are enabled, the
         * row shows the opened text with no arrow. When they are not, it shows the not-opened text
         * with a right arrow, and a tap opens the system notification settings.
         */
        void refreshNotice() {
            final boolean enabled = AppUtils.areNotificationsEnabled();
            if (enabled) {
                this.noticeStatus.setText(R.string.opened);
                this.noticeStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                this.noticeStatus.setText(R.string.not_opened);
                this.noticeStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_arrow_right, 0);
            }

            // The listener captures enabled as it was at refresh time. It stays accurate because
            // onResume calls this method again after the user comes back from the system settings.
            this.noticeStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!enabled) {
                        AppUtils.openNotificationSettings();
                    }

                }
            });
        }

        void refreshSwitches() {
            if (SettingActivity.this.myInfo != null) {
                // A flag counts as on only when its string is exactly "1". Null, "0" or any other
                // value leaves the row unchecked.
                this.cameraSwitch.setChecked(TextUtils.equals(SettingActivity.this.myInfo.camera, "1"));
                this.cameraSwitch.setVisibility(SettingActivity.this.myInfo.isAnchor() ? View.GONE : View.VISIBLE);
                this.wuRaoSwitch.setVisibility(SettingActivity.this.myInfo.isAnchor() ? View.GONE : View.VISIBLE);
                this.wuRaoSwitch.setChecked(TextUtils.equals(SettingActivity.this.myInfo.wurao, "1"));
            }

        }
    }
}
