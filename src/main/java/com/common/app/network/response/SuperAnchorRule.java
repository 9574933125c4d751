/*
 * Holds an image and text pair for an anchor rule and passes it between components as a Parcel. It
 * writes image then text, and the Parcel constructor that CREATOR calls reads them back in that
 * order.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

public class SuperAnchorRule implements Parcelable {
    public String image;
    public String text;

    public SuperAnchorRule() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.image);
        dest.writeString(this.text);
    }

    protected SuperAnchorRule(Parcel in) {
        this.image = in.readString();
        this.text = in.readString();
    }

    public static final Creator<SuperAnchorRule> CREATOR = new Creator<SuperAnchorRule>() {
        @Override
        public SuperAnchorRule createFromParcel(Parcel source) {
            return new SuperAnchorRule(source);
        }

        @Override
        public SuperAnchorRule[] newArray(int size) {
            return new SuperAnchorRule[size];
        }
    };
}
