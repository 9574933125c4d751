package com.common.app.network.response;

public class SendMessage {
    public String roomNo;
    public Anchor anchor;
    public String content;
    public String nicknameAt;

    public SendMessage(String roomNo, Anchor anchor) {
        this.roomNo = roomNo;
        this.anchor = anchor;
    }

    public SendMessage(String roomNo, Anchor anchor, String content) {
        this(roomNo, anchor);
        this.content = content;
    }

    public SendMessage(String roomNo, Anchor anchor, String content, String nicknameAt) {
        this(roomNo, anchor, content);
        this.nicknameAt = nicknameAt;
    }
}
