/*
 * Search page data: a list of label options and a list of user profiles.
 */
package com.common.app.network.response;

import java.util.List;

public class SearchInfo {

    public List<Option> labels;  // 数据字典
    public List<UserInfo> hot;  //热门用户曾


}
