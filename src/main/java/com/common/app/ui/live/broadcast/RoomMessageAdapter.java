/*
 * Renders live-room chat messages into item_room_message rows, each a single bold TextView.
 * setData switches on RoomMessage.type. Some types build a Spannable through SpanUtils from icons
 * and colored, sometimes clickable, text; others set a formatted string and a flat color. Taps
 * take two routes: clickable spans in type 4 call the OnLookUserListener or post an EventBus
 * Label, and the row tap calls the listener for types outside its ignore list. roomNo and anchor
 * are adapter-wide state set from outside and read only when a type-4 message text is tapped.
 */
package com.common.app.ui.live.broadcast;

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
import com.common.app.mine.LevelIcons;
import com.common.app.mine.VipIconResolver;
import com.common.app.event.Label;
import com.common.app.network.response.Anchor;
import com.common.app.network.response.RoomMessage;
import com.common.app.network.response.SendMessage;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RoomMessageAdapter extends RecyclerArrayAdapter<RoomMessage> {
    /**
     * roomNo and anchor are copied into the SendMessage built when a type-4 message text is
     * tapped; they stay null until their setters are called.
     */
    private String roomNo;
    private Anchor anchor;
    /**
     * May stay null; every call site checks it before use.
     */
    private OnLookUserListener lookUserListener;

    public RoomMessageAdapter(Context context) {
        super(context);
    }

    public void setOnClickLookUserListener(OnLookUserListener lookUserListener) {
        this.lookUserListener = lookUserListener;
    }

    /**
     * The Anchor set here, not the message's sender, is what goes into SendMessage.
     */
    public void setAnchor(Anchor anchor) {
        this.anchor = anchor;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new RoomMessageHolder(parent);
    }

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }

    private class RoomMessageHolder extends BaseViewHolder<RoomMessage> {
        private TextView messageText;

        RoomMessageHolder(ViewGroup parent) {
            super(parent, R.layout.item_room_message);
            messageText = itemView.findViewById(R.id.tv_message);
            // Text size is 16 sp and bold, set once per holder and shared by every message type.
            messageText.setTextSize(16);
            messageText.setTypeface(Typeface.DEFAULT_BOLD);
        }

        @Override
        public void setData(RoomMessage roomMessage) {
            super.setData(roomMessage);
            // Collects spans for types 4, 2 and 3; SpanUtils.buildSpannable turns the list into
            // the text in list order.
            List<SpanUtils.SpanItem> spanItemList = new ArrayList<>();
            switch (roomMessage.type) {
                case 4:
                    // is_super_manager is checked only when is_manager == 1. So is_manager 0 with
                    // is_super_manager 1 shows no badge, 1 and 1 shows the super badge, and 1 and
                    // 0 shows the plain one.
                    if (roomMessage.anchor.is_manager == 1) {
                        if (roomMessage.anchor.is_super_manager == 1) {
                            //超级管理员
                            spanItemList.add(new SpanUtils.SpanItem(R.drawable.super_administrator_chinese));
                        } else {
                            //管理员
                            spanItemList.add(new SpanUtils.SpanItem(R.drawable.administrator));
                        }
                    }
                    // Reads roomMessage.anchor without a null check, so type 4 needs a sender. The
                    // online-anchor flag chooses between the anchor icon and a level icon.
                    if (roomMessage.anchor.is_anchor_online == 1) {
//                    Anchor 是主播
                        spanItemList.add(new SpanUtils.SpanItem(R.drawable.anchor_icon));
                        // A getVipIcon result of 0 or below means no VIP icon is added.
                        int vipIcon = VipIconResolver.getVipIcon(roomMessage.anchor.is_vip);
                        if (vipIcon > 0) {
                            spanItemList.add(new SpanUtils.SpanItem(vipIcon));
                        }
                        // Clickable nickname in #E265FF; a tap hands the sender to the look-user
                        // listener.
                        spanItemList.add(new SpanUtils.SpanItem(roomMessage.anchor.nickname + ":", "#E265FF", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (lookUserListener != null) {
                                    lookUserListener.onLookUser(roomMessage.anchor);
                                }
                            }
                        }));
                        spanItemList.add(new SpanUtils.SpanItem(roomMessage.message, "#FFFFFF", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Built from the adapter's roomNo and anchor plus this message's
                                // text, then serialized to JSON with Gson and posted as the
                                // payload of a "live_open_send_message_view" Label.
                                SendMessage sendMessage = new SendMessage(roomNo, anchor, roomMessage.message);
                                EventBus.getDefault().post(new Label("live_open_send_message_view", GsonProvider.getGson().toJson(sendMessage)));
                            }
                        }));

                    } else {
//                    Anchor 普通会员
                        spanItemList.add(new SpanUtils.SpanItem(LevelIcons.getLevelIcon(roomMessage.anchor.user_level)));
                        int vipIcon = VipIconResolver.getVipIcon(roomMessage.anchor.is_vip);
                        if(vipIcon > 0){
                            spanItemList.add(new SpanUtils.SpanItem(vipIcon));
                        }
                        // Non-anchor senders get a white nickname, but the tap still opens the
                        // sender.
                        spanItemList.add(new SpanUtils.SpanItem(roomMessage.anchor.nickname + ":", "#FFFFFF", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (lookUserListener != null) {
                                    lookUserListener.onLookUser(roomMessage.anchor);
                                }
                            }
                        }));

                        // Same message span and event as the anchor branch; only the leading icon
                        // and the nickname color differ.
                        spanItemList.add(new SpanUtils.SpanItem(roomMessage.message, "#FFFFFF", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SendMessage sendMessage = new SendMessage(roomNo, anchor, roomMessage.message);
                                EventBus.getDefault().post(new Label("live_open_send_message_view", GsonProvider.getGson().toJson(sendMessage)));
                            }
                        }));

                    }

                    // Type 4 sets no base text color; each of its text spans carries its own.
                    messageText.setText(SpanUtils.buildSpannable(spanItemList));

                    break;
                //文字消息
                case 0:
                    // Plain text with no spans, in color_86fff8.
                    messageText.setText(roomMessage.message);
                    messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));

                    break;
                case 24:

                    messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    // Formats live_kick_room_s with the message's own nickname field, not
                    // anchor.nickname.
                    messageText.setText(String.format(getContext().getString(R.string.live_kick_room_s), roomMessage.nickname));

                    break;
                case 2:
                    // Same badge rule as type 4, but type 2 spans have no click handlers.
                    if (roomMessage.anchor.is_manager == 1) {
                        if (roomMessage.anchor.is_super_manager == 1) {
                            //超级管理员
                            spanItemList.add(new SpanUtils.SpanItem(R.drawable.super_administrator_chinese));
                        } else {
                            //管理员
                            spanItemList.add(new SpanUtils.SpanItem(R.drawable.administrator));
                        }
                    }
                    if (roomMessage.anchor.is_anchor_online == 1) {
//                    Anchor 是主播
                        spanItemList.add(new SpanUtils.SpanItem(R.drawable.anchor_icon));
                        // An online anchor gets the welcome text in #e265ff, with the anchor icon
                        // before it.
                        spanItemList.add(new SpanUtils.SpanItem(String.format(getContext().getString(R.string.live_welcome_user_s), roomMessage.anchor.nickname), "#e265ff"));
                    } else {
//                    Anchor 普通会员
                        spanItemList.add(new SpanUtils.SpanItem(LevelIcons.getLevelIcon(roomMessage.anchor.user_level)));

                        // The VIP branch puts vip_nickname in front of nickname inside the welcome
                        // text and uses #FF3A61; for example, vip_nickname "V" and nickname "Ann"
                        // give "VAnn". Without a VIP icon, the plain nickname shows in #11FF50.
                        int vipIcon = VipIconResolver.getVipIcon(roomMessage.anchor.is_vip);
                        if (vipIcon > 0) {
                            spanItemList.add(new SpanUtils.SpanItem(vipIcon));
                            spanItemList.add(new SpanUtils.SpanItem(String.format(getContext().getString(R.string.live_welcome_user_s), roomMessage.anchor.vip_nickname + roomMessage.anchor.nickname), "#FF3A61"));
                        } else {
                            spanItemList.add(new SpanUtils.SpanItem(String.format(getContext().getString(R.string.live_welcome_user_s), roomMessage.anchor.nickname), "#11FF50"));
                        }
                    }
                    messageText.setText(SpanUtils.buildSpannable(spanItemList));
                    break;
                case 3:
                    // Type 3 also reads roomMessage.gift, so both anchor and gift must be
                    // non-null.
                    if (roomMessage.anchor.is_manager == 1) {
                        if (roomMessage.anchor.is_super_manager == 1) {
                            //超级管理员
                            spanItemList.add(new SpanUtils.SpanItem(R.drawable.super_administrator_chinese));
                        } else {
                            //管理员
                            spanItemList.add(new SpanUtils.SpanItem(R.drawable.administrator));
                        }
                    }
                    if (roomMessage.anchor.is_anchor_online == 1) {
//                    Anchor 是主播
                        spanItemList.add(new SpanUtils.SpanItem(R.drawable.anchor_icon));
                        int vipIcon = VipIconResolver.getVipIcon(roomMessage.anchor.is_vip);
                        if (vipIcon > 0) {
                            spanItemList.add(new SpanUtils.SpanItem(vipIcon));
                        }
                        // For an online anchor, the nickname is its own #E265FF span; in the other
                        // branch it is merged into the white delivered span.
                        spanItemList.add(new SpanUtils.SpanItem(roomMessage.anchor.nickname, "#E265FF"));

                        // Spans are joined with no separators, so the spaces around the delivered
                        // string are part of the text. The sentence runs nickname, delivered,
                        // message, one, gift name.
                        spanItemList.add(new SpanUtils.SpanItem(" " + getContext().getString(R.string.delivered) + " ", "#FFFFFF"));
                        spanItemList.add(new SpanUtils.SpanItem(roomMessage.message, "#E265FF"));
                        spanItemList.add(new SpanUtils.SpanItem(getContext().getString(R.string.one), "#FFFFFF"));
                        spanItemList.add(new SpanUtils.SpanItem(roomMessage.gift.name, "#FFE400"));
                    } else {
//                    Anchor 普通会员
                        spanItemList.add(new SpanUtils.SpanItem(LevelIcons.getLevelIcon(roomMessage.anchor.user_level)));

                        // Level icon followed by an optional VIP icon, as in type 4.
                        int vipIcon = VipIconResolver.getVipIcon(roomMessage.anchor.is_vip);
                        if (vipIcon > 0) {
                            spanItemList.add(new SpanUtils.SpanItem(vipIcon));
                        }
                        // The nickname and the delivered text share one white span here.
                        spanItemList.add(new SpanUtils.SpanItem(roomMessage.anchor.nickname + " " + getContext().getString(R.string.delivered) + " ", "#FFFFFF"));

                        spanItemList.add(new SpanUtils.SpanItem(roomMessage.message, "#E265FF"));
                        spanItemList.add(new SpanUtils.SpanItem(getContext().getString(R.string.one), "#FFFFFF"));
                        spanItemList.add(new SpanUtils.SpanItem(roomMessage.gift.name, "#FFE400"));
                    }
                    messageText.setText(SpanUtils.buildSpannable(spanItemList));
                    break;
                //关注
                case 17:
                    // Types 17 and 20 format anchor.nickname, while 18 and 19 format the message's
                    // nickname field.
                    messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    messageText.setText(String.format(getContext().getString(R.string.live_follow_msg_s), roomMessage.anchor.nickname));
                    break;
                case 18:
                    messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    messageText.setText(String.format(getContext().getString(R.string.live_add_manage_msg), roomMessage.nickname));
                    break;
                case 19:
                    messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    messageText.setText(String.format(getContext().getString(R.string.live_cancel_manage_msg), roomMessage.nickname));
                    break;
                case 20:
                    messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    messageText.setText(String.format(getContext().getString(R.string.user_buy_ticket_s), roomMessage.anchor.nickname));
                    break;
                case 5:
                    // live_anchor_take takes two values, anchor.nickname first and then
                    // call_username. This is the only type drawn in color_81f5f4.
                    messageText.setText(String.format(getContext().getString(R.string.live_anchor_take), roomMessage.anchor.nickname, roomMessage.call_username));
                    messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_81f5f4));
                    break;
                //连麦打开 关闭消息
                case 7:
                    messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    // is_host_in == 1 picks live_on_mike; any other value, 0 included, picks
                    // live_off_mike.
                    messageText.setText(roomMessage.is_host_in == 1 ? getContext().getString(R.string.live_on_mike) : getContext().getString(R.string.live_off_mike));
                    break;
                case 15:
//                    主播主动离开连麦
                    messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    // Set from the resource id directly, with no formatting.
                    messageText.setText(R.string.live_host_close_mike);
                    break;
                case 16:
                    messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
//                    价格大于 0 为收费模式, 否则为自由模式
                    messageText.setText(roomMessage.price > 0 ? getContext().getString(R.string.live_setting_charge_mode) : getContext().getString(R.string.live_setting_free_mode));
                    break;
                case 6:
                    //来自: ... 请求连麦
                    List<SpanUtils.SpanItem> spanItemList2 = new ArrayList<>();
                    spanItemList2.add(new SpanUtils.SpanItem(LevelIcons.getLevelIcon(roomMessage.anchor.user_level)));
                    spanItemList2.add(new SpanUtils.SpanItem(roomMessage.anchor.nickname + getContext().getString(R.string.live_request_on_mike), "#86fff8"));
                    messageText.setText(SpanUtils.buildSpannable(spanItemList2));
                    break;
            }
            // Clickable spans only receive taps with a LinkMovementMethod. Only type 4 has
            // clickable spans; other types clear it so row taps reach itemView.
            if (roomMessage.type == 4) {
                messageText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                messageText.setMovementMethod(null);
            }

            // Replaced on every bind so the tap reads this row's message.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Types 0, 4, 5, 7, 15, 16, 18, 19 and 24 ignore row taps. Types 2, 3, 6, 17,
                    // 20 and any other type pass roomMessage.anchor to the listener. Type 4
                    // reaches the user only through its nickname span.
                    switch (roomMessage.type) {
                        case 0:
                        case 7:
                        case 24:
                        case 4:
                        case 5:
                        case 15:
                        case 16:
                        case 18:
                        case 19:
                            break;
                        default:
                            if (lookUserListener != null) {
                                lookUserListener.onLookUser(roomMessage.anchor);
                            }
                            break;
                    }

                }
            });

        }
    }
}
