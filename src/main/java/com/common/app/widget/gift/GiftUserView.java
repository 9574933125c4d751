/*
 * Renders one gift banner with the sender's avatar, gift icon, recipient text and a combo count,
 * and reports to an OnSlideOutListener when it leaves. showGift binds the message and slides the
 * banner in. When the count is above 1, it counts the combo up every 300 ms until giftNum reaches
 * 1, then a 3-second timer dismisses it. onGiftRepeat restarts that timer and adds one to the
 * combo. dismiss clears currentMessage, which stops pending countdown steps and makes isShowing
 * false, then slides out.
 */
package com.common.app.widget.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.common.app.R;
import com.common.app.agora.CallSoundPlayer;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.ScreenUtils;
import com.common.app.network.response.Anchor;
import com.common.app.network.response.RoomMessage;
import com.common.app.ui.App;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GiftUserView extends FrameLayout {

    private GiftItemHolder itemHolder;
    /**
     * Non-null while a gift is on screen. countdownGifts decrements giftNum on this object, which
     * is the message passed to showGift.
     */
    private RoomMessage currentMessage;
    /**
     * The banner returns this flag to the listener so GiftShowView knows which queue to advance.
     */
    private boolean animate;

    private Timer timer;

    /**
     * Replaces any running timer. The first tick comes 3000 ms after the call and is posted via
     * App.getCommonHelper() to run dismiss.
     */
    private void startTimer() {
        stopTimer();
        final Timer newTimer = new Timer();
        timer = newTimer;
        newTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                App.getCommonHelper().post(new Runnable() {
                    @Override
                    public void run() {
                        // A tick from a timer that was replaced or stopped after it fired finds a
                        // different timer field and is ignored.
                        if (timer == newTimer) {
                            dismiss();
                        }
                    }
                });
            }
        }, 3000, 3000);
    }

    private void stopTimer() {
        if (null != timer) {
            // cancel stops further ticks; the field is nulled so a later stopTimer is a no-op.
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    private OnSlideOutListener callback;

    public GiftUserView(@NonNull Context context) {
        this(context, null);
    }

    public GiftUserView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftUserView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_live_gift, this, false);
        itemHolder = new GiftItemHolder(contentView);
        addView(contentView);
        setVisibility(GONE);
    }

    public void setCallBack(OnSlideOutListener listener) {
        callback = listener;
    }

    public void showGift(RoomMessage gift, boolean animate) {
        // Must be set before bind, because bind reads currentMessage.gift for the sound check.
        currentMessage = gift;
        this.animate = animate;
        itemHolder.bind(gift, animate);
        setVisibility(VISIBLE);
        slideIn();
        // With count 1 the dismiss timer starts now; otherwise the countdown raises the combo
        // first.
        if (gift.giftNum == 1) {
            startTimer();
        } else {
            countdownGifts();
        }
    }

    /**
     * Example: giftNum 3 shows X 1. After 300 ms giftNum becomes 2 and the banner shows X 2. After
     * 600 ms giftNum becomes 1, it shows X 3, and the dismiss timer starts.
     */
    private void countdownGifts() {
        if (currentMessage == null) {
            return;
        }
        App.getCommonHelper().postDelayed(new Runnable() {
            @Override
            public void run() {
                // dismiss nulls the message, so a step already posted stops the countdown here.
                if (currentMessage == null) {
                    return;
                }
                currentMessage.giftNum--;
                itemHolder.increaseCombo();
                if (currentMessage.giftNum == 1) {
                    startTimer();
                } else {
                    countdownGifts();
                }
            }
        }, 300L);
    }

    /**
     * Restarting the timer means the banner stays up 3 seconds after the last repeat.
     */
    public void onGiftRepeat() {
        startTimer();
        itemHolder.increaseCombo();
    }

    public void dismiss() {
        // Cleared first, so isShowing turns false at once and no new repeats are merged into a
        // banner that is leaving.
        currentMessage = null;
        stopTimer();
        App.getCommonHelper().post(new Runnable() {
            @Override
            public void run() {
                slideOut();
            }
        });
    }

    private void slideOut() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_right);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden before the callback, so the listener can call showGift on this same view
                // for the next message.
                setVisibility(GONE);
                if (null != callback) {
                    callback.onSlideOut(animate);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
    }

    private void slideIn() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_left);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility is also set in showGift; this runs again when the animation actually
                // starts.
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
    }


    public interface OnSlideOutListener {

        void onSlideOut(boolean fromGift);
    }

    /**
     * Requires both a bound message and a non-GONE view; after dismiss the message is null even
     * while the slide-out is still running.
     */
    public boolean isShowing() {
        if (null == currentMessage) {
            return false;
        }
        // 判断当前view是不是显示状态
        return getVisibility() != GONE;
    }

    public boolean isSameGift(RoomMessage gift) {
        if (!isShowing()) {
            return false;
        }

        // Matching relies on RoomMessage.equals.
        return currentMessage.equals(gift);
    }

    private class GiftItemHolder extends BaseViewHolder {

        /**
         * Reset to 1 in bind and raised by increaseCombo; it is the number shown after the "X".
         */
        private int comboCount = 1;
        private TextView giftNameView;
        private ImageView logoView;
        private CircleImageView faceView;
        private TextView nameView;
        private TextView numView;
        private FrameLayout userContainer;

        GiftItemHolder(@NonNull View itemView) {
            super(itemView);

            giftNameView = findViewByIdAlt(R.id.tv_gift_name);
            logoView = findViewByIdAlt(R.id.iv_logo);
            faceView = findViewByIdAlt(R.id.iv_face);
            nameView = findViewByIdAlt(R.id.tv_name);
            numView = findViewByIdAlt(R.id.tv_num);
            userContainer = findViewByIdAlt(R.id.fl_user);
        }

        void bind(RoomMessage gift, boolean animate) {
            comboCount = 1;
            nameView.setText(gift.anchor.nickname);
            Glide.with(getContext()).load(gift.anchor.photo).into(faceView);
            Glide.with(getContext()).load(gift.gift.image).into(logoView);
            if (animate) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.gift_scale_anim);
                logoView.startAnimation(animation);
            }
            // With exactly one recipient, its nickname goes into the give_s format; otherwise the
            // gice_ta_all text is shown.
            if (gift.anchors.size() == 1) {
                giftNameView.setText(String.format(getContext().getString(R.string.give_s), gift.anchors.get(0).nickname));
            } else {
                giftNameView.setText(R.string.gice_ta_all);
            }
            numView.setText(String.format("X %s", String.valueOf(comboCount)));
            if (currentMessage.gift.is_egg_support == 1) {
                CallSoundPlayer.playRaw(getContext(), R.raw.egg_gift_ding, false);
            }
            // Cleared on every bind so avatars from the previous gift do not pile up.
            userContainer.removeAllViews();
            // The avatar row is built only for more than one recipient.
            if (gift.anchors != null && !gift.anchors.isEmpty() && gift.anchors.size() > 1) {
                bindAnchors(gift.anchors);
            }
        }

        void bindAnchors(List<Anchor> anchors) {
            // With bind's size check this branch is not reached from bind, but it keeps the row
            // hidden if called directly with an empty list.
            if (anchors.isEmpty()) {
                userContainer.setVisibility(INVISIBLE);
            } else {
                userContainer.setVisibility(VISIBLE);
                for (int i = 0, size = anchors.size(); i < size; i++) {
                    Anchor anchor = anchors.get(i);
                    addAnchorAvatar(anchor, i);
                }
            }
        }

        void addAnchorAvatar(Anchor anchor, int index) {
            CircleImageView imageView = new CircleImageView(getContext());
            ImageLoader.getInstance().loadImage(getContext(), anchor.photo, imageView, ImageOptions.defaultImageOptions());
            // Avatars are 30 dp wide and placed at 23 dp steps, so neighbors overlap by 7 dp; the
            // third avatar starts at 46 dp.
            int width = (int) ScreenUtils.dpToPx(getContext(), 30.0F);
            LayoutParams lp = new LayoutParams(width, width);
            lp.leftMargin = (int) (index * ScreenUtils.dpToPx(getContext(), 23.0F));
            userContainer.addView(imageView, lp);
        }

        void increaseCombo() {
            comboCount++;
            numView.setText(String.format("X %s", String.valueOf(comboCount)));
            // The same sound as in bind plays on every combo step when is_egg_support is 1.
            if (currentMessage.gift.is_egg_support == 1) {
                CallSoundPlayer.playRaw(getContext(), R.raw.egg_gift_ding, false);
            }
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.gift_num_scale_anim);
            numView.startAnimation(animation);
        }
    }

}
