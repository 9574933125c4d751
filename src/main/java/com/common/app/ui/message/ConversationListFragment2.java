/*
 * Shows the IM conversation list under a toolbar. The header, built in initView, adds the title
 * and a mass-send button, then puts a MessageListFragment into R.id.rong_container through a child
 * fragment transaction. A profile request shows the mass-send button only when the current user is
 * an anchor. initView also pins the private conversation with the fixed id "1008610086" to the
 * top. It then installs a RongIM conversation-list behavior listener, which is a static setting.
 * The listener is set again on resume and whenever the fragment is shown again, so this fragment's
 * handlers are the ones in place. Long-clicking any other conversation asks for confirmation and
 * then removes it.
 */
package com.common.app.ui.message;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.common.app.R;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.base.ToolbarViewHolder;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.StatusBarUtils;
import com.common.app.common.widget.CommonDialog;
import com.common.app.im.MessageListFragment;
import com.common.app.im.RongImHelper;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.MyInfo;
import com.common.app.network.session.UserPrefs;
import com.common.app.ui.App;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class ConversationListFragment2 extends BaseFragment {

    /**
     * Built in initView; the profile callback writes its massButton.
     */
    private ConversationListHeader header;

    @Override
    protected void initView(View view) {
        header = new ConversationListHeader(view);
        // Runs after the header exists, because its reply changes header.massButton.
        refreshAnchorVisibility();

        // Pins the conversation with the fixed id that the long-click handler also excludes from
        // removal; both callbacks only log, and success casts the result to Boolean.
        RongIM.getInstance().setConversationToTop(Conversation.ConversationType.PRIVATE, "1008610086", true, true, new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResult((Boolean) o);
            }

            public void handleResult(Boolean aBoolean) {
                com.orhanobut.logger.Logger.d("im customer to success");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                com.orhanobut.logger.Logger.d("im customer to onError:" + errorCode.getMessage());
            }
        });
        setConversationBehaviorListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        setConversationBehaviorListener();
    }

    /**
     * Does nothing without an activity, since the dialog needs one. The conversation is removed
     * only after the user confirms, and the result of the removal is ignored.
     */
    private void deleteConversation(final String userId) {
        if (getActivity() != null) {
            CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
            builder.setMessage(App.getInstance().getString(R.string.chat_list_remove))
                    .setConfirmListener(new CommonDialog.ButtonListener() {
                        @Override
                        public void onButtonClick(CommonDialog dialog, View contentView) {
                            RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE,
                                    userId, new RongIMClient.ResultCallback() {
                                        @Override
                                        public void onSuccess(Object o) {
                                            handleResult((Boolean) o);
                                        }

                                        public void handleResult(Boolean aBoolean) {

                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode errorCode) {

                                        }
                                    });
                        }
                    }).create().show();
        }
    }

    private void setConversationBehaviorListener() {
        // In these RongIM handlers, returning true means the event was handled here, and false
        // leaves the SDK's default handling in place.
        RongIM.setConversationListBehaviorListener(new RongIM.ConversationListBehaviorListener() {
            @Override
            public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String s) {
                return false;
            }

            @Override
            public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s) {
                // Portrait long-clicks are consumed with no action.
                return true;
            }

            @Override
            public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
                // the pinned customer service conversation cannot be removed
                if (!TextUtils.equals(uiConversation.getConversationTargetId(), "1008610086")) {
                    deleteConversation(uiConversation.getConversationTargetId());
                }
                // Returns true even for the pinned conversation, so a long-click never falls
                // through to the SDK's default handling.
                return true;
            }

            @Override
            public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
                // Asks the helper to fetch the target's user info, then returns false so the SDK
                // still handles the click itself.
                RongImHelper.fetchUserInfo(uiConversation.getConversationTargetId());
                return false;
            }
        });
    }

    /**
     * 刷新主播按钮的显示
     */
    private void refreshAnchorVisibility() {
        // Saves the fetched profile into UserPrefs and shows the mass-send button only when
        // isAnchor() is true; with no reply the button keeps its current state.
        RetrofitClient.getInstance().getApi().getMyInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onSuccess(Object data) {
                        updateAnchorState((MyInfo) data);
                    }

                    public void updateAnchorState(MyInfo data) {
                        UserPrefs.getInstance().updateInfo(data);
                        header.massButton.setVisibility(data.isAnchor() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only on becoming visible again: the anchor state is refreshed and the listener
        // re-registered.
        if (!hidden) {
            refreshAnchorVisibility();
            setConversationBehaviorListener();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_message;
    }

    /**
     * Toolbar holder that also embeds the conversation list; it uses the enclosing fragment's
     * activity and child fragment manager.
     */
    private class ConversationListHeader extends ToolbarViewHolder {

        private TextView massButton;

        ConversationListHeader(View view) {
            super(view);
            // Left side shows the localized title in a 27-size text view with color_282828.
            addLeftView(getActivity(), createTitleView(getActivity(), App.getInstance().getString(R.string.message), 27, R.color.color_282828), null);
            massButton = createRightTitle(R.drawable.mass);
            // The button opens the group-send screen, whose result is handled by
            // BatchMessageSender.
            addRightView(getActivity(), massButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startActivity(getActivity(), GroupSendActivity.createIntent(getActivity()));
                }
            });
            // Hidden until refreshAnchorVisibility learns that the user is an anchor.
            massButton.setVisibility(View.GONE);
            StatusBarUtils.fitToolbar(getActivity(), toolbar);
            // Runs from the constructor, so each initView replaces the child list fragment with a
            // new one.
            loadConversationList();
        }

        void loadConversationList() {
            MessageListFragment conversationListFragment = new MessageListFragment();
            Uri uri = Uri.parse("rong://" + getItemContext().getApplicationInfo().packageName)
                    .buildUpon()
                    .appendPath("conversationlist")
                    .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话非聚合显示
                    .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")
                    .build();
            conversationListFragment.setUri(uri);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.rong_container, conversationListFragment);
            transaction.commit();
        }
    }

}
