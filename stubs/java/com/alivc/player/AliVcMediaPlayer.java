// Stands in for the Aliyun video player's initialisation: no native player here.
package com.alivc.player;

import android.content.Context;

public class AliVcMediaPlayer {

    public static void init(Context context) {
    }
}
