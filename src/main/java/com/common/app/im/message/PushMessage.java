/*
 * Carries a push notice as IM content tagged "app:push", holding two public strings, type and
 * content. encode and the byte-array constructor convert it to and from UTF-8 JSON. writeToParcel
 * and the Parcel constructor move it between components in the order type, content.
 */
package com.common.app.im.message;

import android.os.Parcel;

import com.common.app.common.util.GsonProvider;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

@MessageTag(value = "app:push")
public class PushMessage extends MessageContent {
    public String type;
    public String content;

    /**
     * Copies type and content from a temporary parsed instance; null data, malformed JSON or a
     * null parse is caught and printed, leaving both fields null.
     */
    public PushMessage(byte[] data) {
        try {
            String jsonData = new String(data, StandardCharsets.UTF_8);
            PushMessage jsonObj = GsonProvider.getGson().fromJson(jsonData, PushMessage.class);
            this.type = jsonObj.type;
            this.content = jsonObj.content;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PushMessage() {
    }

    protected PushMessage(Parcel in) {
        type = in.readString();
        content = in.readString();
    }


    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel in) {
            return new PushMessage(in);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };

    /**
     * Serializes the public fields through the shared Gson instance and returns null if that
     * throws.
     */
    @Override
    public byte[] encode() {
        try {
            return GsonProvider.getGson().toJson(this).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.content);
    }

    @Override
    public String toString() {
        return "PushMessage{" +
                "type='" + type + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
