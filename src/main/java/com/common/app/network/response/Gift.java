/*
 * Holds one giftable item from a network response and moves it between Android components as a
 * Parcel. The Parcel constructor reads the fields in exactly the order writeToParcel writes them,
 * and CREATOR rebuilds instances through that constructor. equals matches by id alone, against
 * either a Gift or a bare id string.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Gift implements Parcelable {

    public String id;
    public String name;
    public String gold;
    public String image;
    public int total;
    public int type;  //0--免费 1--收费
    public String anim;   //礼物特效动画地址
    public int is_egg_support;   //0--不支持 1--支持
    public Egg egg;
    public int is_more;  //1--表示连续赠送
    public boolean isDefault;  // 判断是否是 默认选中

    /**
     * True when anim is neither null nor empty, so callers can skip the effect when no value was
     * sent.
     */
    public boolean isShowAnim() {
        return !TextUtils.isEmpty(anim);

    }



    public Gift(){

    }


    @Override
    public boolean equals(Object obj) {
        String id = "";
        // A String argument is taken as an id. Any other non-Gift type leaves id empty, which
        // matches only a Gift whose own id is also empty. Example: a Gift with id "12" equals "12"
        // and equals any Gift with id "12".
        if(obj instanceof String){
            id = (String) obj;
        }else if (obj instanceof Gift){
            id = ((Gift)obj).id;
        }


        return TextUtils.equals(id,this.id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.gold);
        dest.writeString(this.image);
        dest.writeInt(this.total);
        dest.writeInt(this.type);
        dest.writeString(this.anim);
        dest.writeInt(this.is_egg_support);
        dest.writeInt(this.is_more);
        // egg is written after is_more rather than in declaration order. The constructor reads it
        // at the same point, so the two sequences must change together.
        dest.writeParcelable(this.egg, flags);
        dest.writeByte(this.isDefault ? (byte) 1 : (byte) 0);
    }

    protected Gift(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.gold = in.readString();
        this.image = in.readString();
        this.total = in.readInt();
        this.type = in.readInt();
        this.anim = in.readString();
        this.is_egg_support = in.readInt();
        this.is_more = in.readInt();
        this.egg = in.readParcelable(Egg.class.getClassLoader());
        this.isDefault = in.readByte() != 0;
    }

    public static final Creator<Gift> CREATOR = new Creator<Gift>() {
        @Override
        public Gift createFromParcel(Parcel source) {
            return new Gift(source);
        }

        @Override
        public Gift[] newArray(int size) {
            return new Gift[size];
        }
    };
}
