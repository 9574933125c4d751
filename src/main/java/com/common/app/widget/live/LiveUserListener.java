package com.common.app.widget.live;

import com.common.app.network.response.Anchor;

/**
 * Notified when a LiveUserView's user or its busy state changes.
 */
public interface LiveUserListener {
    /**
     * 直播间用户状态改变
     * @param liveUserView 接收通知的控件
     * @param user 用户信息
     * @param busy liveUserView是否为占麦状态
     */
    void onUserStateChanged(LiveUserView liveUserView, Anchor user, boolean busy);
}
