package com.common.app.network.response;

import java.util.List;

public class Greet {
    public int type;
    public String name;
    public int sw;
    public int max;
    public List<GreetInfo> items;
}
