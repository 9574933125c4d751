/*
 * Holds one on-screen message, a sender nickname and its text, and parcels both strings in that
 * order.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

public class Barrage implements Parcelable {
    public String nickname;
    public String content;

    /**
     * Joins nickname and content with a full-width colon; a null part is printed as the text null.
     */
    public String getBarageString() {
        return nickname + "：" + content;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nickname);
        dest.writeString(this.content);
    }

    public Barrage() {
    }

    /**
     * Reads in write order, nickname then content.
     */
    protected Barrage(Parcel in) {
        this.nickname = in.readString();
        this.content = in.readString();
    }

    public static final Creator<Barrage> CREATOR = new Creator<Barrage>() {
        @Override
        public Barrage createFromParcel(Parcel source) {
            return new Barrage(source);
        }

        @Override
        public Barrage[] newArray(int size) {
            return new Barrage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
