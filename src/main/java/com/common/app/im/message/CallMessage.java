/*
 * Wraps a call signal as IM content tagged "app:call", made of an int type, a UserCall payload and
 * an optional msg text. encode and the byte-array constructor round-trip it as UTF-8 JSON, with
 * userCall nested as a JSON object. writeToParcel and the Parcel constructor carry it between
 * components, with userCall written as a nested Parcelable.
 */
package com.common.app.im.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.common.app.common.util.GsonProvider;
import com.common.app.network.response.UserCall;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

@MessageTag(value = "app:call")
public class CallMessage extends MessageContent {
    public int type;

    public UserCall userCall;

    public String msg;

    public CallMessage() {
    }


    /**
     * msg stays null here; it is filled only by decoding, by unparcelling or by assigning the
     * public field.
     */
    public CallMessage(int type, UserCall userCall) {
        this.type = type;
        this.userCall = userCall;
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
     * On null data, malformed JSON or a null parse result, the exception is caught and printed,
     * leaving type 0 and both references null.
     */
    public CallMessage(byte[] data) {
        try {
            String jsonData = new String(data, StandardCharsets.UTF_8);
            CallMessage jsonObj = GsonProvider.getGson().fromJson(jsonData, CallMessage.class);
            this.type = jsonObj.type;
            this.userCall = jsonObj.userCall;
            this.msg = jsonObj.msg;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs UserCall's class loader to locate its creator; the read order type, userCall, msg must
     * match writeToParcel.
     */
    protected CallMessage(Parcel in) {
        type = in.readInt();
        userCall = (UserCall) in.readParcelable(UserCall.class.getClassLoader());
        msg = in.readString();
    }


    @Override
    public String toString() {
        return "CallMessage{" +
                "type=" + type +
                ", userCall=" + userCall +
                ", msg='" + msg + '\'' +
                '}';
    }

    public static final Parcelable.Creator<CallMessage> CREATOR = new Parcelable.Creator<CallMessage>() {
        @Override
        public CallMessage createFromParcel(Parcel in) {
            return new CallMessage(in);
        }

        @Override
        public CallMessage[] newArray(int size) {
            return new CallMessage[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeParcelable(this.userCall, flags);
        dest.writeString(this.msg);
    }

}
