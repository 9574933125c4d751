/*
 * Shows the user's available balance and lets them withdraw it, exchange it for roses, or save a
 * payout bank account, all through the shared API client. onCreate builds the WithdrawView helper
 * and then loads the balance info. The fetched Withdraw object is kept in the withdraw field,
 * which the view's amount checks and fillAccount read and which both submit paths update in place.
 * Each button handler opens a confirm dialog, and only confirming calls submitWithdraw or
 * submitAccount. Network calls run on the io scheduler and their results are applied on the main
 * thread.
 */
package com.common.app.ui.wo.share;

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
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.listener.SimpleTextWatcher;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Account;
import com.common.app.network.response.Withdraw;
import com.google.android.material.tabs.TabLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class WithdrawActivity extends BaseActivity {
    /**
     * Attached to all six account inputs through bindWatcher. After any edit it enables the
     * save-account button with the gradient background only when isFormFilled is true, and
     * otherwise disables it with the grey background. It reads withdrawView, which is assigned
     * only after the WithdrawView constructor that binds this watcher has returned.
     */
    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (withdrawView.isFormFilled()) {
                withdrawView.confirmAccount.setEnabled(true);
                withdrawView.confirmAccount.setBackgroundResource(R.drawable.shape_ff814c_ff2067_grad_23);
            } else {
                withdrawView.confirmAccount.setEnabled(false);
                withdrawView.confirmAccount.setBackgroundResource(R.drawable.shape_cccccc_radius_23);

            }
        }
    };

    /**
     * Builds the explicit intent that opens this screen; no extras are added, so the screen loads
     * everything itself.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, WithdrawActivity.class);
    }

    private WithdrawView withdrawView;
    /**
     * Last balance and account info from the server. It is null until loadWithdrawInfo succeeds,
     * and the amount watchers read it, so typing before that ends in their catch blocks with the
     * buttons disabled.
     */
    private Withdraw withdraw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before WithdrawView is built, because its constructor looks up
        // every view by id.
        setContentView(R.layout.activity_withdraw);
        withdrawView = new WithdrawView(this);
        // Runs after the view helper exists, since the result handler writes into withdrawView.
        loadWithdrawInfo();
    }

    private void loadWithdrawInfo() {
        // This observer gets no loading dialog, unlike the submit calls, which pass the activity
        // and a dialog.
        RetrofitClient.getInstance().getApi()
                .getShareWithdrawInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onSuccess(Object result) {
                        onWithdrawResult((Withdraw) result);
                    }

                    // Stores the whole response as the screen state, shows avl_total as the
                    // balance text, and fills the account form if the response carries an account
                    // with a name.
                    public void onWithdrawResult(Withdraw withdraw) {
                        WithdrawActivity.this.withdraw = withdraw;
                        withdrawView.totalAmountText.setText(withdraw.avl_total);
                        withdrawView.fillAccount();
                    }
                });
    }

    /**
     * The request is sent only if the user confirms. The amount is read from the input when
     * confirm is tapped, not when the dialog opens.
     */
    public void onClickWithdraw(View view) {
        new CommonDialog.Builder(this)
                .setMessage(getString(R.string.confirm_withdraw_msg))
                .setConfirmListener(new CommonDialog.ButtonListener() {
                    @Override
                    public void onButtonClick(CommonDialog commonDialog, View view) {
                        submitWithdraw("0", withdrawView.getWithdrawAmount());
                    }
                })
                .create()
                .show();
    }

    /**
     * Same confirm flow as onClickWithdraw, but it sends type "1" with the exchange input's text.
     */
    public void onClickExchangeRose(View view) {
        new CommonDialog.Builder(this)
                .setMessage(getString(R.string.confirm_exchange_rose_msg))
                .setConfirmListener(new CommonDialog.ButtonListener() {
                    @Override
                    public void onButtonClick(CommonDialog commonDialog, View view) {
                        submitWithdraw("1", withdrawView.getExchangeAmount());
                    }
                })
                .create()
                .show();
    }

    /**
     * Saving the account also waits for confirmation; submitAccount reads the six fields only at
     * that moment.
     */
    public void onClickSaveAccount(View view) {
        new CommonDialog.Builder(this)
                .setMessage(getString(R.string.confirm_save_account_msg))
                .setConfirmListener(new CommonDialog.ButtonListener() {
                    @Override
                    public void onButtonClick(CommonDialog commonDialog, View view) {
                        submitAccount();
                    }
                })
                .create()
                .show();
    }

    // type "0" withdraws the amount, "1" exchanges it for roses
    private void submitWithdraw(final String type, String price) {
        // The loading dialog is shown before the request starts and is handed to BaseObserver
        // together with the activity.
        final LoadingDialog dialog = DialogUtils.showLoadingDialog(this);
        RetrofitClient.getInstance().getApi()
                .applyWithdraw(type, price)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(this, dialog) {
                    @Override
                    public void onSuccess(Object result) {
                        onWithdrawResult((Withdraw) result);
                    }

                    public void onWithdrawResult(Withdraw withdraw) {
                        // Only the two balances are copied into the stored state, so rate and
                        // account from the first load are kept. This path requires withdraw to
                        // have been loaded already.
                        WithdrawActivity.this.withdraw.avl_rose_total = withdraw.avl_rose_total;
                        WithdrawActivity.this.withdraw.avl_total = withdraw.avl_total;
                        withdrawView.totalAmountText.setText(withdraw.avl_total);
                        // A type other than "0" or "1" still updates the balances but shows no
                        // toast.
                        switch (type) {
                            case "0":
                                ToastUtils.show(self(), R.string.api_withdraw_apply_success);
                                break;
                            case "1":
                                ToastUtils.show(self(), R.string.api_withdraw_rose_apply_success);
                                break;
                        }
                    }
                });
    }

    private void submitAccount() {
        final LoadingDialog dialog = DialogUtils.showLoadingDialog(this);
        // The account is built from the trimmed text of all six inputs. When amountWatcher has
        // enabled the button, none of them is empty.
        Account account = new Account();
        account.name = withdrawView.getAccountName();
        account.account = withdrawView.getAccountNumber();
        account.bank = withdrawView.getBankName();
        account.region = withdrawView.getBankAddress();
        account.swift_code = withdrawView.getSwiftCode();
        account.email = withdrawView.getEmail();
        RetrofitClient.getInstance().getApi()
                .saveAccount(account.getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(this, dialog) {
                    @Override
                    public void onSuccess(Object result) {
                        onWithdrawResult((Withdraw) result);
                    }

                    public void onWithdrawResult(Withdraw withdraw) {
                        // Unlike submitWithdraw, this path creates the state object if the first
                        // load has not arrived, so an account can be saved before the balance info
                        // is present.
                        if (WithdrawActivity.this.withdraw == null) {
                            WithdrawActivity.this.withdraw = new Withdraw();
                        }
                        // Only the account part is replaced. fillAccount then locks the inputs and
                        // hides the save button once the account has a non-empty name.
                        WithdrawActivity.this.withdraw.account = withdraw.account;
                        withdrawView.fillAccount();
                    }
                });
    }

    /**
     * Holds every view of the screen and builds on ToolbarHelper, so it also sets the toolbar
     * title and a right-hand link that opens WithdrawRecordsActivity. As an inner class it reads
     * the activity's withdraw field directly.
     */
    private class WithdrawView extends ToolbarHelper {
        private TextView totalAmountText;
        private TabLayout tabLayout;
        private View withdrawLayout;
        private View exchangeLayout;
        private AppCompatEditText withdrawAmountInput;
        private AppCompatEditText exchangeAmountInput;

        private TextView withdrawConfirm;
        private TextView exchangeConfirm;

        private View exchangeNumLayout;
        private TextView exchangeNumText;

        private AppCompatEditText accountNameInput;
        private AppCompatEditText accountNumberInput;
        private AppCompatEditText bankNameInput;
        private AppCompatEditText bankAddressInput;
        private AppCompatEditText swiftInput;
        private AppCompatEditText emailInput;
        private TextView confirmAccount;

        WithdrawView(Activity parent) {
            super(parent);
            addView(createTitle(getString(R.string.withdraw)));
            addRightView(createTitleWithColor(getString(R.string.withdraw_record), R.color.color_282828), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startActivity(self(), WithdrawRecordsActivity.createIntent(self()));
                }
            });
            totalAmountText = findViewAlt(R.id.tv_all_amount);
            tabLayout = findViewAlt(R.id.tabLayout);
            withdrawLayout = findViewAlt(R.id.ll_withdraw);
            exchangeLayout = findViewAlt(R.id.ll_exchange_rose);
            withdrawAmountInput = findViewAlt(R.id.et_withdraw_amount);
            exchangeAmountInput = findViewAlt(R.id.et_exchange_amount);
            withdrawConfirm = findViewAlt(R.id.tv_withdraw_confirm);
            exchangeConfirm = findViewAlt(R.id.tv_exchange_confirm);
            exchangeNumLayout = findViewAlt(R.id.ll_exchange_num);
            exchangeNumText = findViewAlt(R.id.tv_exchange_num);
            accountNameInput = findViewAlt(R.id.et_account_name);
            accountNumberInput = findViewAlt(R.id.et_account_number);
            bankNameInput = findViewAlt(R.id.et_account_bank_name);
            bankAddressInput = findViewAlt(R.id.et_account_bank_address);
            swiftInput = findViewAlt(R.id.et_account_swift);
            emailInput = findViewAlt(R.id.et_account_email);
            confirmAccount = findViewAlt(R.id.tv_confirm_account);
            // Listeners are bound only after all lookups, because they use the looked-up fields.
            bindListeners();
            // The account watcher goes on the six account inputs. Later setText calls in
            // fillAccount trigger it as well.
            bindWatcher(amountWatcher);
        }

        void bindListeners() {
            tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener<TabLayout.Tab>() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Position 0 shows the withdraw panel and hides the exchange panel, and any
                    // other position does the reverse. Only selection changes are handled, so
                    // before the first change the panels keep the visibility set in the layout.
                    if (tab.getPosition() == 0) {
                        withdrawLayout.setVisibility(View.VISIBLE);
                        exchangeLayout.setVisibility(View.GONE);
                    } else {
                        withdrawLayout.setVisibility(View.GONE);
                        exchangeLayout.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            exchangeAmountInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    // Parses the text as a whole number and multiplies it by withdraw.rate. The
                    // exchange button is enabled only when the amount is positive and the product
                    // is within avl_rose_total. Example: amount 5 and rate 10 give 50, so the
                    // button is enabled when avl_rose_total is 50 or more, and the preview shows
                    // 50 through rose_s.
                    String amountStr = s.toString().trim();
                    //隐藏兑换数额
                    exchangeNumLayout.setVisibility(TextUtils.isEmpty(amountStr) ? View.GONE : View.VISIBLE);
                    // The empty case does not return. parseInt then throws on the empty string,
                    // and the catch block keeps this same disabled, hidden state.
                    if (TextUtils.isEmpty(amountStr)) {
                        exchangeNumLayout.setVisibility(View.GONE);
                        exchangeConfirm.setBackgroundResource(R.drawable.shape_cccccc_radius_23);
                        exchangeConfirm.setEnabled(false);
                    }
                    try {
                        // A decimal such as 2.5, any non-number, or a null withdraw before the
                        // first load also throws here. All of them end in the catch block, which
                        // disables the button and hides the preview.
                        int amount = Integer.parseInt(amountStr);
                        int rate = Integer.valueOf(withdraw.rate);
                        exchangeConfirm.setEnabled(amount > 0 && (amount * rate) <= withdraw.avl_rose_total);
                        exchangeConfirm.setBackgroundResource((amount > 0 && (amount * rate) <= withdraw.avl_rose_total) ? R.drawable.shape_ff814c_ff2067_grad_23 : R.drawable.shape_cccccc_radius_23);
                        exchangeNumText.setText(String.format(getString(R.string.rose_s), String.valueOf(amount * rate)));
                    } catch (Exception e) {
                        exchangeConfirm.setBackgroundResource(R.drawable.shape_cccccc_radius_23);
                        exchangeConfirm.setEnabled(false);
                        exchangeNumLayout.setVisibility(View.GONE);
                        e.printStackTrace();
                    }

                }
            });

            withdrawAmountInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    // Unlike the exchange input, this one accepts decimals: the text is parsed as
                    // a float and compared with avl_total parsed the same way. Example: with
                    // avl_total "12.50", 12.5 enables the button, while 12.51 or 0 disables it.
                    String amountStr = s.toString().trim();
                    // Empty text returns early, so the parse below never sees it.
                    if (TextUtils.isEmpty(amountStr)) {
                        withdrawConfirm.setEnabled(false);
                        withdrawConfirm.setBackgroundResource(R.drawable.shape_cccccc_radius_23);
                        return;
                    }
                    try {
                        float amount = Float.valueOf(amountStr);
                        float max = Float.valueOf(withdraw.avl_total);
                        withdrawConfirm.setEnabled(amount > 0 && amount <= max);
                        withdrawConfirm.setBackgroundResource((amount > 0 && amount <= max) ? R.drawable.shape_ff814c_ff2067_grad_23 : R.drawable.shape_cccccc_radius_23);
                    } catch (Exception e) {
                        e.printStackTrace();
                        withdrawConfirm.setEnabled(false);
                        withdrawConfirm.setBackgroundResource(R.drawable.shape_cccccc_radius_23);
                    }
                }
            });
        }

        /**
         * Attaches the same watcher instance to each account input, so an edit in any one of them
         * re-checks the whole form.
         */
        void bindWatcher(TextWatcher watcher) {
            accountNameInput.addTextChangedListener(watcher);
            accountNumberInput.addTextChangedListener(watcher);
            bankNameInput.addTextChangedListener(watcher);
            bankAddressInput.addTextChangedListener(watcher);
            swiftInput.addTextChangedListener(watcher);
            emailInput.addTextChangedListener(watcher);
        }

        String getWithdrawAmount() {
            return withdrawAmountInput.getEditableText().toString().trim();
        }

        String getExchangeAmount() {
            return exchangeAmountInput.getEditableText().toString().trim();
        }

        String getAccountName() {
            return accountNameInput.getEditableText().toString().trim();
        }

        String getAccountNumber() {
            return accountNumberInput.getEditableText().toString().trim();
        }

        String getBankName() {
            return bankNameInput.getEditableText().toString().trim();
        }

        String getBankAddress() {
            return bankAddressInput.getEditableText().toString().trim();
        }

        String getSwiftCode() {
            return swiftInput.getEditableText().toString().trim();
        }

        String getEmail() {
            return emailInput.getEditableText().toString().trim();
        }

        /**
         * All six fields must be non-empty after trimming, so input of only whitespace counts as
         * empty.
         */
        boolean isFormFilled() {
            return !TextUtils.isEmpty(getAccountName())
                    && !TextUtils.isEmpty(getAccountNumber())
                    && !TextUtils.isEmpty(getBankName())
                    && !TextUtils.isEmpty(getBankAddress())
                    && !TextUtils.isEmpty(getSwiftCode())
                    && !TextUtils.isEmpty(getEmail());
        }

        /**
         * Locks each input against editing and touch focus. Nothing in this class enables them
         * again, so once a saved account is shown the form stays read-only for the rest of the
         * screen's life.
         */
        void disableAccountInput() {
            accountNameInput.setEnabled(false);
            accountNameInput.setFocusableInTouchMode(false);
            accountNumberInput.setEnabled(false);
            accountNumberInput.setFocusableInTouchMode(false);
            bankNameInput.setEnabled(false);
            bankNameInput.setFocusableInTouchMode(false);
            bankAddressInput.setEnabled(false);
            bankAddressInput.setFocusableInTouchMode(false);
            swiftInput.setEnabled(false);
            swiftInput.setFocusableInTouchMode(false);
            emailInput.setEnabled(false);
            emailInput.setFocusableInTouchMode(false);
        }

        /**
         * A missing state, a missing account, or an empty account name leaves the form editable
         * and the save button visible. Otherwise the button becomes INVISIBLE, which keeps its
         * layout space, and the stored values are copied into the locked inputs.
         */
        void fillAccount() {
            if (withdraw == null || withdraw.account == null || TextUtils.isEmpty(withdraw.account.name)) {
                confirmAccount.setVisibility(View.VISIBLE);
                return;
            }
            confirmAccount.setVisibility(View.INVISIBLE);
            disableAccountInput();
            // An exception while setting the text is printed, and the fields after the failing one
            // are left unchanged.
            try {
                Account account = withdraw.account;
                accountNameInput.setText(account.name);
                accountNumberInput.setText(account.account);
                bankNameInput.setText(account.bank);
                bankAddressInput.setText(account.region);
                swiftInput.setText(account.swift_code);
                emailInput.setText(account.email);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
