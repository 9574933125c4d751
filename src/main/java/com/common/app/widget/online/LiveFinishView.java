/*
 * Full-screen panel shown when a live room has ended. setData stores the Room and binds it into
 * FinishHolder, which fills in the background, avatar, fans, next-show time, nickname, age, level
 * and end status. The click handlers for follow, the more menu, profile and chat all read the
 * stored room, so setData must run before any of them is tapped. Following calls the API on an IO
 * thread, then updates room.is_follow and the follow icon on the main thread. While attached, the
 * view is registered on the default EventBus and keeps room.is_black in step with block events.
 */
package com.common.app.widget.online;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.common.app.R;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.ScreenUtils;
import com.common.app.common.util.StatusBarUtils;
import com.common.app.event.Label;
import com.common.app.gift.MoreMenuPopup;
import com.common.app.im.RongImHelper;
import com.common.app.network.RetrofitClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.ResultData;
import com.common.app.network.response.Room;
import com.common.app.widget.UserInfoView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * 直播结束View
 */

public class LiveFinishView extends FrameLayout {
    private FinishHolder holder;
    private Room room;

    public LiveFinishView(@NonNull Context context) {
        this(context, null);
    }

    public LiveFinishView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveFinishView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_live_finish, this, false);
        addView(contentView);

        // The holder is built after the content view is added; every click handler below reaches
        // views through it.
        holder = new FinishHolder(contentView);

        //关注
        holder.followButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                followAnchor();
            }
        });

        //返回
        holder.backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the screen only when the view's context is an Activity.
                if (getContext() instanceof Activity)
                    ((Activity) getContext()).finish();
            }
        });

        /**
         * 举报，拉黑
         */
        holder.moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current block flag to the menu; onEvent keeps that flag current after
                // a block or unblock.
                MoreMenuPopup.show(getContext(), v, room.ltid, room.is_black);
            }
        });

        //头像个人页面
        holder.avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openPersonalDetails(getContext(), room.ltid);
            }
        });

        //开启聊天
        holder.chatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a chat using the ltid, nickname and photo of the ended room's host.
                RongImHelper.refreshUserInfo(v, room.ltid, room.nickname, room.photo);
            }
        });
    }

    /**
     * The request runs on the IO scheduler, and the result arrives on the main thread, where
     * onFollowResult changes views.
     */
    private void followAnchor() {
        RetrofitClient.getInstance().getApi().followUser(room.ltid)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onSuccess(Object o) {
                        // The response is cast to ResultData, so the follow API must return that
                        // type.
                        onFollowResult((ResultData) o);
                    }
                });
    }

    protected void onFollowResult(ResultData d) {
        if (room != null) {
            // The follow value from the response replaces the stored flag. updateFollowIcon then
            // shows the followed drawable only for the string "1".
            room.is_follow = d.follow;
        }

        holder.updateFollowIcon();
    }


    public void setData(Room room) {
        // The room is stored before bind runs, so updateFollowIcon, which reads this field, sees
        // the new room.
        this.room = room;
        holder.bind(room);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Label message) {
        // Only the "black" label is handled, and its hint becomes the room's block flag. An event
        // that arrives before setData is dropped.
        switch (message.text) {
            case "black":
                if (room != null) {
                    room.is_black = message.hint;
                }
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check keeps a reattached view from registering twice.
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this))
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistered on detach so a removed view no longer receives block events.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    private class FinishHolder extends BaseViewHolder {
        private RelativeLayout rootLayout;
        private ImageView backgroundImage;
        private ImageView backButton;
        private CircleImageView avatar;
        private TextView chatButton;
        private ImageView moreButton;
        private ImageView followButton;
        private UserInfoView userInfoView;
        private TextView fansText;
        private TextView nextOpenTimeText;
        private TextView liveStatusText;

        FinishHolder(View itemView) {
            super(itemView);

            backgroundImage = findViewByIdAlt(R.id.iv_image);
            backButton = findViewByIdAlt(R.id.iv_back);
            avatar = findViewByIdAlt(R.id.iv_face);
            chatButton = findViewByIdAlt(R.id.tv_chat);
            moreButton = findViewByIdAlt(R.id.iv_more);
            followButton = findViewByIdAlt(R.id.iv_follow);
            userInfoView = findViewByIdAlt(R.id.user_info_view);
            fansText = findViewByIdAlt(R.id.tv_fans_num);
            nextOpenTimeText = findViewByIdAlt(R.id.tv_next_open_time);
            liveStatusText = findViewByIdAlt(R.id.tv_live_status);
            rootLayout = findViewByIdAlt(R.id.rl_view);

            // Under a translucent status bar, the root is padded by the bar height so the content
            // starts below the bar.
            if (getItemContext() instanceof Activity && StatusBarUtils.hasTranslucentStatus((Activity) getItemContext()))
                rootLayout.setPadding(0, StatusBarUtils.getStatusBarHeight(getItemContext()), 0, 0);
        }

        void bind(Room room) {
            // The same photo fills both the background and the avatar; the avatar uses the avatar
            // load options.
            ImageLoader.getInstance().load(getItemContext(), room.photo, backgroundImage, ImageOptions.defaultImageOptions());
            ImageLoader.getInstance().load(getItemContext(), room.photo, avatar, ImageOptions.userAvatarOptions());
            fansText.setText(room.fans);

            // A chat value of 1 shows the chat button; any other value hides it.
            chatButton.setVisibility(room.chat == 1 ? View.VISIBLE : View.GONE);

            // Without a next time, the view shows the stay-tuned text at 10 sp, normal weight,
            // with 10 dp of bottom padding. With a given time, it shows that time at 17 sp in bold
            // with 5 dp of padding.
            if (TextUtils.isEmpty(room.next_time)) {
                nextOpenTimeText.setText(R.string.live_stay_tuned);
                nextOpenTimeText.setTextSize(10);
                nextOpenTimeText.setPadding(0, 0, 0, (int) ScreenUtils.dpToPx(getItemContext(), 10));
                nextOpenTimeText.setTypeface(Typeface.DEFAULT);
            } else {
                nextOpenTimeText.setText(room.next_time);
                nextOpenTimeText.setTextSize(17);
                nextOpenTimeText.setPadding(0, 0, 0, (int) ScreenUtils.dpToPx(getItemContext(), 5));
                nextOpenTimeText.setTypeface(Typeface.DEFAULT_BOLD);
            }

            userInfoView.showStyledNickname(room.nickname, 21, R.color.color_white, true);
            userInfoView.setAge(String.valueOf(room.age));
            userInfoView.setLevel(room.user_level, true);

            // State 2 shows the banned message; every other state shows the finished message.
            liveStatusText.setText(room.state == 2 ? R.string.live_banned : R.string.live_finish);

            updateFollowIcon();
        }

        void updateFollowIcon() {
            if (userInfoView == null)
                return;

            // Reads the outer view's stored room field, not the bind parameter.
            if (TextUtils.equals(room.is_follow, "1"))
                followButton.setImageResource(R.drawable.detail_attention);
            else
                followButton.setImageResource(R.drawable.detail_not_attention);
        }
    }
}
