// Stands in for RongCloud IM: one conversation (uri rong://<package>/conversation/<type>?targetId=..) with its kept messages, a text input and the extensions' plugin buttons.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class ConversationFragment extends Fragment {

    private Uri uri;
    private Conversation.ConversationType type;
    private String targetId;
    private final List<Message> messages = new ArrayList<>();
    private BaseAdapter adapter;
    private final Runnable changeListener = this::refresh;

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri data = uri != null ? uri : getActivity().getIntent().getData();
        type = Conversation.ConversationType.PRIVATE;
        for (Conversation.ConversationType each : Conversation.ConversationType.values()) {
            if (data != null && each.getName().equals(data.getLastPathSegment())) {
                type = each;
            }
        }
        targetId = data == null ? null : data.getQueryParameter("targetId");

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<Message>(getActivity(), 0, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return messageView(position, parent);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onMessageClick(view, position));
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            RongIM.ConversationClickListener listener = RongIM.getConversationClickListener();
            return listener != null && listener.onMessageLongClick(view.getContext(), view, messages.get(position));
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(getActivity());
        EditText input = new EditText(getActivity());
        Button send = new Button(getActivity());
        send.setText("Send");
        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (!text.isEmpty() && targetId != null) {
                RongIM.getInstance().sendMessage(Message.obtain(targetId, type, TextMessage.obtain(text)), null, null, null);
                input.setText(null);
            }
        });
        inputBar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        inputBar.addView(send);
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            for (IPluginModule plugin : module.getPluginModules(type)) {
                // These plugin buttons get no click handler, so tapping one does nothing, unlike
                // the SDK, where a tap calls the plugin's onClick.
                Button button = new Button(getActivity());
                button.setText(plugin.obtainTitle(getActivity()));
                inputBar.addView(button);
            }
        }
        root.addView(inputBar);

        RongIMClient.getInstance().addChangeListener(changeListener);
        refresh();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RongIMClient.getInstance().removeChangeListener(changeListener);
        adapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        if (adapter == null || targetId == null) {
            return;
        }
        messages.clear();
        messages.addAll(RongIMClient.getInstance().getMessages(type, targetId));
        adapter.notifyDataSetChanged();
        if (isResumed()) {
            RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private View messageView(int position, ViewGroup parent) {
        Message message = messages.get(position);
        boolean sent = message.getMessageDirection() == Message.MessageDirection.SEND;
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(sent ? Gravity.END : Gravity.START);
        row.setPadding(24, 12, 24, 12);

        TextView sender = new TextView(parent.getContext());
        UserInfo userInfo = RongIM.getInstance().getUserInfo(message.getSenderUserId());
        sender.setText(userInfo != null && userInfo.getName() != null ? userInfo.getName() : message.getSenderUserId());
        sender.setOnClickListener(v -> {
            RongIM.ConversationClickListener listener = RongIM.getConversationClickListener();
            if (listener != null) {
                listener.onUserPortraitClick(v.getContext(), type,
                        userInfo != null ? userInfo : new UserInfo(message.getSenderUserId(), null, null), targetId);
            }
        });
        row.addView(sender);

        IContainerItemProvider.MessageProvider provider = RongIM.getMessageTemplate(message.getContent().getClass());
        if (provider != null) {
            View body = provider.newView(parent.getContext(), row);
            provider.bindView(body, position, message.getContent(), new UIMessage(message));
            row.addView(body);
        } else {
            TextView body = new TextView(parent.getContext());
            body.setText(ConversationListFragment.summaryOf(message));
            row.addView(body);
        }
        return row;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void onMessageClick(View view, int position) {
        Message message = messages.get(position);
        RongIM.ConversationClickListener listener = RongIM.getConversationClickListener();
        if (listener != null && listener.onMessageClick(view.getContext(), view, message)) {
            return;
        }
        IContainerItemProvider.MessageProvider provider = RongIM.getMessageTemplate(message.getContent().getClass());
        if (provider != null) {
            provider.onItemClick(view, position, message.getContent(), new UIMessage(message));
        }
    }
}
