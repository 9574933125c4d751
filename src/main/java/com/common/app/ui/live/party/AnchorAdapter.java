/*
 * Binds Anchor records into list rows built from R.layout.item_live_online, each showing a photo,
 * nickname, user level and role labels. The adapter's a(ViewGroup, int) creates one
 * AnchorViewHolder for every row whatever the viewType. The holder looks up its views once in its
 * constructor, and a(Anchor) fills them each time a record is bound. Tapping a row passes that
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

public class AnchorAdapter extends e<Anchor> {

    public AnchorAdapter(Context context) {
        super(context);
    }

    @Override
    public a_2 a(ViewGroup parent, int viewType) {
        return new AnchorViewHolder(parent);
    }

    private class AnchorViewHolder extends a_2<Anchor> {

        private CircleImageView photoView;
        private TextView nicknameView;
        private UserInfoView userInfoView;
        private TextView seatLabel;
        private TextView hostLabel;
        private TextView manageLabel;

        AnchorViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_live_online);
            photoView = b(R.id.iv_face);
            nicknameView = b(R.id.tv_nickname);
            userInfoView = b(R.id.user_info_view);
            seatLabel = b(R.id.tv_label_seat);
            hostLabel = b(R.id.tv_label_host);
            manageLabel = b(R.id.tv_label_manage);
        }

        @Override
        public void a(final Anchor anchor) {
            super.a(anchor);
            // Stripes rows by the parity of f(). An even value (0, 2, ...) gets color_white_5 and
            // an odd one gets transparent. Both branches set a background, so a recycled view
            // never keeps the stripe of the row it showed before.
            if (f() % 2 == 0) {
                itemView.setBackgroundResource(R.color.color_white_5);
            } else {
                itemView.setBackgroundResource(R.color.color_transparent);
            }

            ImageLoader.getInstance().loadImage(e(), anchor.photo, photoView, ImageOptions.defaultImageOptions());
            nicknameView.setText(anchor.nickname);
            userInfoView.setUserLv(String.valueOf(anchor.user_level));
            seatLabel.setVisibility(View.GONE);
            hostLabel.setVisibility(View.GONE);
            // The seat label shows when either is_onseat or is_hostin equals 1; any other value, 0
            // included, hides it. Every label's visibility is set on each bind, so reused rows
            // don't keep labels from an earlier record.
            seatLabel.setVisibility(anchor.is_onseat == 1 || anchor.is_hostin == 1 ? View.VISIBLE : View.GONE);
            hostLabel.setVisibility(anchor.is_hostess == 1 ? View.VISIBLE : View.GONE);
            manageLabel.setVisibility(anchor.is_manager == 1 ? View.VISIBLE : View.GONE);
            // The listener captures the final anchor parameter and replaces the one set on the
            // previous bind, so a tap opens the dialog for the record last bound to this view.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LiveRoomManager.showAnchorDialog(e(), anchor);
                }
            });
        }
    }
}
