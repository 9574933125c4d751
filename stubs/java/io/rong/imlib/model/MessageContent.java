// Stands in for RongCloud IM: base of every message body; encode() gives the bytes its byte[] constructor reads back.
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {

    public abstract byte[] encode();
}
