/*
 * Describes a live room listing, including its anchors, and is passed between components as a
 * Parcel. writeToParcel and the Parcel constructor walk the same nine fields in the same order.
 * anchors is stored as a typed list that Anchor.CREATOR rebuilds, and CREATOR wraps the
 * constructor.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class LiveRoomData implements Parcelable {

    public int room_id;
    public String room_no;
    public String name;
    public String banner;
    public int total;
    public List<Anchor> anchors;
    public String logo;
    public String background;
    public String notice;

    public LiveRoomData() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.room_id);
        dest.writeString(this.room_no);
        dest.writeString(this.name);
        dest.writeString(this.banner);
        dest.writeInt(this.total);
        // writeTypedList records a null list distinctly, so createTypedArrayList on the read side
        // gives back null rather than an empty list.
        dest.writeTypedList(this.anchors);
        dest.writeString(this.logo);
        dest.writeString(this.background);
        dest.writeString(this.notice);
    }

    protected LiveRoomData(Parcel in) {
        this.room_id = in.readInt();
        this.room_no = in.readString();
        this.name = in.readString();
        this.banner = in.readString();
        this.total = in.readInt();
        this.anchors = in.createTypedArrayList(Anchor.CREATOR);
        this.logo = in.readString();
        this.background = in.readString();
        this.notice = in.readString();
    }

    public static final Creator<LiveRoomData> CREATOR = new Creator<LiveRoomData>() {
        @Override
        public LiveRoomData createFromParcel(Parcel source) {
            return new LiveRoomData(source);
        }

        @Override
        public LiveRoomData[] newArray(int size) {
            return new LiveRoomData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
