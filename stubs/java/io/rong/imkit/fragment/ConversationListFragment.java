// Stands in for RongCloud IM: the list of kept conversations of the types the uri names, pinned first, then newest.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment {

    private Uri uri;
    private final List<Conversation> conversations = new ArrayList<>();
    private BaseAdapter adapter;
    private final Runnable changeListener = this::onRestoreUI;

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        for (View header : onAddHeaderView()) {
            listView.addHeaderView(header);
        }
        adapter = new ArrayAdapter<Conversation>(getActivity(), 0, conversations) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
                row.setPadding(32, 24, 32, 24);
                Conversation conversation = conversations.get(position);
                int unread = conversation.getUnreadMessageCount();
                row.setText(titleOf(conversation) + (unread > 0 ? "  (" + unread + ")" : "") + "\n"
                        + summaryOf(conversation.getLatestMessage()));
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Object item = parent.getItemAtPosition(position);
            if (item instanceof Conversation) {
                UIConversation ui = toUI((Conversation) item);
                RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                if (listener == null || !listener.onConversationClick(view.getContext(), view, ui)) {
                    RongIM.getInstance().startConversation(view.getContext(), ui.getConversationType(),
                            ui.getConversationTargetId(), ui.getUIConversationTitle());
                }
            }
        });
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            Object item = parent.getItemAtPosition(position);
            RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
            return item instanceof Conversation && listener != null
                    && listener.onConversationLongClick(view.getContext(), view, toUI((Conversation) item));
        });
        RongIMClient.getInstance().addChangeListener(changeListener);
        onRestoreUI();
        return listView;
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
        onRestoreUI();
    }

    protected List<View> onAddHeaderView() {
        return new ArrayList<>();
    }

    public void onRestoreUI() {
        if (adapter == null) {
            return;
        }
        List<Conversation.ConversationType> types = new ArrayList<>();
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            // Any value of a type's query parameter includes that type, so "false" and "true" act
            // alike; the SDK reads "true" as folding that type into one aggregated row, which this
            // stub never does.
            if (uri == null ? type != Conversation.ConversationType.CHATROOM
                    : uri.getQueryParameter(type.getName()) != null) {
                types.add(type);
            }
        }
        conversations.clear();
        conversations.addAll(RongIMClient.getInstance().getConversationList(types));
        adapter.notifyDataSetChanged();
    }

    private static UIConversation toUI(Conversation conversation) {
        return new UIConversation(conversation.getConversationType(), conversation.getTargetId(), titleOf(conversation));
    }

    private static String titleOf(Conversation conversation) {
        UserInfo userInfo = RongIM.getInstance().getUserInfo(conversation.getTargetId());
        return userInfo != null && userInfo.getName() != null ? userInfo.getName() : conversation.getTargetId();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static String summaryOf(Message message) {
        if (message == null) {
            return "";
        }
        if (message.getContent() instanceof TextMessage) {
            return ((TextMessage) message.getContent()).getContent();
        }
        IContainerItemProvider.MessageProvider provider = RongIM.getMessageTemplate(message.getContent().getClass());
        return provider != null ? String.valueOf(provider.getContentSummary(message.getContent())) : message.getObjectName();
    }
}
