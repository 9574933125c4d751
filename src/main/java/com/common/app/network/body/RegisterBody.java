/*
 * Registration fields that can be sent as a form map or passed between components as a Parcelable.
 * getForm skips null fields. The parcel constructor and writeToParcel must handle the three
 * strings in the same order, because a Parcel is read back by position.
 */
package com.common.app.network.body;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class RegisterBody implements Parcelable {
    public String phone;
    public String sms_code;
    public String password;

    public RegisterBody() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, so any reordering must change both methods.
     */
    protected RegisterBody(Parcel in) {
        phone = in.readString();
        sms_code = in.readString();
        password = in.readString();
    }

    public Map<String, String> getForm() {
        Map<String, String> form = new HashMap<>();
        if (phone != null) form.put("phone", phone);
        if (sms_code != null) form.put("sms_code", sms_code);
        if (password != null) form.put("password", password);
        return form;
    }

    /**
     * Parcelable requires a static field named CREATOR to rebuild instances and arrays.
     */
    public static final Creator<RegisterBody> CREATOR = new Creator<RegisterBody>() {
        @Override
        public RegisterBody createFromParcel(Parcel in) {
            return new RegisterBody(in);
        }

        @Override
        public RegisterBody[] newArray(int size) {
            return new RegisterBody[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it, so unset fields stay null after the
        // round trip.
        dest.writeString(phone);
        dest.writeString(sms_code);
        dest.writeString(password);
    }
}
