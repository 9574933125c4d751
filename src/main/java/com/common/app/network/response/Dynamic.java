/*
 * Models one social feed post and carries it between Android components as a Parcelable. A post
 * holds author profile fields, text, type, time, like and comment counts, a topic and a media
 * list. Most values stay strings, including age, type and business_status, while counters and
 * flags are ints. writeToParcel and the Parcel constructor walk the nineteen fields in the same
 * order, and both must change together.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * @apiNote 动态
 */
public class Dynamic implements Parcelable {
    public String ltid;
    public String nickname;
    public String age;
    public String gender;
    public String photo;
    /**
     * Starts as an empty string, so a fresh post has no null location; unparceling can still set
     * it to null if null was written.
     */
    public String location = "";
    public String id;           // 用户id
    public String content;      // 文本内容
    public String type;         // 社交类型：0  纯文字，1 图片，2 视频，3 语音
    public String time;         // 发送时间
    public int user_level;      // 用户等级
    public int like_count;      // 点赞次数
    public int is_like;         // 是否已点赞，0 否，1是
    public int comments_count;  // 社交评论数量
    public String topic;        // 社交申请话题
    public String business_status;// 语音专用状态：0 不习题业务 1文员调戏 2一对一文员调戏
    /**
     * Can be null, because writeStringList records a null list and createStringArrayList returns
     * null for it.
     */
    public ArrayList<String> media;        // 媒体资源（图片）
    public String cover_url;    // 封面（视频）
    public int is_vip;//是否是Vip 0不是1是

    /**
     * Must read in exactly the order writeToParcel writes. Each string or int read out of place
     * shifts every later field.
     */
    protected Dynamic(Parcel in) {
        ltid = in.readString();
        nickname = in.readString();
        age = in.readString();
        gender = in.readString();
        photo = in.readString();
        location = in.readString();
        id = in.readString();
        content = in.readString();
        type = in.readString();
        time = in.readString();
        user_level = in.readInt();
        like_count = in.readInt();
        is_like = in.readInt();
        comments_count = in.readInt();
        topic = in.readString();
        business_status = in.readString();
        // Rebuilds media as a new ArrayList of strings at the same position where writeToParcel
        // writes it.
        media = in.createStringArrayList();
        cover_url = in.readString();
        is_vip = in.readInt();
    }

    public Dynamic() {
    }

    public static final Creator<Dynamic> CREATOR = new Creator<Dynamic>() {
        @Override
        public Dynamic createFromParcel(Parcel in) {
            return new Dynamic(in);
        }

        @Override
        public Dynamic[] newArray(int size) {
            return new Dynamic[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ltid);
        dest.writeString(nickname);
        dest.writeString(age);
        dest.writeString(gender);
        dest.writeString(photo);
        dest.writeString(location);
        dest.writeString(id);
        dest.writeString(content);
        dest.writeString(type);
        dest.writeString(time);
        dest.writeInt(user_level);
        dest.writeInt(like_count);
        dest.writeInt(is_like);
        dest.writeInt(comments_count);
        dest.writeString(topic);
        dest.writeString(business_status);
        dest.writeStringList(media);
        dest.writeString(cover_url);
        dest.writeInt(is_vip);
    }


}
