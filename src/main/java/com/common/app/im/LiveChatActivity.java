package com.common.app.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.event.Label;
import com.common.app.widget.chat.LiveChatView;

import io.rong.imlib.model.Conversation;

import org.greenrobot.eventbus.EventBus;

/**
 * 直播聊天
 */
public class LiveChatActivity extends BaseActivity {

  public static Intent newIntent(Context context) {
    return new Intent(context, LiveChatActivity.class);
  }

  /**
   * The extra keys must match the ones read in onCreate.
   */
  public static Intent newIntentWithExtras(Context context, String id, String title) {
    return newIntent(context).putExtra("intent_data_key", id).putExtra("intent_data_key_two", title);
  }

  private LiveChatView chatView;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_live_chat);

    chatView = findViewById(R.id.live_chat_view);
    chatView.setFragmentManager(getSupportFragmentManager());

    // A missing or empty id opens the conversation list instead of a single chat.
    String userId = getIntent().getStringExtra("intent_data_key");
    String userName = getIntent().getStringExtra("intent_data_key_two");

    if (TextUtils.isEmpty(userId)) {
      chatView.openConversationList();
    } else {
      chatView.openChat(Conversation.ConversationType.PRIVATE, userName, userId, false);
    }

    // A click on the chat view itself closes the activity.
    chatView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
  }

  @Override public void onBackPressed() {
    // The chat view gets the back press first, for example to step back from a chat to the list.
    if (chatView.handleBackPress()) {
      return;
    }

    super.onBackPressed();

  }

  @Override protected void onDestroy() {
    // Sent before super.onDestroy so listeners can refresh unread counts once this screen closes.
    EventBus.getDefault().post(new Label("live_chat_refresh_un_message_num"));
    super.onDestroy();
  }
}
