/*
 * Holds the outcome of a call, with the other party's details, the price, the call number and a
 * UserInfo list, and parcels all of them. is_my decides who pays through isMyPay. The Parcel
 * constructor reads the fields in the order writeToParcel writes them.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CallResult implements Parcelable {
    public String call_duration;
    public int is_my;//是否自己 1是   0不是
    public int price;//数字是单价（金币）
    public String ltid;//进来人的ltid
    public String nickname;//进来人的昵称
    public String photo;//照片

    /**
     * True only when is_my is exactly 1; 0 or any other value gives false.
     */
    public boolean isMyPay() {
        return is_my == 1;
    }

    public String call_no;
    public ArrayList<UserInfo> rec;

    public CallResult() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.call_duration);
        dest.writeInt(this.is_my);
        dest.writeInt(this.price);
        dest.writeString(this.ltid);
        dest.writeString(this.nickname);
        dest.writeString(this.photo);
        dest.writeString(this.call_no);
        // Writes the list last, so the reader must create it last; a null list comes back null.
        dest.writeTypedList(this.rec);
    }

    protected CallResult(Parcel in) {
        this.call_duration = in.readString();
        this.is_my = in.readInt();
        this.price = in.readInt();
        this.ltid = in.readString();
        this.nickname = in.readString();
        this.photo = in.readString();
        this.call_no = in.readString();
        this.rec = in.createTypedArrayList(UserInfo.CREATOR);
    }

    public static final Creator<CallResult> CREATOR = new Creator<CallResult>() {
        @Override
        public CallResult createFromParcel(Parcel source) {
            return new CallResult(source);
        }

        @Override
        public CallResult[] newArray(int size) {
            return new CallResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
