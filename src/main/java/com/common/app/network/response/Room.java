/*
 * Describes one room as returned by the server and moves it between components as a Parcel. It
 * includes owner details, pricing, roles, stream addresses and an optional egg device and anchor.
 * getType folds the type override into state, and getToyId reads through the nested egg device
 * without failing when it is absent. writeToParcel and the Parcel constructor traverse all fields
 * in one shared order, and CREATOR rebuilds instances through that constructor.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

public class Room implements Parcelable {

    public String room_no;
    /**
     * notice, system_notice and signature start as empty strings for instances built with the
     * no-arg constructor. The Parcel constructor overwrites them with whatever was written, null
     * included.
     */
    public String notice = "";
    public String system_notice = "";
    public String signature = "";
    public String background;
    public int state;
    public String ltid;
    public String nickname;
    public String photo;
    public String room_token;

    public int user_level;
    public int price;
    public int total;

    public int egg;    // 有没有扭蛋机
    public int is_manager;
    public int is_buy;
    public int is_super_manager;
    public int gold;
    /**
     * is_follow and is_black are strings while the other flags are ints, so they are written with
     * writeString and read with readString.
     */
    public String is_follow;
    public int is_anchor;
    public int mode;
    public int free_minutes;
    public int is_vip;
    public String vip_anim;
    public String vip_nickname;



    public Egg egg_device;
    public Anchor anchor;
    public int is_anchor_online;
    public int is_recommend;
    public int bitrate;
    public String stpush;
    public String stpull;
    public int type;
    public int age;  // 主播年龄
    public String fans;
    public String next_time;  //主播下次开播时间
    public String is_black;
    public int is_my;
    public int is_hostess;  // 是否是魅力主播
    public String city;

    public int chat;  // 1:停麦 0:放开
    public Room() {
    }

    /**
     * Returns the egg device's toy_id, or an empty string when egg_device is null.
     */
    public String getToyId(){
        return egg_device!=null?egg_device.toy_id:"";
    }

    // type == -1 overrides the room state
    public int getType() {
        // Any other type value, zero or positive, is ignored and state is returned. Example: type
        // -1 with state 2 gives -1; type 3 with state 2 gives 2.
        if (type == -1) {
            return -1;
        } else {
            return state;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.room_no);
        dest.writeString(this.notice);
        dest.writeString(this.system_notice);
        dest.writeString(this.signature);
        dest.writeString(this.background);
        dest.writeInt(this.state);
        dest.writeString(this.ltid);
        dest.writeString(this.nickname);
        dest.writeString(this.photo);
        dest.writeString(this.room_token);
        dest.writeInt(this.user_level);
        dest.writeInt(this.price);
        dest.writeInt(this.total);
        dest.writeInt(this.egg);
        dest.writeInt(this.is_manager);
        dest.writeInt(this.is_buy);
        dest.writeInt(this.is_super_manager);
        dest.writeInt(this.gold);
        dest.writeString(this.is_follow);
        dest.writeInt(this.is_anchor);
        dest.writeInt(this.mode);
        dest.writeInt(this.free_minutes);
        dest.writeInt(this.is_vip);
        dest.writeString(this.vip_anim);
        dest.writeString(this.vip_nickname);
        // Nested objects go through writeParcelable, which records a null marker, so a missing
        // egg_device or anchor reads back as null in the constructor.
        dest.writeParcelable(this.egg_device, flags);
        dest.writeParcelable(this.anchor, flags);
        dest.writeInt(this.is_anchor_online);
        dest.writeInt(this.is_recommend);
        dest.writeInt(this.bitrate);
        dest.writeString(this.stpush);
        dest.writeString(this.stpull);
        dest.writeInt(this.type);
        dest.writeInt(this.age);
        dest.writeString(this.fans);
        dest.writeString(this.next_time);
        dest.writeString(this.is_black);
        dest.writeInt(this.is_my);
        dest.writeInt(this.is_hostess);
        dest.writeString(this.city);
        dest.writeInt(this.chat);
    }

    /**
     * Reads each field at the position where writeToParcel wrote it. Both methods list the fields
     * in declaration order, so a new field belongs at the same spot in both, or every later read
     * shifts.
     */
    protected Room(Parcel in) {
        this.room_no = in.readString();
        this.notice = in.readString();
        this.system_notice = in.readString();
        this.signature = in.readString();
        this.background = in.readString();
        this.state = in.readInt();
        this.ltid = in.readString();
        this.nickname = in.readString();
        this.photo = in.readString();
        this.room_token = in.readString();
        this.user_level = in.readInt();
        this.price = in.readInt();
        this.total = in.readInt();
        this.egg = in.readInt();
        this.is_manager = in.readInt();
        this.is_buy = in.readInt();
        this.is_super_manager = in.readInt();
        this.gold = in.readInt();
        this.is_follow = in.readString();
        this.is_anchor = in.readInt();
        this.mode = in.readInt();
        this.free_minutes = in.readInt();
        this.is_vip = in.readInt();
        this.vip_anim = in.readString();
        this.vip_nickname = in.readString();
        // egg_device and anchor use their own classes' loaders so the framework can locate their
        // CREATORs when unparceling.
        this.egg_device = in.readParcelable(Egg.class.getClassLoader());
        this.anchor = in.readParcelable(Anchor.class.getClassLoader());
        this.is_anchor_online = in.readInt();
        this.is_recommend = in.readInt();
        this.bitrate = in.readInt();
        this.stpush = in.readString();
        this.stpull = in.readString();
        this.type = in.readInt();
        this.age = in.readInt();
        this.fans = in.readString();
        this.next_time = in.readString();
        this.is_black = in.readString();
        this.is_my = in.readInt();
        this.is_hostess = in.readInt();
        this.city = in.readString();
        this.chat = in.readInt();
    }

    public static final Creator<Room> CREATOR = new Creator<Room>() {
        @Override
        public Room createFromParcel(Parcel source) {
            return new Room(source);
        }

        @Override
        public Room[] newArray(int size) {
            return new Room[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
