package com.common.app.agora;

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
import com.common.app.network.response.Anchor;
import com.common.app.network.response.RoomMessage;
import com.common.app.network.response.SendMessage;
import com.common.app.network.response.UserCall;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * setUserCall must be called before a type-4 message's text is tapped, because the click handler
 * reads userCall.call_no.
 */
public class RoomMessageAdapter extends RecyclerArrayAdapter<RoomMessage> {
    private UserCall userCall;

    public RoomMessageAdapter(Context context) {
        super(context);
    }

    public void setUserCall(UserCall userCall) {
        this.userCall = userCall;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageViewHolder(parent);
    }

    private class MessageViewHolder extends BaseViewHolder<RoomMessage> {
        private TextView tvMessage;

        MessageViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_room_message);
            tvMessage = $(R.id.tv_message);
            // Size and bold are set once per holder, not on every bind.
            tvMessage.setTextSize(16);
            tvMessage.setTypeface(Typeface.DEFAULT_BOLD);
        }

        @Override
        public void setData(final RoomMessage data) {
            super.setData(data);
            List<SpanItem> spanItemList = new ArrayList<>();
            switch (data.type) {
                case 3:
                    // Type 3 needs anchor and gift to be non-null. Online anchors get their name
                    // in #E265FF. When offline, the name joins the white verb and the message
                    // takes that colour instead.
                    if (data.anchor.is_anchor_online == 1) {
                        spanItemList.add(new SpanItem(data.anchor.nickname, "#E265FF"));
                        spanItemList.add(new SpanItem(" " + getContext().getString(R.string.delivered) + " ", "#FFFFFF"));
                        spanItemList.add(new SpanItem(data.message, "#FFFFFF"));
                        spanItemList.add(new SpanItem(getContext().getString(R.string.one), "#FFFFFF"));
                        spanItemList.add(new SpanItem(data.gift.name, "#FFE400"));
                    } else {
                        spanItemList.add(new SpanItem(data.anchor.nickname + " " + getContext().getString(R.string.delivered) + " ", "#FFFFFF"));
                        spanItemList.add(new SpanItem(data.message, "#E265FF"));
                        spanItemList.add(new SpanItem(getContext().getString(R.string.one), "#FFFFFF"));
                        spanItemList.add(new SpanItem(data.gift.name, "#FFE400"));
                    }
                    tvMessage.setText(SpanUtils.buildSpannable(spanItemList));
                    break;
                case 4:
                    if (data.anchor.is_anchor_online == 1) {
                        spanItemList.add(new SpanItem(data.anchor.nickname + ":", "#E265FF"));
                        // Tapping the message posts a "live_open_send_message_view" Label through
                        // EventBus. It carries the call number, the anchor and the text,
                        // serialized to JSON.
                        spanItemList.add(new SpanItem(data.message, "#FFFFFF", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SendMessage sendMessage = new SendMessage(userCall.call_no, Anchor.createAnchor(userCall), data.message);
                                EventBus.getDefault()
                                        .post(new Label(
                                                "live_open_send_message_view",
                                                GsonProvider.getGson().toJson(sendMessage)));
                            }
                        }));
                    } else {
                        // Differs from the online branch only in the colour of the name.
                        spanItemList.add(new SpanItem(data.anchor.nickname + ":", "#FFFFFF"));
                        spanItemList.add(new SpanItem(data.message, "#FFFFFF", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SendMessage sendMessage = new SendMessage(userCall.call_no, Anchor.createAnchor(userCall), data.message);
                                EventBus.getDefault()
                                        .post(new Label(
                                                "live_open_send_message_view",
                                                GsonProvider.getGson().toJson(sendMessage)));
                            }
                        }));
                    }
                    tvMessage.setText(SpanUtils.buildSpannable(spanItemList));
                    break;
                case 0:
                    tvMessage.setText(data.message);
                    tvMessage.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    break;
            }
            // A TextView needs a LinkMovementMethod for clickable spans to react to taps.
            tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
