/*
 * Collects bank account details in five fields and saves them to the server. One shared
 * TextWatcher turns the confirm button on only when all five fields are non-blank. Saving asks for
 * confirmation in a dialog, then posts an Account built from the trimmed fields, and the screen
 * closes on success.
 */
package com.common.app.ui.wo.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Account;
import com.common.app.network.response.Withdraw;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class BindBankCardActivity extends BaseActivity {

    private BankCardForm form;
    /**
     * The same watcher is attached to all five fields, so every change rechecks the whole form. It
     * reads form, which onCreate assigns before addWatchers attaches it, so form is set whenever a
     * callback fires.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The enabled flag and the background change together. The gradient marks a button
            // that can be pressed, and the grey marks one that cannot.
            if (form.isFormComplete()) {
                form.confirmView.setEnabled(true);
                form.confirmView.setBackgroundResource(R.drawable.shape_ff814c_ff2067_grad_23);
            } else {
                form.confirmView.setEnabled(false);
                form.confirmView.setBackgroundResource(R.drawable.shape_cccccc_radius_23);
            }
        }
    };

    public static Intent newIntent(Context context) {
        return new Intent(context, BindBankCardActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_bank_card);
        form = new BankCardForm(this);
        form.addWatchers(watcher);
    }

    /**
     * Shows a confirmation dialog first. Only the confirm button sends the request.
     */
    public void onClickSaveAccount(View view) {
        new CommonDialog.Builder(this).setMessage(getString(R.string.bind_bank_confirm_info))
                .setConfirmListener(new CommonDialog.ButtonListener() {
                    @Override
                    public void onButtonClick(CommonDialog dialog, View view) {
                        request();
                    }
                })
                .create().show();
    }

    /**
     * Builds the Account from the form's trimmed values and posts it as a form. On success it
     * shows a toast and closes the screen. On failure the screen stays open with the entries kept.
     */
    private void request() {
        LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        Account account = new Account();
        account.name = form.getAccountName();
        account.account = form.getAccountNumber();
        account.bank = form.getBankName();
        account.region = form.getBankAddress();
        account.swift_code = form.getSwiftCode();
        RetrofitClient.getInstance().getApi()
            .saveAccount(account.getForm())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new BaseObserver<Withdraw>(this, loadingDialog) {
                @Override
                public void onSuccess(Withdraw result) {
                    ToastUtils.show(BindBankCardActivity.this.self(), R.string.api_bind_bank_card_success);
                    finish();
                }
            });
    }

    /**
     * Toolbar helper that also holds the five inputs and the confirm button, and gives trimmed
     * access to each field.
     */
    private class BankCardForm extends ToolbarHelper {
        private AppCompatEditText nameInput;
        private AppCompatEditText numberInput;
        private AppCompatEditText bankInput;
        private AppCompatEditText addressInput;
        private AppCompatEditText swiftInput;
        private TextView confirmView;

        BankCardForm(Activity activity) {
            super(activity);
            addView(createTitle(getString(R.string.bind_bank_card)));
            nameInput = findViewAlt(R.id.et_account_name);
            numberInput = findViewAlt(R.id.et_account_number);
            bankInput = findViewAlt(R.id.et_account_bank_name);
            addressInput = findViewAlt(R.id.et_account_bank_address);
            swiftInput = findViewAlt(R.id.et_account_swift);
            confirmView = findViewAlt(R.id.tv_confirm_account);
        }

        /**
         * Without this, typing in any field would never update the confirm button.
         */
        void addWatchers(TextWatcher watcher) {
            nameInput.addTextChangedListener(watcher);
            numberInput.addTextChangedListener(watcher);
            bankInput.addTextChangedListener(watcher);
            addressInput.addTextChangedListener(watcher);
            swiftInput.addTextChangedListener(watcher);
        }

        String getAccountName() {
            return nameInput.getEditableText().toString().trim();
        }

        String getAccountNumber() {
            return numberInput.getEditableText().toString().trim();
        }

        String getBankName() {
            return bankInput.getEditableText().toString().trim();
        }

        String getBankAddress() {
            return addressInput.getEditableText().toString().trim();
        }

        String getSwiftCode() {
            return swiftInput.getEditableText().toString().trim();
        }

        /**
         * Each field is trimmed before the check, so a field of only spaces counts as empty and
         * keeps the button off.
         */
        boolean isFormComplete() {
            return !TextUtils.isEmpty(getAccountName()) && !TextUtils.isEmpty(getAccountNumber())
                && !TextUtils.isEmpty(getBankName()) && !TextUtils.isEmpty(getBankAddress())
                && !TextUtils.isEmpty(getSwiftCode());
        }
    }
}
