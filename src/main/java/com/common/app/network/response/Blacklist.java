/*
 * Response model for one list entry: ltid, photo, nickname, gender and a long time_stamp.
 */
package com.common.app.network.response;

public class Blacklist {
    public String ltid;
    public String photo;
    public String nickname;
    public String gender;
    public long time_stamp;
}
