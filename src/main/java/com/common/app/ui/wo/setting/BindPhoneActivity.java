/*
 * Binds a new phone number, or replaces the current one, using an SMS verification code. onCreate
 * reads the mode extra, starts loading country codes and shows the current number only in change
 * mode. The user keeps the server's default country or picks one through CountryCodeActivity,
 * enters a number and requests a code, which starts a countdown on the get-SMS label and may
 * prefill the code. Tapping next calls the bind, which stores the returned phone in UserPrefs and
 * finishes. The country and countryPicked fields are shared, written by both the country-code load
 * and the picker result.
 */
package com.common.app.ui.wo.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.CountdownTask;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.listener.SimpleTextWatcher;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.CountryCode;
import com.common.app.network.response.CountryData;
import com.common.app.network.response.Login;
import com.common.app.network.response.SmsCode;
import com.common.app.network.session.UserPrefs;
import com.common.app.ui.login.CountryCodeActivity;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 绑定账号·绑定账号
 * 绑定手机号
 */
public class BindPhoneActivity extends BaseActivity {

    private BindPhoneView phoneView;
    /**
     * Starts as a new CountryCode so that showCountry, called in the BindPhoneView constructor,
     * has an object to format before any country is loaded or picked.
     */
    private CountryCode country = new CountryCode();
    /**
     * Set once the user picks a country; it stops a slower country-code response from overwriting
     * that choice with the default.
     */
    private boolean countryPicked;
    /**
     * Created only after an SMS request succeeds, so onDestroy checks it for null before stopping
     * it.
     */
    private CountdownTask smsTimer;
    private String bindMode;

    /**
     * bindMode must be "bind_phone" or "bind_change_phone". It decides what the current-number line
     * shows.
     */
    public static Intent createIntent(Context context, String bindMode) {
        return new Intent(context, BindPhoneActivity.class).putExtra("intent_data_key", bindMode);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_bind_phone);
        phoneView = new BindPhoneView(this);
        // Read after BindPhoneView is built and before the switch below; a mode other than the two
        // handled values leaves currentPhoneView as the layout defines it.
        this.bindMode = getIntent().getStringExtra("intent_data_key");
        loadCountryCodes();
        switch (bindMode) {
            case "bind_change_phone":// 更换手机
                phoneView.currentPhoneView.setVisibility(View.VISIBLE);
                phoneView.currentPhoneView.setText(String.format(getString(R.string.bind_phone_now_s), UserPrefs.getInstance().getPhone()));
                break;
            case "bind_phone":// 绑定手机号
                phoneView.currentPhoneView.setVisibility(View.GONE);
                break;
        }
    }

    public void onClick2Next(View v) {
        // A number equal to the one already stored gets a toast, and nothing is sent.
        if (TextUtils.equals(phoneView.getPhone(), UserPrefs.getInstance().getPhone())) {
            ToastUtils.show(self(), R.string.bind_phone_other_please);
            return;
        }
        bindPhone();
    }

    private void bindPhone() {
        LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        // Only the trimmed phone and SMS code are sent here; the selected country code is not part
        // of this call.
        RetrofitClient.getInstance().getApi()
                .bindPhone(phoneView.getPhone(), phoneView.getSmsCode())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Login>(this, loadingDialog) {
                    @Override
                    public void onSuccess(Login data) {
                        handleLogin(data);
                    }

                    public void handleLogin(Login login) {
                        // Stores the phone returned by the server rather than the typed text, so a
                        // launching screen that re-reads UserPrefs on resume shows the server's
                        // value.
                        UserPrefs.getInstance().setPhone(login.phone);
                        finish();
                    }
                });
    }

    public void onClick2ChooseCountry(View v) {
        // Request code 4097 is matched in onActivityResult to recognise the picker's result.
        ActivityNavigator.startActivityForResult(this, CountryCodeActivity.createIntent(this), 4097);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK
                && requestCode == 4097
                && data != null) {
            country = data.getParcelableExtra("result_intent_data");
            countryPicked = true;
            phoneView.showCountry();
        }
    }

    private class BindPhoneView extends ToolbarHelper {
        private TextView countryView;
        private AppCompatEditText phoneInput;
        private AppCompatEditText smsInput;
        private TextView getSmsView;
        private ImageView clearView;
        private TextView nextView;
        private TextView currentPhoneView;

        BindPhoneView(Activity activity) {
            super(activity);
            addView(createTitle(getString(R.string.bind_phone)));
            countryView = findViewAlt(R.id.tv_country);
            phoneInput = findViewAlt(R.id.et_phone);
            smsInput = findViewAlt(R.id.et_sms);
            getSmsView = findViewAlt(R.id.tv_get_sms);
            clearView = findViewAlt(R.id.iv_clear);
            nextView = findViewAlt(R.id.tv_next);
            currentPhoneView = findViewAlt(R.id.tv_phone);
            watchInputs();
            showCountry();
        }

        void showCountry() {
            // Formats the country name, then the dialling code in parentheses with a plus; a
            // country China with code 86 shows China(+86).
            countryView.setText(String.format("%s(+%s)", country.country, country.code));
        }

        void watchInputs() {
            phoneInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    String strParam = s.toString();
                    // Next is enabled only when both fields are non-empty. Each watcher checks its
                    // own text and reads the other field, so editing either one re-evaluates the
                    // pair.
                    if (TextUtils.isEmpty(strParam) || TextUtils.isEmpty(getSmsCode())) {
                        setNextEnabled(false);
                    } else {
                        setNextEnabled(true);
                    }
                    // The clear icon shows only while the phone field has text; tapping it sets
                    // the text to null, which fires this watcher and disables next.
                    clearView.setVisibility(TextUtils.isEmpty(strParam) ? View.GONE : View.VISIBLE);
                }
            });
            smsInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    String strParam = s.toString();
                    if (TextUtils.isEmpty(strParam) || TextUtils.isEmpty(getPhone())) {
                        setNextEnabled(false);
                    } else {
                        setNextEnabled(true);
                    }
                }
            });
            clearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    phoneInput.setText(null);
                }
            });
        }

        String getPhone() {
            return phoneInput.getEditableText().toString().trim();
        }

        String getSmsCode() {
            return smsInput.getEditableText().toString().trim();
        }

        void setNextEnabled(boolean enabled) {
            nextView.setEnabled(enabled);
            // Swaps between the gradient enabled background and the grey disabled one, so the look
            // follows the enabled state.
            nextView.setBackgroundResource(enabled ? R.drawable.shape_ff814c_ff2067_grad_23 : R.drawable.shape_cccccc_radius_23);
        }
    }

    private void loadCountryCodes() {
        RetrofitClient.getInstance().getApi()
                .getCountryCodes()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<CountryData>>() {
                    @Override
                    public void onSuccess(List<CountryData> dataList) {
                        handleCountries(dataList);
                    }

                    public void handleCountries(List<CountryData> dataList) {
                        // Takes the default entry chosen by CountryData.getDefaultCountry,
                        // unless the user has already picked a country.
                        if (countryPicked) {
                            return;
                        }
                        country = CountryData.getDefaultCountry(dataList);
                        phoneView.showCountry();
                    }
                });
    }

    public void onClickGetSms(View view) {
        // An empty trimmed number only shows a toast, and no request is sent.
        if (TextUtils.isEmpty(phoneView.getPhone())) {
            ToastUtils.show(this, R.string.please_input_phone);
            return;
        }
        requestSms();
    }

    private void requestSms() {
        LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        // Uses whichever country is current when tapped: the default, the picked one, or the
        // initial object. It is sent with the trimmed number and a constant third argument of 7.
        RetrofitClient.getInstance().getApi()
                .sendSmsCode(country.code, phoneView.getPhone(), 7)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<SmsCode>(this, loadingDialog) {

                    @Override
                    public void onSuccess(SmsCode data) {
                        handleSmsCode(data);
                    }

                    public void handleSmsCode(SmsCode data) {
                        ToastUtils.show(self(), R.string.api_sms_send_success);
                        // Each successful request creates a new CountdownTask on the get-SMS
                        // label, and smsTimer keeps only the latest for onDestroy.
                        smsTimer = new CountdownTask(phoneView.getSmsView);
                        smsTimer.start();
                        // A non-empty code in the response is written into the SMS field, which
                        // fires its watcher and may enable next.
                        if (!TextUtils.isEmpty(data.code)) {
                            phoneView.smsInput.setText(data.code);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (smsTimer != null) {
            smsTimer.stop();
        }
    }
}
