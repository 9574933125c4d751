/*
 * Carries a gift sent during a call as IM content tagged "app:call_gift", holding the gift, the
 * sender and playback settings as fields. The IM library turns it into bytes through encode, which
 * writes the fields as UTF-8 JSON. It rebuilds it through the byte-array constructor, which parses
 * that JSON into a temporary instance and copies every field across. A second path, writeToParcel
 * paired with the Parcel constructor through CREATOR, moves it between Android components, and
 * both sides must list the eleven fields in the same order and types. The shorter constructors
 * leave the remaining strings null and ints 0.
 */
package com.common.app.im.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.common.app.common.util.GsonProvider;
import com.orhanobut.logger.Logger;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

/**
 * The tag value is the type name the IM library matches on incoming messages to choose this class,
 * so senders and receivers must use the same string.
 */
@MessageTag(value = "app:call_gift")
public class CallGiftMessage extends MessageContent {
    private String giftName;

    private String giftLogo;

    private String uid;

    private String sentPhoto;

    private String sentName;

    /**
     * Set only by decoding or unparcelling; every constructor that takes arguments leaves it at 0.
     */
    private int receiveGold;

    private String giftId;

    private int vibrate;

    private int duration;

    private int is_egg_support;

     private String giftAnim;
    public CallGiftMessage() {
    }


    public CallGiftMessage(String giftName, String giftLogo, String uid) {
        this.giftName = giftName;
        this.giftLogo = giftLogo;
        this.uid = uid;
    }


    public CallGiftMessage(String giftName, String giftLogo, String uid, String sentPhoto, String sentName) {
        this.giftName = giftName;
        this.giftLogo = giftLogo;
        this.uid = uid;
        this.sentPhoto = sentPhoto;
        this.sentName = sentName;

    }

    /**
     * Returns null instead of throwing when serialization fails.
     */
    @Override
    public byte[] encode() {
        try {
            // Serializes the whole object with the shared Gson instance; a new field must also be
            // copied in the byte-array constructor, or it is dropped on receipt.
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

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Two call gift messages are equal when their giftName matches, and two null names also count
     * as equal; giftId and all other fields are ignored. Any other object falls back to the
     * superclass's equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CallGiftMessage) {
            return TextUtils.equals(((CallGiftMessage) obj).giftName, this.giftName);
        }

        return super.equals(obj);
    }

    public String getSentPhoto() {
        return sentPhoto;
    }

    public void setSentPhoto(String sentPhoto) {
        this.sentPhoto = sentPhoto;
    }

    public String getSentName() {
        return sentName;
    }

    public void setSentName(String sentName) {
        this.sentName = sentName;
    }

    public int getVibrate() {
        return vibrate;
    }

    public int getDuration() {
        return duration;
    }

    public int getIs_egg_support() {
        return is_egg_support;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, strings and ints interleaved
     * the same way; reordering either side shifts every later value.
     */
    protected CallGiftMessage(Parcel in) {
        giftName = in.readString();
        giftLogo = in.readString();
        uid = in.readString();
        sentPhoto = in.readString();
        sentName = in.readString();
        receiveGold = in.readInt();
        giftId = in.readString();
        vibrate = in.readInt();
        duration = in.readInt();
        is_egg_support = in.readInt();
        giftAnim = in.readString();
    }


    public static final Parcelable.Creator<CallGiftMessage> CREATOR = new Parcelable.Creator<CallGiftMessage>() {
        @Override
        public CallGiftMessage createFromParcel(Parcel in) {
            return new CallGiftMessage(in);
        }

        @Override
        public CallGiftMessage[] newArray(int size) {
            return new CallGiftMessage[size];
        }
    };


    /**
     * The ints arrive as is_egg_support, vibrate, duration, which differs from field order, so
     * swapped arguments still compile; receiveGold cannot be set here.
     */
    public CallGiftMessage(String giftName, String giftLogo, String uid, String sentPhoto, String sentName, String giftId, String giftAnim
    ,int is_egg_support,int vibrate,int duration) {
        this.giftName = giftName;
        this.giftLogo = giftLogo;
        this.uid = uid;
        this.sentPhoto = sentPhoto;
        this.sentName = sentName;
         this.giftId=giftId;
         this.giftAnim=giftAnim;
         this.is_egg_support=is_egg_support;
         this.vibrate=vibrate;
         this.duration=duration;
    }

    /**
     * Decodes UTF-8, logs the raw JSON, parses it into a temporary instance and copies each field.
     * If data is null, the JSON is malformed or Gson returns null (as for an empty payload), the
     * exception is caught and printed, and every field keeps its default of null or 0.
     */
    public CallGiftMessage(byte[] data) {
        try {
            String jsonData = new String(data, StandardCharsets.UTF_8);
            Logger.d("im json:" + jsonData);
            CallGiftMessage jsonObj = GsonProvider.getGson().fromJson(jsonData, CallGiftMessage.class);
            this.giftName = jsonObj.giftName;
            this.giftLogo = jsonObj.giftLogo;
            this.uid = jsonObj.uid;
            this.sentPhoto = jsonObj.sentPhoto;
            this.sentName = jsonObj.sentName;
            this.receiveGold = jsonObj.receiveGold;
            this.giftId = jsonObj.giftId;
             this.giftAnim=jsonObj.giftAnim;
             this.is_egg_support=jsonObj.is_egg_support;
             this.duration=jsonObj.duration;
             this.vibrate=jsonObj.vibrate;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getReceiveGold() {
        return receiveGold;
    }

    public String getGiftId() {
        return giftId;
    }

    @Override
    public String toString() {
        return "CallGiftMessage{" +
                "giftName='" + giftName + '\'' +
                ", giftLogo='" + giftLogo + '\'' +
                ", uid='" + uid + '\'' +
                ", sentPhoto='" + sentPhoto + '\'' +
                ", sentName='" + sentName + '\'' +
                ", receiveGold=" + receiveGold +
                ", giftId='" + giftId + '\'' +
                ", vibrate=" + vibrate +
                ", duration=" + duration +
                ", is_egg_support=" + is_egg_support +
                ", giftAnim='" + giftAnim + '\'' +
                '}';
    }

    public String getGiftAnim() {
        return giftAnim;
    }

    public void setGiftAnim(String giftAnim) {
        this.giftAnim = giftAnim;
    }


    /**
     * Returns 0 because the parcel holds only strings and ints, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Defines the parcel layout: five strings, receiveGold, giftId, vibrate, duration,
     * is_egg_support, then giftAnim.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.giftName);
        dest.writeString(this.giftLogo);
        dest.writeString(this.uid);
        dest.writeString(this.sentPhoto);
        dest.writeString(this.sentName);
        dest.writeInt(this.receiveGold);
        dest.writeString(this.giftId);
        dest.writeInt(this.vibrate);
        dest.writeInt(this.duration);
        dest.writeInt(this.is_egg_support);
        dest.writeString(this.giftAnim);
    }

}
