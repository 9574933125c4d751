package com.common.app.network.response;

public class SettingInfo {
    public String camera;
    public String wurao;
}
