package com.common.app.im;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.common.app.R;
import com.common.app.event.Label;
import com.common.app.ui.message.MessageEntryHolder;

import io.rong.imkit.fragment.ConversationListFragment;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 消息列表
 */
public class MessageListFragment extends ConversationListFragment {

  /**
   * Set only in onAddHeaderView. onResume and event handling rely on the header having been added
   * first.
   */
  private MessageEntryHolder messageHeader;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  @Override protected List<View> onAddHeaderView() {

    // The library's own headers stay first, and the message entry header goes after them.
    List<View> headerList = super.onAddHeaderView();

    View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_message_head, null);
    messageHeader = new MessageEntryHolder(view);
    headerList.add(view);

    return headerList;
  }

  @Override public void onResume() {
    super.onResume();

    // Re-read the stored counters each time the list becomes visible, since pushes may arrive
    // while it is hidden.
    messageHeader.refreshSystemRedDot();
    messageHeader.refreshLookRedDot();
    messageHeader.refreshCallRedDot();
  }

  /**
   * Label texts must match the strings fired by SealNotificationReceiver. Delivery is on the main
   * thread because the header views are updated.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(Label event) {
    switch (event.text) {
      case "push_system_message":
        messageHeader.refreshSystemRedDot();
        break;
      case "push_look_message":
        messageHeader.refreshLookRedDot();
        break;
      case "push_call_message":
        messageHeader.refreshCallRedDot();
        break;
      case "push_dynamic_message":
        // Dynamic messages bring their red dot up to the stored count through refreshDynamicRedDot().
        messageHeader.refreshDynamicRedDot();
        break;
      case "push_refresh_message":
        messageHeader.refreshSystemRedDot();
        messageHeader.refreshLookRedDot();
        messageHeader.refreshCallRedDot();
        messageHeader.refreshDynamicRedDot();
        break;
      case "login_refresh_im":
        com.orhanobut.logger.Logger.d("im connect login success refresh im list data");
        // After login, rebuild the conversation list so it shows the newly connected account's
        // data.
        onRestoreUI();
        break;
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }
}
