package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class UserInfo implements Parcelable {
    public String ltid;
    public String nickname;
    public String photo;
    public String age;
    public String gender;
    public int user_level;
    public int is_vip;
    public String signature;
    public String city;
    public String height;
    public String distance;
    public String last_online;
    public long reg_time;
    public long timestamp;
    public String fans;
    public String labels;
    public String user_label;
    public String business;
    public String business_status;
    public String call_guide_rule;
    public int chat;
    public int is_recommend;
    public String is_follow;
    public String is_black;
    public float evaluate_avg_score;
    public String video_price;
    public String voice_price;
    public String video_path;
    public String voice_path;
    public String cover_url;
    public String total_earning;
    public int selected;
    public List<String> imgs;
    public List<Gift> gifts;
    public Room room;
    public UserInfo user;

    public UserInfo() {
    }

    public boolean isAnchor() {
        return !TextUtils.equals(business, "0");
    }

    protected UserInfo(Parcel in) {
        ltid = in.readString();
        nickname = in.readString();
        photo = in.readString();
        age = in.readString();
        gender = in.readString();
        user_level = in.readInt();
        is_vip = in.readInt();
        signature = in.readString();
        city = in.readString();
        height = in.readString();
        distance = in.readString();
        last_online = in.readString();
        reg_time = in.readLong();
        timestamp = in.readLong();
        fans = in.readString();
        labels = in.readString();
        user_label = in.readString();
        business = in.readString();
        business_status = in.readString();
        call_guide_rule = in.readString();
        chat = in.readInt();
        is_recommend = in.readInt();
        is_follow = in.readString();
        is_black = in.readString();
        evaluate_avg_score = in.readFloat();
        video_price = in.readString();
        voice_price = in.readString();
        video_path = in.readString();
        voice_path = in.readString();
        cover_url = in.readString();
        total_earning = in.readString();
        selected = in.readInt();
        imgs = in.createStringArrayList();
        gifts = in.createTypedArrayList(Gift.CREATOR);
        room = in.readParcelable(Room.class.getClassLoader());
        user = in.readParcelable(UserInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ltid);
        dest.writeString(nickname);
        dest.writeString(photo);
        dest.writeString(age);
        dest.writeString(gender);
        dest.writeInt(user_level);
        dest.writeInt(is_vip);
        dest.writeString(signature);
        dest.writeString(city);
        dest.writeString(height);
        dest.writeString(distance);
        dest.writeString(last_online);
        dest.writeLong(reg_time);
        dest.writeLong(timestamp);
        dest.writeString(fans);
        dest.writeString(labels);
        dest.writeString(user_label);
        dest.writeString(business);
        dest.writeString(business_status);
        dest.writeString(call_guide_rule);
        dest.writeInt(chat);
        dest.writeInt(is_recommend);
        dest.writeString(is_follow);
        dest.writeString(is_black);
        dest.writeFloat(evaluate_avg_score);
        dest.writeString(video_price);
        dest.writeString(voice_price);
        dest.writeString(video_path);
        dest.writeString(voice_path);
        dest.writeString(cover_url);
        dest.writeString(total_earning);
        dest.writeInt(selected);
        dest.writeStringList(imgs);
        dest.writeTypedList(gifts);
        dest.writeParcelable(room, flags);
        dest.writeParcelable(user, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
