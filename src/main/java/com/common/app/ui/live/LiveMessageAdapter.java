/*
 * Renders live room chat rows: each RoomMessage becomes one bold 16sp text line whose content,
 * colours and tap behaviour depend on message.type. For user-related types, setData starts from
 * the badge spans of buildIcons, appends coloured text spans and builds one spannable, while
 * system-style types set plain text with a fixed colour. In type 4, taps on the name or text go
 * through clickable spans, and row taps open the sender's anchor dialog for the other user types.
 * Both routes call LiveRoomManager, whose room must be set.
 */
package com.common.app.ui.live;

import android.content.Context;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.common.app.R;
import com.common.app.common.util.GsonProvider;
import com.common.app.common.util.SpanUtils;
import com.common.app.common.util.SpanUtils.SpanItem;
import com.common.app.event.Label;
import com.common.app.mine.LevelIcons;
import com.common.app.mine.VipIconResolver;
import com.common.app.network.response.RoomMessage;
import com.common.app.network.response.SendMessage;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LiveMessageAdapter extends RecyclerArrayAdapter<RoomMessage> {
    public LiveMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageViewHolder(parent);
    }

    /**
     * One holder per row, inflated from item_room_message; every row uses the same view type.
     */
    private class MessageViewHolder extends BaseViewHolder<RoomMessage> {
        private TextView messageText = $(R.id.tv_message);
        MessageViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_room_message);
            // Size and weight are set once per holder, so every message type shares them.
            messageText.setTextSize(16);
            messageText.setTypeface(Typeface.DEFAULT_BOLD);
        }

        @Override
        public void setData(final RoomMessage message) {
            super.setData(message);
            List<SpanItem> spanItems = new ArrayList<>();
            switch (message.type) {
                case 3: // 送礼物
                    spanItems.addAll(buildIcons(message));
                    // Senders who are neither the room anchor nor the current user get their name
                    // and the delivered text in one white span; otherwise the name is its own
                    // purple span. Either way the tail is message.message in purple, the one
                    // string in white and the gift name in yellow.
                    if (message.anchor.is_anchor != 1 && message.anchor.is_my != 1) {
                        spanItems.add(new SpanItem(message.anchor.nickname + " "
                                + getContext().getString(R.string.delivered) + " ", "#FFFFFF"));
                        spanItems.add(new SpanItem(message.message, "#E265FF"));
                        spanItems.add(new SpanItem(getContext().getString(R.string.one), "#FFFFFF"));
                        spanItems.add(new SpanItem(message.gift.name, "#FFE400"));
                    } else {
                        spanItems.add(new SpanItem(message.anchor.nickname, "#E265FF"));
                        spanItems.add(new SpanItem(" "
                                + getContext().getString(R.string.delivered) + " ", "#FFFFFF"));
                        spanItems.add(new SpanItem(message.message, "#E265FF"));
                        spanItems.add(new SpanItem(getContext().getString(R.string.one), "#FFFFFF"));
                        spanItems.add(new SpanItem(message.gift.name, "#FFE400"));
                    }
                    messageText.setText(SpanUtils.buildSpannable(spanItems));
                    break;
                case 4: // 发言
                    spanItems.addAll(buildIcons(message));
                    // Same split as the gift case: only the name colour differs, white for
                    // ordinary senders and purple for the anchor or current user, and both spans
                    // are clickable.
                    if (message.anchor.is_anchor != 1 && message.anchor.is_my != 1) {
                        spanItems.add(new SpanItem(message.anchor.nickname + ":", "#FFFFFF", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the sender's profile dialog through LiveRoomManager, which
                                // returns early when the sender is the current user.
                                LiveRoomManager.showAnchorDialog(getContext(), message.anchor);
                            }
                        }));
                        spanItems.add(new SpanItem(message.message, "#FFFFFF", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Packs the current room number, room anchor and this message text
                                // into a SendMessage and posts it as JSON under the
                                // live_open_send_message_view label; this reads
                                // LiveRoomManager.room, so a room must be set.
                                SendMessage sendMessage =
                                        new SendMessage(LiveRoomManager.room.room_no, LiveRoomManager.room.anchor, message.message);
                                EventBus.getDefault().post(new Label("live_open_send_message_view", GsonProvider.getGson().toJson(sendMessage)));

                            }
                        }));
                    } else {
                        spanItems.add(new SpanItem(message.anchor.nickname + ":", "#E265FF", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LiveRoomManager.showAnchorDialog(getContext(), message.anchor);
                            }
                        }));
                        spanItems.add(new SpanItem(message.message, "#FFFFFF", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SendMessage sendMessage =
                                        new SendMessage(LiveRoomManager.room.room_no, LiveRoomManager.room.anchor, message.message);
                                EventBus.getDefault().post(new Label("live_open_send_message_view", GsonProvider.getGson().toJson(sendMessage)));

                            }
                        }));
                    }
                    messageText.setText(SpanUtils.buildSpannable(spanItems));
                    break;
                case 2: // 欢迎用户
                        spanItems.addAll(buildIcons(message));
                        // The current user or the anchor is welcomed in purple, anyone else in
                        // blue.
                        boolean isSpecial = message.anchor.is_my == 1 || message.anchor.is_anchor == 1;
                        spanItems.add(new SpanItem(String.format(getContext().getString(R.string.live_welcome_user_s), message.anchor.nickname), isSpecial ? "#e265ff" : "#5bb1f5"));
                        messageText.setText(SpanUtils.buildSpannable(spanItems));

                    break;
                case 0:
                    // Type 0 shows the raw message text with no badges, only a fixed colour.
                    messageText.setText(message.message);
                    messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    break;
                case 6:
                    spanItems.addAll(buildIcons(message));
                    // Nickname and the request string are joined with no separator in one span.
                    spanItems.add(new SpanItem(message.anchor.nickname + getContext().getString(R.string.live_request_on_mike), "#86fff8"));
                    messageText.setText(SpanUtils.buildSpannable(spanItems));
                    break;
                case 7:
                    messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    // An is_host_in of 1 picks the on-mike text; any other value picks the
                    // off-mike text.
                    messageText.setText(message.is_host_in == 1 ? getContext().getString(R.string.live_on_mike) : getContext().getString(R.string.live_off_mike));
                    break;
                case 15:
                    messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    messageText.setText(R.string.live_host_close_mike);
                    break;
                case 8:
                    messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    // Types 8 and 24 share this text, but 8 takes the name from message.anchor and
                    // 24 from message.nickname.
                    messageText.setText(String.format(getContext().getString(R.string.live_kick_room_s), message.anchor.nickname));
                    break;
                case 24:
                    messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    messageText.setText(String.format(getContext().getString(R.string.live_kick_room_s), message.nickname));
                    break;
                case 18: // 设为管理员
                    messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    messageText.setText(String.format(getContext().getString(R.string.live_add_manage_msg), message.nickname));
                    break;
                case 19: // 取消管理员
                    messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    messageText.setText(String.format(getContext().getString(R.string.live_cancel_manage_msg), message.nickname));
                    break;
                case 26: // 设为主持人
                    messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    messageText.setText(String.format(getContext().getString(R.string.live_add_host_msg), message.nickname));
                    break;
                case 27: // 取消主持人
                    messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    messageText.setText(String.format(getContext().getString(R.string.live_cancel_host_msg), message.nickname));
                    break;
                case 5:
                    messageText.setText(String.format(getContext().getString(R.string.live_anchor_take), message.anchor.nickname, message.call_username));
                    messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_81f5f4));
                    break;
            }
            // Lets the clickable spans inside the text respond to taps. Only type 4 has
            // clickable spans; other types clear it so row taps reach itemView.
            if (message.type == 4) {
                messageText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                messageText.setMovementMethod(null);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only types outside this list open the dialog on a row tap. Among the handled
                    // types that is 2, 3 and 6, so tapping a type 3 gift row opens the sender's
                    // dialog. Type 4 is excluded because its spans take the taps.
                    if (!(message.type == 0
                            || message.type == 15
                            || message.type == 24
                            || message.type == 4
                            || message.type == 5
                            || message.type == 7
                            || message.type == 8
                            || message.type == 18
                            || message.type == 19
                            || message.type == 26
                            || message.type == 27
                    )) {
                        LiveRoomManager.showAnchorDialog(getContext(), message.anchor);
                    }
                }
            });
        }

        /**
         * Builds the badge spans placed before the sender's text. The current user gets only the
         * owner badge. Anyone else gets at most one of super manager or manager, with super
         * manager winning, then the anchor and hostess badges if flagged. A level icon always
         * follows, and a VIP icon only when the resolver returns a positive resource id. Example:
         * is_my 0, is_super_manager 1, is_manager 1, is_anchor 1 gives super manager, anchor,
         * level, then VIP if any.
         */
        List<SpanItem> buildIcons(RoomMessage message) {
            List<SpanItem> spanItems = new ArrayList<>();
            if (message.anchor.is_my == 1) {
                spanItems.add(new SpanItem(R.drawable.owner_icon));
            } else {
                if (message.anchor.is_super_manager == 1) {
                    spanItems.add(new SpanItem(R.drawable.super_administrator_chinese));
                } else if (message.anchor.is_manager == 1) {
                    spanItems.add(new SpanItem(R.drawable.administrator));
                }
                if (message.anchor.is_anchor == 1) {
                    spanItems.add(new SpanItem(R.drawable.anchor_icon));
                }
                if (message.anchor.is_hostess == 1) {
                    spanItems.add(new SpanItem(R.drawable.host_icon));
                }
            }
            spanItems.add(new SpanItem(LevelIcons.getLevelIcon(message.anchor.user_level)));
            int resId = VipIconResolver.getVipIcon(message.anchor.is_vip);
            if (resId > 0) {
                spanItems.add(new SpanItem(resId));
            }
            return spanItems;
        }
    }
}
