package com.common.app.network.response;

public class VipData {
    public int total_gold;
    public long vip_expire_timestamp;
}
