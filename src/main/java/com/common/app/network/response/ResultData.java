/*
 * Flat holder of scalar response fields: counts, gold, like state, contact details, price, follow
 * state and call settings. It has no behaviour of its own.
 */
package com.common.app.network.response;

public class ResultData {


    /**
     * total : 2
     * count : 2
     */

    public int total;
    public int count;


    //金币
    public int gold;

    //是否赞过
    public int is_like;

    //资料信息
    public int allow;
    public String wechat;
    public String line;
    public String black;

    //侦测连接数
    public int sw;

    public double price;

    public String follow;

    //脸书链接
    public String facebook_js;

    public int call_switch;
    public int sec;
}
