/*
 * Supplies the leaderboard list rows. Each row has a rank label, an avatar, a nickname and a
 * UserInfoView for level and VIP state, and a tap on the row opens that user's personal details by
 * ltid.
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

public class LeaderBoardAdapter extends RecyclerArrayAdapter<UserInfo> {

    LeaderBoardAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new LeaderBoardViewHolder(parent);
    }

    private class LeaderBoardViewHolder extends BaseViewHolder<UserInfo> {

        private TextView rankText;
        private CircleImageView avatar;
        private TextView nameText;
        private UserInfoView userInfoView;

        LeaderBoardViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_leader_board);

            rankText = $(R.id.tv_rank);
            avatar = $(R.id.iv_face);
            nameText = $(R.id.tv_nickname);
            userInfoView = $(R.id.user_info_view);
        }

        @Override
        public void setData(final UserInfo user) {
            super.setData(user);
            // Shows f() plus 4, so an f() of 0 gives "4" and 9 gives "13". The nickname goes to a
            // plain TextView here, and the UserInfoView shows only VIP state and level.
            rankText.setText(String.valueOf(f() + 4));
            Glide.with(e())
                    .load(user.photo)
                    .apply(ImageOptions.userAvatarOptions())
                    .into(avatar);
            nameText.setText(user.nickname);
            userInfoView.setVip(user.is_vip);
            userInfoView.setUserLv(user.user_level);
            // Reset on every bind because holders are recycled. The listener captures this row's
            // user, so it never opens the user of an earlier bind.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonalDetails(e(), user.ltid);
                }

            });
        }

    }

}
