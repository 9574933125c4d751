package com.common.app.im;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.common.app.agora.CallSoundPlayer;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.AppUtils;
import com.common.app.common.util.GsonProvider;
import com.common.app.event.Label;
import com.common.app.im.message.CallMessage;
import com.common.app.im.message.PushMessage;
import com.common.app.network.response.Push;
import com.common.app.network.session.UserPrefs;
import com.common.app.ui.MainActivity;

import com.google.gson.JsonParseException;

import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * 接收融云发送的推送和处理员云app推送
 */
public class SealNotificationReceiver extends PushMessageReceiver {

  @Override public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage message) {
    com.orhanobut.logger.Logger.d("im push：" + pushType.toString() + "\n" + message.getObjectName() + "\n" + message.getPushContent() + "\n" + message.getPushData() + "\n" + message.getExtra());

    // A non-empty extra marks an app push. It is handled entirely by onArrivedAppPush, and the
    // object-name switch is skipped.
    String extra = message.getExtra();

    if (!TextUtils.isEmpty(extra)) {
      return onArrivedAppPush(context, extra);
    }

    switch (message.getObjectName()) {
      case "app:call":
        // The ringtone is driven from the push only while the app is in the background.
        if (AppUtils.isAppInBackground(context)) {
          onArrivedAppCall(context, message.getPushData());
        }
        break;
    }

    return false;
  }

  /**
   * 收到通话消息
   */
  private void onArrivedAppCall(Context context, String callContent) {
    if (!TextUtils.isEmpty(callContent)) {
      CallMessage message;
      try {
        message = GsonProvider.getGson().fromJson(callContent, CallMessage.class);
      } catch (JsonParseException e) {
        return;
      }

      // 1000 and 1002 start ringing. 1001 and 1003 stop it. Other types are ignored.
      switch (message.type) {
        case 1000:
        case 1002:
          CallSoundPlayer.playRingtone(context);
          break;
        case 1001:
        case 1003:
          CallSoundPlayer.stop();
          break;
      }
    }
  }

  /**
   * 收到推送 写入
   */
  private boolean onArrivedAppPush(Context context, String pushContent) {
    if (!TextUtils.isEmpty(pushContent)) {
      PushMessage message;
      try {
        message = GsonProvider.getGson().fromJson(pushContent, PushMessage.class);
      } catch (JsonParseException e) {
        return false;
      }

      // Unparseable content or a missing type yields false.
      if (message == null || TextUtils.isEmpty(message.type)) {
        return false;
      }

      // Each known type adds one to its stored counter and fires the matching label. The count
      // goes from 3 stored to 4. Type "2003" stores no last content. Unknown types fall through to
      // false.
      switch (message.type) {
        case "2000":
          int pushSystemMessage = UserPrefs.getInstance().getPushSystemMessage();
          UserPrefs.getInstance().setPushSystemMessage(pushSystemMessage + 1);
          UserPrefs.getInstance().setPushSystemMessageLastContent(message.content);
          EventBus.getDefault().post(new Label("push_system_message"));
          // True is returned only while the app is in the foreground.
          return !AppUtils.isAppInBackground(context);

        case "2001":
          int pushDynamicMessage = UserPrefs.getInstance().getPushDynamicMessage();
          UserPrefs.getInstance().setPushDynamicMessage(pushDynamicMessage + 1);
          UserPrefs.getInstance().setPushDynamicMessageLastContent(message.content);
          EventBus.getDefault().post(new Label("push_dynamic_message"));
          return !AppUtils.isAppInBackground(context);

        case "2002":
          int pushLookMessage = UserPrefs.getInstance().getPushLookMessage();
          UserPrefs.getInstance().setPushLookMessage(pushLookMessage + 1);
          UserPrefs.getInstance().setPushLookMessageLastContent(message.content);
          EventBus.getDefault().post(new Label("push_look_message"));
          return !AppUtils.isAppInBackground(context);

        case "2003":
          int pushCallMessage = UserPrefs.getInstance().getPushCallMessage();
          UserPrefs.getInstance().setPushCallMessage(pushCallMessage + 1);
          EventBus.getDefault().post(new Label("push_call_message"));
          return !AppUtils.isAppInBackground(context);
      }
    }

    return false;
  }

  @Override public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage message) {
    // Reconnect with the stored token and silence any ringing before navigating.
    RongImHelper.connect(UserPrefs.getInstance().getImToken());

    CallSoundPlayer.stop();

    RongPushClient.clearAllPushNotifications(context);

    switch (message.getObjectName()) {
      case "app:push":
      case "app:call":
        Intent intent = MainActivity.createIntent(context);
        // NEW_TASK is needed because the receiver's context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityNavigator.startActivity(context, intent);
        return true;

      default:
        String extra = message.getExtra();
        if (!TextUtils.isEmpty(extra)) {
          // Other object names open the main screen only when the extra carries one of the four
          // app push types. Otherwise false is returned.
          Push push;
          try {
            push = GsonProvider.getGson().fromJson(extra, Push.class);
          } catch (JsonParseException e) {
            return false;
          }
          if (TextUtils.isEmpty(push.type)) {
            return false;
          }
          switch (push.type) {
            case "2000":
            case "2001":
            case "2002":
            case "2003":
              Intent intent1 = MainActivity.createIntent(context);
              intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              ActivityNavigator.startActivity(context, intent1);
              return true;
          }
        }
        break;
    }
    return false;
  }

  @Override public void onThirdPartyPushState(PushType pushType, String action, long result) {
    super.onThirdPartyPushState(pushType, action, result);
    com.orhanobut.logger.Logger.d("im push third:" + pushType.getName() + "-action->" + action + "-resultCode->" + result);
  }

}
