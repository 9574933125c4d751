package com.common.app.network.response;

public class DynamicMessage {
    public int type;
    public String ltid;
    public String photo;
    public String nickname;
    public String age;
    public String gender;
    public int user_level;
    public long time_stamp;
    public String content;
    public Dynamic post;
    public Comment comment;
}
