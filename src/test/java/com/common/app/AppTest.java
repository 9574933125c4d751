package com.common.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.common.app.ui.MainActivity;
import com.common.app.ui.login.LoginActivity;
import com.common.app.ui.login.PhoneLoginActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import server.BackendServer;

/** Runs the app as its host does: the backend replacement on a free local port, App from the manifest, taps on screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static BackendServer server;
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void startBackend() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("app.backend", server.getBaseUrl());
        }
        // Retrofit takes its Android platform (enqueue callbacks on the main thread, as on a device) only on a Dalvik VM
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppTest.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    @Before
    public void freshBackend() {
        server.reset();
        // a device has an Android id (the Facebook stand-in's account); Robolectric's has none
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5f2b9c0d41e7a3b8");
    }

    /** Closes the screens a test opened and lets the answers already on their way land before the next test's reset. */
    @After
    public void closeOpenedScreensAndSettle() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyClosed) {
                // finished by the app itself
            }
        }
        opened.clear();
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** From the app's start: log-in hub, agreement ticked, phone log-in with the seed password, up to MainActivity. */
    protected static MainActivity logIn(String phone) {
        launch();
        LoginActivity login = next(LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.cb_choose)).setChecked(true);
        tap(login, "Log in with phone");
        PhoneLoginActivity form = next(PhoneLoginActivity.class);
        ((EditText) form.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) form.findViewById(R.id.et_password)).setText("123456");
        form.findViewById(R.id.tv_login).performClick();
        return next(MainActivity.class);
    }

    /** Selects tab i of the main screen once its tabs are set up (the home config has answered and a first tab shows). */
    protected static void selectTab(MainActivity main, int i) {
        waitFor("the main tabs", () -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f.getClass().getName().startsWith("com.common.app.")));
        ((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.tabLayout_main)).getTabAt(i).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A second client of the backend replacement: a form POST with the given token (or none), the answer's text; a device_id pair goes as that header. */
    protected static String backendPost(String path, String token, String... form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < form.length; i += 2) {
                if (form[i].equals("device_id")) {
                    c.setRequestProperty("device_id", form[i + 1]);
                } else {
                    body.append(body.length() == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
                }
            }
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (token != null) {
                c.setRequestProperty("token", token);
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(buf);
            }
            return buf.toString("UTF-8");
        } catch (Exception e) {
            throw new AssertionError(path, e);
        }
    }

    /** A field of an object the test reads in place, such as the backend replacement's state. */
    @SuppressWarnings("unchecked")
    protected static <T> T get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /** A second user: REST log-in, then REST with its header token, the IM relay with its IM token and the RTC registry. */
    protected static class Peer {
        public final String token;
        public final String im;
        public final String ltid;
        private long seen;

        public Peer(String phone) {
            JsonObject d = JsonParser.parseString(backendPost("login", null, "phone", phone, "password", "123456")).getAsJsonObject()
                    .getAsJsonObject("data");
            token = d.get("token").getAsString();
            im = d.get("rong_token").getAsString();
            ltid = d.get("ltid").getAsString();
        }

        public JsonElement api(String path, String... form) {
            JsonObject env = JsonParser.parseString(backendPost(path, token, form)).getAsJsonObject();
            assertEquals(env.toString(), 200, env.get("code").getAsInt());
            return env.get("data");
        }

        public String im(String path, String... form) {
            String[] all = new String[form.length + 2];
            all[0] = "token";
            all[1] = im;
            System.arraycopy(form, 0, all, 2, form.length);
            return backendPost(path, null, all);
        }

        /** The IM messages that reached this client since the last call. */
        public JsonArray messages() {
            JsonArray out = JsonParser.parseString(im("im/poll", "after", String.valueOf(seen))).getAsJsonObject().getAsJsonArray("messages");
            for (JsonElement e : out) {
                seen = Math.max(seen, e.getAsJsonObject().get("message_id").getAsLong());
            }
            return out;
        }

        public String rtc(String op, String channel) {
            return backendPost("rtc/" + op, null, "channel", channel, "uid", ltid);
        }
    }

    /** Idles the main looper until the condition holds (network answers arrive from background threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        Intent last = peekNext();
        throw new AssertionError("timed out waiting for " + what + (last == null ? "" : "; the app started " + last.getComponent()));
    }

    /** Launches the launcher activity with READ_PHONE_STATE granted, as a user who allows it. */
    protected static Activity launch() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return open(Robolectric.buildActivity(com.common.app.ui.LoadingActivity.class));
    }

    /** Follows the next startActivity() of the app: builds and shows the started activity. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Class<T> expected) {
        waitFor("start of " + expected.getSimpleName(), () -> peekNext() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return open(Robolectric.buildActivity(expected, intent));
    }

    private static <T extends Activity> T open(ActivityController<T> controller) {
        opened.add(controller);
        return controller.setup().get();
    }

    private static Intent peekNext() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** What the system does after finish(): the screen is destroyed and its window removed. */
    protected static void close(Activity a) {
        a.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
        a.getWindowManager().removeViewImmediate(a.getWindow().getDecorView());
    }

    /** Taps the first visible view whose text is the given one. */
    protected static void tap(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no view with text " + text + " on " + activity.getClass().getSimpleName());
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in and shows the "me" tab once its page of the given kind shows the user's ID; grants the permissions given. */
    protected static MainActivity meTab(String phone, Class<? extends Fragment> type, String... permissions) {
        MainActivity main = logIn(phone);
        selectTab(main, 4);
        waitFor("me page", () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f.isVisible() && type.isInstance(f) && find(f.getView(), "ID:1000" + phone.substring(9)) != null) {
                    return true;
                }
            }
            return false;
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        return main;
    }

    /** The first view, depth first, that passes the test. */
    protected static View first(View v, Predicate<View> test) {
        if (v == null || test.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = first(((ViewGroup) v).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the first clickable view showing the text, or else the list row (the clickable view) that holds it. */
    protected static void tapRow(Activity activity, String text) {
        tapRow(activity.getWindow().getDecorView(), text);
    }

    protected static void tapRow(View root, String text) {
        View v = first(root, c -> c.isShown() && c.hasOnClickListeners() && c instanceof TextView && text.contentEquals(((TextView) c).getText()));
        if (v == null) {
            v = find(root, text);
            assertTrue("no row " + text, v != null);
            while (!v.hasOnClickListeners()) {
                v = (View) v.getParent();
            }
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Taps "confirm" on the app's latest CommonDialog. */
    protected static void confirmDialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d == null || d.findViewById(R.id.common_dialog_bt_Confirm) == null) {
            throw new AssertionError("no confirm dialog shown");
        }
        d.findViewById(R.id.common_dialog_bt_Confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the latest toast (the app's toasts carry a custom view), or null. */
    protected static String toastText() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        TextView v = t.getView() == null ? null : t.getView().findViewById(R.id.uu_toast_tv_title);
        return v != null ? v.getText().toString() : org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** The texts shown on the activity's screen, in layout order. */
    protected static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
