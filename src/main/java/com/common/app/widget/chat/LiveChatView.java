/*
 * Hosts an in-app chat area whose container shows either a RongIM conversation list or a single
 * conversation, with a header and input panel that follows which one is showing.
 * setFragmentManager must run before openChat or openConversationList, because both start fragment
 * transactions on the stored manager. RongIM keeps one set of click listeners for the whole
 * process, so the static listenerOwner records the last instance that registered them. That
 * instance re-registers them on attach and clears them on detach. Clicking a list entry opens that
 * conversation, and the back button or handleBackPress returns to the list.
 */
package com.common.app.widget.chat;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.common.app.R;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.im.ChatConversationFragment;
import com.common.app.im.RongImHelper;
import com.common.app.network.session.UserPrefs;
import com.orhanobut.logger.Logger;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class LiveChatView extends FrameLayout {

    /**
     * Set by setFragmentManager and kept across detach, so onAttachedToWindow can re-register the
     * RongIM listeners with it.
     */
    private FragmentManager fragmentManager;
    /**
     * Owns the header and input views, and its back button visibility is the only state
     * handleBackPress reads.
     */
    private ChatInputHolder chatPanel;
    // The instance whose listeners are currently set on RongIM, cleared when it leaves the window.
    private static LiveChatView listenerOwner;

    public LiveChatView(@NonNull Context context) {
        this(context, null);
    }

    public LiveChatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveChatView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only inflates the layout and builds the panel holder; the RongIM listeners are
        // registered later, in setFragmentManager.
        initListeners();
    }

    private void initListeners() {
        // Inflated with attachToRoot false and then added explicitly, so the inflated root becomes
        // this view's child.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_live_chat, this, false);

        chatPanel = new ChatInputHolder(contentView);
        addView(contentView);
    }

    /**
     * Each call replaces the process-wide RongIM listeners, including ones another instance
     * registered, and marks this instance as their owner.
     */
    public void setFragmentManager(FragmentManager manager) {
        fragmentManager = manager;
        listenerOwner = this;
        // 会话列表点击回调
        RongIM.setConversationListBehaviorListener(new RongIM.ConversationListBehaviorListener() {
            @Override
            public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String s) {
                return true;
            }

            @Override
            public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s) {
                return true;
            }

            @Override
            public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
                return true;
            }

            @Override
            public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
                // The conversation opens with canGoBack true, so the back button shows and
                // handleBackPress will return to the list.
                RongImHelper.fetchUserInfo(uiConversation.getConversationTargetId());
                LiveChatView.this.openChat(uiConversation.getConversationType(), uiConversation.getConversationTargetId(),
                        uiConversation.getUIConversationTitle(), true);
                return true;
            }
        });
        // 设置会话页面点击回调.例如头像
        RongIM.setConversationClickListener(new RongIM.ConversationClickListener() {
            @Override
            public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String s) {
                Logger.d("im chat onUserPortraitClick:" + userInfo.getUserId() + "————" + s);
                // Portrait clicks on this fixed user id return false without opening a profile.
                if (TextUtils.equals(userInfo.getUserId(), "1008610086")) return false;

                // Clicks on the signed-in user's own avatar also return false, so only other
                // users' portraits open the personal details screen.
                if (UserPrefs.getInstance().isCurrentUser(userInfo.getUserId())) {
                    return false;
                }
                ActivityNavigator.openPersonalDetails(LiveChatView.this.getContext(), userInfo.getUserId());
                return true;
            }

            @Override
            public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String s) {
                return false;
            }

            @Override
            public boolean onMessageClick(Context context, View view, io.rong.imlib.model.Message message) {
                return false;
            }

            @Override
            public boolean onMessageLinkClick(Context context, String s, io.rong.imlib.model.Message message) {
                return false;
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, io.rong.imlib.model.Message message) {
                return false;
            }
        });
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is skipped until setFragmentManager has been called once, and it restores
        // listeners that a detach may have cleared.
        if (fragmentManager != null) {
            setFragmentManager(fragmentManager);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the owning instance clears the static listeners, so an older instance detaching
        // later cannot remove listeners a newer one registered.
        if (listenerOwner == this) {
            RongIM.setConversationListBehaviorListener((RongIM.ConversationListBehaviorListener) null);
            RongIM.setConversationClickListener((RongIM.ConversationClickListener) null);
            listenerOwner = null;
        }
        super.onDetachedFromWindow();
    }

    public void openChat(Conversation.ConversationType type, String targetId, String title, boolean canGoBack) {
        ChatConversationFragment conversationFragment = new ChatConversationFragment();
        Uri conversationUri = Uri.parse("rong://" + getContext().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId).build();
        conversationFragment.setUri(conversationUri);
        // replace leaves one fragment in the container; commit only schedules the transaction,
        // while the panel below is updated at once.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.live_chat_container, conversationFragment);
        transaction.commit();
        // Stores targetId in the panel, which the send button needs before it will send anything.
        chatPanel.showChat(title, targetId, canGoBack);
    }

    public void openConversationList() {
        ConversationListFragment fragment = new ConversationListFragment();
        // The list URI carries one query parameter each for the PRIVATE and SYSTEM types, both set
        // to "false".
        Uri listUri = Uri.parse("rong://" + getContext().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false").build();

        fragment.setUri(listUri);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.live_chat_container, fragment);
        transaction.commit();
        // Clears the panel's targetId, so the send button does nothing while the list is showing.
        chatPanel.resetState();
    }


    /**
     * 处理返回键
     */
    public boolean handleBackPress() {
        // The back button is visible only after showChat ran with canGoBack true. On the list, or
        // in a chat opened with canGoBack false, this returns false so the caller handles the back
        // press.
        if (chatPanel.backButton.getVisibility() == VISIBLE) {
            openConversationList();
            return true;
        }
        return false;
    }

    private class ChatInputHolder extends BaseViewHolder {

        private ImageView backButton;
        private TextView titleView;
        private AppCompatEditText inputEdit;
        private TextView sendButton;
        /**
         * Empty after resetState; while it is empty or null the send button sends nothing.
         */
        private String targetId;
        private View inputView;
        private View bottomView;

        ChatInputHolder(@NonNull View itemView) {
            super(itemView);
            backButton = findViewByIdAlt(R.id.iv_chat_back);
            titleView = findViewByIdAlt(R.id.tv_chat_title);
            inputEdit = findViewByIdAlt(R.id.et_chat_content);
            sendButton = findViewByIdAlt(R.id.tv_chat_send);
            inputView = findViewByIdAlt(R.id.rl_chat_input_view);
            bottomView = findViewByIdAlt(R.id.ll_bottom_view);

            bindSendClick();
        }

        void bindSendClick() {
            sendButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both the trimmed text and the target must be non-empty. For example, input
                    // of three spaces trims to "", so nothing is sent and the field keeps its
                    // text.
                    if (!TextUtils.isEmpty(getInputText()) && !TextUtils.isEmpty(targetId)) {
                        RongImHelper.sendTextMessage(targetId, getInputText());
                        // The field is cleared only after a message was actually handed to
                        // RongImHelper.
                        inputEdit.setText(null);
                    }
                }
            });
        }

        String getInputText() {
            return inputEdit.getEditableText().toString().trim();
        }

        void resetState() {
            titleView.setText(R.string.chat_message_title);
            targetId = "";
            inputView.setVisibility(GONE);
            backButton.setVisibility(GONE);
            bottomView.setVisibility(VISIBLE);
        }

        void showChat(String title, String targetId, boolean canGoBack) {
            titleView.setText(title);
            this.targetId = targetId;
            inputView.setVisibility(VISIBLE);
            // With canGoBack false the back button stays hidden, which also makes handleBackPress
            // return false.
            backButton.setVisibility(canGoBack ? VISIBLE : GONE);
            bottomView.setVisibility(GONE);

            // The listener is set on every showChat call and replaces the previous one.
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    openConversationList();
                }
            });
        }
    }
}
