package com.common.app.network.response;

/**
 * Update-check response, filled from JSON only.
 */
public class UpdateInfo {

    public int upgrade;  //是否更新
    public int versionCode;// 服务器版本code
    public String versionName; //更新版本名称
    public String describe; //更新详情
    public String url;  //下载地址
}
