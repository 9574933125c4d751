package com.common.app.im;

import io.rong.imkit.fragment.ConversationFragment;

/**
 * The conversation shown inside the live room's chat panel (LiveChatView); the uri set with setUri
 * names the conversation type and target.
 */
public class ChatConversationFragment extends ConversationFragment {
}
