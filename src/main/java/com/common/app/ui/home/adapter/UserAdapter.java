/*
 * Turns a list of UserInfo into user-list cells for the home screen. Each UserHolder shows the
 * avatar, nickname, signature, last-online text and the age, sex, level and VIP badges held by
 * UserInfoView. One text view shows either the distance or a "registered" badge, chosen from the
 * adapter-wide showDistance flag each time a row is bound, so a change only reaches rows as they
 * are rebound. Tapping any row opens that user's personal details by ltid.
 */
package com.common.app.ui.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.app.R;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.ImageUrlUtils;
import com.common.app.common.util.TimeUtils;
import com.common.app.network.response.UserInfo;
import com.common.app.widget.UserInfoView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class UserAdapter extends RecyclerArrayAdapter<UserInfo> {
    /**
     * False by default, so rows show the registration-time badge until setShowDistance(true) is
     * called.
     */
    private boolean showDistance;

    public UserAdapter(Context context) {
        super(context);
    }

    public void setShowDistance(boolean showDistance) {
        this.showDistance = showDistance;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserHolder(parent);
    }

    private class UserHolder extends BaseViewHolder<UserInfo> {
        private ImageView avatar;
        private TextView nameText;
        private TextView distanceText;
        private TextView signatureText;
        private TextView onlineTimeText;
        private UserInfoView infoView;

        UserHolder(ViewGroup parent) {
            super(parent, R.layout.item_home_user);
            avatar = $(R.id.iv_image);
            nameText = $(R.id.tv_name);
            distanceText = $(R.id.tv_distance);
            signatureText = $(R.id.tv_signature);
            onlineTimeText = $(R.id.tv_online_time);
            infoView = $(R.id.user_info_view);
        }

        @Override
        public void setData(final UserInfo user) {
            super.setData(user);
            // The small-thumb URL is loaded with a tenth-size thumbnail first, the same way as in
            // the recommend list.
            Glide.with(e()).load(ImageUrlUtils.appendThumbSmall(user.photo)).thumbnail(0.1f)
                    .apply(ImageOptions.defaultImageOptions()).into(avatar);
            nameText.setText(user.nickname);
            signatureText.setText(user.signature);
            onlineTimeText.setText(user.last_online);

            infoView.setAge(user.age);
            infoView.setSex(user.gender);
            infoView.setLevel(user.user_level, false);
            infoView.setVip(user.is_vip);

            // Both branches set background, text and padding, so a reused holder never keeps the
            // other mode's styling. Distance mode drops both the background and the padding, so
            // the text sits plain.
            if (showDistance) {
                distanceText.setBackgroundResource(0);
                distanceText.setText(user.distance);
                distanceText.setPadding(0, 0, 0, 0);
            } else {
                distanceText.setBackgroundResource(R.drawable.shape_e4_radius_4);
                // The short relative form of reg_time is placed into the register_time_s format
                // string. The 2-pixel side padding keeps the text off the edges of the rounded
                // background.
                distanceText.setText(String.format(e().getString(R.string.register_time_s), TimeUtils.formatRelativeTimeShort(user.reg_time)));
                distanceText.setPadding(2, 0, 2, 0);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The captured final user means each row opens the details of the user it was
                    // bound to.
                    ActivityNavigator.openPersonalDetails(e(), user.ltid);
                }
            });
        }
    }
}
