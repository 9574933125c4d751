/*
 * Holds a country's name, ISO code, dialing code and default flag, parceled in that field order.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

public class CountryCode implements Parcelable {
    public String country;
    public String iso;
    public String code;
    public int is_default;

    /**
     * Starts as United States with dialing code 1, while iso stays null and is_default stays 0, so
     * isDefault is false.
     */
    public CountryCode() {
        this.country = "United States";
        this.code = "1";
    }

    /**
     * Only the value 1 marks the default entry.
     */
    public boolean isDefault() {
        return is_default == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.country);
        dest.writeString(this.iso);
        dest.writeString(this.code);
        dest.writeInt(this.is_default);
    }

    /**
     * Reads back in write order; this path does not apply the United States defaults.
     */
    protected CountryCode(Parcel in) {
        this.country = in.readString();
        this.iso = in.readString();
        this.code = in.readString();
        this.is_default = in.readInt();
    }

    public static final Creator<CountryCode> CREATOR = new Creator<CountryCode>() {
        @Override
        public CountryCode createFromParcel(Parcel source) {
            return new CountryCode(source);
        }

        @Override
        public CountryCode[] newArray(int size) {
            return new CountryCode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
