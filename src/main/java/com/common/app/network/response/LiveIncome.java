package com.common.app.network.response;

import java.util.List;

public class LiveIncome {
    public int daily;
    public int weekly;
    public int total;
    public int count;
    public int is_banned;
    public int is_anchor_online;
    public int lottery_egg;
    public List<ActivityData> in_page;
    public int mode;
    public long max_live_duration;
    public long start_count_down_seconds;
    public int price;
    public int free_minutes;
    public int billing_state;
}
