/*
 * Lets the user send one message to several suggested users at once. onCreate loads a user list
 * with flag 0, and onClickChange reloads it with flag 1. Only the flag-0 load copies the server's
 * suggested message into the input. Selection lives on each UserInfo as selected equal to 1,
 * toggled by tapping a row and read back by getSelectedUsers. The toolbar send action checks that
 * the message is not empty and that at least one user is picked, then hands both to
 * BatchMessageSender.
 */
package com.common.app.ui.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.common.app.R;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarHelper;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.ToastUtils;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.UserInfo;
import com.common.app.widget.UserInfoView;
import com.jude.easyrecyclerview.EasyRecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class GroupSendActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, GroupSendActivity.class);
    }

    private GroupSendView view;
    private GroupSendAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_send);

        view = new GroupSendView(this);
        adapter = new GroupSendAdapter(this);
        view.recyclerView.setAdapter(adapter);

        loadUsers(0);
    }

    /**
     * Public with a single View parameter, the shape a layout's android:onClick attribute needs;
     * the parameter shadows the view field and is not used.
     */
    public void onClickChange(View view) {
        loadUsers(1);
    }

    /**
     * call is final because the observer reads it when the response arrives; 0 marks the first
     * load and 1 a change request.
     */
    private void loadUsers(final int call) {
        RetrofitClient.getInstance().getApi().getGroupSendUsers(call)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<UserInfo>>() {
                    @Override
                    public void onSuccess(ListInfo<UserInfo> info) {
                        onListSuccess(info);
                    }

                    @Override
                    public void onError(int errorCode, String errorString, ListInfo<UserInfo> info) {
                        onListError(errorCode, errorString, info);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    // Rows from every load replace what the adapter held before, going through k()
                    // and then a().
                    public void onListSuccess(ListInfo<UserInfo> info) {
                        // Only the initial load fills in the suggested message
                        if (call == 0) {
                            view.inputEdit.setText(info.msg);
                        }
                        adapter.k();
                        adapter.a(info.rows);
                    }

                    public void onListError(int errorCode, String errorString, ListInfo<UserInfo> info) {
                        // Inside the anonymous observer, super refers to BaseObserver's onError,
                        // so the base error handling still runs.
                        super.onError(errorCode, errorString, info);
                        if (adapter.l() == 0) {
                            view.recyclerView.a();
                        }
                    }
                });
    }

    /**
     * Builds a new list on each call from the flags stored on the adapter's items, so it reflects
     * the latest taps.
     */
    private List<UserInfo> getSelectedUsers() {
        List<UserInfo> users = new ArrayList<>();
        for (UserInfo info : adapter.m()) {
            if (info.selected == 1) {
                users.add(info);
            }
        }
        return users;
    }

    private class GroupSendAdapter extends com.jude.easyrecyclerview.a.e<UserInfo> {
        GroupSendAdapter(Context context) {
            super(context);
        }

        @Override
        public com.jude.easyrecyclerview.a.a_2<UserInfo> a(ViewGroup parent, int viewType) {
            return new GroupSendHolder(parent);
        }
    }

    private class GroupSendHolder extends com.jude.easyrecyclerview.a.a_2<UserInfo> {
        private CircleImageView avatarView;
        private TextView nicknameText;
        private UserInfoView userInfoView;
        private TextView timeText;
        private AppCompatCheckedTextView selectView;

        GroupSendHolder(ViewGroup parent) {
            super(parent, R.layout.item_group_send);
            avatarView = b(R.id.iv_face);
            nicknameText = b(R.id.tv_nickname);
            userInfoView = b(R.id.user_info_view);
            timeText = b(R.id.tv_time);
            selectView = b(R.id.tv_select);
        }

        @Override
        public void a(final UserInfo user) {
            super.a(user);
            ImageLoader.getInstance().loadImage(e(), user.photo, avatarView, ImageOptions.userAvatarOptions());
            nicknameText.setText(user.nickname);
            userInfoView.setLevel(user.user_level, false);
            userInfoView.setAge(user.age);
            userInfoView.setSex(user.gender);
            timeText.setText(user.last_online);
            // Holders are recycled by RecyclerView, so the checkbox is reset from the model on
            // each bind rather than kept from a previous row.
            selectView.setChecked(user.selected == 1);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectView.setChecked(!selectView.isChecked());
                    // The toggled state is copied into the model so that it survives recycling and
                    // getSelectedUsers can see it.
                    user.selected = selectView.isChecked() ? 1 : 0;
                }
            });

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonalDetails(GroupSendActivity.this.self(), user.ltid);
                }
            });
        }
    }

    private class GroupSendView extends ToolbarHelper {
        private AppCompatEditText inputEdit;
        private EasyRecyclerView recyclerView;

        /**
         * activity is final because the send listener uses it for toasts and for the sender.
         */
        GroupSendView(final Activity activity) {
            super(activity);
            addView(createTitle(GroupSendActivity.this.getString(R.string.group_send)));
            addRightView(createTitleWithColor(GroupSendActivity.this.getString(R.string.live_send), R.color.color_ff4681)
                    , new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<UserInfo> users = getSelectedUsers();
                            // The message is checked before the selection, so with neither filled
                            // in only the message prompt appears.
                            if (TextUtils.isEmpty(getInputText())) {
                                ToastUtils.show(activity, R.string.please_input_message);
                            } else if (users.isEmpty()) {
                                ToastUtils.show(activity, R.string.please_choose_user);
                            } else {
                                // The message text is read at click time, so edits made after
                                // loading are what gets sent.
                                new BatchMessageSender(activity, getInputText()).enqueueUsers(users);
                            }
                        }
                    });

            inputEdit = findViewAlt(R.id.et_content);
            recyclerView = findViewAlt(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.a(new com.jude.easyrecyclerview.b.a_2(androidx.core.content.ContextCompat.getColor(activity, R.color
                    .color_EEEEEE), 2));
        }

        String getInputText() {
            return inputEdit.getEditableText().toString();
        }
    }
}
