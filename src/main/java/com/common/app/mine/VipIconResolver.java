/*
 * Maps a VIP flag to a drawable resource. A value of 1 gives the VIP icon, and any other value
 * returns 0.
 */
package com.common.app.mine;

import com.common.app.R;

public class VipIconResolver {

    public static int getVipIcon(int isVip) {
        return isVip == 1 ? R.drawable.vip_icon : 0;
    }
}
