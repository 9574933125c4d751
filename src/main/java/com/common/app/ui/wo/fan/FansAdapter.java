/*
 * Binds UserInfo rows for both the follow list and the fans list. Each row shows the avatar,
 * nickname, age and gender, and a tap opens that user's personal details page by ltid.
 */
package com.common.app.ui.wo.fan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.network.response.UserInfo;
import com.common.app.widget.UserInfoView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

public class FansAdapter extends RecyclerArrayAdapter<UserInfo> {

    public FansAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same holder, so viewType is not read.
        return new FanViewHolder(parent);
    }

    private class FanViewHolder extends BaseViewHolder<UserInfo>{

        private CircleImageView avatar;
        private TextView nicknameText;
        private UserInfoView userInfoView;

        FanViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_fans);
            avatar = $(R.id.iv_face);
            nicknameText = $(R.id.tv_name);
            userInfoView = $(R.id.user_info_view);
        }

        @Override
        public void setData(UserInfo data) {
            super.setData(data);
            // The avatar is loaded with the shared user avatar options.
            ImageLoader.getInstance().load(getContext(), data.photo, avatar, ImageOptions.userAvatarOptions());
            nicknameText.setText(data.nickname);
            userInfoView.setAge(data.age);
            userInfoView.setSex(data.gender);
            // A new listener is set on each bind, so a recycled row opens the user it shows now
            // and not an earlier one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // data is the parameter of this bind call, so the tap uses the ltid of the row
                    // as it was last bound.
                    ActivityNavigator.openPersonalDetails(getContext(), data.ltid);
                }
            });
        }
    }
}
