/*
 * Static entry points that connect the RongIM client and send the app's messages over it. connect
 * copes with an expired token by getting a new one from the app server, saving it and reconnecting
 * with the same listener. It logs the user out when the session is taken over or blocked. The send
 * methods wrap gift, call, live and text content in RongIM messages to a private conversation or a
 * chatroom, and sendCallMessage opens the outgoing call screen once the invite is sent.
 * refreshUserInfo and fetchUserInfo update RongIM's user cache; refreshUserInfo also asks the
 * server whether a chat may start.
 */
package com.common.app.im;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.common.app.R;
import com.common.app.agora.CallHelper;
import com.common.app.agora.video.Video1V1Activity;
import com.common.app.agora.voice.Voice1V1Activity;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.DialogUtils;
import com.common.app.common.util.GsonProvider;
import com.common.app.common.util.ToastUtils;
import com.common.app.common.widget.ChooseDialog;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.LoadingDialog;
import com.common.app.event.Label;
import com.common.app.im.message.CallMessage;
import com.common.app.im.message.GiftMessage;
import com.common.app.im.message.LiveMessage;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.CallData;
import com.common.app.network.response.Chat;
import com.common.app.network.response.Gift;
import com.common.app.network.response.Login;
import com.common.app.network.session.UserPrefs;
import com.common.app.mine.RechargeRouter;
import com.common.app.ui.App;
import com.common.app.ui.wo.recharge.RechargeVipActivity;
import com.orhanobut.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.SendMessageOption;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import org.greenrobot.eventbus.EventBus;

public class RongImHelper {

  /**
   * Connects with no listener, so the outcome only affects logging, token refresh and logout.
   */
  public static void connect(String token) {
    connect(token, null);
  }

  public static void connect(String token, ConnectListener listener) {
    RongIM.connect(token, new RongIMClient.ConnectCallback() {
      @Override public void onSuccess(String t) {
        Logger.d("im onSuccess", "--uid:" + t);
        if (listener != null) {
          listener.onConnected();
        }
      }

      @Override public void onError(RongIMClient.ConnectionErrorCode error) {
        switch (error) {
          // An incorrect token triggers a refresh request on the io scheduler, observed on the
          // main thread. The reconnect reuses the listener, so that listener fires only after the
          // new attempt succeeds or fails with a non-logout error.
          case RC_CONN_TOKEN_INCORRECT:
            //从 APP 服务获取新 token，并重连
            RetrofitClient.getInstance()
                .getApi()
                .refreshRongToken()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                  @Override public void onSuccess(Object data) {
                    Login login = (Login) data;
                    reconnectWithLogin(login);
                  }

                  public void reconnectWithLogin(Login login) {
                    //need to perform re-connection,get a new Token
                    UserPrefs.getInstance().setImToken(login.rong_token);
                    connect(login.rong_token, listener);
                  }
                });

            break;
          // Kicked, signed in on another device or blocked: an EventBus Label is posted and
          // UserPrefs logs out; the listener is not called.
          case RC_DISCONN_KICK:
          case RC_CONN_OTHER_DEVICE_LOGIN:
          case RC_CONN_USER_BLOCKED:
            EventBus.getDefault().post(new Label("login_status_other_device"));
            UserPrefs.getInstance().logout();
            break;
          // Any other error still calls onConnected, so a waiting caller continues just as on
          // success.
          default:
            if (listener != null) {
              listener.onConnected();
            }
        }
      }

      @Override public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {
      }
    });
  }

  /**
   * Sends a private gift message with the gift's name and image plus the sender's photo and
   * nickname from UserPrefs. The same localized text serves as push content and push data, and the
   * outcome is only logged.
   */
  public static void sendGiftMessage(String targetId, Gift gift) {
    GiftMessage giftMessage =
        new GiftMessage(gift.name, gift.image, UserPrefs.getInstance().getPhoto(),
            UserPrefs.getInstance().getNickname());
    RongIM.getInstance()
        .sendMessage(
            Message.obtain(targetId, Conversation.ConversationType.PRIVATE, giftMessage),
            App.getInstance().getString(R.string.im_message_gift),
            App.getInstance().getString(R.string.im_message_gift),
            new IRongCallback.ISendMessageCallback() {
              @Override public void onAttached(Message message) {
                Logger.d("im send gift message onAttached");
              }

              @Override public void onSuccess(Message message) {
                Logger.d("im send gift message onSuccess");
              }

              @Override public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                Logger.d("im send gift message onError:" + errorCode);
              }
            });
  }

  /**
   * Sends a call invite whose type code the receiver's dispatchMessage switches on. The call
   * screen opens only after the send succeeds, and a failed send hangs up.
   */
  public static void sendCallMessage(final Context context, String targetId, final CallData callData, int type,
      String message, final boolean isVideo) {
    Logger.d("im sendChatMessage start:" + callData.toString());
    final CallMessage callMessage = new CallMessage();
    callMessage.userCall = callData.sent;
    callMessage.type = type;

    // VoIP push is requested for the invite, and the push data carries the whole CallMessage as
    // JSON.
    SendMessageOption option = new SendMessageOption();
    option.setVoIPPush(true);
    Logger.d("im sendChatMessage CallMessage start:" + callMessage.toString());
    RongIM.getInstance()
        .sendMessage(Message.obtain(targetId, Conversation.ConversationType.PRIVATE, callMessage),
            message, GsonProvider.getGson().toJson(callMessage), option,
            new IRongCallback.ISendMessageCallback() {

              @Override public void onAttached(Message message) {
                Logger.d("im sendChatMessage onAttached:" + callMessage.toString());
              }

              @Override public void onSuccess(Message message) {
                Logger.d("im sendChatMessage onSuccess:" + message.toString());
                // On success the sender's UserCall type becomes 100001 or 100002. The outgoing
                // screen opens with both sides' call data and true as the last argument, where
                // ImMessageReceiver passes false.
                if (isVideo) {
                  callData.sent.type = 100001;
                  ActivityNavigator.startActivity(context,
                      Video1V1Activity.createIntent(context, callData.received, callData.sent, true));
                } else {
                  callData.sent.type = 100002;
                  ActivityNavigator.startActivity(context,
                      Voice1V1Activity.createIntent(context, callData.received, callData.sent, true));
                }
              }

              @Override
              public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                Logger.d("im sendChatMessage onError:" + errorCode);
                // On failure the call is hung up with a reason string and a toast shows
                // api_error_405.
                CallHelper.hangUp(context, callData.sent, false, false, "sendChatMessage error");
                ToastUtils.show(context, R.string.api_error_405);
              }
            });
  }

  /**
   * Live messages go to the chatroom named by the message's room number, with no push content or
   * data; the outcome is only logged.
   */
  public static void sendLiveMessage(final LiveMessage liveMessage) {
    RongIM.getInstance()
        .sendMessage(
            Message.obtain(liveMessage.getRoom_no(), Conversation.ConversationType.CHATROOM,
                liveMessage), null, null, new IRongCallback.ISendMessageCallback() {

              @Override public void onAttached(Message message) {
                Logger.d("im sendChatMessage onAttached:" + liveMessage.toString());
              }

              @Override public void onSuccess(Message message) {
                Logger.d("im sendChatMessage onSuccess:" + message.toString());
              }

              @Override public void onError(Message message,
                  RongIMClient.ErrorCode errorCode) {
                Logger.d("im sendChatMessage onError:" + errorCode);
              }
            });
  }

  /**
   * Same content type as sendLiveMessage, but sent to one user's private conversation.
   */
  public static void sendLiveMessageToUser(final String targetId, final LiveMessage liveMessage) {
    Logger.d("im send uid message start:" + targetId);
    RongIM.getInstance()
        .sendMessage(
            Message.obtain(targetId,Conversation.ConversationType.PRIVATE, liveMessage), null, null,
            new IRongCallback.ISendMessageCallback() {

              @Override public void onAttached(Message message) {
                Logger.d("im sendChatMessage onAttached:" + liveMessage.toString());
              }

              @Override public void onSuccess(Message message) {
                Logger.d("im sendChatMessage onSuccess:" + message.toString());
              }

              @Override public void onError(Message message,
                  RongIMClient.ErrorCode errorCode) {
                Logger.d("im sendChatMessage onError:" + errorCode);
              }
            });
  }

  /**
   * Sends plain text to a private conversation with no push content; the outcome is only logged.
   */
  public static void sendTextMessage(final String targetId, String content) {
    Logger.d("im send uid message start:" + targetId);
    final TextMessage textMessage = TextMessage.obtain(content);
    RongIM.getInstance()
        .sendMessage(
            Message.obtain(targetId,Conversation.ConversationType.PRIVATE, textMessage), null, null,
            new IRongCallback.ISendMessageCallback() {

              @Override public void onAttached(Message message) {
                Logger.d("im sendChatMessage onAttached:" + textMessage.toString());
              }

              @Override public void onSuccess(Message message) {
                Logger.d("im sendChatMessage onSuccess:" + message.toString());
              }

              @Override public void onError(Message message,
                  RongIMClient.ErrorCode errorCode) {
                Logger.d("im sendChatMessage onError:" + errorCode);
              }
            });
  }

  public static void refreshUserInfo(View v, String uid, String nickname, String photo) {
    // The signed-in user's own id does nothing. Otherwise RongIM's cached name and avatar are
    // refreshed before the chat check, which starts with type 0.
    if (TextUtils.equals(uid, UserPrefs.getInstance().getUuid())) {
      return;
    }
    RongIM.getInstance().refreshUserInfoCache(new UserInfo(uid, nickname, Uri.parse(photo)));
    checkChatAndStart(v, uid, nickname, photo, 0);
  }

  /**
   * Success opens the private conversation. Error codes 5, 6 and 7 lead to recharge screens or a
   * choice dialog, and other codes fall back to BaseObserver's own error handling.
   */
  private static void checkChatAndStart(View v, String uid, String nickname, String photo, int type) {
    LoadingDialog dialog = DialogUtils.showLoadingDialog(v.getContext());
    RetrofitClient.getInstance()
        .getApi()
        .checkChat(uid, type)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseObserver(v.getContext(), dialog) {

          @Override public void onError(int code, String msg, Object data) {
            onChatError(code, msg, (Chat) data);
          }

          @Override public void onSuccess(Object data) {
            onChatSuccess((Chat) data);
          }

          protected void onChatSuccess(Chat data) {
            RongIM.getInstance().startConversation(v.getContext(), Conversation.ConversationType.PRIVATE, uid, nickname);
          }

          protected void onChatError(int code, String msg, Chat data) {
            switch (code) {
              // Code 5 goes straight to the recharge flow for the view.
              case 5:
                RechargeRouter.startRecharge(v);
                break;
              // Code 6 shows the server message in a dialog whose confirm button opens the VIP
              // recharge screen.
              case 6:
                new CommonDialog.Builder(v.getContext()).setMessage(msg).setConfirmListener(new CommonDialog.ButtonListener() {
                  @Override
                  public void onButtonClick(CommonDialog dialog, View view) {
                    ActivityNavigator.startActivity(v.getContext(), RechargeVipActivity.createIntent(v.getContext()));
                  }
                }).create().show();
                break;
              // Code 7 offers two choices: the first opens VIP recharge, the second repeats the
              // check with type 1.
              case 7:
                new ChooseDialog.ChooseDialogBuilder(v.getContext()).setTitle(msg)
                    .setOneChooseListener(new ChooseDialog.OnChooseListener() {
                      @Override public void onChoose(ChooseDialog dialog, View v) {
                        ActivityNavigator.startActivity(v.getContext(), RechargeVipActivity.createIntent(v.getContext()));
                      }
                    }).setTwoChooseListener(new ChooseDialog.OnChooseListener() {
                  @Override public void onChoose(ChooseDialog dialog, View v) {
                    // This v is the clicked view from the listener, which shadows the outer v, so
                    // the retry's loading dialog and screens use that view's context.
                    checkChatAndStart(v, uid, nickname, photo, 1);
                  }
                }).create().show();
                break;
              default:
                super.onError(code, msg, data);
            }
          }
        });
  }

  /**
   * Loads the server profile for uid and copies its ltid, nickname and photo into RongIM's user
   * cache. Failures go to BaseObserver's default handling, since onError is not overridden here.
   */
  public static void fetchUserInfo(final String uid) {
    RetrofitClient.getInstance()
        .getApi()
        .getSimpleUser(uid)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseObserver() {
          @Override public void onSuccess(Object data) {
            onUserInfoLoaded((com.common.app.network.response.UserInfo) data);
          }

          public void onUserInfoLoaded(com.common.app.network.response.UserInfo data) {
            RongIM.getInstance()
                .refreshUserInfoCache(new io.rong.imlib.model.UserInfo(data.ltid, data.nickname, Uri.parse(data.photo)));
          }
        });
  }
}
