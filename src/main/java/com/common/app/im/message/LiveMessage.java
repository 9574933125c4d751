/*
 * Carries a text message for a live room as IM content tagged "app:live_message", holding a room
 * number and the message text. Both fields are private and only readable through getters once
 * built. encode and the byte-array constructor round-trip the pair as UTF-8 JSON. writeToParcel
 * and the Parcel constructor carry it across Android components.
 */
package com.common.app.im.message;

import android.os.Parcel;

import com.common.app.common.util.GsonProvider;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

@MessageTag(value = "app:live_message")
public class LiveMessage extends MessageContent {
    private String room_no;

    private String message;

    public LiveMessage() {
    }

    /**
     * Parses the UTF-8 JSON into a temporary instance and copies both fields; null data, bad JSON
     * or a null parse is caught and leaves both null.
     */
    public LiveMessage(byte[] data) {
        try {
            String jsonData = new String(data, StandardCharsets.UTF_8);
            LiveMessage jsonObj = GsonProvider.getGson().fromJson(jsonData, LiveMessage.class);
            this.message = jsonObj.message;
            this.room_no = jsonObj.room_no;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LiveMessage(String room_no, String message) {
        this.room_no = room_no;
        this.message = message;
    }

    /**
     * Must read room_no before message, the order writeToParcel uses.
     */
    protected LiveMessage(Parcel in) {
        room_no = in.readString();
        message = in.readString();
    }

    public static final Creator<LiveMessage> CREATOR = new Creator<LiveMessage>() {
        @Override
        public LiveMessage createFromParcel(Parcel in) {
            return new LiveMessage(in);
        }

        @Override
        public LiveMessage[] newArray(int size) {
            return new LiveMessage[size];
        }
    };

    /**
     * Serializes both fields with the shared Gson instance and returns null if that throws.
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

    public String getRoom_no() {
        return room_no;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.room_no);
        dest.writeString(this.message);
    }

    @Override
    public String toString() {
        return "LiveMessage{" +
                "room_no='" + room_no + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
