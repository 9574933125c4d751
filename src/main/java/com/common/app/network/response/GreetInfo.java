package com.common.app.network.response;

public class GreetInfo {
    public int id;
    public int content_type;
    public String content;
    public int duration;
    public int state;
}
