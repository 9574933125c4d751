package com.common.app.network.response;

public class ShareRanking {
    public String photo;
    public String nickname;
    public String total;
}
