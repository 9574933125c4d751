/*
 * Describes a team membership record and carries it between components as a Parcel. isNoTeam
 * decides membership from id. writeToParcel and the Parcel constructor share one field order that
 * CREATOR relies on.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class TeamBean implements Parcelable {

    /**
     * id : name
     * name : name
     * ghid : ghid
     * desc : desc
     * is_chairman : 1
     * business : 主播
     * state : 0
     */

    public String id;
    public String name;
    public String ghid; //cid
    public String desc;
    public int is_chairman;
    public String email;
    //审核中 0通过 -1未通过
    public int state;

    public TeamBean() {
    }

    /**
     * There is no team when id is null, empty or exactly "0"; any other id, such as "15", counts
     * as a team.
     */
    public boolean isNoTeam(){
        return TextUtils.isEmpty(id) || TextUtils.equals(id, "0");
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.ghid);
        dest.writeString(this.desc);
        dest.writeInt(this.is_chairman);
        dest.writeString(this.email);
        dest.writeInt(this.state);
    }

    /**
     * Reads in the write order: id, name, ghid, desc, is_chairman, email, state. email sits
     * between the two int fields, so moving it in only one method misaligns the int reads.
     */
    protected TeamBean(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.ghid = in.readString();
        this.desc = in.readString();
        this.is_chairman = in.readInt();
        this.email = in.readString();
        this.state = in.readInt();
    }

    public static final Creator<TeamBean> CREATOR = new Creator<TeamBean>() {
        @Override
        public TeamBean createFromParcel(Parcel source) {
            return new TeamBean(source);
        }

        @Override
        public TeamBean[] newArray(int size) {
            return new TeamBean[size];
        }
    };
}
