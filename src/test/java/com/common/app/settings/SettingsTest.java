package com.common.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.common.app.AppTest;
import com.common.app.R;
import com.common.app.common.activity.WebViewActivity;
import com.common.app.network.session.UserPrefs;
import com.common.app.ui.MainActivity;
import com.common.app.ui.login.LoginActivity;
import com.common.app.ui.wo.personal.EditNicknameActivity;
import com.common.app.ui.wo.personal.PersonalActivity;
import com.common.app.ui.wo.setting.AboutUsActivity;
import com.common.app.ui.wo.setting.BindActivity;
import com.common.app.ui.wo.setting.BindPhoneActivity;
import com.common.app.ui.wo.setting.BlacklistActivity;
import com.common.app.ui.wo.setting.FeedBackActivity;
import com.common.app.ui.wo.setting.SettingActivity;

import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Jobs 82-90: profile editing, settings, blacklist, feedback, about/update, from the male "me" page. */
public class SettingsTest extends AppTest {

    /** Tom (a male user) logs in and opens his "me" tab. */
    private static MainActivity meTab() {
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
        return post(path, UserPrefs.getInstance().getToken(), null);
    }

    /** A second client of the backend: a form POST (or a GET without a form) with the given token. */
    private static String post(String path, String token, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        c.setRequestProperty("token", token);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        } else if (path.contains("=")) {
            c.setRequestMethod("POST");
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void barrageShowsWhoLatelySentGifts() throws Exception {
        String tom = JsonParser.parseString(post("login", "", "phone=1000000004&password=123456"))
                .getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
        post("gift/send", tom, "ltid=10001&gift_id=2&call_no=");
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
        waitFor("the current nickname", () -> "Tom".equals(((EditText) edit.findViewById(R.id.et_nickname)).getText().toString()));
        ((EditText) edit.findViewById(R.id.et_nickname)).setText("  Tommy ");
        tap(edit, edit.getString(R.string.confirm));
        waitFor("the editor to close", edit::isFinishing);
        assertTrue(backend("my").contains("\"nickname\":\"Tommy\""));
    }

    @Test
    public void aNewPhoneIsBoundBySmsCodeAndTheBoundOneIsRefused() throws Exception {
        SettingActivity s = settings();
        tap(s, "Bind");
        BindActivity bind = next(BindActivity.class);
        TextView phoneStatus = bind.findViewById(R.id.tv_bind_phone_status);
        assertEquals("******0004 >", phoneStatus.getText().toString());
        phoneStatus.performClick();
        BindPhoneActivity form = next(BindPhoneActivity.class);
        EditText phone = form.findViewById(R.id.et_phone);
        phone.setText("1000000004");
        form.findViewById(R.id.tv_next).performClick();
        assertEquals(form.getString(R.string.bind_phone_other_please), toastText());
        phone.setText("1000000099");
        form.findViewById(R.id.tv_get_sms).performClick();
        waitFor("the code the server sent", () -> ((EditText) form.findViewById(R.id.et_sms)).length() > 0);
        form.findViewById(R.id.tv_next).performClick();
        waitFor("the bind to finish", form::isFinishing);
        assertTrue(post("login", "", "phone=1000000099&password=123456").contains("\"code\":200"));
        assertEquals("1000000099", UserPrefs.getInstance().getPhone());
    }

    @Test
    public void logoutEndsTheSessionAndOpensTheLogInHub() {
        SettingActivity s = settings();
        tap(s, "Log out");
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
        backend("user/black?ltid=10002");
        tap(s, "Blacklist");
        BlacklistActivity b = next(BlacklistActivity.class);
        waitFor("the blocked user", () -> texts(b).contains("Lena"));
    }

    @Test
    public void agreementOpensTheBackendsPageAndPayLinksGoToTheirApp() {
        launch();
        LoginActivity login = next(LoginActivity.class);
        tap(login, "User agreement");
        WebViewActivity web = next(WebViewActivity.class);
        WebView view = web.findViewById(R.id.db_activity_wb);
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(server.getBaseUrl() + "h5/member_protocol.html"));
        String pay = "alipays://platformapi/startApp?appId=20000067";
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
        assertTrue(((TextView) about.findViewById(R.id.tv_version_name)).getText().toString().startsWith("v1.0"));
        TextView status = about.findViewById(R.id.tv_status);
        waitFor("the update status", () -> status.getText().toString().endsWith("v1.1"));
    }
}
