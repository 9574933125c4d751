package com.common.app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.common.app.AppTest;
import com.common.app.R;
import com.common.app.network.session.UserPrefs;
import com.common.app.ui.MainActivity;
import com.common.app.ui.login.LoginActivity;
import com.common.app.ui.login.PhoneLoginActivity;

import org.junit.Test;

/** The envelope rules every call rests on (BaseObserver over RetrofitClient, against the backend replacement). */
public class SessionTest extends AppTest {

    @Test
    public void anErrorEnvelopeShowsTheServersMessageAndStaysOnTheForm() {
        launch();
        LoginActivity login = next(LoginActivity.class);
        ((android.widget.CheckBox) login.findViewById(R.id.cb_choose)).setChecked(true);
        tap(login, "Log in with phone");
        PhoneLoginActivity form = next(PhoneLoginActivity.class);
        ((EditText) form.findViewById(R.id.et_phone)).setText("1000000001");
        ((EditText) form.findViewById(R.id.et_password)).setText("wrong1");
        form.findViewById(R.id.tv_login).performClick();
        waitFor("the error toast", () -> toastText() != null);
        assertEquals("Wrong phone number or password", toastText());
        assertFalse(UserPrefs.getInstance().isLogin());
    }

    @Test
    public void aLostLoginLogsOutAndOpensTheLogInHub() {
        MainActivity main = logIn("1000000004");
        selectTab(main, 0);
        server.reset(); // the server forgets every token it issued, as when a session expires
        selectTab(main, 4); // the "me" tab asks for my profile again
        next(LoginActivity.class);
        assertFalse(UserPrefs.getInstance().isLogin());
    }
}
