/*
 * Sends one chosen gift to several anchors of the current room in a single request. setAnchors
 * loads the room's gifts into the GiftDialog panel and fills the horizontal anchor list. Row taps
 * come back through onSelect, and the header's taps go through setAllSelected. On send,
 * getSelectedUserIds gathers the ticked ids and sendGiftToUsers checks the gift's limits. It then
 * calls sendGiftByBag or sendGiftByBalance with the ids joined by commas. Each success handler
 * updates the stored balance and the panel and then calls rewardListener. LiveRoomManager.room
 * supplies the room number for both the gift list and the send requests.
 */
package com.common.app.gift;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.R;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.mine.RechargeRouter;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Anchor;
import com.common.app.network.response.Gift;
import com.common.app.network.response.LiveGiftData;
import com.common.app.network.session.UserPrefs;
import com.common.app.ui.live.LiveRoomManager;
import com.common.app.widget.dialog.LineDialog;
import com.common.app.widget.live.GiftUserView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Popup for sending one gift to several anchors in the current live room. Each Anchor's isSelected
 * flag holds the selection. The "all" header view (allUsersView) shows selected only while every
 * listed anchor is selected.
 */
public class LiveGiftUsersPopup extends com.common.app.common.base.BasePopupWindow implements GiftUserAdapter.GiftUserSelectListener {
    /**
     * Optional. It is called after each successful send.
     */
    private RewardListener rewardListener;
    private PopupHolder views;
    private GiftUserAdapter adapter;

    public LiveGiftUsersPopup(Context context) {
        super(context);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.pop_gift_live_view, null);
    }

    @Override
    protected void initViews(View rootView) {
        // A transparent ColorDrawable, so only the inflated layout is drawn.
        setBackgroundDrawable(new ColorDrawable(0));
        views = new PopupHolder(rootView);

        adapter = new GiftUserAdapter(context);
        views.recyclerView.setAdapter(adapter);
        // Registering this popup makes every row toggle end in onSelect, which keeps the header in
        // step.
        adapter.setOnSelectListener(this);

        views.giftPanel.rechargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens recharge from anchorView and leaves this popup open.
                RechargeRouter.startRecharge(anchorView);
            }
        });
        views.giftPanel.sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no gift selected the tap does nothing. With a gift but no ticked anchors, a
                // toast is shown and no request is made.
                if (views.giftPanel.selectedHolder != null) {
                    List<String> userIds = getSelectedUserIds();
                    if (!userIds.isEmpty()) {
                        sendGiftToUsers(context, views.giftPanel.selectedHolder.getGift(), userIds);
                    } else {
                        ToastUtils.show(context, R.string.live_please_choose_user_give);
                    }
                }
            }
        });

        views.allUsersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setAllSelected receives the header's isSelected() as read after updateSelection
                // runs, so the anchors follow the header's new state.
                views.allUsersView.updateSelection(!views.allUsersView.isSelected(), true);
                setAllSelected(views.allUsersView.isSelected());
            }
        });
    }

    public void setOnRewardSuccessListener(RewardListener listener) {
        this.rewardListener = listener;
    }

    /**
     * Writes the same flag onto every anchor that adapter.m() yields, then calls
     * notifyDataSetChanged so all rows are bound again.
     */
    private void setAllSelected(boolean selected) {
        for (Anchor anchor : adapter.m()) {
            anchor.isSelected = selected;
        }
        adapter.notifyDataSetChanged();
    }



    /**
     * LiveRoomManager.room must be set, because room_no is read here. data must not be null, since
     * isEmpty is called on it. The gift list is reloaded on every call.
     */
    public void setAnchors(List<Anchor> data) {
        views.giftPanel.loadGifts(LiveRoomManager.room.room_no, "");
        adapter.k();
        adapter.a(data);
        // The header appears only for two or more anchors. For example, a list of 1 hides it and a
        // list of 3 shows it.
        if (data.isEmpty() || data.size() == 1) {
            views.allUsersView.setVisibility(View.GONE);
        } else {
            views.allUsersView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * userIds is the comma-joined string built by sendGiftToUsers. On success, the balance is
     * taken from data.gold. A LineDialog opens when either line or wechat is non-empty. The level
     * from the response is copied onto LiveRoomManager.room.anchor. The listener receives
     * data.earnings.
     */
    private void sendGiftByBalance(final Gift gift, String userIds) {
        LoadingDialog dialog = DialogUtils.showLoadingDialog(context);
        RetrofitClient.getInstance().getApi().sendLiveGift(gift.id, userIds, LiveRoomManager.room.room_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(context, dialog) {
                    @Override
                    public void onSuccess(Object response) {
                        // The response is cast to LiveGiftData, so any other type throws
                        // ClassCastException.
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
                        LiveRoomManager.room.anchor.user_level = data.user_level;
                        views.giftPanel.refreshGold();
                        if (rewardListener != null) {
                            rewardListener.onRewardSuccess(data.earnings, gift);
                        }
                    }
                });
    }

    /**
     * Unlike sendGiftByBalance, this refreshes the gold before the LineDialog, updates the
     * selected gift's count and leaves the anchor's user_level as it is. The arguments go in this
     * order: ids, gift id, an empty string, room number.
     */
    private void sendGiftByBag(final Gift gift, String userIds) {
        LoadingDialog dialog = DialogUtils.showLoadingDialog(context);
        RetrofitClient.getInstance().getApi().sendBagGift(userIds, gift.id, "", LiveRoomManager.room.room_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver(context, dialog) {
                    @Override
                    public void onSuccess(Object response) {
                        handleGift((LiveGiftData) response);
                    }

                    public void handleGift(LiveGiftData data) {
                        UserPrefs.getInstance().setBalance(data.gold);
                        views.giftPanel.refreshGold();
                        if (!TextUtils.isEmpty(data.line) || !TextUtils.isEmpty(data.wechat)) {
                            new LineDialog.Builder(context)
                                    .setLineId(data.line)
                                    .setWechatId(data.wechat)
                                    .build()
                                    .show();
                        }
                        // selectedHolder is read again when the response arrives. If no gift is
                        // selected then, the count is not updated.
                        if (views.giftPanel.selectedHolder != null) {
                            views.giftPanel.selectedHolder.updateTotal(data.total);
                        }
                        if (rewardListener != null) {
                            rewardListener.onRewardSuccess(data.earnings, gift);
                        }
                    }
                });
    }

    private void sendGiftToUsers(final Context context, final Gift gift, final List<String> userIds) {
        // A gift with is_more equal to 1 can go to only one anchor. For example, 2 ticked ids give
        // this toast and no request.
        if (gift.is_more == 1 && userIds.size() > 1) {
            ToastUtils.show(context, R.string.gift_not_send_more_user);
            return;
        }
        if (gift.type == 1) {
            // The count must cover every recipient. For example, a total of 2 with 3 ids shows the
            // toast, while 3 or more sends.
            if (gift.total >= userIds.size()) {
                sendGiftByBag(gift, TextUtils.join(",", userIds));
            } else {
                ToastUtils.show(context, R.string.gift_bag_not_enough);
            }
        } else {
            try {
                // The price is multiplied by the number of recipients. For example, gold "10" to 3
                // anchors costs 30: a balance of 25 opens the recharge dialog, and a balance of 30
                // sends.
                double gold = Double.valueOf(gift.gold);
                if (UserPrefs.getInstance().getBalance() < gold * userIds.size()) {
                    new CommonDialog.Builder(context)
                            .setMessage(context.getString(R.string.balance_not_enough))
                            .setConfirmListener(new CommonDialog.ButtonListener() {
                                @Override
                                public void onButtonClick(CommonDialog dialog, View view) {
                                    // Confirming opens recharge and closes this popup.
                                    RechargeRouter.startRecharge(anchorView);
                                    dismiss();
                                }
                            })
                            .create()
                            .show();
                } else {
                    sendGiftByBalance(gift, TextUtils.join(",", userIds));
                }
            } catch (NumberFormatException e) {
                // A gold string that does not parse sends nothing and closes the popup.
                e.printStackTrace();
                dismiss();
            }
        }
    }

    /**
     * Collects the ltid of each ticked anchor, in the order adapter.m() yields them. The result is
     * empty when none is ticked.
     */
    private List<String> getSelectedUserIds() {
        List<String> data = new ArrayList<>();
        for (Anchor anchor : adapter.m()) {
            if (anchor.isSelected) {
                data.add(anchor.ltid);
            }
        }
        return data;
    }

    @Override
    public void onSelect(Anchor anchor) {
        // The header is set to selected only when no anchor is left unticked. For example, with 2
        // of 3 ticked it shows unselected.
        views.allUsersView.updateSelection(!hasUnselected(), true);
    }

    /**
     * Stops at the first unticked anchor. An empty list returns false.
     */
    private boolean hasUnselected() {
        for (Anchor anchor : adapter.m()) {
            if (!anchor.isSelected) {
                return true;
            }
        }
        return false;
    }

    private class PopupHolder extends com.common.app.common.base.BaseViewHolder {
        private RecyclerView recyclerView;
        /**
         * Field initializers run right after super(view), so this lookup is done before the
         * constructor body calls updateSelection on it.
         */
        private GiftUserView allUsersView = findViewByIdAlt(R.id.all_selected);
        private GiftDialog giftPanel;

        PopupHolder(View view) {
            super(view);
            allUsersView.updateSelection(false, true);
            recyclerView = findViewByIdAlt(R.id.recyclerView_user);
            recyclerView.setLayoutManager(new LinearLayoutManager(getItemContext(), LinearLayoutManager.HORIZONTAL, false));
            // GiftDialog is built on the same root view and supplies the gift panel, the recharge
            // and send views, and the selected gift.
            giftPanel = new GiftDialog(view);
        }
    }

    public interface RewardListener {
        /**
         * The anchors argument receives data.earnings from the send response.
         */
        void onRewardSuccess(List<Anchor> anchors, Gift gift);
    }
}
