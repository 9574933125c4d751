package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

public class UserCall implements Parcelable {
    public String call_no;
    public int type;
    public String ltid;
    public String nickname;
    public String photo;
    public int gold;
    public int minutely_price;
    public int free_minutes;
    public String call_msg;
    public String call_token;
    public int is_my;

    public UserCall() {
    }

    public boolean isMyPay() {
        return is_my == 1;
    }

    protected UserCall(Parcel in) {
        call_no = in.readString();
        type = in.readInt();
        ltid = in.readString();
        nickname = in.readString();
        photo = in.readString();
        gold = in.readInt();
        minutely_price = in.readInt();
        free_minutes = in.readInt();
        call_msg = in.readString();
        call_token = in.readString();
        is_my = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(call_no);
        dest.writeInt(type);
        dest.writeString(ltid);
        dest.writeString(nickname);
        dest.writeString(photo);
        dest.writeInt(gold);
        dest.writeInt(minutely_price);
        dest.writeInt(free_minutes);
        dest.writeString(call_msg);
        dest.writeString(call_token);
        dest.writeInt(is_my);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserCall> CREATOR = new Creator<UserCall>() {
        @Override
        public UserCall createFromParcel(Parcel in) {
            return new UserCall(in);
        }

        @Override
        public UserCall[] newArray(int size) {
            return new UserCall[size];
        }
    };
}
