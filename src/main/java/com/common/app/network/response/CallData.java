/*
 * Groups sent and received UserCall records with a UserInfo list and a message string, for passing
 * as a Parcelable.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CallData implements Parcelable {
    public UserCall sent;
    public UserCall received;
    public ArrayList<UserInfo> rec;
    public String msg;

    public CallData() {
    }

    protected CallData(Parcel in) {
        // Reads the two calls with UserCall's class loader in the order they were written; either
        // comes back null when null was written.
        sent = in.readParcelable(UserCall.class.getClassLoader());
        received = in.readParcelable(UserCall.class.getClassLoader());
        // createTypedArrayList returns null when writeTypedList was given null, so rec can be
        // null.
        rec = in.createTypedArrayList(UserInfo.CREATOR);
    }

    public static final Creator<CallData> CREATOR = new Creator<CallData>() {
        @Override
        public CallData createFromParcel(Parcel in) {
            return new CallData(in);
        }

        @Override
        public CallData[] newArray(int size) {
            return new CallData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(sent, flags);
        dest.writeParcelable(received, flags);
        dest.writeTypedList(rec);
    }
}
