/*
 * Runs the withdraw screen: it fetches the withdraw info on every resume and on each pull, keeps
 * it in withdraw, and refreshView shows the minimum, the available total and the bank card row.
 * onClickWithdraw checks the typed amount against min_rose and avl_rose_total. Team members then
 * confirm in a dialog before submitWithdraw runs. Other users submit straight away when
 * isBankCard() is true and are otherwise offered a jump to BindBankCardActivity. A successful
 * withdraw or card deletion reloads the info, and the click handlers do nothing while withdraw is
 * still null.
 */
package com.common.app.ui.wo.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.common.widget.LoadingView;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Withdraw;

public class WithdrawRoseActivity extends BaseActivity {

    private WithdrawFormViews form;
    /**
     * Stays null until the first successful load and is replaced on every later success; an error
     * leaves the previous value in place.
     */
    private Withdraw withdraw;

    public static Intent newIntent(Context context) {
        return new Intent(context, WithdrawRoseActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_rose);

        form = new WithdrawFormViews(this);

        // A pull repeats the same request made in onResume.
        form.loadingView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadWithdrawInfo();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume, the first one after onCreate included, so coming back from
        // BindBankCardActivity shows the newly bound card.
        loadWithdrawInfo();
    }

    private void loadWithdrawInfo() {

        RetrofitClient.getInstance()
                .getApi()
                .getWithdrawInfo()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Withdraw>() {
                    @Override
                    public void onSuccess(Withdraw data) {
                        withdraw = data;
                        form.refreshView();
                    }

                    @Override
                    public void onError(int code, String msg, Withdraw data) {
                        super.onError(code, msg, data);
                        // On failure the loading view switches to its error state; withdraw and
                        // the form keep whatever they showed before.
                        form.loadingView.showError();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        form.loadingView.hideAll();
                    }
                });
    }

    private class WithdrawFormViews extends ToolbarHelper {

        private AppCompatEditText roseInput;
        private TextView maxRoseView;
        private TextView minRoseView;
        private View bankInfoView;
        private TextView bankCardView;
        private LoadingView loadingView;

        WithdrawFormViews(Activity activity) {
            super(activity);
            addView(createTitle(getString(R.string.withdraw)));
            roseInput = findViewAlt(R.id.et_withdraw_rose);
            maxRoseView = findViewAlt(R.id.tv_max_rose);
            minRoseView = findViewAlt(R.id.tv_min_rose);
            bankInfoView = findViewAlt(R.id.ll_bank_info);
            bankCardView = findViewAlt(R.id.tv_bank_card);
            loadingView = findViewAlt(R.id.loading_view);
        }

        void refreshView() {
            // Guards against being called before any info has arrived.
            if (withdraw == null) return;
            minRoseView.setText(String.format(getString(R.string.withdraw_min_rose), String.valueOf(withdraw.min_rose)));
            // The available total is shown as a bare number, while the minimum is formatted into
            // the withdraw_min_rose string.
            maxRoseView.setText(String.valueOf(withdraw.avl_rose_total));

            // The bank row is shown only for non-members that have a non-empty card number. Any
            // is_team_member value other than 1 counts as a non-member.
            if (withdraw.is_team_member != 1) {
                if (TextUtils.isEmpty(withdraw.bank_card_no)) {
                    bankInfoView.setVisibility(View.GONE);
                } else {
                    bankInfoView.setVisibility(View.VISIBLE);
                    bankCardView.setText(withdraw.bank_card_no);
                }
            } else {
                bankInfoView.setVisibility(View.GONE);
            }
        }

        String getInputText() {
            // Trimmed, so an input like " 50 " both validates and is submitted as "50".
            return roseInput.getEditableText().toString().trim();
        }

        /**
         * Needs withdraw to be non-null, which onClickWithdraw checks first. With min_rose 10 and
         * avl_rose_total 100: "5" fails the minimum, "150" fails the maximum and "50" passes.
         * "12.5" or a number beyond int range makes Integer.valueOf throw, and the catch shows the
         * same prompt as empty input.
         */
        boolean validateInput() {
            if (TextUtils.isEmpty(getInputText())) {
                ToastUtils.show(self(), R.string.please_input_withdraw_rose);
                return false;
            } else {
                try {
                    int withdrawRose = Integer.valueOf(getInputText());
                    if (withdrawRose < withdraw.min_rose) {
                        ToastUtils.show(self(), String.format(getString(R.string.withdraw_min_rose_msg), String.valueOf(withdraw.min_rose)));
                        return false;
                    }
                    if (withdrawRose > withdraw.avl_rose_total) {
                        ToastUtils.show(self(), R.string.withdraw_max_rose_msg);
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(self(), R.string.please_input_withdraw_rose);
                    return false;
                }
            }
            return true;
        }
    }

    public void onClickWithdraw(View view) {
        if (withdraw == null) return;
        if (form.validateInput()) {
            // Submission happens only from the dialog's confirm button; closing the dialog sends
            // nothing.
            if (withdraw.is_team_member == 1) { // 会员可以直接提取
                new CommonDialog.Builder(this).setMessage(getString(R.string.withdraw_msg1))
                        .setConfirmListener(new CommonDialog.ButtonListener() {
                            @Override
                            public void onButtonClick(CommonDialog dialog, View button) {
                                submitWithdraw();
                            }
                        })
                        .create()
                        .show();
            } else {
                // When isBankCard() returns true, the request goes out with no dialog at all.
                if (withdraw.isBankCard()) {
                    submitWithdraw();
                } else { // 未绑定银行卡
                    new CommonDialog.Builder(this).setMessage(getString(R.string.withdraw_bind_bank_card_msg))
                            .setConfirmText(getString(R.string.go_to_bind_bank))
                            .setConfirmListener(new CommonDialog.ButtonListener() {
                                @Override
                                public void onButtonClick(CommonDialog dialog, View button) {
                                    // After binding, the reload in onResume refreshes the bank row
                                    // and withdraw.
                                    ActivityNavigator.startActivity(self(), BindBankCardActivity.newIntent(self()));
                                }
                            })
                            .create()
                            .show();
                }
            }
        }
    }

    private void submitWithdraw() {
        // The loading dialog is handed to BaseObserver along with this activity. The amount is
        // read from the input when the request is built, not when it was validated.
        final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        RetrofitClient.getInstance()
                .getApi()
                .applyWithdraw(form.getInputText())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Withdraw>(this, loadingDialog) {
                    @Override
                    public void onSuccess(Withdraw data) {
                        // Clears the input and reloads, so the shown available total reflects the
                        // withdrawal.
                        form.roseInput.setText(null);
                        ToastUtils.show(self(), R.string.api_withdraw_apply_success);
                        loadWithdrawInfo();
                    }
                });
    }

    public void onClickWithdrawAll(View view) {
        if (withdraw == null) return;
        // Only fills the input. The amount still has to pass validateInput on the next click, so
        // an available total below min_rose is rejected there.
        form.roseInput.setText(String.valueOf(withdraw.avl_rose_total));
    }

    public void onClick2ChangeBank(View view) {
        ActivityNavigator.startActivity(self(), BindBankCardActivity.newIntent(self()));
    }

    public void onClickDeleteBank(View view) {
        // Sends the delete request without any confirmation dialog.
        deleteBankCard();
    }

    private void deleteBankCard() {
        final LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        RetrofitClient.getInstance()
                .getApi()
                .deleteBankCard()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(this, loadingDialog) {
                    @Override
                    public void onSuccess(Object data) {
                        // The reload runs refreshView again, which hides the bank row once
                        // bank_card_no comes back empty.
                        loadWithdrawInfo();
                    }
                });
    }
}
