/*
 * Keeps a user list and its paging state in static fields shared across the app; ActiveFragment
 * writes pageOffset and loaded after each accepted page.
 */
package com.common.app.ui.home;

import com.common.app.network.response.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserListCache {
    public static List<UserInfo> users = new ArrayList<>();
    public static int size;
    public static int pageOffset;
    public static int listStart;
    public static int lastPosition;
    /**
     * 是否已经加载完成
     */
    public static boolean loaded;

    public static List<UserInfo> getUsers() {
        if(users !=null)
        {
            // Returns a live view, not a copy; listStart must lie between 0 and the list size, or
            // subList throws.
            return users.subList(listStart, users.size());
        }
        else
        {
            return new ArrayList<>();
        }
    }

    public static void clearUsers() {
        if(users !=null) {
            users.clear();
        }
    }
}
