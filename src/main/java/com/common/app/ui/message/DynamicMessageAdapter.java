/*
 * Shows dynamic-message rows in an EasyRecyclerView adapter that both DynamicMessageFragment and
 * DynamicMessageListFragment use. The adapter's a(parent, viewType) creates a
 * DynamicMessageViewHolder for every row. The holder looks up its child views once, in its
 * constructor, and its a(data) fills them each time a row is bound. Binding always sets the
 * avatar, name, user info and relative time. It then uses data.type to choose the content text,
 * whether the media area shows, and which screen a tap on the row opens.
 */
package com.common.app.ui.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.common.app.R;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.HighlightUtils;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.TimeUtils;
import com.common.app.network.response.DynamicMessage;
import com.common.app.network.session.UserPrefs;
import com.common.app.ui.community.details.CommentReplayActivity;
import com.common.app.ui.community.details.DynamicDetailsActivity;
import com.common.app.ui.home.details.PersonalDetailsActivity;
import com.common.app.widget.UserInfoView;

import de.hdodenhof.circleimageview.CircleImageView;

public class DynamicMessageAdapter extends com.jude.easyrecyclerview.a.e<DynamicMessage> {
    /**
     * Package-private, so only classes in this package create it; the context goes straight to the
     * superclass.
     */
    DynamicMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public com.jude.easyrecyclerview.a.a_2 a(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row is built from the same holder and layout.
        return new DynamicMessageViewHolder(parent);
    }

    /**
     * Inner (non-static) class, so it can reach the adapter; it keeps the row's child views in
     * fields so binding never searches the layout again.
     */
    private class DynamicMessageViewHolder extends com.jude.easyrecyclerview.a.a_2<DynamicMessage> {
        private CircleImageView avatarView;
        private TextView nameView;
        private UserInfoView userInfoView;
        private TextView contentView;
        private TextView timeView;
        private View contentContainer;
        private ImageView imageView;
        private ImageView playView;

        DynamicMessageViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_dynamic_message);
            // Each cast assumes the id in item_dynamic_message is of the stated view type; a
            // mismatch throws ClassCastException when the holder is created.
            this.avatarView = (CircleImageView) b(R.id.iv_face);
            this.nameView = (TextView) b(R.id.tv_name);
            this.userInfoView = (UserInfoView) b(R.id.user_info_view);
            this.contentView = (TextView) b(R.id.tv_content);
            this.timeView = (TextView) b(R.id.tv_time);
            this.contentContainer = b(R.id.rl_dynamic_content);
            this.imageView = (ImageView) b(R.id.iv_image);
            this.playView = (ImageView) b(R.id.iv_play);
        }

        @Override
        public void a(final DynamicMessage data) {
            super.a(data);
            // A copy at 0.1 of full size is loaded first as a thumbnail; the avatar options are
            // chosen from data.gender.
            Glide.with(e())
                    .load(data.photo)
                    .thumbnail(0.1f)
                    .apply(ImageOptions.avatarOptions(data.gender))
                    .into(avatarView);
            nameView.setText(data.nickname);
            userInfoView.setSex(data.gender);
            userInfoView.setAge(data.age);
            userInfoView.setLevel(data.user_level, true);
            timeView.setText(TimeUtils.formatRelativeTime(data.time_stamp));

            // Only the first entry of post.media is loaded. The isEmpty check guards get(0), which
            // would throw on an empty list.
            if (data.post != null && !data.post.media.isEmpty()) {
                Glide.with(e())
                       .load(data.post.media.get(0))
                       .thumbnail(0.1f)
                       .apply(ImageOptions.defaultImageOptions())
                       .into(imageView);
            }
            // A post whose type is "1" hides the play icon. Any other type, and also a null post,
            // shows it.
            if (data.post != null && TextUtils.equals(data.post.type, "1")) {
                playView.setVisibility(View.GONE);
            } else {
                playView.setVisibility(View.VISIBLE);
            }

            // Only types 1, 2 and 3 set the media area, the content text and the row's click
            // listener; any other value sets none of them in this bind.
            switch (data.type) {
                case 1:
                    if (data.post != null) {
                        // For type 1 the media area shows only when the post has at least one
                        // media item.
                        contentContainer.setVisibility(data.post.media.isEmpty() ? View.GONE: View.VISIBLE);
                    } else {
                        contentContainer.setVisibility(View.GONE);
                    }

                    String commentType = e().getString(R.string.comment_left);
                    // The prefix comes first and data.content follows with no separator.
                    // HighlightUtils receives only data.content to colour with color_282828, not
                    // the prefix.
                    contentView.setText(String.format("%s%s", commentType, data.content));
                    HighlightUtils.setColorHighlight(contentView, data.content, ContextCompat.getColor(e(), R.color.color_282828));
                    // The listener is set again on every bind, so a reused row opens the post of
                    // the message it now shows. A null post makes the tap do nothing.
                    this.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (data.post == null) {
                                return;
                            }
                            ActivityNavigator.startActivity(e(), DynamicDetailsActivity.newIntent(e(), data.post));
                        }
                    });
                    break;
                case 2:
                    // For type 2 the media area is always hidden, whatever the post holds.
                    contentContainer.setVisibility(View.GONE);
                    String replyType = e().getString(R.string.replay_left);
                    contentView.setText(String.format("%s%s", replyType, data.content));
                    HighlightUtils.setColorHighlight(contentView, data.content, ContextCompat.getColor(e(), R.color.color_282828));
                    // Unlike types 1 and 3, a tap opens the reply screen built from data.comment;
                    // a null comment makes the tap do nothing.
                    this.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (data.comment == null) {
                                return;
                            }
                            ActivityNavigator.startActivity(e(), CommentReplayActivity.createIntent(e(), data.comment));
                        }
                    });
                    break;
                case 3:
                    if (data.post != null) {
                        contentContainer.setVisibility(data.post.media.isEmpty() ? View.GONE: View.VISIBLE);
                    } else {
                        contentContainer.setVisibility(View.GONE);
                    }
                    // Type 3 shows data.content as it is, with no prefix and no highlight; its
                    // media area and row tap work as in type 1.
                    contentView.setText(data.content);
                    this.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (data.post == null) {
                                return;
                            }
                            ActivityNavigator.startActivity(e(), DynamicDetailsActivity.newIntent(e(), data.post));
                        }
                    });
                    break;
            }

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击自己的头像不跳转
                    if (TextUtils.equals(data.ltid, UserPrefs.getInstance().getUuid())) {
                        return;
                    }
                    ActivityNavigator.startActivity(e(), PersonalDetailsActivity.createIntent(e(), data.ltid));
                }
            });
        }
    }
}
