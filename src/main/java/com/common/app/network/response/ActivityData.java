package com.common.app.network.response;

public class ActivityData {
    public int type;
    public int iconId;
    public String img;
    public String url;
    public String name;

    public ActivityData(int type, int iconId) {
        this.type = type;
        this.iconId = iconId;
    }
}
