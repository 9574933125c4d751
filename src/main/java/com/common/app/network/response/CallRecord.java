/*
 * Response model for one call entry: user fields, a long call_time, a description, and int mark
 * and type.
 */
package com.common.app.network.response;

public class CallRecord {
    public String ltid;
    public String photo;
    public String nickname;
    public long call_time;
    public String call_desc;
    public int mark;
    public int type;
}
