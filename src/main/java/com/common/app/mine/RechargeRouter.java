/*
 * Picks the recharge screen after asking the server which payment channels are available. The
 * reply is handled on the main thread. Depending on the channel list, it opens the in-app rose
 * recharge screen, a channel's web page, or a popup for choosing a channel. A request error also
 * falls back to the rose recharge screen.
 */
package com.common.app.mine;

import android.text.TextUtils;
import android.view.View;

import com.common.app.common.activity.WebViewActivity;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.gift.RechargePopup;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Pay;
import com.common.app.ui.wo.recharge.RechargeRoseActivity;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RechargeRouter {

    /**
     * The view supplies the context for every screen that is opened and is the anchor for the
     * popup.
     */
    public static void startRecharge(final View view){

        RetrofitClient.getInstance().getApi().getPays()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<Pay>>(view.getContext()) {
                    @Override
                    public void onSuccess(List<Pay> data) {
                        handleSuccess(data);
                    }

                    @Override
                    public void onError(int errorCode, String msg, List<Pay> data) {
                        handleError(errorCode, msg, data);
                    }

                    public void handleSuccess(List<Pay> list){
                        try {
                            // No channels, or a single channel keyed "google", both lead to the
                            // in-app rose recharge screen.
                            if (list.isEmpty()) {
                                ActivityNavigator.startActivity(view.getContext(), 
                                        RechargeRoseActivity.createIntent(view.getContext()));
                            } else if (list.size() == 1) {
                                // a single non-Google channel opens its payment page directly
                                Pay payItem = list.get(0);
                                if (TextUtils.equals("google", payItem.key)) {
                                    ActivityNavigator.startActivity(view.getContext(), 
                                            RechargeRoseActivity.createIntent(view.getContext()));
                                } else {
                                    ActivityNavigator.startActivity(view.getContext(),
                                            WebViewActivity.createIntent(view.getContext(),
                                                    new WebViewActivity.WebData(payItem.name, payItem.url)));
                                }
                            } else {
                                // With two or more channels the popup offers them all; choosing
                                // Google Pay opens the rose recharge screen.
                                RechargePopup.show(view, list, new RechargePopup.OnGooglePayListener() {
                                    @Override
                                    public void onGooglePaySelected() {
                                        ActivityNavigator.startActivity(view.getContext(), 
                                                RechargeRoseActivity.createIntent(view.getContext()));
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Any exception here, such as a null list, is printed and swallowed,
                            // so no screen opens.
                            e.printStackTrace();
                        }
                    }

                    public void handleError(int errorCode, String msg, List<Pay> list) {
                        // The base observer's error handling runs first; the user is then still
                        // sent to the rose recharge screen.
                        super.onError(errorCode, msg, list);
                        ActivityNavigator.startActivity(view.getContext(), 
                                RechargeRoseActivity.createIntent(view.getContext()));
                    }
                });
    }
}
