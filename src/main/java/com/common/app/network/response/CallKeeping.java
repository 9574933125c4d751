package com.common.app.network.response;

public class CallKeeping {

    /**
     * start_count_down_seconds : 0
     * gold : 2
     * type : 1
     * egg : 0
     * max_call_duration : 2700
     */

    public long start_count_down_seconds; //开始计时时间
    public int gold; //需要扣除金额
    /**
     * type picks the flow: 1 starts the countdown, -1 needs none, 2 means the balance is too low.
     */
    public int type; //类型 1开始倒计时 -1无需倒计时  2余额不足
    public int egg; //需要震动时间 0无需震动 倒计时时需要震动
    public long max_call_duration; // 最大通话时长 0是代表无限长
}
