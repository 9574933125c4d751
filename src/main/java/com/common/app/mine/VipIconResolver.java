package com.common.app.mine;

import com.common.app.R;

public class VipIconResolver {

    /**
     * The VIP badge for is_vip 1; 0 (no badge) otherwise.
     */
    public static int getVipIcon(int isVip) {
        return isVip == 1 ? R.drawable.vip_icon : 0;
    }
}
