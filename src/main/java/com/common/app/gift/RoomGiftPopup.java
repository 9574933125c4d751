/*
 * Shows the GiftDialog panel for one recipient identified by userId, with gifts loaded for a call
 * number. Send goes through sendGift. Gifts of type 1 go to sendGiftByGold (the sendBagGift
 * request). Other gifts are first checked against the stored balance and then go to
 * sendGiftWithCoin (the sendGift request). Both success handlers store the returned balance, may
 * open a LineDialog and refresh the gold. They then pass the sent gift to GiftSentCallback.
 * setData must run before sending, since both requests read userId and callNo.
 */
package com.common.app.gift;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.common.app.R;
import com.common.app.common.base.BasePopupWindow;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.mine.RechargeRouter;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Gift;
import com.common.app.network.response.LiveGiftData;
import com.common.app.network.session.UserPrefs;
import com.common.app.widget.dialog.LineDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Room-level gift popup for one recipient. Anchors are blocked from sending. callNo goes in the
 * second argument of holder.loadGifts and the third of sendBagGift, which differs from
 * SingleGiftPopup.
 */
public class RoomGiftPopup extends BasePopupWindow {
    private GiftDialog holder;
    private GiftSentCallback giftSentCallback;
    /**
     * userId stays null and callNo stays empty until setData is called.
     */
    private String userId, callNo = "";

    public RoomGiftPopup(Context context) {
        super(context);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.pop_gift_view, null);
    }

    public void setOnRewardSuccessListener(GiftSentCallback listener) {
        giftSentCallback = listener;
    }

    @Override
    protected void initViews(View rootView) {
        // Clears the popup background so only the inflated layout shows.
        clearBackground();
        holder = new GiftDialog(rootView);
        holder.rechargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens recharge and leaves the popup open.
                RechargeRouter.startRecharge(anchorView);
            }
        });
        holder.sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserPrefs.getInstance().isAnchor()) {
                    ToastUtils.show(context, R.string.anchor_no_send_gift);
                    return;
                }
                // Nothing happens when no gift is selected in the panel.
                if (holder.selectedHolder != null) {
                    sendGift(context, holder.selectedHolder.getGift());
                }
            }
        });
    }

    /**
     * Stores both values for the send requests and reloads the gift list on every call.
     */
    public void setData(String userId, String callNo) {
        this.userId = userId;
        this.callNo = callNo;

        holder.loadGifts("", callNo);
    }

    /**
     * Lets the caller repaint the gold shown in the panel, for example after the balance changes
     * elsewhere.
     */
    public void refreshGold() {
        holder.refreshGold();
    }

    private void sendGiftWithCoin(final Gift gift) {
        // Sending to the current user's own uuid returns without a request. The check comes before
        // the loading dialog, so no dialog is left open.
        if (TextUtils.equals(userId, UserPrefs.getInstance().getUuid())) {
            return;
        }

        LoadingDialog dialog = DialogUtils.showLoadingDialog(context);
        RetrofitClient.getInstance().getApi()
                .sendGift(userId, gift.id, callNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(context, dialog) {
                    @Override
                    public void onSuccess(Object response) {
                        handleGift((LiveGiftData) response);
                    }

                    public void handleGift(LiveGiftData data) {
                        UserPrefs.getInstance().setBalance(data.gold);
                        if (!TextUtils.isEmpty(data.line) || !TextUtils.isEmpty(data.wechat)) {
                            new LineDialog.Builder(context)
                                    .setLineId(data.line)
                                    .setWechatId(data.wechat)
                                    .build()
                                    .show();
                        }
                        // Here the gold is refreshed after the LineDialog, while sendGiftByGold
                        // refreshes it before.
                        refreshGold();
                        if (giftSentCallback != null) {
                            giftSentCallback.onGiftSent(gift);
                        }
                    }
                });
    }

    private void sendGiftByGold(final Gift gift) {
        if (TextUtils.equals(userId, UserPrefs.getInstance().getUuid())) {
            return;
        }

        LoadingDialog dialog = DialogUtils.showLoadingDialog(context);
        // The arguments go in this order: recipient, gift id, callNo, an empty string.
        RetrofitClient.getInstance().getApi()
                .sendBagGift(userId, gift.id, callNo, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(context, dialog) {
                    @Override
                    public void onSuccess(Object response) {
                        handleGift((LiveGiftData) response);
                    }

                    public void handleGift(LiveGiftData data) {
                        UserPrefs.getInstance().setBalance(data.gold);
                        holder.refreshGold();
                        if (!TextUtils.isEmpty(data.line) || !TextUtils.isEmpty(data.wechat)) {
                            new LineDialog.Builder(context)
                                    .setLineId(data.line)
                                    .setWechatId(data.wechat)
                                    .build()
                                    .show();
                        }
                        // Updates the count of the gift selected when the response arrives. If
                        // none is selected, the count is skipped.
                        if (holder.selectedHolder != null) {
                            holder.selectedHolder.updateTotal(data.total);
                        }
                        if (giftSentCallback != null) {
                            giftSentCallback.onGiftSent(gift);
                        }
                    }
                });
    }

    private void sendGift(final Context context, final Gift gift) {
        // Type 1 gifts go to sendGiftByGold with no balance check.
        if (gift.type == 1) {
            sendGiftByGold(gift);
        } else {
            try {
                // Compares the balance with one gift's price. For example, gold "50" with a
                // balance of 40 opens the recharge dialog, and with a balance of 50 it sends,
                // since 50 is not less than 50.
                double gold = Double.parseDouble(gift.gold);
                if (UserPrefs.getInstance().getBalance() < gold) {
                    new CommonDialog.Builder(context)
                            .setMessage(context.getString(R.string.balance_not_enough))
                            .setConfirmListener(new CommonDialog.ButtonListener() {
                                @Override
                                public void onButtonClick(CommonDialog dialog, View view) {
                                    // Confirming opens recharge and closes the popup.
                                    RechargeRouter.startRecharge(anchorView);
                                    dismiss();
                                }
                            })
                            .create()
                            .show();
                } else {
                    sendGiftWithCoin(gift);
                }
            } catch (NumberFormatException e) {
                // A gold string that does not parse sends nothing and closes the popup.
                e.printStackTrace();
                dismiss();
            }
        }
    }

    public interface GiftSentCallback {
        /**
         * Receives only the gift. The response data is not passed on.
         */
        void onGiftSent(Gift gift);
    }
}
