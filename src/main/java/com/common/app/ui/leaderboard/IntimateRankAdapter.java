/*
 * Supplies the ranking rows shown below the podium. Each row shows a main user and the paired user
 * held in user.user, each with an avatar, nickname, level and VIP state. The rank label is
 * computed from f(), and a tap opens personal details for whichever user was tapped.
 */
package com.common.app.ui.leaderboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.app.R;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.ImageOptions;
import com.common.app.network.response.UserInfo;
import com.common.app.widget.UserInfoView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

public class IntimateRankAdapter extends RecyclerArrayAdapter<UserInfo> {

    IntimateRankAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new IntimateViewHolder(parent);
    }

    private class IntimateViewHolder extends BaseViewHolder<UserInfo> {

        private TextView rankText;
        private CircleImageView avatar;
        private CircleImageView pairedAvatar;
        private UserInfoView userInfoView;
        private UserInfoView pairedUserInfoView;

        IntimateViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_intimate);

            rankText = $(R.id.tv_rank);
            avatar = $(R.id.iv_face);
            pairedAvatar = $(R.id.iv_face2);
            userInfoView = $(R.id.user_info_view);
            pairedUserInfoView = $(R.id.user_info_view2);
        }

        /**
         * Every bind dereferences user.user, so a row whose user.user is null throws a
         * NullPointerException here.
         */
        @Override
        public void setData(final UserInfo user) {
            super.setData(user);
            // Shows f() plus 4, so an f() of 0 gives "4" and 6 gives "10". The fragment gives this
            // adapter only the rows from index 3 on, because the first three go to the podium.
            rankText.setText(String.valueOf(f() + 4));
            Glide.with(e())
                    .load(user.photo)
                    .apply(ImageOptions.userAvatarOptions())
                    .into(avatar);
            Glide.with(e())
                    .load(user.user.photo)
                    .apply(ImageOptions.userAvatarOptions())
                    .into(pairedAvatar);

            userInfoView.setNickname(user.nickname);
            userInfoView.setUserLv(user.user_level);
            userInfoView.setVip(user.is_vip);
            // Tapping the row opens the main user, while tapping pairedAvatar opens the paired user.
            // Both listeners are set again on each bind because holders are recycled.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonalDetails(e(), user.ltid);
                }

            });
            // The paired nickname is set through showNickname at size 12 in color_282828, while
            // the main nickname uses setNickname.
            pairedUserInfoView.showNickname(user.user.nickname, 12, R.color.color_282828);
            pairedUserInfoView.setUserLv(user.user.user_level);
            pairedUserInfoView.setVip(user.user.is_vip);
            pairedAvatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonalDetails(e(), user.user.ltid);
                }

            });
        }

    }

}
