// Stands in for RongCloud IM: the built-in text message.
package io.rong.message;

import android.os.Parcel;

import com.google.gson.Gson;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

@MessageTag(value = "RC:TxtMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class TextMessage extends MessageContent {

    private String content;

    public static TextMessage obtain(String content) {
        TextMessage message = new TextMessage();
        message.content = content;
        return message;
    }

    private TextMessage() {
    }

    public TextMessage(byte[] data) {
        TextMessage decoded = new Gson().fromJson(new String(data, StandardCharsets.UTF_8), TextMessage.class);
        if (decoded != null) {
            content = decoded.content;
        }
    }

    public String getContent() {
        return content;
    }

    @Override
    public byte[] encode() {
        // Only the content field goes into the JSON here; RongCloud's TextMessage also encodes
        // fields such as extra.
        return new Gson().toJson(this).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
    }

    @Override
    public String toString() {
        return "TextMessage{content='" + content + "'}";
    }
}
