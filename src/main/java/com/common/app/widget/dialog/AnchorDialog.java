/*
 * Shows a profile card for a user in a live room and turns each tap on its menu into a room
 * action. The Builder writes the target anchor, the host anchor, the restricted flag and the room
 * id straight into a new dialog. onCreate then finds the views through Holder and binds the
 * anchor, so these values must be set before the dialog is first shown. buildMenuItems picks menu
 * entries from the anchor's flags, and onMenuItemClick dispatches on each entry's code. Some
 * entries send a RoomMessage and post an EventBus Label at once; others call the server first and
 * send only on success, always tagging the message with hostAnchor and roomId.
 */
package com.common.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.agora.CallHelper;
import com.common.app.common.adapter.BaseAdapter;
import com.common.app.common.adapter.BaseViewHolder;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.GsonProvider;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.event.Label;
import com.common.app.gift.LabelItem;
import com.common.app.im.LiveChatActivity;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Anchor;
import com.common.app.network.response.ResultData;
import com.common.app.network.response.RoomMessage;
import com.common.app.ui.live.LiveRoomManager;
import com.common.app.widget.UserInfoView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AnchorDialog extends Dialog {

    /**
     * Created in onCreate; follow() returns early while it is still null.
     */
    private Holder holder;
    /**
     * The user the card describes; bind reads its fields without a null check, so it must be set
     * through the Builder before onCreate runs.
     */
    private Anchor anchor;
    private Context context;
    /**
     * Copied into the anchor field of every RoomMessage this dialog sends.
     */
    private Anchor hostAnchor;
    /**
     * When true, buildMenuItems leaves out the video call entry and all mike entries.
     */
    private boolean restricted;
    /**
     * Room that every RoomMessage is sent to; kickUser and the manager calls also pass it to the
     * server, while addHost and cancelHost do not.
     */
    private String roomId;

    /**
     * Private, so instances come only from Builder.
     */
    private AnchorDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before Holder is built, because the Holder constructor looks its
        // views up in this content.
        setContentView(R.layout.view_custom_anchor_dialog);

        holder = new Holder();
        holder.bind(anchor);
    }

    /**
     * Non-static, so its findViewById calls and the dismiss and getContext calls in its listeners
     * resolve against the enclosing dialog.
     */
    class Holder {
        private View topView;
        private TextView followView;
        private ImageView closeView;
        private CircleImageView faceView;
        private TextView nicknameView;
        private UserInfoView userInfoView;
        private TextView signatureView;
        private View anchorView;
        private View otherView;
        private TextView consumeView;
        private TextView wealthView;
        private TextView idView;
        private TextView chatView;
        private LinearLayout menuView;

        Holder() {
            topView = findViewById(R.id.ll_top_view);
            followView = findViewById(R.id.tv_follow);
            closeView = findViewById(R.id.iv_close);
            faceView = findViewById(R.id.iv_face);
            nicknameView = findViewById(R.id.tv_nickname);
            userInfoView = findViewById(R.id.user_info_view);
            signatureView = findViewById(R.id.tv_signature);
            anchorView = findViewById(R.id.ll_anchor_view);
            otherView = findViewById(R.id.ll_other_view);
            consumeView = findViewById(R.id.tv_consume);
            wealthView = findViewById(R.id.tv_wealth);
            idView = findViewById(R.id.tv_user_id);
            chatView = findViewById(R.id.tv_chat);
            menuView = findViewById(R.id.ll_menu_view);
        }

        /**
         * The anchor parameter shadows the field and is the one the click listeners capture. The
         * follow button is hidden when is_follow is 1, and the chat button is shown only when chat
         * is 1.
         */
        void bind(final Anchor anchor) {
            followView.setVisibility(anchor.is_follow == 1 ? View.GONE : View.VISIBLE);
            ImageLoader.getInstance().display(getContext(),
                    anchor.photo, faceView, ImageOptions.defaultImageOptions());
            nicknameView.setText(anchor.nickname);
            userInfoView.setUserLv(String.valueOf(anchor.user_level));
            idView.setText(String.format("ID:%s", anchor.ltid));
            chatView.setVisibility(anchor.chat == 1 ? View.VISIBLE : View.GONE);

            // Anchors get the signature block; anyone else gets the spending block and a different
            // header background.
            if (anchor.is_anchor == 1) {
                anchorView.setVisibility(View.VISIBLE);
                otherView.setVisibility(View.GONE);
                signatureView.setText(anchor.signature);
            } else {
                anchorView.setVisibility(View.GONE);
                otherView.setVisibility(View.VISIBLE);
                topView.setBackgroundResource(R.drawable.shape_1fc2ff_007aec_grad_top_radius_6);
                // The same format resource frames both the expense total and the gold balance.
                consumeView.setText(String.format(getContext().getString(R.string.rose_s), anchor.total_expense));
                wealthView.setText(String.format(getContext().getString(R.string.rose_s), anchor.gold));
            }

            // The 4 passed here is the same count used by the centering check below.
            BaseAdapter<LabelItem> menuAdapter = new BaseAdapter<LabelItem>(menuView, 4) {
                @Override
                public BaseViewHolder createViewHolder(ViewGroup parent) {
                    return new BaseViewHolder<LabelItem>(parent, R.layout.item_user_menu) {
                        @Override
                        public void bind(final LabelItem item) {
                            super.bind(item);
                            final TextView menuView = findView(R.id.tv_menu);
                            menuView.setText(item.label);
                            // The third LabelItem argument in buildMenuItems is a drawable id, and
                            // it comes back here as count and is drawn above the label.
                            menuView.setCompoundDrawablesWithIntrinsicBounds(0, item.count, 0, 0);
                            menuView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The tapped view is passed on because the video call action
                                    // takes it as an argument.
                                    onMenuItemClick(anchor, item, v);
                                }
                            });
                        }
                    };
                }
            };
            List<LabelItem> menuItems = buildMenuItems(anchor);
            // Fewer items than a full row are centered
            if (menuItems.size() < 4) {
                menuAdapter.setGravity(Gravity.CENTER);
            }
            // Size and data are set before notifyDataChanged so the rows are drawn with both in
            // place.
            menuAdapter.setItemSize(28.0F);
            menuAdapter.setData(menuItems);
            menuAdapter.notifyDataChanged();

            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            followView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    follow();
                }
            });
            faceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonalDetails(getContext(), anchor.ltid);
                }
            });
            chatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a chat with this user by nickname and ltid, then closes the card so it
                    // does not stay over the chat screen.
                    ActivityNavigator.startActivity(getContext(),
                            LiveChatActivity.newIntentWithExtras(getContext(), anchor.nickname, anchor.ltid));
                    dismiss();
                }
            });
        }
    }

    /**
     * Does nothing when called before onCreate has set holder or without an anchor. Unlike the
     * room actions below, this request is made without a loading dialog.
     */
    private void follow() {
        if (anchor == null || holder == null) {
            return;
        }

        RetrofitClient.getInstance().getApi().followUser(anchor.ltid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onSuccess(Object result) {
                        handleFollowResult((ResultData) result);
                    }

                    // The button state comes from the server reply rather than being flipped
                    // locally: a follow value of "1" hides the button, and any other value, null
                    // included, shows it.
                    public void handleFollowResult(ResultData data) {
                        ToastUtils.show(AnchorDialog.this.getContext(), R.string.api_success);
                        holder.followView.setVisibility(TextUtils.equals(
                                data.follow, "1") ? View.GONE : View.VISIBLE);
                    }
                });
    }

    /**
     * Shows a loading dialog and hands it to the observer. On success it tells the room with a
     * type 24 message naming the removed user and posts live_kick_user carrying that message as
     * JSON. The card itself is closed by the caller right after the request starts, not here.
     */
    private void kickUser(final Anchor anchor) {
        final LoadingDialog dialog = DialogUtils.showLoadingDialog(context);
        RetrofitClient.getInstance().getApi()
                .kickUser(roomId, anchor.ltid, "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(context, dialog) {
                    @Override
                    public void onSuccess(Object o) {
                        RoomMessage message = new RoomMessage();
                        message.type = 24;
                        message.anchor = hostAnchor;
                        message.ltid = anchor.ltid;
                        message.nickname = anchor.nickname;
                        LiveRoomManager.sendRoomMessageById(roomId, message);
                        EventBus.getDefault().post(
                                new Label("live_kick_user", GsonProvider.getGson().toJson(message)));
                    }
                });
    }

    /**
     * On success sends a type 18 message naming the user and posts live_add_manage with the
     * message JSON. The card closes only on success, so after a failed request it stays open.
     */
    private void addManager(final Anchor anchor) {
        final LoadingDialog dialog = DialogUtils.showLoadingDialog(context);
        RetrofitClient.getInstance().getApi()
                .addManager(anchor.ltid, roomId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(context, dialog) {
                    @Override
                    public void onSuccess(Object o) {
                        RoomMessage message = new RoomMessage();
                        message.type = 18;
                        message.anchor = hostAnchor;
                        message.ltid = anchor.ltid;
                        message.nickname = anchor.nickname;
                        LiveRoomManager.sendRoomMessageById(roomId, message);
                        EventBus.getDefault().post(
                                new Label("live_add_manage", GsonProvider.getGson().toJson(message)));
                        AnchorDialog.this.dismiss();
                    }
                });
    }

    /**
     * Mirror of addManager: on success sends type 19, posts live_cancel_manage and closes the
     * card.
     */
    private void cancelManager(final Anchor anchor) {
        final LoadingDialog dialog = DialogUtils.showLoadingDialog(context);
        RetrofitClient.getInstance().getApi()
                .cancelManager(anchor.ltid, roomId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(context, dialog) {
                    @Override
                    public void onSuccess(Object o) {
                        RoomMessage message = new RoomMessage();
                        message.type = 19;
                        message.anchor = hostAnchor;
                        message.ltid = anchor.ltid;
                        message.nickname = anchor.nickname;
                        LiveRoomManager.sendRoomMessageById(roomId, message);
                        EventBus.getDefault().post(
                                new Label("live_cancel_manage", GsonProvider.getGson().toJson(message)));
                        AnchorDialog.this.dismiss();
                    }
                });
    }

    /**
     * The server call takes only the user id; roomId is used just for the type 26 message. Closes
     * the card only on success.
     */
    private void addHost(final Anchor anchor) {
        final LoadingDialog dialog = DialogUtils.showLoadingDialog(context);
        RetrofitClient.getInstance().getApi()
                .addHost(anchor.ltid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(context, dialog) {
                    @Override
                    public void onSuccess(Object o) {
                        RoomMessage message = new RoomMessage();
                        message.type = 26;
                        message.anchor = hostAnchor;
                        message.ltid = anchor.ltid;
                        message.nickname = anchor.nickname;
                        LiveRoomManager.sendRoomMessageById(roomId, message);
                        EventBus.getDefault().post(
                                new Label("live_add_host", GsonProvider.getGson().toJson(message)));
                        AnchorDialog.this.dismiss();
                    }
                });
    }

    /**
     * Mirror of addHost: type 27 message and live_cancel_host, with the card closed only on
     * success.
     */
    private void cancelHost(final Anchor anchor) {
        final LoadingDialog dialog = DialogUtils.showLoadingDialog(context);
        RetrofitClient.getInstance().getApi()
                .cancelHost(anchor.ltid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(context, dialog) {
                    @Override
                    public void onSuccess(Object o) {
                        RoomMessage message = new RoomMessage();
                        message.type = 27;
                        message.anchor = hostAnchor;
                        message.ltid = anchor.ltid;
                        message.nickname = anchor.nickname;
                        LiveRoomManager.sendRoomMessageById(roomId, message);
                        EventBus.getDefault().post(
                                new Label("live_cancel_host", GsonProvider.getGson().toJson(message)));
                        AnchorDialog.this.dismiss();
                    }
                });
    }

    /**
     * The codes are the first LabelItem arguments set in buildMenuItems. Codes 1, 2, 3, 4, 5 and 8
     * act locally and close the card. Codes 6, 7, 9 and 10 go through a server call that closes
     * the card on success. Code 11 starts the kick and closes at once. Any other code does nothing
     * and leaves the card open.
     */
    final void onMenuItemClick(final Anchor anchor, LabelItem menuItem, View view) {
        switch (menuItem.code) {
            case 1:
                // Hands the whole anchor, as JSON, to whoever listens for live_send_gift.
                EventBus.getDefault().post(new Label("live_send_gift",
                        GsonProvider.getGson().toJson(anchor)));
                dismiss();
                break;
            case 2:
                CallHelper.sendRose(context, view, anchor.ltid);
                dismiss();
                break;
            case 3:
                // Sent for a user who is on a seat, with no nickname set.
                RoomMessage message = new RoomMessage();
                message.type = 15;
                message.anchor = hostAnchor;
                message.ltid = anchor.ltid;
                LiveRoomManager.sendRoomMessageById(roomId, message);
                dismiss();
                break;
            case 4:
                // Announces with is_host_in 2 that the user leaves the mike, removes their id from
                // LiveRoomManager.onMikeIds and posts live_rank_hostin_off with the anchor JSON.
                RoomMessage hostInMessage = new RoomMessage();
                hostInMessage.anchor = hostAnchor;
                hostInMessage.type = 7;
                hostInMessage.is_host_in = 2;
                hostInMessage.ltid = this.anchor.ltid;
                LiveRoomManager.sendRoomMessageById(roomId, hostInMessage);
                LiveRoomManager.onMikeIds.remove(this.anchor.ltid);
                EventBus.getDefault().post(new Label("live_rank_hostin_off",
                        GsonProvider.getGson().toJson(anchor)));
                dismiss();
                break;
            case 5:
                // The reverse of case 4: is_host_in 1, the id is added through addOnMikeId, and
                // live_rank_hostin_on is posted.
                RoomMessage hostInMsg = new RoomMessage();
                hostInMsg.anchor = hostAnchor;
                hostInMsg.type = 7;
                hostInMsg.is_host_in = 1;
                hostInMsg.ltid = this.anchor.ltid;
                LiveRoomManager.sendRoomMessageById(roomId, hostInMsg);
                LiveRoomManager.addOnMikeId(this.anchor.ltid);
                EventBus.getDefault().post(new Label("live_rank_hostin_on",
                        GsonProvider.getGson().toJson(anchor)));
                dismiss();
                break;
            case 6:
                addManager(anchor);
                break;
            case 7:
                cancelManager(anchor);
                break;
            case 8:
                // Only the nickname is posted, for the view that writes an @ message.
                EventBus.getDefault().post(new Label("live_open_send_at_message_view", anchor.nickname));
                dismiss();
                break;
            case 9:
                addHost(anchor);
                break;
            case 10:
                cancelHost(anchor);
                break;
            case 11:
                kickUser(anchor);
                dismiss();
                break;

        }
    }

    /**
     * The order of the adds is the order shown on screen. Example: an anchor with restricted
     * false, is_onseat 0, is_hostin 1, not on mike, manage_btn 1, hostess_btn 0 and is_kick 1 gets
     * codes 1, 2, 5, 6, 8 and 11, six items, so they are not centered. A non-anchor viewed with
     * restricted true and all buttons 0 gets only code 8, one centered item.
     */
    private List<LabelItem> buildMenuItems(Anchor anchor) {
        List<LabelItem> result = new ArrayList<>();

        if (anchor.is_anchor == 1) {
            result.add(new LabelItem(1, getContext().getString(R.string.user_send_gift), R.drawable.live_gift_btn));
            if (!restricted) {
                result.add(new LabelItem(2, getContext().getString(R.string.user_call_video), R.drawable.live_call_vodeo));
            }
        }

        if (!restricted) {
            // A seated user gets only the seat entry; the host-in mike entries are considered only
            // when is_onseat is not 1.
            if (anchor.is_onseat == 1) {
                result.add(new LabelItem(3, getContext().getString(R.string.close_mike), R.drawable.party_close_mike));
            } else {
                if (anchor.is_hostin == 1) {
                    if (anchor.isOnMike()) {
                        result.add(new LabelItem(4, getContext().getString(R.string.user_off_mike), R.drawable.host_close_mike));
                    } else {
                        result.add(new LabelItem(5, getContext().getString(R.string.user_on_mike), R.drawable.host_open_mike));
                    }
                }
            }
        }

        // manage_btn 1 offers setting a manager and 2 offers cancelling; any other value adds
        // neither. hostess_btn below follows the same pattern.
        switch (anchor.manage_btn) {
            case 1:
                result.add(new LabelItem(6, getContext().getString(R.string.setting_manage), R.drawable.setting_administrator));
                break;
            case 2:
                result.add(new LabelItem(7, getContext().getString(R.string.cancel_manage), R.drawable.cancel_administrator));
                break;
        }

        // Added unconditionally, so the list is never empty.
        result.add(new LabelItem(8, getContext().getString(R.string.at_user), R.drawable.live_chat_with));
        switch (anchor.hostess_btn) {
            case 1:
                result.add(new LabelItem(9, getContext().getString(R.string.party_setting_host), R.drawable.party_host));
                break;
            case 2:
                result.add(new LabelItem(10, getContext().getString(R.string.party_cancel_host), R.drawable.cancel_party_host));
                break;
        }

        if (anchor.is_kick == 1) {
            result.add(new LabelItem(11, getContext().getString(R.string.user_kick), R.drawable.host_kick_room));
        }

        return result;
    }

    /**
     * Creates the dialog up front and has each setter write straight into it. build returns that
     * same instance, so repeated calls give the same dialog, and any value not set stays null or
     * false.
     */
    public static class Builder {
        AnchorDialog dialog;

        public Builder(Context context) {
            dialog = new AnchorDialog(context, R.style.Dialog);
        }

        public Builder setAnchor(Anchor anchor) {
            dialog.anchor = anchor;
            return this;
        }

        public Builder setHostAnchor(Anchor hostAnchor) {
            dialog.hostAnchor = hostAnchor;
            return this;
        }

        public Builder setRestricted(boolean restricted) {
            dialog.restricted = restricted;
            return this;
        }

        public Builder setRoomId(String roomId) {
            dialog.roomId = roomId;
            return this;
        }

        public AnchorDialog build() {
            return dialog;
        }
    }
}
