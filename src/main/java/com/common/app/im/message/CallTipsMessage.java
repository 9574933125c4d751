/*
 * Carries a short tip tied to a call as IM content tagged "app:call_tips", holding three public
 * strings: tips, call_no and type. The byte-array constructor and encode convert it from and to
 * UTF-8 JSON. The Parcel constructor and writeToParcel carry it through Android parcels.
 */
package com.common.app.im.message;

import android.os.Parcel;

import com.common.app.common.util.GsonProvider;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

@MessageTag(value = "app:call_tips")
public class CallTipsMessage extends MessageContent {
    public String tips;

    public String call_no;

    public String type;

    /**
     * Decodes UTF-8 JSON into a temporary instance and copies the three fields; any failure,
     * including null data or a null parse, is caught and leaves all three null.
     */
    public CallTipsMessage(byte[] data) {
        try {
            String jsonData = new String(data, StandardCharsets.UTF_8);
            CallTipsMessage jsonObj = GsonProvider.getGson().fromJson(jsonData, CallTipsMessage.class);
            this.tips = jsonObj.tips;
            this.call_no = jsonObj.call_no;
            this.type = jsonObj.type;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CallTipsMessage() {
    }

    @Override
    public byte[] encode() {
        try {
            return GsonProvider.getGson().toJson(this).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads in the same order writeToParcel writes: tips, call_no, type.
     */
    protected CallTipsMessage(Parcel in) {
        tips = in.readString();
        call_no = in.readString();
        type = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tips);
        dest.writeString(this.call_no);
        dest.writeString(this.type);
    }

    @Override
    public String toString() {
        return "CallTipsMessage{" +
                "tips='" + tips + '\'' +
                ", call_no='" + call_no + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    /**
     * Creator resolves through the Parcelable interface inherited from MessageContent, which is
     * why only Parcel is imported.
     */
    public static final Creator<CallTipsMessage> CREATOR = new Creator<CallTipsMessage>() {
        @Override
        public CallTipsMessage createFromParcel(Parcel in) {
            return new CallTipsMessage(in);
        }

        @Override
        public CallTipsMessage[] newArray(int size) {
            return new CallTipsMessage[size];
        }
    };
}
