/*
 * Models one user as shown in a room or call, with profile data and many 0/1 flags, and passes it
 * between Android components as a Parcelable. Instances come from the no-argument constructor for
 * field-by-field filling, or from factory methods. These copy the current user's details out of
 * UserPrefs, or selected fields of a Room or UserCall, or rebuild the object from a Parcel.
 * Identity rests on ltid alone: equals and hashCode use only that field, so two objects with the
 * same ltid count as one in hash sets and maps.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.common.app.network.session.UserPrefs;

public class Anchor implements Parcelable {
    public String ltid;
    public String photo;
    public int seat;
    public String nickname;
    public int user_level;
    public int is_follow;
    public int is_hostin;
    public String business;
    public String total_expense;
    public String gold;
    public float evaluate_avg_score;
    public String signature;
    public boolean isSelected;
    public int is_anchor;//是否主播 0：否 ，1：是
    public int is_onseat;//是否上麦 0：否 ，1：是

    public int gift_total;
    public int is_hostess;//是否主持 0：否 ，1：是

    public int is_kick;//是否踢人 0：否 ，1：是
    /**
     * Starts at 1, so a freshly built object counts as mic open unless something overwrites it.
     */
    public int is_open_mike = 1;//是否开麦 1是开麦 0是禁言
    public int is_on_mike; //是否抱上麦
    public boolean isShowVieo;

    public int is_manager; // 是否为管理员 1是 0不是
    public int is_super_manager;//是否是超级管理员 1是 0不是
    public int is_vip; //是否vip 0否 1是
    public String vip_anim;
    public String vip_nickname;
    public int is_my;   //是否是自己
    public int is_anchor_online;   // 是否在线 0：在线，1：离线
    public int manage_btn;//是否有受权管理按钮 0没有 1有
    public int hostess_btn;//是否有受权主持按钮 0没有 1有

    public int chat;//1可私信  0 不可私信

    public String total_earning;///总共挣得钻石
    public Anchor() {
    }

    public Anchor(String ltid) {
        this.ltid = ltid;
    }

    /**
     * Only the value 1 counts as true; 0 and any other number read as false.
     */
    public boolean isOnMike() {
        return is_on_mike == 1;
    }

    public boolean isOpenMike() {
        return is_open_mike == 1;
    }

    /**
     * Compares ltid only and also accepts a bare ltid String, so anchor.equals("abc") is true when
     * its ltid is abc. Any other object, null included, is compared as an empty ltid.
     * TextUtils.equals treats two null ids as equal.
     */
    @Override
    public boolean equals(Object obj) {
        String ltid;//对应的ltid
        if (obj instanceof String) {
            ltid = (String) obj;
        } else if (obj instanceof Anchor) {
            ltid = ((Anchor) obj).ltid;
        } else {
            ltid = "";
        }
        return TextUtils.equals(ltid, this.ltid);
    }

    /**
     * Hashes ltid alone to stay consistent with equals; a null ltid hashes to 0.
     */
    @Override
    public int hashCode() {
        return ltid == null ? 0 : ltid.hashCode();
    }

    /**
     * Stores the flag back in the 0/1 form that isOpenMike reads.
     */
    public void setIsOpenMike(boolean isOpenMike) {
        this.is_open_mike = (isOpenMike ? 1 : 0);
    }

    public void setIsOnMike(boolean isOnMike) {
        this.is_on_mike = (isOnMike ? 1 : 0);
    }

    /**
     * Prints only part of the fields; the manager, VIP, chat, online and later fields are left
     * out.
     */
    @Override
    public String toString() {
        return "Anchor{" +
                "ltid='" + ltid + '\'' +
                ", photo='" + photo + '\'' +
                ", seat=" + seat +
                ", nickname='" + nickname + '\'' +
                ", user_level=" + user_level +
                ", is_follow=" + is_follow +
                ", is_hostin=" + is_hostin +
                ", business='" + business + '\'' +
                ", total_expense='" + total_expense + '\'' +
                ", gold='" + gold + '\'' +
                ", evaluate_avg_score=" + evaluate_avg_score +
                ", signature='" + signature + '\'' +
                ", isSelected=" + isSelected +
                ", is_anchor=" + is_anchor +
                ", is_onseat=" + is_onseat +
                ", gift_total=" + gift_total +
                ", is_hostess=" + is_hostess +
                ", is_kick=" + is_kick +
                ", is_open_mike=" + is_open_mike +
                ", is_on_mike=" + is_on_mike +
                ", isShowVieo=" + isShowVieo +
                '}';
    }

    /**
     * 创建Anchor对象
     *
     * @return 生成的Anchor对象
     */
    public static Anchor createAnchor() {
        // Fills only ltid, photo and nickname from UserPrefs; every other field keeps its default,
        // so is_open_mike is 1 and the rest are 0, false or null.
        Anchor anchor = new Anchor();
        anchor.ltid = UserPrefs.getInstance().getUuid();
        anchor.photo = UserPrefs.getInstance().getPhoto();
        anchor.nickname = UserPrefs.getInstance().getNickname();
        return anchor;
    }

    /**
     * 创建Anchor对象
     *
     * @return 生成的Anchor对象
     */
    public static Anchor createUserAnchor() {
        // Builds the same three fields from UserPrefs as the no-argument createAnchor.
        Anchor anchor = new Anchor();
        anchor.ltid = UserPrefs.getInstance().getUuid();
        anchor.photo = UserPrefs.getInstance().getPhoto();
        anchor.nickname = UserPrefs.getInstance().getNickname();
        return anchor;
    }

    /**
     * 按照Room的对象得到Anchor
     *
     * @param room Room对象
     * @return 生成的Anchor对象 isSelect:false is_kick:0
     */
    public static Anchor createAnchor(Room room) {
        // Copies identity, level, role and VIP fields from room; seat, mic, follow and selection
        // state stay at their defaults, and a null room throws NullPointerException.
        Anchor anchor = new Anchor();
        anchor.ltid = room.ltid;
        anchor.photo = room.photo;
        anchor.nickname = room.nickname;
        anchor.user_level = room.user_level;
        anchor.is_manager = room.is_manager;
        anchor.is_super_manager = room.is_super_manager;
        anchor.is_vip = room.is_vip;
        anchor.vip_anim = room.vip_anim;
        anchor.vip_nickname = room.vip_nickname;
        anchor.is_anchor = room.is_anchor;
        anchor.is_hostess = room.is_hostess;
        anchor.is_my = room.is_my;

        return anchor;
    }

    public static Anchor createAnchor(UserCall userCall) {
        Anchor anchor = new Anchor();
        anchor.ltid = userCall.ltid;
        anchor.photo = userCall.photo;
        anchor.nickname = userCall.nickname;
        // Maps userCall.isMyPay() true to 0 and false to 1, which the field comment reads as
        // online and offline.
        anchor.is_anchor_online = userCall.isMyPay() ? 0 : 1;
        return anchor;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in one place without the other shifts every later read and corrupts the object.
     */
    protected Anchor(Parcel in) {
        ltid = in.readString();
        photo = in.readString();
        seat = in.readInt();
        nickname = in.readString();
        user_level = in.readInt();
        is_follow = in.readInt();
        is_hostin = in.readInt();
        business = in.readString();
        total_expense = in.readString();
        gold = in.readString();
        evaluate_avg_score = in.readFloat();
        signature = in.readString();
        // Booleans travel as one byte, and any non-zero byte reads back as true.
        isSelected = in.readByte() != 0;
        is_anchor = in.readInt();
        is_onseat = in.readInt();
        gift_total = in.readInt();
        is_hostess = in.readInt();
        is_kick = in.readInt();
        is_open_mike = in.readInt();
        is_on_mike = in.readInt();
        is_manager = in.readInt();
        is_vip = in.readInt();
        vip_anim = in.readString();
        vip_nickname = in.readString();
        is_my = in.readInt();
        chat = in.readInt();
        isShowVieo = in.readByte() != 0;
        is_anchor_online = in.readInt();
        is_super_manager = in.readInt();

        manage_btn = in.readInt();
        hostess_btn = in.readInt();
        total_earning = in.readString();
    }

    /**
     * Lets Android rebuild Anchor objects and arrays from a Parcel, as Parcelable requires.
     */
    public static final Creator<Anchor> CREATOR = new Creator<Anchor>() {
        @Override
        public Anchor createFromParcel(Parcel in) {
            return new Anchor(in);
        }

        @Override
        public Anchor[] newArray(int size) {
            return new Anchor[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ltid);
        dest.writeString(photo);
        dest.writeInt(seat);
        dest.writeString(nickname);
        dest.writeInt(user_level);
        dest.writeInt(is_follow);
        dest.writeInt(is_hostin);
        dest.writeString(business);
        dest.writeString(total_expense);
        dest.writeString(gold);
        dest.writeFloat(evaluate_avg_score);
        dest.writeString(signature);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeInt(is_anchor);
        dest.writeInt(is_onseat);
        dest.writeInt(gift_total);
        dest.writeInt(is_hostess);
        dest.writeInt(is_kick);
        dest.writeInt(is_open_mike);
        dest.writeInt(is_on_mike);
        dest.writeInt(is_manager);
        dest.writeInt(is_vip);
        dest.writeString(vip_anim);
        dest.writeString(vip_nickname);
        dest.writeInt(is_my);
        dest.writeInt(chat);
        dest.writeByte((byte) (isShowVieo ? 1 : 0));
        dest.writeInt(is_anchor_online);
        dest.writeInt(is_super_manager);

        dest.writeInt(manage_btn);
        dest.writeInt(hostess_btn);
        dest.writeString(total_earning);
    }

}
