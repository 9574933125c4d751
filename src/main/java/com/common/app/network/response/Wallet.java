package com.common.app.network.response;

public class Wallet {
    public String today;
    public String total;
    public String live;
    public String gift;
}
