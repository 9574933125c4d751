package com.common.app.network.response;

public class WithdrawRecord {
    public String price;
    public String amount;
    public String rose;
    public int state;
    public long apply_timestamp;
    public long timestamp;
}
