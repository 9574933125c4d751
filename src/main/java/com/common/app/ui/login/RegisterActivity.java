/*
 * First registration step: the user picks a country calling code, enters a phone number, requests
 * an SMS code and moves on with phone and code to RegisterTwoActivity, which asks for the
 * password. The selected country starts as an empty CountryCode and is replaced by the server's
 * default once the country list loads. A choice from CountryCodeActivity replaces it too, and the
 * countryPicked flag keeps a late server reply from overwriting that choice. An inner form helper
 * shows the country, watches the phone and code fields to enable Next, and clears the phone on
 * request; the screen finishes on the "login" event.
 */
package com.common.app.ui.login;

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
import com.common.app.event.Label;
import com.common.app.listener.SimpleTextWatcher;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.RegisterBody;
import com.common.app.network.response.CountryCode;
import com.common.app.network.response.CountryData;
import com.common.app.network.response.SmsCode;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegisterActivity extends BaseActivity {
    private RegisterForm registerForm;
    /**
     * Null until the first SMS request succeeds; each successful send assigns a new countdown on
     * the SMS button, and onDestroy stops it.
     */
    private CountdownTask smsCountDown;

    /**
     * Non-null from the start so the form's constructor can format it before the country list
     * arrives; showCountry reads it and the SMS request sends its code.
     */
    private CountryCode selectedCountry = new CountryCode();
    /**
     * Becomes true once the user picks a country and is never reset, so the server's default can
     * no longer replace that choice.
     */
    private boolean countryPicked;

    public static Intent newIntent(Context context) {
        return new Intent(context, RegisterActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Built before loadCountries starts, because the country callback calls
        // registerForm.showCountry.
        registerForm = new RegisterForm(this);

        EventBus.getDefault().register(this);

        setTitle(R.string.register_one);
        loadCountries();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Label label) {
        switch (label.text) {
            case "login":
                finish();
                break;
        }
    }

    public void onClick2Next(View view) {
        RegisterBody registerBody = new RegisterBody();
        registerBody.sms_code = registerForm.getSmsCode();
        // Only the SMS code and phone are set here, both trimmed by the form; the password is
        // added on the next screen before the register call.
        registerBody.phone = registerForm.getPhone();

        ActivityNavigator.startActivity(this, RegisterTwoActivity.newIntent(this, registerBody));
    }

    public void onClick2ChooseCountry(View view) {
        // 4097 is the request code checked again in onActivityResult; the two must match.
        ActivityNavigator.startActivityForResult(this, CountryCodeActivity.createIntent(this), 4097);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Ignores cancelled results, other request codes and results without data, leaving the
        // current country unchanged.
        if (resultCode != RESULT_OK || requestCode != 4097 || data == null) {
            return;
        }

        // Takes the chosen CountryCode from the result extra and marks it as user-picked before
        // refreshing the label.
        selectedCountry = data.getParcelableExtra("result_intent_data");
        countryPicked = true;
        registerForm.showCountry();
    }

    private void loadCountries() {
        // No loading dialog is created for this request, so the country list loads while the form
        // stays usable.
        RetrofitClient.getInstance().getApi().getCountryCodes()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<CountryData>>() {
                    @Override
                    public void onSuccess(List<CountryData> countryList) {
                        handleCountries(countryList);
                    }

                    public void handleCountries(List<CountryData> result) {
                        // Replaces the current country, unless the user has already picked a
                        // country.
                        if (countryPicked) {
                            return;
                        }
                        selectedCountry = CountryData.getDefaultCountry(result);
                        registerForm.showCountry();
                    }
                });
    }

    public void onClickGetSms(View view) {
        // Only an empty phone is rejected here; the currently selected country is used as it
        // stands.
        if (TextUtils.isEmpty(registerForm.getPhone())) {
            ToastUtils.show(this, R.string.please_input_phone);
            return;
        }
        sendSms();
    }

    // 获取短信验证码
    private void sendSms() {
        //获取服务端接口
        LoadingDialog progressDialog = DialogUtils.showLoadingDialog(this);
        // Sends the selected country's code together with the trimmed phone.
        RetrofitClient.getInstance().getApi().sendSmsCode(selectedCountry.code, registerForm.getPhone(), 1) // 注册时传递1
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<SmsCode>(this, progressDialog) {

                    @Override
                    public void onSuccess(SmsCode smsCode) {
                        handleSmsCode(smsCode);
                    }

                    public void handleSmsCode(SmsCode data) {
                        ToastUtils.show(self(), R.string.api_sms_send_success);
                        // Each successful send starts a fresh countdown on the SMS button and
                        // stores it in smsCountDown.
                        smsCountDown = new CountdownTask(registerForm.smsButton);
                        smsCountDown.start();

                        // When the server returns the code itself, it is written into the SMS
                        // field; that fires the field's watcher and can enable Next.
                        if (!TextUtils.isEmpty(data.code)) {
                            registerForm.smsField.setText(data.code);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check is needed because no countdown exists until an SMS has been sent.
        if (smsCountDown != null) {
            smsCountDown.stop();
        }
    }

    @Override
    protected boolean showsBarrage() {
        return false;
    }

    /**
     * Inner, non-static class: showCountry reads the enclosing activity's selectedCountry, so the
     * label shows whatever value was last assigned there.
     */
    private class RegisterForm extends ToolbarHelper {

        private TextView countryText; // 区号
        private AppCompatEditText phoneField;
        private AppCompatEditText smsField;
        private TextView smsButton;

        private ImageView clearButton;
        private TextView nextButton;

        RegisterForm(Activity activity) {
            super(activity);
            countryText = findViewAlt(R.id.tv_country);
            phoneField = findViewAlt(R.id.et_phone);
            smsField = findViewAlt(R.id.et_sms);
            smsButton = findViewAlt(R.id.tv_get_sms);
            clearButton = findViewAlt(R.id.iv_clear);
            nextButton = findViewAlt(R.id.tv_next);
            bindListeners();
            showCountry();
        }

        void showCountry() {
            // Example: country "Japan" with code "81" shows as "Japan(+81)".
            countryText.setText(String.format("%s(+%s)",
                    selectedCountry.country,
                    selectedCountry.code));
        }

        void bindListeners() {
            // Next is enabled only when both the phone and the SMS code are non-empty. This
            // watcher also shows the clear button while the phone has text.
            phoneField.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    String phone = s.toString();

                    if (TextUtils.isEmpty(phone)) {
                        updateNextButton(false);
                    } else if (TextUtils.isEmpty(getSmsCode())) {
                        updateNextButton(false);
                    } else {
                        updateNextButton(true);
                    }

                    clearButton.setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);
                }
            });

            // Mirrors the phone watcher, so editing either field re-evaluates both.
            smsField.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    String smsCode = getSmsCode();

                    if (TextUtils.isEmpty(smsCode)) {
                        updateNextButton(false);
                    } else if (TextUtils.isEmpty(getPhone())) {
                        updateNextButton(false);
                    } else {
                        updateNextButton(true);
                    }
                }
            });

            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting null empties the field and fires the phone watcher, which hides the
                    // clear button and disables Next.
                    phoneField.setText(null);
                }
            });
        }

        String getPhone() {
            return phoneField.getEditableText().toString().trim();
        }

        String getSmsCode() {
            return smsField.getEditableText().toString().trim();
        }

        void updateNextButton(boolean isEnable) {
            nextButton.setEnabled(isEnable);
            nextButton.setBackgroundResource(isEnable ? R.drawable.shape_ff814c_ff2067_grad_23 : R.drawable.shape_cccccc_radius_23);
        }
    }
}
