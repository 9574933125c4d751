/*
 * Exercises profile editing, account binding, logout, feedback, the blacklist, web pages, the
 * barrage and the update flow through Robolectric against the test backend. Most tests log in as
 * the male test user and enter through meTab or settings. Each test drives the screens, waits with
 * waitFor for asynchronous work, and then checks either the views or the server, through backend
 * or backendPost calls made with the app's own stored token. Results from the country picker and
 * the image picker are delivered to their starter by hand with receiveResult. One test holds a
 * backend answer back with a latch to control the order of responses.
 */
package com.common.app.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.app.AppTest;
import com.common.app.R;
import com.common.app.common.activity.ChooseImagesActivity;
import com.common.app.common.activity.WebViewActivity;
import com.common.app.network.response.CountryCode;
import com.common.app.network.session.UserPrefs;
import com.common.app.ui.MainActivity;
import com.common.app.ui.login.CountryCodeActivity;
import com.common.app.ui.login.LoginActivity;
import com.common.app.ui.wo.personal.EditLineActivity;
import com.common.app.ui.wo.personal.EditNicknameActivity;
import com.common.app.ui.wo.personal.PersonalActivity;
import com.common.app.ui.wo.setting.AboutUsActivity;
import com.common.app.ui.wo.setting.BindActivity;
import com.common.app.ui.wo.setting.BindPhoneActivity;
import com.common.app.ui.wo.setting.BlacklistActivity;
import com.common.app.ui.wo.setting.FeedBackActivity;
import com.common.app.ui.wo.setting.SettingActivity;

import com.google.gson.JsonParser;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Profile editing, settings, blacklist, feedback, about/update, from the male "me" page. */
public class SettingsTest extends AppTest {

    /** Tom (a male user) logs in and opens his "me" tab. */
    private static MainActivity meTab() {
        // Waits for the user's name to appear, so later taps land on a profile that has finished
        // loading.
        MainActivity main = logIn("1000000004");
        selectTab(main, 4);
        waitFor("my profile", () -> texts(main).contains("Tom"));
        return main;
    }

    private static SettingActivity settings() {
        meTab().findViewById(R.id.tv_setting).performClick();
        return next(SettingActivity.class);
    }

    /** A call to the backend with the logged-in user's token. */
    private static String backend(String path) throws Exception {
        // The token is read when the call is made, so the answer belongs to whoever is logged in
        // at that moment.
        return backendPost(path, UserPrefs.getInstance().getToken());
    }

    @Test
    public void barrageShowsWhoLatelySentGifts() throws Exception {
        // Another user sends a gift to ltid 10001 before the recipient logs in, so the barrage has
        // a recent gift to show.
        new Peer("1000000004").api("gift/send", "ltid", "10001", "gift_id", "2", "call_no", "");
        MainActivity main = logIn("1000000002");
        // the line glides across the top and hides again: it was shown once it holds the sender and the amount
        waitFor("the barrage line", () -> find(main.getWindow().getDecorView(), "Tom：10 roses") != null);
    }

    @Test
    public void editedNicknameIsSavedOnTheServer() throws Exception {
        meTab().findViewById(R.id.rl_top_user_view).performClick();
        PersonalActivity personal = next(PersonalActivity.class);
        waitFor("my profile", () -> texts(personal).contains("Tom"));
        personal.findViewById(R.id.tv_nickname).performClick();
        EditNicknameActivity edit = next(EditNicknameActivity.class);
        // Waits until the server's nickname has filled the field before replacing it, so the edit
        // is not overwritten by the load.
        waitFor("the current nickname", () -> "Tom".equals(((EditText) edit.findViewById(R.id.et_nickname)).getText().toString()));
        ((EditText) edit.findViewById(R.id.et_nickname)).setText("  Tommy ");
        tap(edit, edit.getString(R.string.confirm));
        waitFor("the editor to close", edit::isFinishing);
        assertTrue(backend("my").contains("\"nickname\":\"Tommy\""));
    }

    @Test
    public void aFirstLineIsTypedAndSavedOnTheServer() throws Exception {
        // Tom has no line yet
        meTab().findViewById(R.id.rl_top_user_view).performClick();
        PersonalActivity personal = next(PersonalActivity.class);
        waitFor("my profile", () -> texts(personal).contains("Tom"));
        personal.findViewById(R.id.tv_line).performClick();
        EditLineActivity edit = next(EditLineActivity.class);
        // The editor has to stay open even though the user has no line yet.
        assertFalse("the line editor closed at once", edit.isFinishing());
        ((EditText) edit.findViewById(R.id.et_nickname)).setText("tom_line");
        tap(edit, edit.getString(R.string.confirm));
        waitFor("the editor to close", edit::isFinishing);
        assertTrue(backend("my").contains("\"line\":\"tom_line\""));
    }

    @Test
    public void facebookAndANewPhoneAreBoundWhileABoundPhoneIsRefused() throws Exception {
        SettingActivity s = settings();
        tap(s, "Bind");
        BindActivity bind = next(BindActivity.class);
        TextView facebookStatus = bind.findViewById(R.id.tv_bind_facebook_status);
        facebookStatus.performClick();
        waitFor("Facebook bound", () -> "Bound".contentEquals(facebookStatus.getText()));
        // Dialogs are counted before the second tap; tapping a status that already reads Bound
        // must not add a dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        facebookStatus.performClick();
        // Runs any work posted to the main looper before counting, so a late dialog would be
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tapping Bound started another Facebook log-in", dialogs, ShadowDialog.getShownDialogs().size());
        TextView phoneStatus = bind.findViewById(R.id.tv_bind_phone_status);
        assertEquals("******0004 >", phoneStatus.getText().toString());
        // slowAnswers holds the "index/cycode" answer until the latch counts down, so the country
        // pick lands before the form's own list arrives.
        CountDownLatch countryList = new CountDownLatch(1);
        server.slowAnswers.put("index/cycode", countryList);
        phoneStatus.performClick();
        BindPhoneActivity form = next(BindPhoneActivity.class);
        // Japan is picked while the form's own country list is still on its way
        TextView country = form.findViewById(R.id.tv_country);
        country.performClick();
        // The country picker is only recorded as started, not run; its result is delivered to the
        // form by hand.
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CountryCodeActivity.class.getName(), picker.getComponent().getClassName());
        CountryCode japan = new CountryCode();
        japan.country = "Japan";
        japan.code = "81";
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("result_intent_data", japan));
        // Releases the held country list after the pick, so the check on the label below shows
        // that the late list did not replace Japan.
        countryList.countDown();
        EditText phone = form.findViewById(R.id.et_phone);
        phone.setText("1000000004");
        form.findViewById(R.id.tv_next).performClick();
        // The phone number that is already bound is refused with a toast before any code is
        // requested.
        assertEquals(form.getString(R.string.bind_phone_other_please), toastText());
        phone.setText("1000000099");
        form.findViewById(R.id.tv_get_sms).performClick();
        // The code field is filled by the app once the server has sent the code, so a non-empty
        // field means the code arrived.
        waitFor("the code the server sent", () -> ((EditText) form.findViewById(R.id.et_sms)).length() > 0);
        assertEquals("Japan(+81)", country.getText().toString());
        form.findViewById(R.id.tv_next).performClick();
        waitFor("the bind to finish", form::isFinishing);
        // Logging in over REST with the new phone and the password 123456 shows the server now
        // knows the new number.
        assertTrue(backendPost("login", null, "phone", "1000000099", "password", "123456").contains("\"code\":200"));
        assertEquals("1000000099", UserPrefs.getInstance().getPhone());
    }

    @Test
    public void logoutEndsTheSessionAndOpensTheLogInHub() {
        SettingActivity s = settings();
        tap(s, "Log out");
        // Accepts the logout prompt; without it the session stays open.
        confirmDialog();
        next(LoginActivity.class);
        assertFalse(UserPrefs.getInstance().isLogin());
    }

    @Test
    public void feedbackIsSentOnlyFromFiveCharacters() {
        SettingActivity s = settings();
        tap(s, "Feedback");
        FeedBackActivity f = next(FeedBackActivity.class);
        EditText content = f.findViewById(R.id.et_content);
        // " abc " is five characters long but three once trimmed, so the rejection shows the
        // minimum is checked after trimming.
        content.setText(" abc ");
        tap(f, f.getString(R.string.submit));
        assertEquals(f.getString(R.string.idea_min_five_size), toastText());
        assertFalse(f.isFinishing());
        content.setText("Calls drop when the screen turns");
        tap(f, f.getString(R.string.submit));
        waitFor("the page to close once the server took it", f::isFinishing);
    }

    @Test
    public void blockedUsersAreListed() throws Exception {
        SettingActivity s = settings();
        // Blocks ltid 10002 on the server before the blacklist opens, so the list has a blocked
        // user to show.
        backend("user/black?ltid=10002");
        tap(s, "Blacklist");
        BlacklistActivity b = next(BlacklistActivity.class);
        waitFor("the blocked user", () -> texts(b).contains("Lena"));
    }

    @Test
    public void agreementOpensTheBackendsPageAndPayLinksGoToTheirApp() {
        // Runs without logging in; the agreement link sits on the log-in hub.
        launch();
        LoginActivity login = next(LoginActivity.class);
        tap(login, "User agreement");
        WebViewActivity web = next(WebViewActivity.class);
        WebView view = web.findViewById(R.id.db_activity_wb);
        // The check uses startsWith, so the loaded URL may carry more after the page path.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(server.getBaseUrl() + "h5/member_protocol.html"));
        String pay = "alipays://platformapi/startApp?appId=20000067";
        // A non-http scheme is consumed by the client, which returns true and starts a VIEW intent
        // for the link that is marked BROWSABLE.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, pay));
        Intent external = shadowOf(web).getNextStartedActivity();
        assertEquals(Uri.parse(pay), external.getData());
        assertTrue(external.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void aboutShowsTheVersionAndTheNewerOneTheServerOffers() {
        SettingActivity s = settings();
        tap(s, "About us");
        AboutUsActivity about = next(AboutUsActivity.class);
        assertEquals("v1.0 official", ((TextView) about.findViewById(R.id.tv_version_name)).getText().toString());
        TextView status = about.findViewById(R.id.tv_status);
        // The server offers a newer version, and the status text ends with it once the check has
        // answered.
        waitFor("the update status", () -> status.getText().toString().endsWith("v1.1"));
    }

    @Test
    public void aPickedImageIsUploadedToOssAndBecomesTheProfilePhoto() throws Exception {
        // These bytes are compared with what is downloaded from the new photo URL.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 7, 8, 9};
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, "me.png");
        v.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        v.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera");
        try (OutputStream out = resolver.openOutputStream(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v))) {
            out.write(png);
        }
        // Only the storage permissions are granted here, because this class has no @Before
        // granting them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        meTab().findViewById(R.id.rl_top_user_view).performClick();
        PersonalActivity personal = next(PersonalActivity.class);
        waitFor("my profile", () -> texts(personal).contains("Tom"));
        ((View) personal.findViewById(R.id.iv_face).getParent()).performClick();
        ChooseImagesActivity choose = next(ChooseImagesActivity.class);
        RecyclerView grid = ((EasyRecyclerView) choose.findViewById(R.id.easyRecyclerView)).getRecyclerView();
        // Position 0 holds the camera cell, so the seeded image is at position 1.
        waitFor("the image after the camera cell", () -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // A single tap finishes this picker, without the confirm step the publish picker needs.
        assertTrue(choose.isFinishing());
        // The result intent is passed on as it is, without a Parcel round trip.
        shadowOf(personal).receiveResult(choose.getIntent(), shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        // The profile photo must point into the server's oss/ path, which shows it went through
        // the upload.
        waitFor("the uploaded object as profile photo", () -> photo().startsWith(server.getBaseUrl() + "oss/"));
        try (InputStream in = new URL(photo()).openStream()) {
            assertArrayEquals(png, in.readAllBytes());
        }
    }

    private static String photo() {
        try {
            // Reads data.photo from the "my" answer; the checked exception is wrapped so the
            // method can be used inside waitFor lambdas.
            return JsonParser.parseString(backend("my")).getAsJsonObject().getAsJsonObject("data").get("photo").getAsString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theOfferedApkIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Write access is granted for storing the downloaded APK.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingActivity s = settings();
        tap(s, "About us");
        AboutUsActivity about = next(AboutUsActivity.class);
        TextView status = about.findViewById(R.id.tv_status);
        waitFor("the update status", () -> status.getText().toString().endsWith("v1.1"));
        status.performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
        // read it below.
        waitFor("the installer", () -> shadowOf(about).peekNextStartedActivity() != null);
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data URI's authority is the package name followed by ".fileprovider", so the
        // installer gets a content URI rather than a file path.
        assertEquals(about.getPackageName() + ".fileprovider", install.getData().getAuthority());
        byte[] apk;
        try (InputStream in = new URL(server.getBaseUrl() + "download/app-1.1.apk").openStream()) {
            apk = in.readAllBytes();
        }
        // Reading through the content URI and comparing with the server's APK shows the download
        // was complete.
        try (InputStream in = about.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(apk, in.readAllBytes());
        }
    }
}
