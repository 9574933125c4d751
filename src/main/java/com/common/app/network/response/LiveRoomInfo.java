/*
 * Groups the live room figures from one response: totals, the lottery_egg count, the host, seated
 * users, the hostess and activity entries.
 */
package com.common.app.network.response;

import java.util.List;

public class LiveRoomInfo {

    public int total;
    public int lottery_egg ;   // 幸运扭蛋数量
    public int anchor_total;
    public List<Anchor> hostin;   // 主持人,最多一名
    public List<Anchor> onseat;   //麦位上的用户
    public Anchor hostess;  // 女主播

    public List<String> anchors;  // 主播在线头像
    public List<ActivityData> in_page;   //活动数据

}
