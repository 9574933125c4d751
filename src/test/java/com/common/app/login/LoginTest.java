/*
 * Robolectric tests drive the app's log-in screens through taps and typed text, then check each
 * result against the backend through direct form POSTs made as a second client. Most tests start
 * from agreedHub, which launches the app and ticks the agreement box so that a log-in path can go
 * ahead. The agreement test checks what happens when the box is left unticked. Session state is
 * read back from the UserPrefs singleton. http() requires envelope code 200 and returns the data
 * object, while relay() returns the IM answer whole and unchecked.
 */
package com.common.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.common.app.AppTest;
import com.common.app.R;
import com.common.app.network.session.UserPrefs;
import com.common.app.ui.MainActivity;
import com.common.app.common.activity.WebViewActivity;
import com.common.app.ui.login.CompleteInfoActivity;
import com.common.app.ui.login.CompleteInfoTwoActivity;
import com.common.app.ui.login.CountryCodeActivity;
import com.common.app.ui.login.ForgetPasswordActivity;
import com.common.app.ui.login.ForgetPasswordTwoActivity;
import com.common.app.ui.login.LoginActivity;
import com.common.app.ui.login.PhoneLoginActivity;
import com.common.app.ui.login.RegisterActivity;
import com.common.app.ui.login.RegisterTwoActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Beyond StartTest's launch routing and phone log-in: IM session, hub, Facebook, guest, register, picker, reset, profile. */
public class LoginTest extends AppTest {

    @Test
    public void aStaleImTokenIsRenewedAtTheNextStart() throws Exception {
        logIn("1000000004");
        // Keeps the IM token held before the refresh, so the wait below passes only once the
        // stored value has really changed.
        String stale = UserPrefs.getInstance().getImToken();
        // Calls my/refresh_token with a session token from a separate REST log-in, which leaves
        // the IM token stored on the device stale.
        http("my/refresh_token", http("login", null, "phone", "1000000004", "password", "123456").get("token").getAsString());
        launch();
        next(MainActivity.class);
        waitFor("a renewed IM token", () -> !stale.equals(UserPrefs.getInstance().getImToken()));
        // The renewed token must be accepted by the relay and map to user 10004, the id paired
        // with phone 1000000004, just as 1000000005 maps to 10005 further down.
        assertEquals("10004", relay("im/connect", UserPrefs.getInstance().getImToken(), null).get("user_id").getAsString());
    }

    @Test
    public void anotherDeviceConnectingSignsThisOneOut() throws Exception {
        logIn("1000000004");
        String imToken = UserPrefs.getInstance().getImToken();
        waitFor("sign-out", () -> { // the other device connects again while a connect of this one, still under way, displaces it
            backendPost("im/connect", null, "token", imToken, "connection", "other-device");
            return !UserPrefs.getInstance().isLogin();
        });
        // After the sign-out, a fresh launch must route to the log-in hub and not to main.
        launch();
        next(LoginActivity.class);
    }

    @Test
    public void theAgreementGatesEveryLogInPathAndItsLinkOpensThePage() {
        launch();
        LoginActivity hub = next(LoginActivity.class);
        // Each path is tapped with the box unticked. The toast is reset first so that the previous
        // toast can't satisfy the assert.
        for (String path : new String[] {"Log in with phone", "Log in with Facebook", "Sign up", "Log in as guest"}) {
            ShadowToast.reset();
            tap(hub, path);
            assertEquals("Please read and accept the user agreement", toastText());
        }
        // None of the four taps may have queued an activity start.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        tap(hub, "User agreement");
        WebViewActivity page = next(WebViewActivity.class);
        assertTrue(texts(page).contains("User agreement"));
        WebView web = page.findViewById(R.id.db_activity_wb);
        // Only the prefix is checked, so anything after the page path is ignored.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.getBaseUrl() + "h5/member_protocol.html"));
        // On the hub, the first back press only warns with a toast and leaves the screen open, and
        // the second one finishes it.
        hub.onBackPressed();
        assertFalse(hub.isFinishing());
        assertEquals("Press back again to exit", toastText());
        hub.onBackPressed();
        assertTrue(hub.isFinishing());
    }

    @Test
    public void facebookLogInOnANewDeviceCompletesTheProfileThenOpensMainAsTheSameUser() throws Exception {
        LoginActivity hub = agreedHub();
        tap(hub, "Log in with Facebook");
        next(CompleteInfoActivity.class);
        // The first Facebook tap finds an incomplete profile and opens CompleteInfoActivity. The
        // session token it already stored is reused to set the nickname and gender over REST
        // instead of through the screens.
        String token = UserPrefs.getInstance().getToken();
        http("my/profile", token, "name", "nickname", "value", "Ann");
        http("my/profile", token, "name", "gender", "value", "2");
        // Tapping again on the same hub now finds a completed profile and goes straight to main.
        tap(hub, "Log in with Facebook");
        next(MainActivity.class);
        // The stored uuid must equal the server's ltid for that token, which proves the second
        // log-in reached the same account.
        assertEquals(http("my", token).get("ltid").getAsString(), UserPrefs.getInstance().getUuid());
        // Facebook log-in is stored as type 2, compared with 0 for a guest below.
        assertEquals("2", UserPrefs.getInstance().getLoginType());
    }

    @Test
    public void guestLogInOpensMain() {
        tap(agreedHub(), "Log in as guest");
        MainActivity main = next(MainActivity.class);
        assertEquals("0", UserPrefs.getInstance().getLoginType());
        // Index 4 is the me tab, where the nickname is shown.
        selectTab(main, 4);
        // Polls until the me tab shows whatever nickname UserPrefs holds. The assert after it then
        // requires that name to begin with Guest.
        waitFor("the guest's name", () -> texts(main).contains(UserPrefs.getInstance().getNickname()));
        assertTrue(UserPrefs.getInstance().getNickname().startsWith("Guest"));
    }

    @Test
    public void registeringBySmsCodeLeadsToProfileCompletion() throws Exception {
        tap(agreedHub(), "Sign up");
        RegisterActivity form = next(RegisterActivity.class);
        // Passing null keeps the code the server issued, as the app filled it in.
        RegisterTwoActivity two = registerStepOne(form, "2000000001", null);
        ((EditText) two.findViewById(R.id.et_password)).setText("secret1");
        two.findViewById(R.id.tv_register).performClick();
        CompleteInfoActivity complete = next(CompleteInfoActivity.class);
        // Registering alone doesn't log the device in, and the profile screen opens with its Next
        // button disabled.
        assertFalse(UserPrefs.getInstance().isLogin());
        assertFalse(complete.findViewById(R.id.tv_next).isEnabled());
        // The server also reports the new account as not completed, with a value of 0.
        assertEquals(0, http("login", null, "phone", "2000000001", "password", "secret1").get("is_completed").getAsInt());
    }

    @Test
    public void aWrongSmsCodeIsRefused() throws Exception {
        tap(agreedHub(), "Sign up");
        // wrong1 overwrites the issued code, so the register step must be refused.
        RegisterTwoActivity two = registerStepOne(next(RegisterActivity.class), "2000000002", "wrong1");
        ((EditText) two.findViewById(R.id.et_password)).setText("secret1");
        two.findViewById(R.id.tv_register).performClick();
        waitFor("the refusal", () -> "The verification code is wrong".equals(toastText()));
        // The second step stays open and no new activity is started.
        assertFalse(two.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void theCountryPickerReturnsTheChosenCode() {
        tap(agreedHub(), "Sign up");
        RegisterActivity form = next(RegisterActivity.class);
        TextView country = form.findViewById(R.id.tv_country);
        // The form's label shows the code with a plus, as in United States(+1), while the picker's
        // rows show it without one, as in Japan(81).
        waitFor("the default country", () -> "United States(+1)".contentEquals(country.getText()));
        country.performClick();
        CountryCodeActivity picker = next(CountryCodeActivity.class);
        waitFor("the list", () -> find(picker.getWindow().getDecorView(), "Japan(81)") != null);
        assertTrue(texts(picker).containsAll(java.util.Arrays.asList("I", "Indonesia(62)", "J")));
        // The row's label is found by its text, and clickRow climbs from there to the view that is
        // clickable.
        clickRow(find(picker.getWindow().getDecorView(), "Japan(81)"));
        assertTrue(picker.isFinishing());
        // Robolectric doesn't deliver the picker's result on its own, so it is handed to the form
        // here. That turns the label into Japan(+81).
        shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Japan(+81)", country.getText().toString());
    }

    @Test
    public void aForgottenPasswordIsResetAndTheNewOneLogsIn() {
        tap(agreedHub(), "Log in with phone");
        PhoneLoginActivity login = next(PhoneLoginActivity.class);
        tap(login, "Forgot password");
        ForgetPasswordActivity one = next(ForgetPasswordActivity.class);
        ((EditText) one.findViewById(R.id.et_phone)).setText("1000000005");
        EditText sms = one.findViewById(R.id.et_sms);
        tap(one, "Get code");
        // The app fills in the six-character code from the server's answer, so nothing has to be
        // typed.
        waitFor("the issued code", () -> sms.getText().length() == 6);
        tap(one, "Next");
        ForgetPasswordTwoActivity two = next(ForgetPasswordTwoActivity.class);
        ((EditText) two.findViewById(R.id.et_password)).setText("newpass");
        two.findViewById(R.id.tv_register).performClick();
        // Both reset screens close themselves on success, which leaves the phone log-in screen
        // held in login on top.
        waitFor("both steps closed", () -> two.isFinishing() && one.isFinishing());
        ((EditText) login.findViewById(R.id.et_phone)).setText("1000000005");
        ((EditText) login.findViewById(R.id.et_password)).setText("newpass");
        login.findViewById(R.id.tv_login).performClick();
        next(MainActivity.class);
        // Logging in with the new password reaches main as user 10005.
        assertEquals("10005", UserPrefs.getInstance().getUuid());
    }

    @Test
    public void anUnfinishedProfileIsCompletedBeforeMain() throws Exception {
        // The account is registered over REST beforehand, using the code the sms endpoint returns.
        // The app first meets it at log-in, while it is still not completed.
        String code = http("index/sms", null, "phone", "2000000003", "type", "1").get("code").getAsString();
        http("register", null, "phone", "2000000003", "sms_code", code, "password", "secret1");
        tap(agreedHub(), "Log in with phone");
        PhoneLoginActivity login = next(PhoneLoginActivity.class);
        ((EditText) login.findViewById(R.id.et_phone)).setText("2000000003");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.tv_login).performClick();
        CompleteInfoActivity one = next(CompleteInfoActivity.class);
        ((EditText) one.findViewById(R.id.et_nickname)).setText("  Ann ");
        tap(one, "Next");
        CompleteInfoTwoActivity two = next(CompleteInfoTwoActivity.class);
        // Finish stays disabled until a gender is picked.
        assertFalse(two.findViewById(R.id.tv_finish).isEnabled());
        tap(two, "Woman");
        tap(two, "Finish");
        MainActivity main = next(MainActivity.class);
        assertTrue(UserPrefs.getInstance().isLogin());
        selectTab(main, 4);
        waitFor("the new name on the me tab", () -> texts(main).contains("Ann"));
        JsonObject again = http("login", null, "phone", "2000000003", "password", "secret1");
        // Picking Woman is stored on the server as gender 2, and the account now counts as
        // completed.
        assertEquals("2", again.get("gender").getAsString());
        assertEquals(1, again.get("is_completed").getAsInt());
    }

    /**
     * Launches the app, expects the hub, and ticks the agreement box so that the log-in paths go
     * ahead instead of showing the agreement toast.
     */
    private static LoginActivity agreedHub() {
        launch();
        LoginActivity hub = next(LoginActivity.class);
        ((CheckBox) hub.findViewById(R.id.cb_choose)).setChecked(true);
        return hub;
    }

    /** Phone, the code the server issued (filled in from its answer), or a typed one instead; then Next. */
    private static RegisterTwoActivity registerStepOne(Activity form, String phone, String typed) {
        ((EditText) form.findViewById(R.id.et_phone)).setText(phone);
        EditText sms = form.findViewById(R.id.et_sms);
        tap(form, "Get code");
        // Waits for the app to fill in the issued six-character code before it is optionally
        // overwritten by the typed one.
        waitFor("the issued code", () -> sms.getText().length() == 6);
        if (typed != null) {
            sms.setText(typed);
        }
        // Next must be enabled once both the phone and a code are present.
        assertTrue(form.findViewById(R.id.tv_next).isEnabled());
        tap(form, "Next");
        return next(RegisterTwoActivity.class);
    }

    /**
     * Climbs from the matched text view to the nearest view with a click listener, such as a list
     * row around its label, and clicks that.
     */
    private static void clickRow(View v) {
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The REST side of a second client: form POST, the envelope's data (code 200 expected). */
    private static JsonObject http(String path, String token, String... form) throws Exception {
        // The whole parsed envelope is the assert message, so a wrong code shows the full answer.
        JsonObject out = JsonParser.parseString(backendPost(path, token, form)).getAsJsonObject();
        assertEquals(out.toString(), 200, out.get("code").getAsInt());
        // A data field that isn't an object, such as null or an array, yields an empty JsonObject
        // instead of failing.
        return out.get("data").isJsonObject() ? out.getAsJsonObject("data") : new JsonObject();
    }

    /** The IM relay; with a connection id, as another device running the app. */
    private static JsonObject relay(String path, String imToken, String connection) throws Exception {
        // Without a connection id the form carries only the token. With one, the connection field
        // is added as well.
        String[] form = connection == null ? new String[] {"token", imToken} : new String[] {"token", imToken, "connection", connection};
        return JsonParser.parseString(backendPost(path, null, form)).getAsJsonObject();
    }
}
