/*
 * Shows the GiftDialog panel for sending a gift to one user in a room. setData stores the
 * recipient and room number and loads the room's gifts. Send runs sendGift. Gifts of type 1 go
 * through sendGiftByGold (the sendBagGift request). Other gifts are checked against the stored
 * balance before sendGiftWithCoin (the sendLiveGift request). Both success handlers store the new
 * balance, refresh the panel, may open a LineDialog and hand the whole LiveGiftData to
 * RewardCallback. There is no check that blocks anchors from sending.
 */
package com.common.app.gift;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.common.app.R;
import com.common.app.common.base.BasePopupWindow;
import com.common.app.common.util.DialogUtils;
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

public class SingleGiftPopup extends BasePopupWindow {
    private GiftDialog holder;
    private RewardCallback rewardCallback;
    /**
     * userId stays null and roomNo stays empty until setData is called.
     */
    private String userId, roomNo = "";

    public SingleGiftPopup(Context context) {
        super(context);
    }

    public void setOnRewardSuccessListener(RewardCallback listener) {
        rewardCallback = listener;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.pop_gift_view, null);
    }

    @Override
    protected void initViews(View rootView) {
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
                // Nothing happens when no gift is selected in the panel.
                if (holder.selectedHolder != null) {
                    sendGift(context, holder.selectedHolder.getGift());
                }
            }
        });
    }

    /**
     * Must be called before sending. The room number is passed as the first argument of
     * holder.loadGifts, while RoomGiftPopup passes it as the second.
     */
    public void setData(String userId, String roomNo) {
        this.userId = userId;
        this.roomNo = roomNo;

        holder.loadGifts(roomNo, "");
    }

    private void sendGiftWithCoin(final Gift gift) {
        // Sending to the current user's own uuid returns before any dialog or request.
        if (TextUtils.equals(userId, UserPrefs.getInstance().getUuid())) {
            return;
        }

        LoadingDialog dialog = DialogUtils.showLoadingDialog(context);
        RetrofitClient.getInstance().getApi()
                .sendLiveGift(gift.id, userId, roomNo)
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
                        // A LineDialog opens when either line or wechat in the response is
                        // non-empty.
                        if (!TextUtils.isEmpty(data.line) || !TextUtils.isEmpty(data.wechat)) {
                            new LineDialog.Builder(context)
                                    .setLineId(data.line)
                                    .setWechatId(data.wechat)
                                    .build()
                                    .show();
                        }
                        if (rewardCallback != null) {
                            // The callback receives the full response along with the gift.
                            rewardCallback.onRewardSuccess(data, gift);
                        }
                    }
                });
    }

    private void sendGiftByGold(final Gift gift) {
        if (TextUtils.equals(userId, UserPrefs.getInstance().getUuid())) {
            return;
        }

        LoadingDialog dialog = DialogUtils.showLoadingDialog(context);
        RetrofitClient.getInstance().getApi()
                .sendBagGift(userId, gift.id, "", roomNo)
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
                        if (rewardCallback != null) {
                            rewardCallback.onRewardSuccess(data, gift);
                        }
                    }
                });
    }

    private void sendGift(final Context context, final Gift gift) {
        // Type 1 gifts skip the balance check. The balance comes back in the response.
        if (gift.type == 1) {
            sendGiftByGold(gift);
        } else {
            try {
                // For example, gold "20" with a balance of 15 opens the recharge dialog, and with
                // a balance of 20 or more it sends.
                double gold = Double.valueOf(gift.gold);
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

    public interface RewardCallback {
        void onRewardSuccess(LiveGiftData data, Gift gift);
    }
}
