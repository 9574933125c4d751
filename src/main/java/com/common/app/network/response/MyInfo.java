/*
 * Holds the signed-in user's profile, earnings and anchor settings from a response and carries
 * them between components as a Parcel. The getter for the anchor price list marks which price
 * matches video_price, so the list's selection state depends on video_price at the time of each
 * call. isMan, getSex and isAnchor derive their answers from the string fields gender and
 * business, and getSex reads localized labels through the App instance. writeToParcel and the
 * Parcel constructor cover every field in one shared order, and CREATOR rebuilds instances through
 * that constructor.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.common.app.R;
import com.common.app.ui.App;

import java.util.ArrayList;
import java.util.List;

public class MyInfo implements Parcelable {

    /**
     * id : 1
     * ltid :
     * nickname : test
     * age : 0
     * gender : 2
     * photo :
     * is_vip : 0
     * signature :
     * purpose :
     * label :
     * vip_expire :
     */

    public String id;
    public String ltid;
    public String nickname;
    public String age;
    public String gender;
    public String photo;
    public int is_vip;
    public String signature;
    public String income;
    public String emotion;
    public String line;
    public String wechat;
    public String purpose;
    public String label;
    public String vip_expire;
    public long vip_expire_timestamp;
    public String label_content;
    public String income_content;
    public String emotion_content;
    public String business;
    public int live_business;
    public String wurao;
    public String purpose_content;
    public String height;
    public String follows;
    public String fans;
    public String camera;
    public float evaluate_avg_score;
    public String call_connect_rate;
    public String call_accepted_duration;//通话时长
    public String min_withdraw_rose;
    public String avl_withdraw_rose;
    public String avl_withdraw_dollar;
    public String today_earning_rose;
    public String today_earning_dollar;
    public int video_price;

    /**
     * Private; outside reads go through getAnchor_price_list, which sets the selection flags
     * before returning the list.
     */
    private List<CallPrice> anchor_price_list; // 主播 挂断回复 价格表
    public int total_gold; // 用户拥有的金币数

    /**
     * Replaces a null list with an empty one and keeps it, then sets isSelected on every entry to
     * whether its price equals video_price. Example: with video_price 30 and prices 20, 30, 30,
     * the flags become false, true, true, so duplicate prices are both selected. Each call
     * overwrites any selection made on the entries since the last call.
     */
    public List<CallPrice> getAnchor_price_list() {
        if (anchor_price_list == null) anchor_price_list = new ArrayList<>();
        for(CallPrice r : anchor_price_list){
            r.isSelected = r.price == video_price;   //默认选中
        }
        return anchor_price_list;
    }

    public String audio_intr;//语音填写：string类型
    public TeamBean team;//公会
    public int user_level;
    public int max_level;
    public String next_level_gold ;

    public int call_switch;   // ==1 时,主播可以开启随机呼叫 ,  1--开启呼叫  0--关闭呼叫
    public long audio_duration;  // 语音时长

    /**
     * Only the exact string "1" counts as male; null, "2" or any other value returns false.
     */
    public boolean isMan(){
        return TextUtils.equals(gender,"1");
    }

    /**
     * Uses the same test as isMan, so every value other than "1", null included, yields the woman
     * label.
     */
    public String getSex(){
        if(TextUtils.equals(gender,"1")){
            return App.getInstance().getString(R.string.man);
        }else{
            return App.getInstance().getString(R.string.woman);
        }
    }

    /**
     * Only the exact string "0" returns false, so a null business also counts as anchor.
     */
    public boolean isAnchor(){
        return !TextUtils.equals(business, "0");
    }





    public MyInfo() {
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.ltid);
        dest.writeString(this.nickname);
        dest.writeString(this.age);
        dest.writeString(this.gender);
        dest.writeString(this.photo);
        dest.writeInt(this.is_vip);
        dest.writeString(this.signature);
        dest.writeString(this.income);
        dest.writeString(this.emotion);
        dest.writeString(this.line);
        dest.writeString(this.wechat);
        dest.writeString(this.purpose);
        dest.writeString(this.label);
        dest.writeString(this.vip_expire);
        dest.writeLong(this.vip_expire_timestamp);
        dest.writeString(this.label_content);
        dest.writeString(this.income_content);
        dest.writeString(this.emotion_content);
        dest.writeString(this.business);
        dest.writeInt(this.live_business);
        dest.writeString(this.wurao);
        dest.writeString(this.purpose_content);
        dest.writeString(this.height);
        dest.writeString(this.follows);
        dest.writeString(this.fans);
        dest.writeString(this.camera);
        dest.writeFloat(this.evaluate_avg_score);
        dest.writeString(this.call_connect_rate);
        dest.writeString(this.call_accepted_duration);
        dest.writeString(this.min_withdraw_rose);
        dest.writeString(this.avl_withdraw_rose);
        dest.writeString(this.avl_withdraw_dollar);
        dest.writeString(this.today_earning_rose);
        dest.writeString(this.today_earning_dollar);
        dest.writeInt(this.video_price);
        // writeList writes each entry as a tagged value. The constructor reads the entries back
        // into a new list using CallPrice's class loader.
        dest.writeList(this.anchor_price_list);
        dest.writeInt(this.total_gold);
        dest.writeString(this.audio_intr);
        // writeParcelable records a null marker, so a null team round-trips as null.
        dest.writeParcelable(this.team, flags);
        dest.writeInt(this.user_level);
        dest.writeInt(this.max_level);
        dest.writeString(this.next_level_gold);
        dest.writeInt(this.call_switch);
        dest.writeLong(this.audio_duration);
    }

    /**
     * Every read here mirrors a write in writeToParcel at the same position. Adding, removing or
     * reordering a field in only one of the two misaligns every read after it, for example a
     * string being read where an int was written.
     */
    protected MyInfo(Parcel in) {
        this.id = in.readString();
        this.ltid = in.readString();
        this.nickname = in.readString();
        this.age = in.readString();
        this.gender = in.readString();
        this.photo = in.readString();
        this.is_vip = in.readInt();
        this.signature = in.readString();
        this.income = in.readString();
        this.emotion = in.readString();
        this.line = in.readString();
        this.wechat = in.readString();
        this.purpose = in.readString();
        this.label = in.readString();
        this.vip_expire = in.readString();
        this.vip_expire_timestamp = in.readLong();
        this.label_content = in.readString();
        this.income_content = in.readString();
        this.emotion_content = in.readString();
        this.business = in.readString();
        this.live_business = in.readInt();
        this.wurao = in.readString();
        this.purpose_content = in.readString();
        this.height = in.readString();
        this.follows = in.readString();
        this.fans = in.readString();
        this.camera = in.readString();
        this.evaluate_avg_score = in.readFloat();
        this.call_connect_rate = in.readString();
        this.call_accepted_duration = in.readString();
        this.min_withdraw_rose = in.readString();
        this.avl_withdraw_rose = in.readString();
        this.avl_withdraw_dollar = in.readString();
        this.today_earning_rose = in.readString();
        this.today_earning_dollar = in.readString();
        this.video_price = in.readInt();
        // A fresh list is created first because readList appends into an existing list rather than
        // returning one. After unparceling the list is therefore non-null, and empty when the
        // sender's list was null.
        this.anchor_price_list = new ArrayList<>();
        in.readList(this.anchor_price_list, CallPrice.class.getClassLoader());
        this.total_gold = in.readInt();
        this.audio_intr = in.readString();
        this.team = in.readParcelable(TeamBean.class.getClassLoader());
        this.user_level = in.readInt();
        this.max_level = in.readInt();
        this.next_level_gold = in.readString();
        this.call_switch = in.readInt();
        this.audio_duration = in.readLong();
    }

    public static final Creator<MyInfo> CREATOR = new Creator<MyInfo>() {
        @Override
        public MyInfo createFromParcel(Parcel source) {
            return new MyInfo(source);
        }

        @Override
        public MyInfo[] newArray(int size) {
            return new MyInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
