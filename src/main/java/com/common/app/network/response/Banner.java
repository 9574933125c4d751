package com.common.app.network.response;

/**
 * Not Parcelable, unlike the call and user models in this package.
 */
public class Banner {
    public String img;          // 图片资源
    public String id;           // 广告id
    public int type;            // 类型：1外部网页 2游戏 4直播间
    public String title;        // 标题
    public String click_url;    // 跳转网页
}
