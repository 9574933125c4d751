/*
 * Describes one call price option with a limit and a selection flag, parceled in the order price,
 * limited, isSelected.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 语音通话价格
 */
public class CallPrice implements Parcelable {
    public int price;
    public int limited;
    public boolean isSelected;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.price);
        dest.writeInt(this.limited);
        // The selection flag travels as a byte of 1 or 0, and reading treats any non-zero byte as
        // true.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    public CallPrice() {
    }

    /**
     * Must read in the same order writeToParcel writes.
     */
    protected CallPrice(Parcel in) {
        this.price = in.readInt();
        this.limited = in.readInt();
        this.isSelected = in.readByte() != 0;
    }

    public static final Creator<CallPrice> CREATOR = new Creator<CallPrice>() {
        @Override
        public CallPrice createFromParcel(Parcel source) {
            return new CallPrice(source);
        }

        @Override
        public CallPrice[] newArray(int size) {
            return new CallPrice[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
