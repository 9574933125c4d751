package com.common.app.agora;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.common.app.R;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.ActivityStack;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.common.widget.UserListDialog;
import com.common.app.mine.RechargeRouter;
import com.common.app.im.RongImHelper;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.CallData;
import com.common.app.network.response.CallResult;
import com.common.app.network.response.UserCall;
import com.common.app.network.session.UserPrefs;
import com.common.app.ui.App;
import com.common.app.ui.anchor.EvaluateActivity;
import com.common.app.ui.anchor.IncomeActivity;
import com.common.app.ui.live.LiveRoomManager;
import com.common.app.ui.live.broadcast.UserLookLiveActivity;
import com.orhanobut.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CallHelper {
    /**
     * Read once, when the class is first loaded, so App.getInstance() must already return the app
     * by then.
     */
    public final static String agoraAppKey = App.getInstance().getString(R.string.agora_app_key);
    /**
     * Blocks repeat hangUp calls while one request is in flight. It is set just before subscribing
     * and cleared in onFinish.
     */
    private static boolean hangingUp = false;

    /**
     * @param callNo 当前通话流水号
     */
    public static void sendRose(Context context, View rootView, String callNo) {
        // The dialog is handed to BaseObserver along with the context. The request always sends a
        // count of "1".
        LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(context);
        RetrofitClient.getInstance().getApi()
                .sendRose(callNo, "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CallData>(context, loadingDialog) {
                    @Override
                    public void onSuccess(CallData data) {
                        // The balance is replaced with the gold value the server returns, not
                        // computed locally.
                        UserPrefs.getInstance().setBalance(data.sent.gold);
                        RongImHelper.sendCallMessage(context, callNo, data, 1000, data.msg, true);
                    }

                    @Override
                    public void onError(int code, String message, CallData data) {
                        // Code 5 offers a recharge. Code 10 shows the user list only when rec is
                        // non-empty. Any other case, including 10 with no users, falls back to the
                        // default error handling.
                        if (code == 5) {
                            new CommonDialog.Builder(context)
                                    .setMessage(context.getString(R.string.no_rose_to_recharge))
                                    .setConfirmListener(new CommonDialog.ButtonListener() {
                                        @Override
                                        public void onButtonClick(CommonDialog dialog, View v) {
                                            RechargeRouter.startRecharge(rootView);
                                        }
                                    })
                                    .create()
                                    .show();
                        } else if (code == 10 && data.rec != null && !data.rec.isEmpty()) {
                            new UserListDialog.Builder(context)
                                    .setMessage(message)
                                    .setUsers(data.rec)
                                    .create()
                                    .show();
                        } else {
                            super.onError(code, message, data);
                        }
                    }
                });
    }

    /**
     * @param callNo 当前通话流水号
     */
    public static void sendFlower(Context context, View rootView, String callNo) {
        // Same flow as sendRose. Only the endpoint, the 1002 message code and the false flag
        // passed to sendCallMessage differ. Code 5 also shows the no_rose_to_recharge text.
        LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(context);
        RetrofitClient.getInstance().getApi()
                .sendFlower(callNo, "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CallData>(context, loadingDialog) {
                    @Override
                    public void onSuccess(CallData data) {
                        UserPrefs.getInstance().setBalance(data.sent.gold);
                        RongImHelper.sendCallMessage(context, callNo, data, 1002, data.msg, false);
                    }

                    @Override
                    public void onError(int code, String message, CallData data) {
                        if (code == 5) {
                            new CommonDialog.Builder(context)
                                    .setMessage(context.getString(R.string.no_rose_to_recharge))
                                    .setConfirmListener(new CommonDialog.ButtonListener() {
                                        @Override
                                        public void onButtonClick(CommonDialog dialog, View v) {
                                            RechargeRouter.startRecharge(rootView);
                                        }
                                    })
                                    .create()
                                    .show();
                        } else if (code == 10 && data.rec != null && !data.rec.isEmpty()) {
                            new UserListDialog.Builder(context)
                                    .setMessage(message)
                                    .setUsers(data.rec)
                                    .create()
                                    .show();
                        } else {
                            super.onError(code, message, data);
                        }
                    }
                });
    }

    public static void hangUp(Context context, UserCall userCall, boolean jumpToResult, boolean finishActivity, String msg) {
        // Returns silently while an earlier hang-up is pending. In that case the live screens
        // below are not closed either.
        if (hangingUp) return;

        // Closing these screens happens before the request, so it does not wait for the server's
        // answer.
        ActivityStack.getInstance().finishActivity(UserLookLiveActivity.class);

        Logger.d("hang up msg->" + msg);

        LiveRoomManager.closeLiveVideoActivity();

        LoadingDialog loadingDialog = null;
        // With a null context there is no loading dialog, no result screen and no finish().
        if (context != null) {
            loadingDialog = DialogUtils.showLoadingDialog(context);
        }

        hangingUp = true;
        RetrofitClient.getInstance().getApi()
                .hangUp(userCall.call_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CallResult>(context, loadingDialog) {

                    @Override
                    public void onSuccess(CallResult data) {
                        handleResult(data);
                    }

                    protected void handleResult(CallResult data) {
                        // A result screen opens only when both flags are true. isMyPay() picks
                        // EvaluateActivity, otherwise IncomeActivity.
                        if (jumpToResult && finishActivity) {
                            if (data.isMyPay()) {
                                if (context != null) {
                                    Logger.d("hang up to evaluate msg->" + msg);
                                    ActivityNavigator.startActivity(context, EvaluateActivity.newIntent(context, data));
                                }
                            } else {
                                if (context != null) {
                                    Logger.d("hang up to income msg->" + msg);
                                    ActivityNavigator.startActivity(context, IncomeActivity.newIntent(context, data));
                                }
                            }
                        }
                        // Finishes the calling Activity whether or not a result screen was opened.
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }

                    @Override
                    public void onLoginLose() {
                        super.onLoginLose();
                        // Finishes the Activity on login loss as well, after the base handling.
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // hangUp stays blocked until this line runs.
                        hangingUp = false;
                    }
                });
    }

}
