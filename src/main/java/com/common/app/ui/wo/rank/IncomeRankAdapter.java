/*
 * Binds the UserInfo rows of the income rank list. Each row shows a rank marker, the avatar,
 * nickname, level, VIP flag and total earnings. A tap opens that user's personal details by ltid.
 * The switch on f() picks the_first, the_second or the_third drawable for the values 0, 1 and 2.
 * For any other value it clears the drawable and shows f() + 1 as text.
 */
package com.common.app.ui.wo.rank;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.ImageOptions;
import com.common.app.network.response.UserInfo;
import com.common.app.widget.UserInfoView;
import com.jude.easyrecyclerview.a.a_2;
import com.jude.easyrecyclerview.a.e;

import de.hdodenhof.circleimageview.CircleImageView;

public class IncomeRankAdapter extends e<UserInfo> {

    IncomeRankAdapter(Context context) {
        super(context);
    }

    @Override
    public a_2<UserInfo> a(ViewGroup parent, int i) {
        return new IncomeRankItemHolder(parent);
    }

    private class IncomeRankItemHolder extends a_2<UserInfo> {
        private TextView rankView;
        private CircleImageView avatarView;
        private UserInfoView userInfoView;
        private TextView incomeView;

        IncomeRankItemHolder(ViewGroup parent) {
            super(parent, R.layout.item_income);
            rankView = b(R.id.tv_rank);
            avatarView = b(R.id.iv_face);
            userInfoView = b(R.id.user_info_view);
            incomeView = b(R.id.tv_income_rose);
        }

        @Override
        public void a(final UserInfo item) {
            super.a(item);
            // Clearing the text first means cases 0 to 2 show only their drawable, even if this
            // holder displayed a number on an earlier bind.
            rankView.setText(null);
            switch (f()) {
                case 0:
                    rankView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.the_first, 0, 0, 0);
                    break;
                case 1:
                    rankView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.the_second, 0, 0, 0);
                    break;
                case 2:
                    rankView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.the_third, 0, 0, 0);
                    break;
                default:
                    // The drawable is cleared because an earlier bind of this holder may have set
                    // a medal. For example, when f() is 4, the text reads "5".
                    rankView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    rankView.setText(String.valueOf(f() + 1));
                    break;
            }

            // 加载图像
            com.bumptech.glide.Glide.with(e()).load(item.photo).apply(ImageOptions.userAvatarOptions()).into(avatarView);
            userInfoView.setNickname(item.nickname);
            userInfoView.setUserLv(item.user_level);
            userInfoView.setVip(item.is_vip);
            // The rose_s format string receives total_earning as its single argument.
            incomeView.setText(String.format(e().getString(R.string.rose_s), item.total_earning));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap uses the ltid captured from this bind's item.
                    ActivityNavigator.openPersonalDetails(e(), item.ltid);
                }
            });
        }
    }
}
