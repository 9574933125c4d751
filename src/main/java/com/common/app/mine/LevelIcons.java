/*
 * Maps a user level to one of sixteen level badge drawables, lv_0 to lv_15.
 */
package com.common.app.mine;

import com.common.app.R;

public class LevelIcons {

    private static int[] levelIcons = new int[]{
            R.drawable.lv_0,
            R.drawable.lv_1,
            R.drawable.lv_2,
            R.drawable.lv_3,
            R.drawable.lv_4,
            R.drawable.lv_5,
            R.drawable.lv_6,
            R.drawable.lv_7,
            R.drawable.lv_8,
            R.drawable.lv_9,
            R.drawable.lv_10,
            R.drawable.lv_11,
            R.drawable.lv_12,
            R.drawable.lv_13,
            R.drawable.lv_14,
            R.drawable.lv_15,
    };

    public static int getLevelIcon(int level) {
        int result;
        // Levels 0 to 15 index the array directly; an out-of-range level such as 16 or -1 throws,
        // is caught and falls back to the lv_0 icon.
        try {
            result = levelIcons[level];
        } catch (Exception e) {
            e.printStackTrace();
            result = levelIcons[0];
        }
        return result;
    }
}
