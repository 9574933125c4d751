/*
 * Binds Anchor records into ranking rows built from R.layout.item_live_rank, each with a rank
 * badge, photo, nickname, level and total_expense value. RankViewHolder looks up its views once,
 * and a(Anchor) fills them on every bind, choosing the badge from f(). Tapping a row passes its
 * record to LiveRoomManager.showAnchorDialog.
 */
package com.common.app.ui.live.party;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.network.response.Anchor;
import com.common.app.ui.live.LiveRoomManager;
import com.common.app.widget.UserInfoView;
import com.jude.easyrecyclerview.a.a_2;
import com.jude.easyrecyclerview.a.e;

import de.hdodenhof.circleimageview.CircleImageView;

public class RankAdapter extends e<Anchor> {

    public RankAdapter(Context context) {
        super(context);
    }

    @Override
    public a_2 a(ViewGroup parent, int viewType) {
        return new RankViewHolder(parent);
    }

    private class RankViewHolder extends a_2<Anchor> {

        private TextView rankView;
        private CircleImageView photoView;
        private UserInfoView userInfoView;
        private TextView goldView;

        RankViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_live_rank);

            rankView = b(R.id.tv_sort);
            photoView = b(R.id.iv_face);
            userInfoView = b(R.id.user_info_view);
            goldView = b(R.id.tv_gold);
        }

        @Override
        public void a(final Anchor anchor) {
            super.a(anchor);
            // An f() of 0, 1 or 2 shows the first, second or third icon with no text. Any other
            // value shows f() + 1 as a number; for example, 3 displays "4".
            switch (f()) {
                case 0:
                    // Each icon case clears the text, so a recycled row does not keep a number
                    // from an earlier bind.
                    rankView.setText(null);
                    rankView.setBackgroundResource(R.drawable.frist_icon);
                    break;
                case 1:
                    rankView.setText(null);
                    rankView.setBackgroundResource(R.drawable.second_icon);
                    break;

                case 2:
                    rankView.setText(null);
                    rankView.setBackgroundResource(R.drawable.third_icon);
                    break;

                default:
                    rankView.setText(String.valueOf(f() + 1));
                    // Resource 0 removes any icon left on a recycled row that now shows a plain
                    // number.
                    rankView.setBackgroundResource(0);
                    break;
            }
            ImageLoader.getInstance().loadImage(e(), anchor.photo, photoView, ImageOptions.defaultImageOptions());
            // The nickname is drawn through UserInfoView at size 15 in white, not through a
            // separate TextView.
            userInfoView.showNickname(anchor.nickname, 15, R.color.color_white);
            userInfoView.setUserLv(String.valueOf(anchor.user_level));
            goldView.setText(anchor.total_expense);
            // Rows are striped by the parity of f(), the same way as the online list. Both
            // branches set a background, so recycled rows don't keep the wrong stripe.
            if (f() % 2 == 0) {
                itemView.setBackgroundResource(R.color.color_white_5);
            } else {
                itemView.setBackgroundResource(R.color.color_transparent);
            }

            // The listener captures the final anchor parameter, so each bind's listener replaces
            // the old one and a tap opens the record last bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LiveRoomManager.showAnchorDialog(e(), anchor);
                }
            });
        }
    }
}
