/*
 * Shows one seat's user: avatar, name, rank text, microphone state, hosting badge and a talking
 * animation. bindAnchor stores the Anchor and fills the views. Later room events arrive through
 * onVoiceUpdate, startVoiceAnim and showHostingIfMatch, and each acts only when the event's anchor
 * matches the stored one. reset returns the view to an empty seat, after which clicks and updates
 * are ignored until the next bind. Clicking a bound seat opens the anchor dialog through
 * LiveRoomManager.
 */
package com.common.app.widget.live;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.app.R;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.network.response.Anchor;
import com.common.app.network.session.UserPrefs;
import com.common.app.ui.live.LiveRoomManager;
import com.orhanobut.logger.Logger;

import de.hdodenhof.circleimageview.CircleImageView;

public class LiveUserView extends FrameLayout implements View.OnClickListener {
    private CircleImageView avatarView;
    private TextView rankView, nameView;
    private ImageView voiceView, hostingView, voiceAnimView;

    /**
     * This is null when the seat is empty, and every event method and the click handler check it
     * before use.
     */
    private Anchor anchor;
    private LiveUserListener liveUserListener;

    public LiveUserView(Context context) {
        super(context);
        initView();
    }

    public LiveUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.view_live_user, this, false);
        avatarView = view.findViewById(R.id.iv_face);
        rankView = view.findViewById(R.id.tv_user_rank);
        voiceView = view.findViewById(R.id.iv_user_voice);
        nameView = view.findViewById(R.id.tv_user_name);
        hostingView = view.findViewById(R.id.iv_hostin);
        voiceAnimView = view.findViewById(R.id.iv_voice_anim);

        view.setOnClickListener(this);

        addView(view);
    }

    public void setRank(String text) {
        rankView.setText(text);
    }

    public void bindAnchor(Anchor anchor) {
        this.anchor = anchor;
        Logger.d("rank user:" + anchor.toString());
        ImageLoader.getInstance().loadImage(getContext(), this.anchor.photo, avatarView, ImageOptions.defaultImageOptions());
        nameView.setText(this.anchor.nickname);
        voiceView.setVisibility(VISIBLE);
        // The mike icon has three states: green or red for a user on the mike with the mike open
        // or closed, and gray for a user not on the mike.
        if (anchor.isOnMike()) {
            updateVoice(this.anchor.isOpenMike());
        } else {
            voiceView.setImageResource(R.drawable.small_gray_mike);
        }
        // Each bind clears any earlier hosting badge, and showHostingIfMatch sets it again when a
        // match arrives.
        setHostingVisible(false);
        // The listener must be set before bindAnchor to hear that the current user took this seat.
        // Only the true state is reported here.
        if (UserPrefs.getInstance().isCurrentUser(this.anchor.ltid)) {
            if (liveUserListener != null) {
                liveUserListener.onUserStateChanged(this, this.anchor, true);
            }
        }
    }

    public void updateVoice(boolean open) {
        Logger.d("voice updateVoice: " + open);
        voiceView.setImageResource(open ? R.drawable.small_green_mike : R.drawable.small_red_mike);
    }

    public void setHostingVisible(boolean visible) {
        hostingView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLiveUserListener(LiveUserListener liveUserListener) {
        this.liveUserListener = liveUserListener;
    }

    /**
     * Matches by ltid and copies is_open_mike into the stored anchor so it stays in step with the
     * icon. An anchor for any other user is ignored.
     */
    public void onVoiceUpdate(Anchor anchor) {
        if (this.anchor == null || anchor == null) {
            return;
        }
        Logger.d("voice update: " + this.anchor.ltid + "--" + anchor.ltid + "-isOpenMike->" + anchor.is_open_mike);

        if (TextUtils.equals(this.anchor.ltid, anchor.ltid)) {
            this.anchor.is_open_mike = anchor.is_open_mike;
            updateVoice(anchor.isOpenMike());
        }
    }

    public void startVoiceAnim(Anchor anchor) {
        if (this.anchor == null || anchor == null) {
            return;
        }
        Logger.d("voice update: " + this.anchor.ltid + "--" + anchor.ltid + "-isOpenMike->" + anchor.is_open_mike);

        if (TextUtils.equals(this.anchor.ltid, anchor.ltid)) {
            LiveRoomManager.startVoiceAnimation(voiceAnimView);
        }
    }

    /**
     * Unlike the voice methods, this compares with equals rather than by ltid.
     */
    public void showHostingIfMatch(Anchor anchor) {
        if (this.anchor != null && anchor != null && this.anchor.equals(anchor)) {
            setHostingVisible(true);
        }
    }

    /**
     * Rank text and the hosting badge keep their state. Only the avatar, name, mike icon and
     * stored anchor are cleared.
     */
    public void reset() {
        avatarView.setImageResource(R.drawable.onepage_sofa);
        nameView.setText(null);
        voiceView.setVisibility(GONE);
        anchor = null;
    }

    @Override
    public void onClick(View v) {
        if (anchor == null) {
            return;
        }
        LiveRoomManager.showAnchorDialog(getContext(), anchor);
    }
}
