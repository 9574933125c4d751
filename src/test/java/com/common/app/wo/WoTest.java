/*
 * Exercises the me tab for anchors and users, the anchor application, union management, auto
 * greetings and price setting under Robolectric, against AppTest's test backend. Tests open the
 * tab with meTab and the media permissions, tap text, wait for the screen to show it, and then
 * read backend state as the same account through Peer (my, studio/info). Pickers and recorders
 * never really run: answer catches the intent the screen started and returns a result built around
 * a file written to the cache directory, and back passes a finished child screen's result to its
 * parent. server.slowAnswers holds a backend reply until its latch is released, so a test can act
 * while a request is still pending.
 */
package com.common.app.wo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.AppTest;
import com.common.app.R;
import com.common.app.common.activity.ChooseImagesActivity;
import com.common.app.common.widget.PhoneCodeView;
import com.common.app.network.session.UserPrefs;
import com.common.app.svideo.VideoRecordActivity;
import com.common.app.ui.MainActivity;
import com.common.app.ui.mine.ProfileFragment;
import com.common.app.ui.mine.WoFragment;
import com.common.app.ui.wo.anchor.AnchorApplyActivity;
import com.common.app.ui.wo.anchor.AnchorSetPriceActivity;
import com.common.app.ui.wo.union.AnchorDataActivity;
import com.common.app.ui.wo.union.ApplyAnchorInfoActivity;
import com.common.app.ui.wo.union.ApplyAnchorVideoActivity;
import com.common.app.ui.wo.union.ApplySuperAnchorActivity;
import com.common.app.ui.wo.union.EditUnionEmailActivity;
import com.common.app.ui.wo.union.JoinUnionActivity;
import com.common.app.ui.wo.union.RecordVoiceActivity;
import com.common.app.ui.wo.union.UnionActivity;
import com.common.app.ui.wo.union.UnionManageActivity;
import com.common.app.ui.wo.union.greet.GreetSettingActivity;
import com.google.gson.JsonObject;
import com.media.imagechoose.model.FileBean;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The "me" pages, anchor application, union and studio tools. */
public class WoTest extends AppTest {
    /**
     * Permissions each test passes to meTab, covering the camera, microphone and storage access
     * the capture screens use.
     */
    private static final String[] MEDIA = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * The anchor page lists income, union, price and greeting rows but no "Become an anchor";
     * tapping "1v1 calls" turns the account offline, and the backend's call_switch becomes 0.
     */
    @Test
    public void anchorMePageShowsIncomeAndMenuAndTurnsCallsOff() {
        MainActivity main = meTab("1000000001", WoFragment.class, MEDIA);
        assertTrue(texts(main).containsAll(Arrays.asList("Mia", "Income details", "Union", "Set price", "Auto greetings")));
        assertFalse(texts(main).contains("Become an anchor"));
        tap(main, "1v1 calls");
        waitFor("offline", () -> texts(main).stream().anyMatch(t -> t.startsWith(main.getString(R.string.wo_anchor_offline))));
        assertEquals(0, my("1000000001").get("call_switch").getAsInt());
    }

    @Test
    public void anchorProfileAnsweringAfterTheMainScreenClosedIsKept() {
        lateProfileIsKept("1000000001", WoFragment.class, "Mia Rose");
    }

    @Test
    public void userProfileAnsweringAfterTheMainScreenClosedIsKept() {
        lateProfileIsKept("1000000004", ProfileFragment.class, "Tom Rose");
    }

    /**
     * Renames the account on the backend, holds the "my" reply, and switches away from and back to
     * the me tab so the page asks for the profile. Once the server has taken the request out of
     * slowAnswers, MainActivity is closed and only then is the reply released. The late reply must
     * still reach UserPrefs, and RxJava must report no errors to the plugin handler.
     */
    private void lateProfileIsKept(String phone, Class<? extends Fragment> page, String nickname) {
        MainActivity main = meTab(phone, page, MEDIA);
        new Peer(phone).api("my/profile", "name", "nickname", "value", nickname);
        CountDownLatch profile = new CountDownLatch(1);
        server.slowAnswers.put("my", profile);
        selectTab(main, 0);
        selectTab(main, 4);
        waitFor("profile asked for", () -> !server.slowAnswers.containsKey("my"));
        List<Throwable> errors = new ArrayList<>();
        // Errors RxJava cannot deliver go to this handler; the handler is reset in finally so it
        // cannot affect later tests.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            close(main);
            profile.countDown();
            waitFor("late profile", () -> nickname.equals(UserPrefs.getInstance().getNickname()));
            assertEquals(Collections.emptyList(), errors);
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void maleMePageShowsRoses() {
        MainActivity main = meTab("1000000004", ProfileFragment.class, MEDIA);
        assertTrue(texts(main).contains("500 roses"));
    }

    /**
     * KEN is switched to gender "2" and becomes an applicant: submitting with only an avatar
     * leaves the form open, and adding a video completes the application, with video_state 2 on
     * the backend and "In review" when the page is opened again.
     */
    @Test
    public void femaleNonAnchorAppliesWithAvatarAndVideoAndSeesReview() throws Exception {
        new Peer("1000000005").api("my/profile", "name", "gender", "value", "2");
        MainActivity main = meTab("1000000005", WoFragment.class, MEDIA);
        assertFalse(texts(main).contains("Union") || texts(main).contains("Income details"));
        tap(main, "Become an anchor");
        AnchorApplyActivity apply = next(AnchorApplyActivity.class);
        waitFor("form", () -> apply.findViewById(R.id.rl_apply_view).getVisibility() == View.VISIBLE);
        tap(apply, "Upload avatar");
        // The image picker's answer carries a FileBean for the written file; the upload must land
        // under this account's /oss/u10005/ path.
        answer(apply, ChooseImagesActivity.class, new Intent().putExtra("result_intent_data", new FileBean(file("face.png"))));
        waitFor("avatar saved", () -> my("1000000005").get("photo").getAsString().contains("/oss/u10005/"));
        tap(apply, "Submit");
        assertFalse(apply.isFinishing());
        tap(apply, "Choose video");
        answer(apply, VideoRecordActivity.class, new Intent().putExtra("result_intent_data", file("apply.mp4")));
        tap(apply, "Submit");
        waitFor("applied", apply::isFinishing);
        assertEquals(2, studio("1000000005").getAsJsonObject("apply").get("video_state").getAsInt());
        tap(main, "Become an anchor");
        AnchorApplyActivity again = next(AnchorApplyActivity.class);
        waitFor("under review", () -> texts(again).contains("In review") && !texts(again).contains("Submit"));
    }

    /**
     * Applying with a video but no uploaded avatar is expected to fail review; reopening shows the
     * reason and "Apply again" brings the form back.
     */
    @Test
    public void applyingWithTheDefaultPhotoFailsReviewWithTheReasonAndOffersTheFormAgain() throws Exception {
        new Peer("1000000005").api("my/profile", "name", "gender", "value", "2");
        MainActivity main = meTab("1000000005", WoFragment.class, MEDIA);
        tap(main, "Become an anchor");
        AnchorApplyActivity apply = next(AnchorApplyActivity.class);
        waitFor("form", () -> apply.findViewById(R.id.rl_apply_view).getVisibility() == View.VISIBLE);
        tap(apply, "Choose video");
        answer(apply, VideoRecordActivity.class, new Intent().putExtra("result_intent_data", file("apply.mp4")));
        tap(apply, "Submit");
        waitFor("applied", apply::isFinishing);
        tap(main, "Become an anchor");
        AnchorApplyActivity again = next(AnchorApplyActivity.class);
        waitFor("review failed", () -> texts(again).contains("Review failed. Reason:\nPlease set your own photo first"));
        tap(again, "Apply again");
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_apply_view).getVisibility());
    }

    /**
     * MIA's price is 60 roses a minute: choosing 90 is refused (the dialog closes and the screen
     * stays open), while 30 is saved and the screen closes, so video_price reads 30.
     */
    @Test
    public void setPriceRefusesAboveLevelAndSavesAllowedOne() {
        MainActivity main = meTab("1000000001", WoFragment.class, MEDIA);
        tapRow(main, "Set price");
        AnchorSetPriceActivity price = next(AnchorSetPriceActivity.class);
        assertTrue(texts(price).contains("Current price: 60 roses/min"));
        // The list only lays out rows near the visible ones, so it is scrolled before tapping a
        // row farther down.
        scroll(price, 2);
        tapRow(price, "90 roses/min");
        tap(price, "Confirm");
        waitFor("refused", () -> !dialogShowing());
        assertFalse(price.isFinishing());
        scroll(price, 0);
        tapRow(price, "30 roses/min");
        tap(price, "Confirm");
        waitFor("saved", price::isFinishing);
        assertEquals(30, my("1000000001").get("video_price").getAsInt());
    }

    /**
     * Adds a text greeting through the popup and dialog, records a voice greeting (content_type 2
     * on the backend), deletes the text greeting after confirmation, and switches on the
     * new-visitor group by tapping its title.
     */
    @Test
    public void greetingsAddTextAndVoiceSwitchAndDelete() throws Exception {
        MainActivity main = meTab("1000000001", WoFragment.class, MEDIA);
        tapRow(main, "Auto greetings");
        GreetSettingActivity greet = next(GreetSettingActivity.class);
        waitFor("groups", () -> texts(greet).contains("Add"));
        tap(greet, "Add");
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        find(popup, "Text greeting").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText("Hi, call me");
        dialog.findViewById(R.id.tv_confirm).performClick();
        waitFor("greeting shown", () -> texts(greet).contains("Hi, call me"));
        assertTrue(new Peer("1000000001").api("studio/automatic").toString().contains("Hi, call me"));
        tap(greet, "Add");
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Voice greeting").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second child of the record view is held as the microphone button; hold needs the 8.5
        // s it waits.
        hold(((android.view.ViewGroup) greet.findViewById(R.id.record_voice_view)).getChildAt(1));
        waitFor("voice greeting", () -> new Peer("1000000001").api("studio/automatic").toString().contains("\"content_type\":2"));
        tap(greet, "Delete");
        confirmDialog();
        waitFor("greeting gone", () -> !texts(greet).contains("Hi, call me"));
        android.widget.CheckedTextView title = (android.widget.CheckedTextView) find(greet.getWindow().getDecorView(), "Greeting to new visitors");
        title.performClick();
        waitFor("switched on", title::isChecked);
    }

    /**
     * LENA's union hub: "Create union" with no email gives a toast, an invalid email keeps the
     * edit screen open, and an email typed with spaces around it is saved and shown without them.
     */
    @Test
    public void unionMenuOpensHubWhereAnchorCreatesUnionByEmail() {
        MainActivity main = meTab("1000000002", WoFragment.class, MEDIA);
        assertFalse(texts(main).contains("Anchor college"));
        tapRow(main, "Union");
        UnionActivity hub = next(UnionActivity.class);
        waitFor("states", () -> texts(hub).contains("Not applied"));
        tap(hub, "Union management");
        UnionManageActivity manage = next(UnionManageActivity.class);
        assertFalse(manage.findViewById(R.id.tv_confirm_create).isEnabled());
        tap(manage, "Create union");
        assertEquals("Please enter an email", toastText());
        manage.findViewById(R.id.tv_union_email).performClick();
        EditUnionEmailActivity edit = next(EditUnionEmailActivity.class);
        ((EditText) edit.findViewById(R.id.et_union_email)).setText("not-an-email");
        tap(edit, "Confirm");
        assertFalse(edit.isFinishing());
        ((EditText) edit.findViewById(R.id.et_union_email)).setText(" lena@studio.test ");
        tap(edit, "Confirm");
        // The edit screen only closes itself; back delivers its result so the manage screen shows
        // the email.
        back(manage, edit);
        tap(manage, "Create union");
        waitFor("union applied", () -> texts(manage).contains("Applying") && texts(manage).contains("lena@studio.test"));
        assertEquals("lena@studio.test", my("1000000002").getAsJsonObject("team").get("email").getAsString());
    }

    /**
     * Account 1000000003 creates a union first and its ghid becomes the valid join code; LENA's
     * voice intro is set in advance so the form's only gap is the missing union.
     */
    @Test
    public void applicationWithoutUnionIsRefusedAndUnionJoinedByCodeFromTheForm() {
        String ghid = new Peer("1000000003").api("studio/create", "email", "sofia@studio.test").getAsJsonObject().get("ghid").getAsString();
        new Peer("1000000002").api("my/profile", "name", "audio_intr", "value", "files/mia.mp3");
        MainActivity main = meTab("1000000002", WoFragment.class, MEDIA);
        tapRow(main, "Union");
        UnionActivity hub = next(UnionActivity.class);
        waitFor("states", () -> texts(hub).contains("Not applied"));
        tap(hub, "Apply voice");
        ApplyAnchorInfoActivity form = next(ApplyAnchorInfoActivity.class);
        waitFor("form", () -> texts(form).contains("Lena"));
        pickVideo(form);
        tap(form, "Confirm upload");
        assertEquals("Please choose a union", toastText());
        tap(form, "Join union");
        JoinUnionActivity join = next(JoinUnionActivity.class);
        PhoneCodeView code = join.findViewById(R.id.phone_code_view);
        // A wrong code is refused with a dialog that closes again while the join screen stays
        // open.
        code.setSmsCode("NOPE00");
        tap(join, "Confirm");
        waitFor("refused", () -> !dialogShowing());
        assertFalse(join.isFinishing());
        code.setSmsCode("");
        // The code is entered one character at a time through codeInput, as typing would, and that
        // is what enables Confirm.
        for (char c : ghid.toCharArray()) {
            code.codeInput.setText(String.valueOf(c));
        }
        assertTrue(find(join.getWindow().getDecorView(), "Confirm").isEnabled());
        tap(join, "Confirm");
        waitFor("joined", join::isFinishing);
        back(form, join);
        assertTrue(texts(form).contains(ghid));
        assertEquals(ghid, my("1000000002").getAsJsonObject("team").get("ghid").getAsString());
    }

    /**
     * MIA's full application: "Confirm upload" with nothing attached is refused, then the recorded
     * voice (uploaded under /oss/u10001/) and a video are added, and the hub reads "In review" on
     * return.
     */
    @Test
    public void fullApplicationWithRecordedVoiceAndVideoGoesToReview() throws Exception {
        MainActivity main = meTab("1000000001", WoFragment.class, MEDIA);
        tapRow(main, "Union");
        UnionActivity hub = next(UnionActivity.class);
        waitFor("states", () -> texts(hub).contains("Not applied"));
        tap(hub, "Apply voice");
        ApplyAnchorInfoActivity form = next(ApplyAnchorInfoActivity.class);
        waitFor("form", () -> texts(form).contains("STAR01"));
        tap(form, "Confirm upload");
        assertFalse(form.isFinishing());
        form.findViewById(R.id.tv_voice).performClick();
        RecordVoiceActivity voice = next(RecordVoiceActivity.class);
        hold(voice.findViewById(R.id.iv_record));
        waitFor("recorded", () -> voice.findViewById(R.id.ll_play_view).getVisibility() == View.VISIBLE);
        tap(voice, "Confirm");
        waitFor("voice saved", voice::isFinishing);
        back(form, voice);
        assertTrue(my("1000000001").get("audio_intr").getAsString().contains("/oss/u10001/"));
        pickVideo(form);
        tap(form, "Confirm upload");
        waitFor("applied", form::isFinishing);
        returnTo(hub);
        waitFor("in review", () -> texts(hub).contains("In review"));
        assertTrue(studio("1000000001").getAsJsonObject("apply").get("video_path").getAsString().contains("/oss/u10001/"));
    }

    @Test
    public void applicantWithoutPhotoPicksOneOnTheFormAndGoesToReview() throws Exception {
        new Peer("1000000001").api("my/profile", "name", "photo", "value", "");
        MainActivity main = meTab("1000000001", WoFragment.class, MEDIA);
        tapRow(main, "Union");
        UnionActivity hub = next(UnionActivity.class);
        waitFor("states", () -> texts(hub).contains("Not applied"));
        CountDownLatch profile = new CountDownLatch(1);
        // With the "my" reply held, the photo is tapped before the form's profile arrives; the
        // picker's result must still be saved once the profile is released.
        server.slowAnswers.put("my", profile); // the photo is tapped before the form's profile arrives
        tap(hub, "Apply voice");
        ApplyAnchorInfoActivity form = next(ApplyAnchorInfoActivity.class);
        form.findViewById(R.id.iv_face).performClick();
        profile.countDown();
        waitFor("form", () -> texts(form).contains("STAR01"));
        answer(form, ChooseImagesActivity.class, new Intent().putExtra("result_intent_data", new FileBean(file("face.png"))));
        waitFor("photo saved", () -> "Changed".equals(toastText()));
        assertTrue(my("1000000001").get("photo").getAsString().contains("/oss/u10001/"));
        pickVideo(form);
        tap(form, "Confirm upload");
        // Checked right after the tap: the form must not refuse for a missing photo now that one
        // was saved.
        assertNotEquals("Please upload a photo", toastText());
        waitFor("applied", form::isFinishing);
    }

    /**
     * Account 1000000003 applies for both the live and the 1v1 upgrade; each state becomes 2 on
     * the backend, both hub buttons are disabled on return, and statistics show its ID 10003.
     */
    @Test
    public void superAnchorUpgradesGoToReviewAndStatisticsShowWeek() {
        MainActivity main = meTab("1000000003", WoFragment.class, MEDIA);
        tapRow(main, "Union");
        UnionActivity hub = next(UnionActivity.class);
        waitFor("states", () -> texts(hub).contains("Not applied"));
        tap(hub, "Apply as live anchor");
        ApplySuperAnchorActivity live = next(ApplySuperAnchorActivity.class);
        assertTrue(texts(live).contains("Open your own live room"));
        tap(live, "Confirm");
        waitFor("applied", live::isFinishing);
        tap(hub, "Apply as 1v1 anchor");
        ApplySuperAnchorActivity ovo = next(ApplySuperAnchorActivity.class);
        assertTrue(texts(ovo).contains("Take paid 1-to-1 calls"));
        tap(ovo, "Confirm");
        waitFor("applied", ovo::isFinishing);
        JsonObject apply = studio("1000000003").getAsJsonObject("apply");
        assertEquals(2, apply.get("anchor_live_state").getAsInt());
        assertEquals(2, apply.get("anchor_ovo_state").getAsInt());
        returnTo(hub);
        waitFor("in review", () -> !hub.findViewById(R.id.tv_live).isEnabled() && !hub.findViewById(R.id.tv_1v1).isEnabled());
        tap(hub, "Statistics");
        AnchorDataActivity data = next(AnchorDataActivity.class);
        waitFor("rows", () -> texts(data).contains("Calls"));
        assertTrue(texts(data).contains("ID:10003"));
    }

    /**
     * The 50 ms idle gives the RecyclerView time to lay out the rows at the new position before
     * the next tap looks for them.
     */
    private static void scroll(Activity activity, int position) {
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Picks a recorded video on the application form, as its video row leads. */
    private static void pickVideo(ApplyAnchorInfoActivity form) {
        form.findViewById(R.id.tv_video).performClick();
        ApplyAnchorVideoActivity video = next(ApplyAnchorVideoActivity.class);
        tap(video, "Choose video");
        answer(video, VideoRecordActivity.class, new Intent().putExtra("result_intent_data", file("full.mp4")));
        tap(video, "Confirm");
        back(form, video);
    }

    /**
     * False when no dialog was ever shown, so it also holds before the first dialog.
     */
    private static boolean dialogShowing() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    /** What the started picker/recorder hands back to the screen that asked for it. */
    private static void answer(Activity from, Class<?> started, Intent data) {
        // The picker may be started only after other work on the screen, so the start is awaited
        // rather than expected at once.
        waitFor("start of " + started.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The intercepted start must target the expected screen; RESULT_OK and the data are then
        // delivered as that screen's answer.
        assertEquals(started.getName(), intent.getComponent().getClassName());
        shadowOf(from).receiveResult(intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the record button past the 8 s minimum while the microphone fills the clip. */
    private static void hold(View mic) throws Exception {
        // The 8.5 s sleep is real time, so the hold is longer than the minimum while the recording
        // runs.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(8500);
        // Writes a few bytes into the last clip by sorted path so the upload is not empty; there
        // must be at least one clip in the music directory.
        File[] clips = RuntimeEnvironment.getApplication().getExternalFilesDir(android.os.Environment.DIRECTORY_MUSIC).listFiles();
        Arrays.sort(clips);
        Files.write(clips[clips.length - 1].toPath(), "sound".getBytes(StandardCharsets.UTF_8));
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** The screen shows again when the one above it closes. */
    private static void returnTo(Activity activity) {
        // Pause followed by resume is what a screen goes through when the screen above it
        // finishes, so reloads done on resume run.
        android.app.Instrumentation in = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(activity);
        in.callActivityOnResume(activity);
    }

    /** Returns a finished child screen's result to the screen that started it. */
    private static void back(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // Delivers the child's own result code and intent, after checking that it finished.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String file(String name) {
        try {
            // The file sits in the cache directory with a small text body, enough for uploads to
            // have content; any write failure ends the test as an AssertionError.
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            Files.write(f.toPath(), ("bytes of " + name).getBytes(StandardCharsets.UTF_8));
            return f.getAbsolutePath();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JsonObject my(String phone) {
        return new Peer(phone).api("my").getAsJsonObject();
    }

    /**
     * studio/info holds the application states (apply) checked after the anchor and upgrade
     * applications.
     */
    private static JsonObject studio(String phone) {
        return new Peer(phone).api("studio/info").getAsJsonObject();
    }
}
