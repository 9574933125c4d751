package com.common.app.network.response;

public class SystemMessage {
    public String title;
    public String content;
    public long time_stamp;
}
