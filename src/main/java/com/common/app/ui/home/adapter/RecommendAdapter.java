/*
 * Turns a list of UserInfo into home-screen "recommend" cells. OnCreateViewHolder makes one
 * RecommendHolder per cell, and setData fills it from the user and picks icons from
 * business_status and is_recommend. The videoFeed flag is read when a row is tapped, not when it
 * is bound, so changing it also changes rows already on screen. In videoFeed mode a tap stores the
 * adapter's m() result and this row's position in the UserListCache statics and then starts
 * AnchorListActivity; otherwise it opens that user's personal details by ltid.
 */
package com.common.app.ui.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.app.R;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.ImageUrlUtils;
import com.common.app.network.response.UserInfo;
import com.common.app.ui.anchor.AnchorListActivity;
import com.common.app.ui.home.UserListCache;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * Adapter for the recommended-users list. Each row shows avatar, name, city and optional status
 * and label icons, and a tap opens that user's details, or with videoFeed the anchor feed from that row.
 */
public class RecommendAdapter extends RecyclerArrayAdapter<UserInfo> {
    /**
     * Defaults to false, so taps open personal details until setVideoFeed(true) is called.
     */
    private boolean videoFeed;

    public RecommendAdapter(Context context) {
        super(context);
    }

    public void setVideoFeed(boolean videoFeed) {
        this.videoFeed = videoFeed;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecommendHolder(parent);
    }

    private class RecommendHolder extends BaseViewHolder<UserInfo> {
        private ImageView avatar;
        private TextView nameText;
        private ImageView labelView;
        private ImageView statusIcon;
        private TextView addressText;

        RecommendHolder(ViewGroup parent) {
            super(parent, R.layout.item_home_recommend);
            avatar = $(R.id.iv_image);
            nameText = $(R.id.tv_name);
            labelView = $(R.id.iv_label);
            statusIcon = $(R.id.iv_free);
            addressText = $(R.id.tv_address);
        }

        @Override
        public void setData(final UserInfo user) {
            super.setData(user);
            // thumbnail(0.1f) first shows a tenth-size version of the same small-thumb request
            // while the full image loads.
            Glide.with(e()).load(ImageUrlUtils.appendThumbSmall(user.photo)).thumbnail(0.1f)
                    .apply(ImageOptions.defaultImageOptions()).into(avatar);
            nameText.setText(user.nickname);
            addressText.setText(user.city);

            // Only codes "0" and "3" show an icon and any other code, such as "1", hides it. Every
            // branch sets visibility because holders are reused, and a row could otherwise keep
            // the icon of the user bound before it.
            switch (user.business_status) {
                case "0":
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(R.drawable.idle_icon);
                    break;

                case "3":
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(R.drawable.offline_icon);
                    break;

                default:
                    statusIcon.setVisibility(View.GONE);
                    break;
            }

            // Only a value of exactly 1 shows the popular label. Any other value hides it, which
            // also clears a label left by a reused holder.
            if (user.is_recommend == 1) {
                labelView.setVisibility(View.VISIBLE);
                labelView.setImageResource(R.drawable.popular_anchor_icon);
            } else {
                labelView.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (videoFeed) {
                        // Both statics are written before startActivity, so they already hold this
                        // list and this row when the new screen is launched. getDataPosition
                        // counts among the data items, so tapping the third user stores 2.
                        UserListCache.users = m();
                        UserListCache.listStart = getDataPosition();
                        ActivityNavigator.startActivity(e(), new Intent(e(), AnchorListActivity.class));
                        return;
                    }
                    // user is final and captured by the listener, so the tap opens the user from
                    // this bind and not whatever the holder shows later.
                    ActivityNavigator.openPersonalDetails(e(), user.ltid);
                }
            });
        }
    }
}
