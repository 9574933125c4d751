/*
 * Carries the tokens and role flags for joining a live room and passes them between components as
 * a Parcel. The Parcel constructor reads the six fields in the same order writeToParcel writes
 * them, and CREATOR builds instances through that constructor.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveRoom implements Parcelable {


    public String room_token;
    public String rtm_token;
    public int is_anchor;  // 0--普通用户  1--主播
    public int is_hostess;  //0--fans , 1--hostess
    public int user_level;
    public int is_manager;


    public LiveRoom() {
    }

    /**
     * Only the value 1 counts as anchor; 0 and any other value return false.
     */
    public boolean isAnchor(){
        return is_anchor == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.room_token);
        dest.writeString(this.rtm_token);
        dest.writeInt(this.is_anchor);
        dest.writeInt(this.is_hostess);
        dest.writeInt(this.user_level);
        dest.writeInt(this.is_manager);
    }

    /**
     * Reading order must match writeToParcel field by field. Inserting a field in one method
     * without the other shifts every later read.
     */
    protected LiveRoom(Parcel in) {
        this.room_token = in.readString();
        this.rtm_token = in.readString();
        this.is_anchor = in.readInt();
        this.is_hostess = in.readInt();
        this.user_level = in.readInt();
        this.is_manager = in.readInt();
    }

    public static final Creator<LiveRoom> CREATOR = new Creator<LiveRoom>() {
        @Override
        public LiveRoom createFromParcel(Parcel source) {
            return new LiveRoom(source);
        }

        @Override
        public LiveRoom[] newArray(int size) {
            return new LiveRoom[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
