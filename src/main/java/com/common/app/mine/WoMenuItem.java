/*
 * Defines the entries of the "mine" menu, each with an icon and a title, and opens the matching
 * screen when one is tapped. Titles are read from app resources when the enum is first loaded, so
 * App.getInstance() must already return the application by then. getItems and getDefaultItems
 * return the ordered entry lists to show. handleClick sends each entry to its activity, web page,
 * permission request or the recharge router.
 */
package com.common.app.mine;

import android.Manifest;
import android.content.Context;
import android.view.View;

import com.common.app.R;
import com.common.app.common.activity.WebViewActivity;
import com.common.app.common.permission.PermissionUtils;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.network.base.BaseUrlConfig;
import com.common.app.network.response.MyInfo;
import com.common.app.ui.App;
import com.common.app.ui.home.details.EvaluateListActivity;
import com.common.app.ui.wo.anchor.AnchorSetPriceActivity;
import com.common.app.ui.wo.beauty.BeautySettingActivity;
import com.common.app.ui.wo.dynamic.MyDynamicActivity;
import com.common.app.ui.wo.lv.LvUpgradeActivity;
import com.common.app.ui.wo.personal.PersonalActivity;
import com.common.app.ui.wo.rank.IncomeRankActivity;
import com.common.app.ui.wo.setting.SettingActivity;
import com.common.app.ui.wo.task.TaskActivity;
import com.common.app.ui.wo.union.UnionActivity;
import com.common.app.ui.wo.union.greet.GreetSettingActivity;

import java.util.Arrays;
import java.util.List;

public enum WoMenuItem {
    /**
     * The titles are resolved once, when the enum is first loaded; a later language change does
     * not update them.
     */
    WO_INFO (R.drawable.mine_profile, getString(R.string.wo_profile)),
    WO_RECHARGE_ROSE (R.drawable.mine_recharge_rose, getString(R.string.recharge_rose)),
    WO_DYNAMIC (R.drawable.mine_moving, getString(R.string.my_dynamic)),
    WO_LV (R.drawable.mine_grade, getString(R.string.wo_lv_details)),
    WO_UNION (R.drawable.mine_union, getString(R.string.wo_union)),
    WO_COLLEGE (R.drawable.mine_anchor_college, getString(R.string.wo_anchor_college)),
    WO_INCOME_RANK (R.drawable.mine_income_ranking, getString(R.string.wo_income_rank)),
    WO_TASK (R.drawable.mine_task, getString(R.string.my_task)),
    WO_BEAUTY_SETTING (R.drawable.mine_beauty_site, getString(R.string.beauty_setting)),
    WO_SYSTEM_SETTING (R.drawable.mine_system_settings, getString(R.string.system_setting)),
    WO_GREET (R.drawable.mine_greet, getString(R.string.wo_greet_auto)),
    WO_PRICE_SETTING(R.drawable.mine_set_price, getString(R.string.wo_set_price)),
    WO_EVALUATION(R.drawable.mine_user_evaluation, getString(R.string.wo_user_evaluation));

    public int iconRes;
    public String title;

    WoMenuItem(int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }


    /**
     * Must be static so the constant arguments above can call it while the enum is being built.
     */
    private static String getString(int id) {
        return App.getInstance().getString(id);
    }


    /**
     * Opens the screen for the tapped entry. Several screens receive info, so info must not be
     * null there.
     */
    public static void handleClick(View view, WoMenuItem item, MyInfo info) {
        Context context = view.getContext();
        switch (item) {
            case WO_INFO:
                ActivityNavigator.startActivity(context, PersonalActivity.newIntent(context));
                break;
            case WO_RECHARGE_ROSE:
                // Recharge makes a network request first, so the screen opens only after the
                // reply.
                RechargeRouter.startRecharge(view);
                break;
            case WO_DYNAMIC:
                ActivityNavigator.startActivity(context, MyDynamicActivity.createIntent(context, info));
                break;
            case WO_LV:
                ActivityNavigator.startActivity(context, LvUpgradeActivity.newIntent(context, info));
                break;
            case WO_UNION:
                ActivityNavigator.startActivity(context, UnionActivity.createIntent(context));
                break;
            case WO_COLLEGE:
                // The college entry opens a web page whose title is the same string used for the
                // menu entry.
                ActivityNavigator.startActivity(context, WebViewActivity.createIntent(context,
                        new WebViewActivity.WebData(getString(R.string.wo_anchor_college), BaseUrlConfig.ANCHOR_COLLEGE)));
                break;
            case WO_INCOME_RANK:
                ActivityNavigator.startActivity(context, IncomeRankActivity.newIntent(context));
                break;
            case WO_TASK:
                ActivityNavigator.startActivity(context, TaskActivity.createIntent(context));
                break;
            case WO_BEAUTY_SETTING:
                // The beauty settings screen opens only once the CAMERA permission is granted; a
                // denial does nothing.
                PermissionUtils.requestPermission(context, Manifest.permission.CAMERA, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted(String name) {
                        ActivityNavigator.startActivity(context, BeautySettingActivity.createIntent(context));
                    }

                    @Override
                    public void onDenied(String name, boolean never) {

                    }
                });
                break;
            case WO_SYSTEM_SETTING:
                ActivityNavigator.startActivity(context, SettingActivity.newIntent(context, info));
                break;
            case WO_GREET:
                ActivityNavigator.startActivity(context, GreetSettingActivity.newIntent(context));
                break;
            case WO_PRICE_SETTING:
                ActivityNavigator.startActivity(context, AnchorSetPriceActivity.createIntent(context, info));
                break;
            case WO_EVALUATION:
                ActivityNavigator.startActivity(context, EvaluateListActivity.newIntent(context, info));
                break;
            default:
                break;
        }
    }

    /**
     * The two lists differ only in WO_COLLEGE, which appears after WO_UNION when isUnion is true,
     * giving 13 entries instead of 12; system settings is last in both.
     */
    public static List<WoMenuItem> getItems(boolean isUnion) {
        if (isUnion) {
            // Arrays.asList returns a fixed-size list, so callers cannot add or remove entries.
            return Arrays.asList(WO_INFO, WO_RECHARGE_ROSE, WO_DYNAMIC, WO_LV,
                    WO_UNION, WO_COLLEGE, WO_INCOME_RANK, WO_TASK,
                    WO_BEAUTY_SETTING, WO_GREET, WO_PRICE_SETTING, WO_EVALUATION, WO_SYSTEM_SETTING);
        } else {
            return Arrays.asList(WO_INFO, WO_RECHARGE_ROSE, WO_DYNAMIC, WO_LV,
                    WO_UNION, WO_INCOME_RANK, WO_TASK,
                    WO_BEAUTY_SETTING, WO_GREET, WO_PRICE_SETTING, WO_EVALUATION, WO_SYSTEM_SETTING);
        }
    }

    /**
     * A shorter list of seven entries, with no union, college, task, greet, price or evaluation
     * entries, and with beauty settings placed before income rank.
     */
    public static List<WoMenuItem> getDefaultItems() {
        return Arrays.asList(WO_INFO, WO_RECHARGE_ROSE, WO_DYNAMIC, WO_LV,
                WO_BEAUTY_SETTING, WO_INCOME_RANK, WO_SYSTEM_SETTING);
    }
}
