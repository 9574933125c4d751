/*
 * Holds one evaluation with its author's profile fields, text, matching labels and a VIP flag, and
 * is not parcelable.
 */
package com.common.app.network.response;

import java.util.List;

public class Evaluate {
    public int id;
    public String ltid;
    public String nickname;//昵称
    public String photo;//头像地址
    public String age;//年龄
    public String gender;//性别
    public String content;//内容
    public List<String> labels; //匹配标签
    public int is_vip;
}
