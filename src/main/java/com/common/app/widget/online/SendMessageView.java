/*
 * Chat input bar for a live room. setMessage shows it with prefilled text and the soft keyboard,
 * and hideKeyboard hides it and clears the text. Sending trims the input, sends a type 4
 * RoomMessage to the room and anchor taken from the last SendMessage, and posts a
 * "live_send_message" Label carrying that message as JSON. setMessage has to run before any send,
 * since both send paths read pendingMessage.
 */
package com.common.app.widget.online;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.common.util.GsonProvider;
import com.common.app.common.util.KeyboardUtils;
import com.common.app.common.widget.TextEditTextView;
import com.common.app.event.Label;
import com.common.app.network.response.RoomMessage;
import com.common.app.network.response.SendMessage;
import com.common.app.ui.live.LiveRoomManager;

import org.greenrobot.eventbus.EventBus;

public class SendMessageView extends FrameLayout {

    private TextEditTextView messageEdit;
    private TextView sendButton;

    /**
     * Set by setMessage; supplies the room number and anchor for every send until replaced.
     */
    private SendMessage pendingMessage;

    public SendMessageView(Context context) {
        this(context, null);
    }

    public SendMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SendMessageView(Context context,
                           AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.view_send_message, this, false);
        addView(view);

        messageEdit = view.findViewById(R.id.et_message);
        sendButton = view.findViewById(R.id.tv_send);

        // Starts the bar hidden and empty until setMessage opens it.
        hideKeyboard();

        initListeners();
    }

    private void initListeners() {
        // Text that is empty after trimming sends nothing and leaves the bar open; otherwise it
        // sends and closes.
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = messageEdit.getEditableText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    RoomMessage roomMessage = new RoomMessage();
                    roomMessage.type = 4;
                    roomMessage.message = text;
                    roomMessage.anchor = pendingMessage.anchor;
                    LiveRoomManager.sendRoomMessageById(pendingMessage.roomNo, roomMessage);

                    EventBus.getDefault().post(new Label("live_send_message",
                            GsonProvider.getGson().toJson(roomMessage)));

                    hideKeyboard();
                }
            }
        });

        // A key caught before the input method, reported by TextEditTextView, closes the bar just
        // as sending does.
        messageEdit.setOnKeyBoardHideListener(new TextEditTextView.OnKeyPreImeListener() {
            @Override
            public void onKey(int keyCode, KeyEvent event) {
                hideKeyboard();
            }
        });

        messageEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Unlike the button, the send action closes the bar even when the text is empty;
                // returning true consumes the action, and other actions return false for default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String text = messageEdit.getEditableText().toString().trim();
                    if (!TextUtils.isEmpty(text)) {
                        RoomMessage roomMessage = new RoomMessage();
                        roomMessage.type = 4;
                        roomMessage.message = text;
                        roomMessage.anchor = pendingMessage.anchor;
                        LiveRoomManager.sendRoomMessageById(pendingMessage.roomNo, roomMessage);

                        EventBus.getDefault().post(new Label("live_send_message",
                                GsonProvider.getGson().toJson(roomMessage)));
                    }
                    hideKeyboard();
                    KeyboardUtils.hideKeyboard(getContext(), messageEdit);
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Also clears the text, so a reopened bar shows only what setMessage fills in.
     */
    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(getContext(), messageEdit);
        setVisibility(GONE);
        messageEdit.setText(null);
    }

    public void setMessage(SendMessage sendMessage) {
        pendingMessage = sendMessage;

        setVisibility(VISIBLE);
        // A mention takes priority over content, for example nicknameAt "abc" fills "@abc " with a
        // trailing space for typing.
        if (!TextUtils.isEmpty(sendMessage.nicknameAt)) {
            messageEdit.setText(String.format("@%s ", sendMessage.nicknameAt));
        } else {
            messageEdit.setText(sendMessage.content);
        }
        // The cursor moves to the end of the prefilled text before the keyboard opens.
        KeyboardUtils.moveCursorToEnd(messageEdit);
        KeyboardUtils.showKeyboard(getContext(), messageEdit);
    }
}
