package com.common.app.im;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.gift.RoomGiftPopup;
import com.common.app.network.response.Gift;
import com.common.app.network.session.UserPrefs;

import io.rong.imkit.RongIM;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.imlib.typingmessage.TypingStatus;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.Collection;

/**
 * 聊天 (用于处理融云回调等功能)
 */
public class ChatActivity extends BaseActivity {

  /**
   * Created in onCreate before any typing callback can arrive; the handler and gift button both
   * use it.
   */
  private ChatTitleBar titleBar;

  /**
   * Kept as a field so onResume can re-initialise the popup's window if it is still showing.
   */
  private RoomGiftPopup rewardDialog;

  private String title;
  /**
   * Read from the launch URI. It is null when the intent carries no data, and then typing updates
   * never match.
   */
  private String targetId;

  /** The chat that last set the global Rong listeners. */
  private static ChatActivity listenerOwner;

  /**
   * Codes: 100 shows the typing text, 200 shows the talking text, and anything else (300 is sent)
   * restores the saved title. Returning false also passes the message to Handler.handleMessage,
   * which does nothing here.
   */
  private Handler messageHandler = new Handler(new Handler.Callback() {
    @Override public boolean handleMessage(Message msg) {
      switch (msg.what) {
        case 100:
          titleBar.setTitleText(getString(R.string.im_chat_other_typing));
          break;
        case 200:
          titleBar.setTitleText(getString(R.string.im_chat_other_talking));
          break;
        default:
          titleBar.setTitleText(title);
          break;
      }
      return false;
    }
  });

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_chat);
    titleBar = new ChatTitleBar(this);

    // Both title and targetId come only from URI query parameters. Without data the title bar
    // stays empty.
    if (getIntent().getData() != null) {
      title = getIntent().getData().getQueryParameter("title");
      targetId = getIntent().getData().getQueryParameter("targetId");
      titleBar.setTitleText(title);
    }
  }

  @Override protected void onResume() {
    super.onResume();
    // Set again on every resume, so the chat in front owns the global Rong listeners.
    initRongListeners();
    // The popup is only created by a gift click, so this is null until then.
    if (rewardDialog != null) {
      if (rewardDialog.isShowing()) {
        rewardDialog.refreshGold();
      }
    }
  }

  @Override protected void onDestroy() {
    // A chat opened on top of this one may own the listeners by now.
    if (listenerOwner == this) {
      RongIMClient.setTypingStatusListener(null);
      RongIM.setConversationClickListener(null);
      listenerOwner = null;
    }
    messageHandler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  private class ChatTitleBar extends ToolbarHelper {

    private TextView titleView = createTitle("");

    private ImageView giftButton;

    ChatTitleBar(Activity activity) {
      super(activity);
      this.addView(titleView);

      giftButton = this.findView(R.id.iv_gift);
      bindGiftClick();
    }

    /**
     * 礼物点击事件
     */
    void bindGiftClick() {
      giftButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // A new popup is built on every click, replacing the previous reference.
          rewardDialog = new RoomGiftPopup(ChatActivity.this.self());
          rewardDialog.setData(targetId, "");
          rewardDialog.setOnRewardSuccessListener(new RoomGiftPopup.GiftSentCallback() {
            @Override public void onGiftSent(Gift gift) {
              // Dismiss first, then send the gift message to the current chat partner.
              rewardDialog.dismiss();
              RongImHelper.sendGiftMessage(targetId, gift);
            }
          });
          rewardDialog.showAtBottom(v);
        }
      });
    }

    void setTitleText(String title) {
      titleView.setText(title);
    }
  }

  /**
   * 输入状态与点击聊天头像监听
   */
  private void initRongListeners() {
    listenerOwner = this;
    RongIMClient.setTypingStatusListener(new RongIMClient.TypingStatusListener() {
      @Override public void onTypingStatusChanged(Conversation.ConversationType type,
          String targetId, Collection<TypingStatus> typingStatusSet) {
        // Only status for this private conversation counts. Typing in other chats must not change
        // this title.
        if (type.equals(Conversation.ConversationType.PRIVATE)
            && targetId.equals(ChatActivity.this.targetId)) {
          // An empty set means the other side stopped, so the original title is restored.
          // Otherwise only the first status is used.
          if (typingStatusSet.size() > 0) {
            //当输入状态的会话类型和targetID与当前会话一致时，才需要显示
            TypingStatus typingStatus = typingStatusSet.iterator().next();
            //只能得到发送方正在输入的 MessageType 名称
            String objectName = typingStatus.getTypingContentType();

            // Text and voice are told apart by comparing the typing content type with each message
            // class's tag value. A missing annotation simply skips that branch.
            MessageTag textTag = TextMessage.class.getAnnotation(MessageTag.class);
            MessageTag voiceTag = VoiceMessage.class.getAnnotation(MessageTag.class);
            //匹配对方正在输入的是文本消息还是语音消息
            if (textTag != null && objectName.equals(textTag.value())) {
              //显示"对方正在输入"
              messageHandler.sendEmptyMessage(100);
            } else if (voiceTag != null && objectName.equals(voiceTag.value())) {
              //显示"正在讲话中"
              messageHandler.sendEmptyMessage(200);
            }
          } else {
            //当无人输入状态时显示原来的title
            messageHandler.sendEmptyMessage(300);
          }
        }
      }
    });

    RongIM.setConversationClickListener(new RongIM.ConversationClickListener() {
      @Override public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType,
          UserInfo user, String targetId) {
        com.orhanobut.logger.Logger.d("im chat onUserPortraitClick:" + user.getUserId() + "————" + targetId);

        // Portrait clicks for this fixed user id and for the logged-in user return false, so no
        // detail page opens.
        if (TextUtils.equals(user.getUserId(), "1008610086")) {
          return false;
        }

        if (UserPrefs.getInstance().isCurrentUser(user.getUserId())) {
          return false;
        }

        //打开对方个人详情
        ActivityNavigator.openPersonalDetails(ChatActivity.this.self(), user.getUserId());

        // True marks the click as handled here.
        return true;
      }

      @Override public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType,
          UserInfo user, String targetId) {
        // The remaining callbacks return false and leave default handling untouched.
        return false;
      }

      @Override public boolean onMessageClick(Context context, View view, io.rong.imlib.model.Message message) {
        return false;
      }

      @Override public boolean onMessageLinkClick(Context context, String s, io.rong.imlib.model.Message message) {
        return false;
      }

      @Override public boolean onMessageLongClick(Context context, View view, io.rong.imlib.model.Message message) {
        return false;
      }
    });
  }

}
