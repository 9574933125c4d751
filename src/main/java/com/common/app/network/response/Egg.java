/*
 * Holds a toy id and type with vibrate and duration values, parceled as two strings and then two
 * ints.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

//0代表没有  震动参数
public class Egg implements Parcelable {
    /**
     * Sets only the toy fields; vibrate and duration start at 0, which the class comment gives as
     * none.
     */
    public Egg(String toy_id, String toy_type) {
        this.toy_id = toy_id;
        this.toy_type = toy_type;
    }

    public String toy_id;
    public String toy_type;
    public int vibrate;
    public int duration;

    public Egg() {
    }

    /**
     * Reads toy_id, toy_type, vibrate and duration, matching the write order exactly.
     */
    protected Egg(Parcel in) {
        toy_id = in.readString();
        toy_type = in.readString();
        vibrate = in.readInt();
        duration = in.readInt();
    }

    public static final Creator<Egg> CREATOR = new Creator<Egg>() {
        @Override
        public Egg createFromParcel(Parcel in) {
            return new Egg(in);
        }

        @Override
        public Egg[] newArray(int size) {
            return new Egg[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toy_id);
        dest.writeString(toy_type);
        dest.writeInt(vibrate);
        dest.writeInt(duration);
    }

    /**
     * Prints all four fields on one line.
     */
    @Override
    public String toString() {
        return "Egg{" +
                "toy_id='" + toy_id + '\'' +
                ", toy_type='" + toy_type + '\'' +
                ", vibrate=" + vibrate +
                ", duration=" + duration +
                '}';
    }
}
