/*
 * Routes incoming RongIM messages by object name to the app's call, live-room and push handling.
 * onReceived hands each message to dispatchMessage. That method casts the content to the matching
 * custom message class and turns it into EventBus Label events, call screens, ringtones, UserPrefs
 * counters or system notifications. Call messages act only when left is 0, so messages still
 * waiting in a pull batch are skipped. Invites that arrive while the app is in the background are
 * stored with CallLauncher and shown through showCallNotification and createCallPendingIntent, so
 * a later cancel or timeout message can clear them.
 */
package com.common.app.im;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.common.app.R;
import com.common.app.agora.CallSoundPlayer;
import com.common.app.agora.video.Video1V1Activity;
import com.common.app.agora.voice.Voice1V1Activity;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.AppUtils;
import com.common.app.common.util.GsonProvider;
import com.common.app.common.util.NotificationUtils;
import com.common.app.event.Label;
import com.common.app.im.message.CallGiftMessage;
import com.common.app.im.message.CallMessage;
import com.common.app.im.message.CallTipsMessage;
import com.common.app.im.message.LiveMessage;
import com.common.app.im.message.PushMessage;
import com.common.app.network.response.UserCall;
import com.common.app.network.session.UserPrefs;
import com.common.app.ui.MainActivity;
import com.common.app.ui.live.LiveRoomManager;
import com.orhanobut.logger.Logger;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import org.greenrobot.eventbus.EventBus;

public class ImMessageReceiver implements RongIMClient.OnReceiveMessageListener {


  /**
   * Used for intents, string resources, the notification service and background checks; it is set
   * once by the constructor.
   */
  private Context context;

  public ImMessageReceiver(Context context) {
    this.context = context;
  }

  /**
   * 收到消息的处理。
   *
   * @param message 收到的消息实体。
   * @param left 剩余未拉取消息数目
   * @return 收到消息是否处理完成
   */
  @Override public boolean onReceived(Message message, int left) {
    Logger.d("im onReceived:" + message.toString() + "->num:" + left);
    // The boolean from dispatchMessage is passed straight back to the RongIM client as this
    // listener's result.
    return dispatchMessage(message, left);
  }

  /**
   * Returns true for a handled call, call_tips, call_gift or live_message, and app:push always
   * ends in false. Whatever breaks out of the switch, including unknown object names and content
   * of the wrong class, first goes through setCustomerConversationTop.
   */
  private boolean dispatchMessage(Message message, int left) {
    switch (message.getObjectName()) {
      case "app:call":
        // Only the last message of a pull batch (left == 0) drives call handling. Earlier ones
        // break out to the pinning step and return false. Content of the wrong class returns false
        // without pinning.
        if (left == 0) {
          if (!(message.getContent() instanceof CallMessage)){
            return false;
          }
          CallMessage callMessage = (CallMessage) message.getContent();
          UserCall call = callMessage.userCall;
          Intent callIntent = null;
          // Every inner case, including unknown types through default, ends in true. 1001, 1003
          // and 1004 tear down a ringing call, while 1000 and 1002 start one.
          switch (callMessage.type) {
            // Teardown order: stop the ringtone, drop the stored pending call, remove the invite
            // notification keyed by ltid, then post the call number and server text on EventBus.
            case 1001:
              CallSoundPlayer.stop();
              CallLauncher.clearPendingCall();
              call.type = 1001;
              NotificationUtils.cancelNotification(call.ltid);
              EventBus.getDefault()
                  .post(new Label("call_cancel_video", call.call_no, callMessage.msg));
              break;
            case 1003:
              CallSoundPlayer.stop();
              CallLauncher.clearPendingCall();
              call.type = 1003;
              NotificationUtils.cancelNotification(call.ltid);
              EventBus.getDefault()
                  .post(new Label("call_cancel_voice", call.call_no, callMessage.msg));
              break;
            // The intent is built before the foreground check so the notification and the direct
            // launch share it. FLAG_ACTIVITY_NEW_TASK is needed because context need not be an
            // Activity.
            case 1000:
              callIntent = Video1V1Activity.createIntent(context, null, call, false);
              callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              call.type = 1000;
              // In the background the call is kept as pending, a notification with the caller's
              // ltid as id is posted, and the ringtone starts; a later 1001 or 1004 message undoes
              // all three.
              if (AppUtils.isAppInBackground(context)) {
                CallLauncher.setPendingCall(callMessage);
                showCallNotification(callIntent, call.nickname, call.ltid, System.currentTimeMillis(),
                    context.getString(R.string.call_invite_video));
                CallSoundPlayer.playRingtone(context);
              } else {
                // While LiveRoomManager.onMike is set, the invite is posted as JSON on EventBus
                // instead of opening the video screen.
                if (LiveRoomManager.onMike) {
                  EventBus.getDefault()
                      .post(new Label("live_receive_video_call",
                          GsonProvider.getGson().toJson(call)));
                } else {
                  ActivityNavigator.startActivity(context, callIntent);
                }
              }
              break;
            // The voice invite follows the video path but has no on-mike check, so in the
            // foreground it always opens the voice screen.
            case 1002:
              callIntent = Voice1V1Activity.createIntent(context, null, call, false);
              callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              call.type = 1002;
              if (AppUtils.isAppInBackground(context)) {
                CallLauncher.setPendingCall(callMessage);
                showCallNotification(callIntent, call.nickname, call.ltid, System.currentTimeMillis(),
                    context.getString(R.string.call_invite_voice));
                CallSoundPlayer.playRingtone(context);
              } else {
                ActivityNavigator.startActivity(context, callIntent);
              }
              break;
            // Timeout runs the same teardown as a cancel, but it leaves call.type unchanged and
            // posts only the call number.
            case 1004:
              CallSoundPlayer.stop();
              CallLauncher.clearPendingCall();
              NotificationUtils.cancelNotification(call.ltid);
              EventBus.getDefault().post(new Label("call_time_out", call.call_no));
              break;
            default:
              return true;
          }
          return true;
        }
        break;
      case "app:call_tips":
        // Tips that are not last in a pull batch return false at once and skip pinning. A last
        // message with other content breaks out to the pinning step.
        if (left == 0) {
          if (message.getContent() instanceof CallTipsMessage) {
            CallTipsMessage tipsMessage = (CallTipsMessage) message.getContent();
            EventBus.getDefault().post(new Label("call_tips", GsonProvider.getGson().toJson(tipsMessage)));
            return true;
          }
          break;
        }
        return false;
      // Gift and live chat messages are forwarded as JSON whatever left is, unlike the call cases.
      case "app:call_gift":
        if (message.getContent() instanceof CallGiftMessage) {
          CallGiftMessage tipsMessage = (CallGiftMessage) message.getContent();
          EventBus.getDefault().post(new Label("call_gift", GsonProvider.getGson().toJson(tipsMessage)));
          return true;
        }
        break;
      case "app:live_message":
        if (message.getContent() instanceof LiveMessage) {
          LiveMessage liveMessage = (LiveMessage) message.getContent();
          EventBus.getDefault().post(new Label("live_chat_message", GsonProvider.getGson().toJson(liveMessage)));
          return true;
        }
        break;
      case "app:push":
        if (message.getContent() instanceof PushMessage) {
          PushMessage pushMessage = (PushMessage) message.getContent();
          // handlePushMessage always returns false, so push messages are reported as unhandled
          // even after they are counted.
          return handlePushMessage(context, pushMessage);
        }
        break;
    }
    // Reached by unknown object names and by known names whose content class or left count did not
    // qualify.
    setCustomerConversationTop(message.getTargetId());
    return false;
  }

  /**
   * Each known push type raises its own unread counter in UserPrefs by one and posts a matching
   * Label. Unknown type strings change nothing, and null input returns early.
   */
  private boolean handlePushMessage(Context context, PushMessage pushMessage) {
    if (pushMessage == null) {
      return false;
    }
    switch (pushMessage.type) {
      // Types 2000 to 2002 also store the content as the last preview and, only when the app is in
      // the background, show it in a system notification.
      case "2000":
        int system = UserPrefs.getInstance().getPushSystemMessage();
        UserPrefs.getInstance().setPushSystemMessage(system +1);
        UserPrefs.getInstance().setPushSystemMessageLastContent(pushMessage.content);
        EventBus.getDefault().post(new Label("push_system_message"));
        if (AppUtils.isAppInBackground(context)){
          // The id is the millisecond clock with its first five digits dropped: a 13-digit value
          // keeps its last eight digits, at most 99999999, which Integer.valueOf in
          // showSystemNotification parses without int overflow.
          showSystemNotification(context.getString(R.string.app_name), String.valueOf(System.currentTimeMillis()).substring(5),
              System.currentTimeMillis(),pushMessage.content);
        }
        break;
      case "2001":
        int dynamic = UserPrefs.getInstance().getPushDynamicMessage();
        UserPrefs.getInstance().setPushDynamicMessage(dynamic +1);
        UserPrefs.getInstance().setPushDynamicMessageLastContent(pushMessage.content);
        EventBus.getDefault().post(new Label("push_dynamic_message"));
        if (AppUtils.isAppInBackground(context)){
          showSystemNotification(context.getString(R.string.app_name), String.valueOf(System.currentTimeMillis()).substring(5),
              System.currentTimeMillis(),pushMessage.content);
        }
        break;
      case "2002":
        int look = UserPrefs.getInstance().getPushLookMessage();
        UserPrefs.getInstance().setPushLookMessage(look +1);
        UserPrefs.getInstance().setPushLookMessageLastContent(pushMessage.content);
        EventBus.getDefault().post(new Label("push_look_message"));
        if (AppUtils.isAppInBackground(context)){
          showSystemNotification(context.getString(R.string.app_name), String.valueOf(System.currentTimeMillis()).substring(5),
              System.currentTimeMillis(),pushMessage.content);
        }
        break;
      // Call pushes only count and post a Label; no preview text or notification is kept.
      case "2003":
        int call = UserPrefs.getInstance().getPushCallMessage();
        UserPrefs.getInstance().setPushCallMessage(call + 1);
        EventBus.getDefault().post(new Label("push_call_message"));
        break;
    }
    return false;
  }

  private void setCustomerConversationTop(String targetId) {
    // Only messages whose target id equals this fixed id get their private conversation pinned to
    // the top, and the outcome is only logged.
    if (TextUtils.equals(targetId, "1008610086")) {
      RongIM.getInstance()
          .setConversationToTop(Conversation.ConversationType.PRIVATE, targetId, true, new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
              // The untyped ResultCallback delivers an Object, which is cast here to Boolean.
              onTopSuccess((Boolean) o);
            }

            public void onTopSuccess(Boolean aBoolean) {
              Logger.d("im customer to success");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
              Logger.d("im customer to onError:" + errorCode.getMessage());
            }
          });
    }
  }

  /**
   * Posts an ongoing, non-auto-cancel, max-priority call notification. notificationId must be a
   * decimal string in int range, or Integer.valueOf throws NumberFormatException.
   */
  private void showCallNotification(Intent callIntent, String title, String notificationId, long time,
      String content) {
    @SuppressLint("WrongConstant") NotificationManager manager =
        (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
    String channel_id = "call_channel_id";
    String channel_name = "call_channel_name";
    Logger.d("Service chat sdk:" + Build.VERSION.SDK_INT);
    NotificationCompat.Builder builder =
        new NotificationCompat.Builder(context, channel_id).setContentTitle(title)
            .setContentText(content)
            .setTicker(content)
            .setWhen(time)
            .setPriority(Notification.PRIORITY_MAX)
            .setOngoing(true)
            .setAutoCancel(false)
            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
            .setSmallIcon(R.mipmap.ic_launcher);
    // From Android O a notification needs a channel, so the high-importance call channel is
    // created before posting and the call screen is attached as a full-screen intent. Older
    // versions get it as a plain content intent.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel notificationChannel = new NotificationChannel(channel_id, channel_name,
          NotificationManager.IMPORTANCE_HIGH);
      assert manager != null;
      Logger.d("Service chat set channel notification");
      manager.createNotificationChannel(notificationChannel);
      builder.setFullScreenIntent(createCallPendingIntent(callIntent), false);
    } else {
      builder.setContentIntent(createCallPendingIntent(callIntent));
    }
    assert manager != null;
    Logger.d("Service chat show notification");
    manager.notify(Integer.valueOf(notificationId), builder.build());
  }

  /**
   * Builds the tap action: MainActivity alone when callIntent is null, otherwise MainActivity with
   * the call screen stacked on it, so backing out of the call lands on the main screen.
   */
  private PendingIntent createCallPendingIntent(Intent callIntent) {
    Intent main = new Intent(context, MainActivity.class);
    main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    if (callIntent == null) {
      // Request code 1 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent, so
      // only the newest notification's tap action stays live.
      return PendingIntent.getActivity(context, 1, main, PendingIntent.FLAG_CANCEL_CURRENT);
    } else {
      return PendingIntent.getActivities(context, 1, new Intent[] { main, callIntent },
          PendingIntent.FLAG_CANCEL_CURRENT);
    }
  }

  /**
   * Uses the call channel id. Tapping it opens MainActivity.
   */
  private void showSystemNotification(String title, String notificationId, long time,
      String content) {
    @SuppressLint("WrongConstant") NotificationManager manager =
        (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
    String channel_id = "call_channel_id";
    Logger.d("Service chat sdk:" + Build.VERSION.SDK_INT);
    // Unlike the call notification, this one can be dismissed, is removed on tap, uses default
    // priority and always opens MainActivity alone.
    NotificationCompat.Builder builder =
        new NotificationCompat.Builder(context, channel_id).setContentTitle(title)
            .setContentText(content)
            .setTicker(content)
            .setContentIntent(createCallPendingIntent(null))
            .setWhen(time)
            .setPriority(Notification.PRIORITY_DEFAULT)
            .setOngoing(false)
            .setAutoCancel(true)
            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
            .setSmallIcon(R.mipmap.ic_launcher);
    assert manager != null;
    Logger.d("Service chat show notification");
    // notificationId comes from handlePushMessage as the trimmed clock string, so separate pushes
    // normally get separate notifications instead of replacing one another.
    manager.notify(Integer.valueOf(notificationId), builder.build());
  }
}
