/*
 * First step of a password reset: the user picks a country code, enters a phone number, requests
 * an SMS code and types it in. Next passes the phone and code in a RegisterBody to
 * ForgetPasswordTwoActivity without finishing this screen. The shown country comes from the
 * default in the getCountryCodes response unless the user has already picked one in
 * CountryCodeActivity. This screen closes when a "forget_pwd" Label arrives on the default
 * EventBus, which ForgetPasswordTwoActivity posts after a successful reset. FormHolder holds the
 * inputs and enables Next only while both phone and code are filled.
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

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ForgetPasswordActivity extends BaseActivity {
    /**
     * Starts as a fresh CountryCode so that showCountry has an object to read before any response
     * or pick arrives. It is later replaced by the default entry or by the picked result.
     */
    private CountryCode selectedCountry = new CountryCode();
    /**
     * Never cleared, so for the life of this screen the user's pick outranks the default.
     */
    private boolean countryPicked;
    private FormHolder formHolder;

    public static Intent createIntent(Context context) {
        return new Intent(context, ForgetPasswordActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        formHolder = new FormHolder(this);
        // Registered in onCreate so that the "forget_pwd" event from the next screen reaches
        // onEvent while this screen waits beneath it.
        EventBus.getDefault().register(this);
        setTitle(R.string.forget_password_one);
        loadDefaultCountry();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Label event) {
        // Labels with any other text, such as "login", fall through and are ignored.
        switch (event.text) {
            case "forget_pwd":
                finish();
                break;
        }
    }

    public void onClick2Next(View view) {
        // Only the phone and SMS code are filled in here; the next screen adds the password before
        // the reset request.
        RegisterBody registerBody = new RegisterBody();
        registerBody.sms_code = formHolder.getSmsCode();
        registerBody.phone = formHolder.getPhone();
        ActivityNavigator.startActivity(this, ForgetPasswordTwoActivity.createIntent(this, registerBody));
    }

    public void onClick2ChooseCountry(View view) {
        ActivityNavigator.startActivityForResult(this, CountryCodeActivity.createIntent(this), 4097);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // A result is used only with RESULT_OK, the same request code used in
        // onClick2ChooseCountry, and non-null data.
        if (resultCode == RESULT_OK && requestCode == 4097 && result != null) {
            selectedCountry = result.getParcelableExtra("result_intent_data");
            countryPicked = true;
            formHolder.showCountry();
        }
    }

    private void loadDefaultCountry() {
        RetrofitClient.getInstance().getApi().getCountryCodes()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onSuccess(Object o) {
                        setDefaultCountry((List<CountryData>) o);
                    }

                    public void setDefaultCountry(List<CountryData> countries) {
                        // This response decides the shown country, unless the user has already
                        // picked one.
                        if (countryPicked) {
                            return;
                        }
                        selectedCountry = CountryData.getDefaultCountry(countries);
                        formHolder.showCountry();
                    }
                });
    }

    public void onClickGetSms(View view) {
        // The check uses the trimmed phone, so spaces alone count as empty and no request is sent.
        if (TextUtils.isEmpty(formHolder.getPhone())) {
            ToastUtils.show(this, R.string.please_input_phone);
            return;
        }
        sendSms();
    }

    @Override
    protected boolean showsBarrage() {
        return false;
    }

    private CountdownTask countDown;

    private void sendSms() {
        LoadingDialog dialog = DialogUtils.showLoadingDialog(this);
        // Uses selectedCountry as it is at tap time, so the code sent is whichever default or pick
        // has been applied by then.
        RetrofitClient.getInstance().getApi().sendSmsCode(selectedCountry.code, formHolder.getPhone(), 2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(this, dialog) {
                    @Override
                    public void onSuccess(Object o) {
                        onSmsSent((SmsCode) o);
                    }

                    public void onSmsSent(SmsCode smsCode) {
                        ToastUtils.show(self(), R.string.api_sms_send_success);
                        // The countdown drives the send button, and its reference is kept so that
                        // onDestroy can stop it.
                        countDown = new CountdownTask(formHolder.sendSmsButton);
                        countDown.start();
                        if (!TextUtils.isEmpty(smsCode.code)) {
                            // Filling the input runs smsInput's watcher, so a returned code can
                            // enable Next without typing once a phone has been entered.
                            formHolder.smsInput.setText(smsCode.code);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stays null until the first SMS request succeeds.
        if (countDown != null) {
            countDown.stop();
        }
    }

    private class FormHolder extends ToolbarHelper {

        private TextView countryText = findView(R.id.tv_country);
        private AppCompatEditText phoneInput = findView(R.id.et_phone);
        private AppCompatEditText smsInput = findView(R.id.et_sms);
        private TextView sendSmsButton = findView(R.id.tv_get_sms);
        private ImageView clearButton = findView(R.id.iv_clear);
        private TextView nextButton = findView(R.id.tv_next);
        FormHolder(Activity context) {
            super(context);
            bindWatchers();
            // Called during construction so the label is filled before the default-country
            // response arrives.
            showCountry();
        }

        void showCountry() {
            // Shows the country as "name(+code)", such as "France(+33)".
            countryText.setText(String.format("%s(+%s)", selectedCountry.country, selectedCountry.code));
        }

        void bindWatchers() {
            phoneInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    String newInput = s.toString();
                    // Next needs both fields: a typed phone with an empty code keeps it disabled.
                    if (TextUtils.isEmpty(newInput) || TextUtils.isEmpty(getSmsCode())) {
                        setNextEnabled(false);
                    } else {
                        setNextEnabled(true);
                    }
                    // The clear button is shown only while the phone field has text.
                    clearButton.setVisibility(TextUtils.isEmpty(newInput) ? View.GONE : View.VISIBLE);
                }
            });
            smsInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    // Repeats the phone watcher's check, so the button state is right whichever
                    // field changes last.
                    if (TextUtils.isEmpty(getSmsCode()) || TextUtils.isEmpty(getPhone())) {
                        setNextEnabled(false);
                    } else {
                        setNextEnabled(true);
                    }
                }
            });
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting null empties the field and runs the phone watcher, which hides this
                    // button and disables Next.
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

        void setNextEnabled(boolean shouldEnable) {
            nextButton.setEnabled(shouldEnable);
            nextButton.setBackgroundResource(shouldEnable ? R.drawable.shape_ff814c_ff2067_grad_23 : R.drawable.shape_cccccc_radius_23);
        }
    }
}
