/*
 * Binds Anchor rows into item_live_rank rows for an income ranking. OnCreateViewHolder builds an
 * AnchorIncomeHolder. Its setData uses the row's data position to choose the rank badge and stripe
 * color, then shows the photo, nickname, level and total_earning, and sets the row tap to open the
 * person's details page. Both branches of every view setting are written because holders get
 * reused across positions.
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

public class AnchorIncomeAdapter extends RecyclerArrayAdapter<Anchor> {
    public AnchorIncomeAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new AnchorIncomeHolder(parent);
    }

    /**
     * Holds the four views found once from item_live_rank; the income amount goes into the tv_gold
     * view.
     */
    private class AnchorIncomeHolder extends BaseViewHolder<Anchor> {
        private TextView rankText;
        private CircleImageView avatarView;
        private UserInfoView userInfoView;
        private TextView incomeText;

        AnchorIncomeHolder(ViewGroup parent) {
            super(parent, R.layout.item_live_rank);
            rankText = itemView.findViewById(R.id.tv_sort);
            avatarView = itemView.findViewById(R.id.iv_face);
            userInfoView = itemView.findViewById(R.id.user_info_view);
            incomeText = itemView.findViewById(R.id.tv_gold);
        }

        @Override
        public void setData(final Anchor anchor) {
            super.setData(anchor);
            int position = getDataPosition();

            // The top three positions replace the number with a drawable and null text. Other
            // positions show position + 1, so index 10 reads "11". The zero resource and null text
            // undo whatever a previous bind left.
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
            // live_income_s is formatted with total_earning and drawn in color_ff4681. Apart from
            // these, the row is built as in AnchorContributionAdapter.
            incomeText.setText(String.format(getContext().getString(R.string.live_income_s), anchor.total_earning));
            incomeText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ff4681));
            //设置item的背景
            if (position % 2 == 0) {
                // position % 2 == 0 picks color_white_5, so rows 0, 2 and 4 are tinted and the
                // rest are transparent.
                itemView.setBackgroundResource(R.color.color_white_5);
            } else {
                itemView.setBackgroundResource(R.color.color_transparent);
            }

            // Set again on each setData so the closure holds the current anchor; a tap opens the
            // details for anchor.ltid.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonalDetails(getContext(), anchor.ltid);

                }
            });

        }
    }
}
