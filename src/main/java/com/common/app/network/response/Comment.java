/*
 * Comment that nests its replies as a list of the same type and can cross components as a
 * Parcelable. Writing and reading walk the fields in the same order. The replies list is written
 * with writeTypedList and rebuilt with createTypedArrayList using this class's CREATOR, so each
 * reply, and its own replies, is flattened recursively.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Comment implements Parcelable {
    public String cid;
    public String ltid;
    public String photo;
    public String nickname;
    public String age;
    public String gender;
    public int user_level;
    public String content;
    public String time;
    public int reply_count;
    public List<Comment> replies;

    public Comment() {
    }

    /**
     * Field order here must match writeToParcel exactly, because a Parcel has no field names.
     */
    protected Comment(Parcel in) {
        cid = in.readString();
        ltid = in.readString();
        photo = in.readString();
        nickname = in.readString();
        age = in.readString();
        gender = in.readString();
        user_level = in.readInt();
        content = in.readString();
        time = in.readString();
        reply_count = in.readInt();
        // A null list written by writeTypedList comes back as null, and an empty list comes back
        // as empty.
        replies = in.createTypedArrayList(Comment.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(ltid);
        dest.writeString(photo);
        dest.writeString(nickname);
        dest.writeString(age);
        dest.writeString(gender);
        dest.writeInt(user_level);
        dest.writeString(content);
        dest.writeString(time);
        dest.writeInt(reply_count);
        dest.writeTypedList(replies);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
