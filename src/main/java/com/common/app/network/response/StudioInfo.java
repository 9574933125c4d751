/*
 * Bundles a user's team, application and anchor rule data from a response and carries it between
 * components as a Parcel. isAnchor reads the private business string. writeToParcel and the Parcel
 * constructor keep one shared field order, and each nested object is read back through its own
 * class loader. CREATOR rebuilds instances through that constructor.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class StudioInfo implements Parcelable {

    /**
     * team : {"id":"name","name":"name","ghid":"ghid","desc":"desc","is_chairman":1,"business":"主播","state":0}
     * apply : {"state":0,"invite_code":"aaaa"}
     */

    @Deprecated
    public TeamBean team;
    public ApplyBean apply;
    public int is_default_photo;   // 0-没修改过头像;1-已修改头像
    @Deprecated
    public SuperAnchorRule anchor_ovo;
    @Deprecated
    public SuperAnchorRule anchor_live;

    @Deprecated
    private String business;  //   business=0 未申请讯息   1=语音主播，2=视频主播，-1=审核中

    /**
     * Only the exact string "0" returns false. A null business, as in an instance from the no-arg
     * constructor, counts as anchor, and so do -1 and other values.
     */
    public boolean isAnchor(){
        return !TextUtils.equals(business, "0");
    }

    public StudioInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.team, flags);
        dest.writeParcelable(this.apply, flags);
        dest.writeInt(this.is_default_photo);
        // writeParcelable records null for missing rule objects, so they read back as null.
        dest.writeParcelable(this.anchor_ovo, flags);
        dest.writeParcelable(this.anchor_live, flags);
        dest.writeString(this.business);
    }

    protected StudioInfo(Parcel in) {
        this.team = in.readParcelable(TeamBean.class.getClassLoader());
        this.apply = in.readParcelable(ApplyBean.class.getClassLoader());
        this.is_default_photo = in.readInt();
        this.anchor_ovo = in.readParcelable(SuperAnchorRule.class.getClassLoader());
        this.anchor_live = in.readParcelable(SuperAnchorRule.class.getClassLoader());
        this.business = in.readString();
    }

    public static final Creator<StudioInfo> CREATOR = new Creator<StudioInfo>() {
        @Override
        public StudioInfo createFromParcel(Parcel source) {
            return new StudioInfo(source);
        }

        @Override
        public StudioInfo[] newArray(int size) {
            return new StudioInfo[size];
        }
    };
}
