package com.common.app.im;

import android.content.Context;
import android.content.Intent;

import com.common.app.agora.video.Video1V1Activity;
import com.common.app.agora.voice.Voice1V1Activity;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.ActivityStack;
import com.common.app.im.message.CallMessage;
import com.common.app.network.response.UserCall;

/**
 * 视频通话界面跳转器
 */
public class CallLauncher {

  /**
   * Holds at most one call. A new one replaces the old, and launching does not clear it.
   */
  private static CallMessage pendingCall;

  static void setPendingCall(CallMessage call) {
    pendingCall = call;
  }

  public static void clearPendingCall() {
    pendingCall = null;
  }

  /**
   * 有待处理的通话且对应的通话界面不在页面栈中时，跳转通话界面
   */
  public static void launchPendingCall(Context context) {
    if (pendingCall != null) {
      UserCall call = pendingCall.userCall;

      // Only 1000 (video) and 1002 (voice) launch a screen. Other types do nothing.
      switch (pendingCall.type) {
        case 1000:
          // Skipped when the call screen is already in the stack, so repeated calls do not stack
          // duplicates.
          if (!ActivityStack.getInstance().containsActivity(Video1V1Activity.class)) {
            Intent intent = Video1V1Activity.createIntent(context, null, call, false);
            // NEW_TASK lets this start from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            call.type = 1000;
            ActivityNavigator.startActivity(context, intent);
          }
          break;

        case 1002:
          if (!ActivityStack.getInstance().containsActivity(Voice1V1Activity.class)) {
            Intent intent = Voice1V1Activity.createIntent(context, null, call, false);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            call.type = 1002;
            ActivityNavigator.startActivity(context, intent);
          }
          break;
      }
    }
  }
}
