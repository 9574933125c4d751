/*
 * Carries a chat gift as IM content tagged "app:gift", holding the gift name and logo plus the
 * sender's photo and nickname. Unlike the other message types here, its tag sets flags for storage
 * and unread counting. encode and the byte-array constructor round-trip it as UTF-8 JSON, and
 * writeToParcel with the Parcel constructor carries it across components. GiftMessageProvider
 * renders it in the chat list from the name and logo.
 */
package com.common.app.im.message;

import android.os.Parcel;

import com.common.app.common.util.GsonProvider;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

/**
 * The flags are bit values OR-ed together: ISPERSISTED asks the library to store the message, and
 * ISCOUNTED asks it to count the message as unread.
 */
@MessageTag(value = "app:gift", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class GiftMessage extends MessageContent {
    private String giftName;

    private String giftLogo;

    private String photo;

    private String nickname;
    public GiftMessage() {
    }

    /**
     * Leaves photo and nickname null; the provider reads only name and logo, so such messages
     * still render.
     */
    public GiftMessage(String giftName, String giftLogo) {
        this.giftName = giftName;
        this.giftLogo = giftLogo;
    }

    public GiftMessage(String giftName, String giftLogo, String photo, String nickname) {
        this.giftName = giftName;
        this.giftLogo = giftLogo;
        this.photo = photo;
        this.nickname = nickname;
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

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftLogo() {
        return giftLogo;
    }

    public void setGiftLogo(String giftLogo) {
        this.giftLogo = giftLogo;
    }

    /**
     * Parses UTF-8 JSON into a temporary instance and copies the four fields; a failure, including
     * null data or a null parse, is caught and leaves all four null.
     */
    public GiftMessage(byte[] data) {
        try {
            String jsonData = new String(data, StandardCharsets.UTF_8);
            GiftMessage jsonObj = GsonProvider.getGson().fromJson(jsonData, GiftMessage.class);
            this.giftName = jsonObj.giftName;
            this.giftLogo = jsonObj.giftLogo;
            this.photo = jsonObj.photo;
            this.nickname = jsonObj.nickname;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getPhoto() {
        return photo;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Reads giftName, giftLogo, photo, nickname in the order writeToParcel writes them.
     */
    protected GiftMessage(Parcel in) {
        giftName = in.readString();
        giftLogo = in.readString();
        photo = in.readString();
        nickname = in.readString();
    }

    public static final Creator<GiftMessage> CREATOR = new Creator<GiftMessage>() {
        @Override
        public GiftMessage createFromParcel(Parcel in) {
            return new GiftMessage(in);
        }

        @Override
        public GiftMessage[] newArray(int size) {
            return new GiftMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.giftName);
        dest.writeString(this.giftLogo);
        dest.writeString(this.photo );
        dest.writeString(this.nickname);
    }

    @Override
    public String toString() {
        return "GiftMessage{" +
                "giftName='" + giftName + '\'' +
                ", giftLogo='" + giftLogo + '\'' +
                ", photo='" + photo + '\'' +
                ", nickname='" + nickname + '\'' +
                '}';
    }
}
