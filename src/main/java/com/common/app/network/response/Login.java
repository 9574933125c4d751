package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

public class Login implements Parcelable {
    public String token;
    public String rong_token;
    public String ltid;
    public String nickname;
    public String photo;
    public String gender;
    public String phone;
    public String facebook;
    public String reg_type;
    public String camera;
    public String business;
    public int live_business;
    public int call_switch;
    public int total_gold;
    public long vip_expire_timestamp;
    public int is_completed;

    public Login() {
    }

    protected Login(Parcel in) {
        token = in.readString();
        rong_token = in.readString();
        ltid = in.readString();
        nickname = in.readString();
        photo = in.readString();
        gender = in.readString();
        phone = in.readString();
        facebook = in.readString();
        reg_type = in.readString();
        camera = in.readString();
        business = in.readString();
        live_business = in.readInt();
        call_switch = in.readInt();
        total_gold = in.readInt();
        vip_expire_timestamp = in.readLong();
        is_completed = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(rong_token);
        dest.writeString(ltid);
        dest.writeString(nickname);
        dest.writeString(photo);
        dest.writeString(gender);
        dest.writeString(phone);
        dest.writeString(facebook);
        dest.writeString(reg_type);
        dest.writeString(camera);
        dest.writeString(business);
        dest.writeInt(live_business);
        dest.writeInt(call_switch);
        dest.writeInt(total_gold);
        dest.writeLong(vip_expire_timestamp);
        dest.writeInt(is_completed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Login> CREATOR = new Creator<Login>() {
        @Override
        public Login createFromParcel(Parcel in) {
            return new Login(in);
        }

        @Override
        public Login[] newArray(int size) {
            return new Login[size];
        }
    };
}
