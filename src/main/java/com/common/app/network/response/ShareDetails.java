package com.common.app.network.response;

public class ShareDetails {
    public String nickname;
    public String recharge_price;
    public String deduct_price;
    public long timestamp;
}
