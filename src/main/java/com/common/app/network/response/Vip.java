package com.common.app.network.response;

public class Vip {
    public String id;
    public String image;
    public String name;
    public String desc;
    public String price;
    public int is_recommend;
}
