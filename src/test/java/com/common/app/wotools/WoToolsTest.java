/*
 * Drives the app's Me tab under Robolectric for the income ranking, anchor college, tasks, level
 * details and beauty settings screens. Each test opens the tab as a given user, clicks a row or
 * view, then checks the next started activity's texts, loaded URL or intent extras. Two tests
 * first have a second client send a gift through the backend, so earnings already exist when the
 * tab opens.
 */
package com.common.app.wotools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.webkit.WebView;


import com.common.app.AppTest;
import com.common.app.R;
import com.common.app.common.activity.WebViewActivity;
import com.common.app.ui.MainActivity;
import com.common.app.ui.home.details.PersonalDetailsActivity;
import com.common.app.ui.mine.ProfileFragment;
import com.common.app.ui.mine.WoFragment;
import com.common.app.ui.wo.beauty.BeautySettingActivity;
import com.common.app.ui.wo.lv.LvUpgradeActivity;
import com.common.app.ui.wo.rank.IncomeRankActivity;
import com.common.app.ui.wo.task.TaskActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/** Income ranking, anchor college, tasks, level details, beauty settings. */
public class WoToolsTest extends AppTest {

    @Test
    public void incomeRankListsAnchorsByTodaysEarningsForAnchorOutsideAUnion() {
        // User 1000000002 must not see Anchor college, the case of an anchor outside a union; the
        // gift is sent first so today's ranking already counts it.
        gift("1000000004", "10003", "3");
        MainActivity main = meTab("1000000002", WoFragment.class, Manifest.permission.CAMERA);
        assertFalse(texts(main).contains("Anchor college"));
        tapRow(main, "Income ranking");
        IncomeRankActivity rank = next(IncomeRankActivity.class);
        waitFor("rows", () -> texts(rank).contains("100 roses"));
        // Sofia must rank above Mia, and her earnings must be the very next text after her name,
        // e.g. Sofia at index 4 needs 100 roses at index 5.
        assertTrue(texts(rank).indexOf("Sofia") < texts(rank).indexOf("Mia"));
        assertEquals(texts(rank).indexOf("100 roses") - 1, texts(rank).indexOf("Sofia"));
        tapRow(rank, "Sofia");
        // The row opens a profile whose intent carries 10003, the id the gift went to.
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PersonalDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("10003", details.getStringExtra("intent_data_key"));
    }

    @Test
    public void unionAnchorOpensCollegePageAndSeesAnchorLevel() {
        MainActivity main = meTab("1000000001", WoFragment.class, Manifest.permission.CAMERA);
        tapRow(main, "Anchor college");
        WebViewActivity web = next(WebViewActivity.class);
        WebView view = web.findViewById(R.id.db_activity_wb);
        // Only the prefix is checked, so any lang value passes.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(server.getBaseUrl() + "h5/college.html?lang="));
        assertTrue(texts(web).contains("Anchor college"));
        // The same main activity is used again; a union anchor's level page shows Anchor level.
        tapRow(main, "Level details");
        LvUpgradeActivity lv = next(LvUpgradeActivity.class);
        assertTrue(texts(lv).contains("Anchor level"));
    }

    @Test
    public void tasksListedAndTaskOpensItsPage() {
        MainActivity main = meTab("1000000004", ProfileFragment.class, Manifest.permission.CAMERA);
        main.findViewById(R.id.tv_task).performClick();
        TaskActivity tasks = next(TaskActivity.class);
        waitFor("tasks", () -> texts(tasks).contains("Make a first call"));
        tapRow(tasks, "Complete your profile");
        WebViewActivity web = next(WebViewActivity.class);
        WebView view = web.findViewById(R.id.db_activity_wb);
        // Unlike the college page, this URL is compared whole.
        assertEquals(server.getBaseUrl() + "h5/task_profile.html", shadowOf(view).getLastLoadedUrl());
        assertTrue(texts(web).contains("Complete your profile"));
    }

    @Test
    public void levelDetailsShowRosesLeftToNextLevel() {
        // The gift sender views its own level; only the fixed ends of the progress text are
        // pinned, so the number of roses left may vary, and the text doubles as the failure
        // message.
        gift("1000000004", "10003", "3");
        MainActivity main = meTab("1000000004", ProfileFragment.class, Manifest.permission.CAMERA);
        main.findViewById(R.id.ll_lv).performClick();
        LvUpgradeActivity lv = next(LvUpgradeActivity.class);
        assertTrue(texts(lv).containsAll(java.util.Arrays.asList("LV1", "User level")));
        String progress = ((android.widget.TextView) lv.findViewById(R.id.tv_lv_progress)).getText().toString();
        assertTrue(progress, progress.startsWith("Roses to next level: ") && progress.endsWith(" to 400 roses"));
    }

    @Test
    public void beautySettingsOpenFrontCameraUnderEffectPanel() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Back at index 0 and front at 1, so a last opened id of 1 proves the front camera was
        // chosen, not just the first.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        MainActivity main = meTab("1000000004", ProfileFragment.class, Manifest.permission.CAMERA);
        main.findViewById(R.id.tv_beauty_setting).performClick();
        // Robolectric records started intents without launching them, so the activity is built
        // from that intent and setup() brings it to resumed.
        org.robolectric.android.controller.ActivityController<BeautySettingActivity> c = org.robolectric.Robolectric.buildActivity(
                BeautySettingActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.effect_panel_container).getVisibility());
        // The controller leaves the activity resumed, so its teardown is run by hand.
        c.pause().stop().destroy();
    }

    @Test
    public void beautySettingsOpenTheEffectPanelOnADeviceWithoutCamera() {
        // No camera info is registered in this test, so the panel must show with no camera at all.
        MainActivity main = meTab("1000000004", ProfileFragment.class, Manifest.permission.CAMERA);
        main.findViewById(R.id.tv_beauty_setting).performClick();
        org.robolectric.android.controller.ActivityController<BeautySettingActivity> c = org.robolectric.Robolectric.buildActivity(
                BeautySettingActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.effect_panel_container).getVisibility());
        c.pause().stop().destroy();
    }

    /** A second client (plain REST) sends a gift, so the backend records earnings and spending. */
    private static void gift(String fromPhone, String toLtid, String giftId) {
        // Arguments after the path alternate names and values.
        new Peer(fromPhone).api("gift/send", "ltid", toLtid, "gift_id", giftId);
    }
}
