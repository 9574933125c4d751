/*
 * Shows the about screen: a toolbar titled with the about-us string, the app's version name and
 * channel, and an update status line. onCreate builds VersionView first and then starts an update
 * check whose listener writes into that view, so the view must exist before checkUpdate is called.
 * When an update is found, the status line becomes a red button that starts the download through
 * the same AppUpdater instance. When no update is found, the status line is only made visible.
 */
package com.common.app.ui.wo.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.DeviceUtils;
import com.common.app.common.util.VersionUtils;
import com.common.app.network.response.UpdateInfo;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {

    /**
     * Kept as a field so the click listener set in onUpdateFound can call downloadUpdate on the
     * same instance that reported the update.
     */
    private AppUpdater updateChecker;
    private VersionView versionView;

    public static Intent createIntent(Context context) {
        return new Intent(context, AboutUsActivity.class);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_about_us);
        versionView = new VersionView(this);
        // 检查是否可以更新
        updateChecker = new AppUpdater(this);
        updateChecker.checkUpdate(new AppUpdater.UpdateListener() {
            @Override
            public void onUpdateFound(UpdateInfo info) {
                versionView.showUpdate(info);
                versionView.statusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateChecker.downloadUpdate();
                    }
                });
            }

            @Override
            public void onNoUpdate() {
                versionView.statusView.setVisibility(View.VISIBLE);
            }
        });
    }

    private class VersionView extends ToolbarHelper {
        private TextView versionMsgView;
        private TextView versionNameView;
        private TextView statusView;

        VersionView(Activity activity) {
            super(activity);
            addView(createTitle(getString(R.string.about_us)));
            versionNameView = findViewAlt(R.id.tv_version_name);
            versionMsgView = findView(R.id.tv_version_msg);
            versionMsgView.setMovementMethod(ScrollingMovementMethod.getInstance());
            statusView = findView(R.id.tv_status);
            // The version name gets a leading v and is followed by a space and the channel string.
            versionNameView.setText(String.format("v%s %s", VersionUtils.getVersionName(), DeviceUtils.getChannel()));
        }

        void showUpdate(UpdateInfo info) {
            statusView.setVisibility(View.VISIBLE);
            versionMsgView.setText(info.describe);
            versionMsgView.setVisibility(View.GONE);
            // The status text is the update message, a space, then v and the new version name,
            // shown as white text on a red rounded background.
            statusView.setText(String.format("%s v%s", getString(R.string.app_update_msg), info.versionName));
            statusView.setTextColor(ContextCompat.getColor(self(), R.color.color_white));
            statusView.setBackgroundResource(R.drawable.shape_red_radius_16);
        }
    }
}
