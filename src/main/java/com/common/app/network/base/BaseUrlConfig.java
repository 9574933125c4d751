/*
 * Picks the API and web page base addresses when the class loads, using the app.backend system
 * property and falling back to the release addresses. It then builds each page link from the web
 * base and the device locale tag. Every link is a static string made once during class
 * initialisation, so later changes to BASE_URL_H5 or to the device locale do not reach links that
 * were already built.
 */
package com.common.app.network.base;

import com.common.app.common.util.DeviceUtils;

public class BaseUrlConfig {
    /**
     * Takes the property unchanged when it is set, otherwise the release API address.
     */
    public static String BASE_URL = System.getProperty("app.backend", BaseUrl.BASE_URL_RELEASE);
    public static String BASE_URL_H5 = System.getProperty("app.backend") == null ? BaseUrl.BASE_URL_H5_RELEASE : System.getProperty("app.backend") + "h5/";

    //免责声明
    @Deprecated
    public static String Disclaimer = BASE_URL_H5 + "disclaimer_declaration.html?lang=" + DeviceUtils.getLocaleTag();
    //使用规范
    public static String Usage_Specification = BASE_URL_H5 + "usage_rules.html?lang=" + DeviceUtils.getLocaleTag();
    //充值帮助
    @Deprecated
    public static String Recharge_Help = BASE_URL_H5 + "recharge_help.html?lang=" + DeviceUtils.getLocaleTag();
    //充值协议
    @Deprecated
    public static String Recharge_Service_Protocol = BASE_URL_H5 + "recharge_protocol.html?lang=" + DeviceUtils.getLocaleTag();
    //会员协议
    public static String User_Agreement = BASE_URL_H5 + "member_protocol.html?lang=" + DeviceUtils.getLocaleTag();
    //VIP用户协议
    public static String User_VIP_Agreement = BASE_URL_H5 + "user_protocol.html?lang=" + DeviceUtils.getLocaleTag();
    //谷歌订阅协议
    public static String Google_Subscription_Protocol = BASE_URL_H5 + "autorenewal_subscription_protocol.html?lang=" + DeviceUtils.getLocaleTag();
    //上播协议
    public static String Upload_Agreement = BASE_URL_H5 + "content_protocol.html?lang=" + DeviceUtils.getLocaleTag();
    //主播学院
    public static String ANCHOR_COLLEGE = BASE_URL_H5 + "college.html?lang=" + DeviceUtils.getLocaleTag();

}
