package com.common.app.network.response;

import java.util.List;

public class LiveGiftData {
    public int gold;
    public int total;
    public int user_level;
    public String line;
    public String wechat;
    public List<Anchor> earnings;
}
