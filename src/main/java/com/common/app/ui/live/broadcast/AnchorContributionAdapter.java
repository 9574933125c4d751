/*
 * Binds ranked Anchor rows into item_live_rank rows for a contribution ranking, one holder per
 * row. OnCreateViewHolder makes an AnchorContributionHolder. Its setData uses the row's data
 * position to pick the rank badge and the striped background, then fills in the avatar, nickname,
 * level and total_expense, and sets the row tap to open the person's details page. Each view
 * setting is written in both branches because holders are reused for other positions.
 */
package com.common.app.ui.live.broadcast;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.common.app.R;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.network.response.Anchor;
import com.common.app.widget.UserInfoView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

public class AnchorContributionAdapter extends RecyclerArrayAdapter<Anchor> {
    public AnchorContributionAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new AnchorContributionHolder(parent);
    }

    /**
     * Finds its four views once, at construction; setData only writes to them.
     */
    private class AnchorContributionHolder extends BaseViewHolder<Anchor> {
        private TextView rankText;
        private CircleImageView avatarView;
        private UserInfoView userInfoView;
        private TextView contributionText;

        AnchorContributionHolder(ViewGroup parent) {
            super(parent, R.layout.item_live_rank);
            rankText = itemView.findViewById(R.id.tv_sort);
            avatarView = itemView.findViewById(R.id.iv_face);
            userInfoView = itemView.findViewById(R.id.user_info_view);
            contributionText = itemView.findViewById(R.id.tv_gold);
        }

        @Override
        public void setData(final Anchor anchor) {
            super.setData(anchor);
            // Index of this Anchor among the adapter's data items; it drives both the rank badge
            // and the stripe.
            final int position = getDataPosition();

            // Positions 0 to 2 show a drawable with no text. From 3 on, the text is the 1-based
            // rank, so position 3 shows "4". Each branch clears what the others set, since a
            // reused holder may still carry the previous row's badge or number.
            switch (position) {
                case 0:
                    rankText.setText(null);
                    rankText.setBackgroundResource(R.drawable.frist_icon);
                    break;
                case 1:
                    rankText.setText(null);
                    rankText.setBackgroundResource(R.drawable.second_icon);
                    break;
                case 2:
                    rankText.setText(null);
                    rankText.setBackgroundResource(R.drawable.third_icon);
                    break;
                default:
                    rankText.setText(String.valueOf(getDataPosition() + 1));
                    rankText.setBackgroundResource(0);
                    break;
            }

            ImageLoader.getInstance().loadImage(getContext(), anchor.photo, avatarView, ImageOptions.defaultImageOptions());
            userInfoView.showNickname(anchor.nickname, 15, R.color.color_282828);
            userInfoView.setUserLv(String.valueOf(anchor.user_level));
            // contribution_s is a format string filled with total_expense, and color_ffa400 is
            // this adapter's amount color.
            contributionText.setText(String.format(getContext().getString(R.string.contribution_s), anchor.total_expense));
            contributionText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ffa400));
            //设置item的背景
            if (position % 2 == 0) {
                // Even positions (0, 2, 4...) get color_white_5 and odd ones are transparent,
                // giving alternating stripes.
                itemView.setBackgroundResource(R.color.color_white_5);
            } else {
                itemView.setBackgroundResource(R.color.color_transparent);
            }

            // A new listener on each bind captures this row's anchor, so tapping a reused row
            // opens the current person by ltid.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonalDetails(getContext(), anchor.ltid);
                }
            });

        }
    }
}
