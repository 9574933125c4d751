/*
 * Holds the voice and video application state, with most fields marked deprecated, and carries it
 * across Android components as a Parcelable. The Parcel constructor and writeToParcel go through
 * ten fields in one shared order: the four state ints first, then the two paths, voice_switch and
 * cover_url, then the two call switches. Both methods must change together.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ApplyBean implements Parcelable {

    /**
     * call_switch : 1
     * video_switch : 1
     */

    @Deprecated
    public int call_switch;
    @Deprecated
    public int video_switch;

    /**
     * voice_state : 0
     * 音频认证状态 ： -1
     * 未认证                       
     * 审核中                
     * -3 审核不通过               
     * 0 已审核             
     * 1开启了音频通话（审核通过 的前提是开启）
     * video_state : 0
     * anchor_ovo_state : 1
     * anchor_live_state : 1
     * voice_path : test
     * video_path : test
     * voice_switch : 1
     * cover_url :
     */
    @Deprecated
    public String voice_path;//保存音频地址
    @Deprecated
    public String video_path;//保存视频地址
    @Deprecated
    public int voice_switch;
    @Deprecated
    public int voice_state;
    @Deprecated
    public String cover_url;
    public int video_state;
    @Deprecated
    public int anchor_ovo_state;
    @Deprecated
    public int anchor_live_state;
    public String reason;

    /**
     * Reads in the same order writeToParcel writes. A mismatch would make a string read consume
     * int data and shift every value after it.
     */
    protected ApplyBean(Parcel in) {
        voice_state = in.readInt();
        video_state = in.readInt();
        anchor_ovo_state = in.readInt();
        anchor_live_state = in.readInt();
        voice_path = in.readString();
        video_path = in.readString();
        voice_switch = in.readInt();
        cover_url = in.readString();
        call_switch = in.readInt();
        video_switch = in.readInt();
    }

    /**
     * Leaves every field at its default, with ints at 0 and strings null.
     */
    public ApplyBean() {

    }

    public static final Creator<ApplyBean> CREATOR = new Creator<ApplyBean>() {
        @Override
        public ApplyBean createFromParcel(Parcel in) {
            return new ApplyBean(in);
        }

        @Override
        public ApplyBean[] newArray(int size) {
            return new ApplyBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored, since nothing nested is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(voice_state);
        dest.writeInt(video_state);
        dest.writeInt(anchor_ovo_state);
        dest.writeInt(anchor_live_state);
        dest.writeString(voice_path);
        dest.writeString(video_path);
        dest.writeInt(voice_switch);
        dest.writeString(cover_url);
        dest.writeInt(call_switch);
        dest.writeInt(video_switch);
    }
}
