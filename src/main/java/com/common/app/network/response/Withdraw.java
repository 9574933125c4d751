package com.common.app.network.response;

import android.text.TextUtils;

public class Withdraw {
    public int avl_rose_total;
    public String avl_total;
    public int min_rose;
    public String rate;
    public String bank_card_no;
    public int is_team_member;
    public Account account;

    public boolean isBankCard() {
        return !TextUtils.isEmpty(bank_card_no);
    }
}
