/*
 * Shows an optional message above a grid of user cards, with a single cancel button. Builder
 * creates the dialog immediately and writes the message and user list straight into it, so
 * create() just returns that instance. onCreate fills a LinearLayout through a GridLinearAdapter
 * with three columns, binding each UserInfo to an avatar, nickname and sex/age view. Clicking a
 * card opens that user's personal details screen.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.app.R;
import com.common.app.common.adapter.BaseItemHolder;
import com.common.app.common.adapter.GridLinearAdapter;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.ImageOptions;
import com.common.app.network.response.UserInfo;
import com.common.app.widget.UserInfoView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class UserListDialog extends BaseDialog {


    private String message;

    private ButtonListener buttonListener;
    private Context context;
    /**
     * Holds the caller's list reference as passed to Builder.setUsers; it is read in onCreate.
     */
    private List<UserInfo> users;

    private UserListDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }


    /**
     * Each Builder wraps one dialog from the start, so calling create() twice returns the same
     * object.
     */
    public static class Builder {
        UserListDialog userListDialog;
        public Builder(Context context) {
            userListDialog=new UserListDialog(context,R.style.Dialog);
        }

        public Builder setMessage(String message){
            userListDialog.setMessage(message);
            return this;
        }

        public Builder setUsers(List<UserInfo> users){
            userListDialog.users=users;
            return this;
        }

        public UserListDialog create(){
            return userListDialog;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_custom_user_dialog);
        TextView tv_message=findViewById(R.id.common_dialog_tv_message);
        TextView bt_cancel=findViewById(R.id.common_dialog_bt_Cancel);

        LinearLayout llView = findViewById(R.id.common_dialog_ll_view);
        // A null or empty message hides the message view.
        if (TextUtils.isEmpty(message)){
            tv_message.setVisibility(View.GONE);
        }else {
            tv_message.setVisibility(View.VISIBLE);
            tv_message.setText(message);
        }
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then notifies buttonListener if one is set.
                dismiss();
                if (buttonListener!=null){
                    buttonListener.onButtonClick(UserListDialog.this,v);
                }

            }
        });
        // A null or empty list hides the grid container entirely.
        if (users != null && !users.isEmpty()){
            llView.setVisibility(View.VISIBLE);
            // Passes 3 as the column count; refresh is called last, after the data and the item
            // size are set.
            UserAdapter adapter = new UserAdapter(llView,3);
            adapter.setData(users);
            adapter.setItemSize(100.0F);
            adapter.refresh();
        }else {
            llView.setVisibility(View.GONE);
        }

    }

    private void setOnCancelListener(ButtonListener listener) {
        buttonListener = listener;
    }


    private void setMessage(String message) {
        this.message = message;
    }

    //按钮监听器
    public interface ButtonListener {
        void onButtonClick(UserListDialog commonDialog, View view);
    }

    //--------------------------用户Adapter相关---------------------------------------
    private class UserAdapter extends GridLinearAdapter<UserInfo> {
        UserAdapter(LinearLayout ll, int columns) {
            super(ll, columns);
        }

        @Override
        public BaseItemHolder onCreateViewHolder(ViewGroup parent) {
            return new UserViewHolder(parent);
        }
    }

    private class UserViewHolder extends BaseItemHolder<UserInfo> {
        private CircleImageView avatarView;

        private TextView nicknameView;
        private UserInfoView userInfoView;
        UserViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_user_dialog);
            avatarView = findView(R.id.iv_face);
            nicknameView = findView(R.id.tv_nickname);
            userInfoView= findView(R.id.user_info_view);

        }

        @Override
        public void bind(final UserInfo user) {
            super.bind(user);
            // thumbnail(0.1F) has Glide show a version at a tenth of the full size while the full
            // avatar loads, with styling from ImageOptions.userAvatarOptions.
            Glide.with(UserListDialog.this.getContext())
                    .load(user.photo)
                    .thumbnail(0.1F)
                    .apply(ImageOptions.userAvatarOptions())
                    .into(avatarView);
            nicknameView.setText(user.nickname);
            userInfoView.setSex(user.gender);
            userInfoView.setAge(user.age);
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user parameter is final, so each card's click opens the details for its
                    // own item's ltid.
                    ActivityNavigator.openPersonalDetails(UserListDialog.this.getContext(), user.ltid);
                }
            });
        }
    }






}
