package com.common.app.network.response;

public class LotteryInfo {
    public int min;
    public int max;
    public int price;
    public int val;
    public String rules;
}
