/*
 * Album entry that can be passed through a Bundle or Intent as a Parcelable. The parcel
 * constructor reads the fields in exactly the order writeToParcel writes them: an int, two
 * strings, then two ints.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

public class Album implements Parcelable {
    public int id;
    public String url;
    public String cover_url;
    public int price;
    public int is_buy;

    public Album() {
    }

    /**
     * Must mirror writeToParcel field for field, or values land in the wrong fields.
     */
    protected Album(Parcel in) {
        id = in.readInt();
        url = in.readString();
        cover_url = in.readString();
        price = in.readInt();
        is_buy = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(url);
        dest.writeString(cover_url);
        dest.writeInt(price);
        dest.writeInt(is_buy);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable looks up this static CREATOR to rebuild single instances and arrays.
     */
    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
