package com.common.app.network.response;

public class RoseRecord {
    public String desc;
    public String time;
    public int type;
    public int gold;

    public String getGold() {
        return (type == 2 ? "-" : "+") + gold;
    }
}
