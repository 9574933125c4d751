/*
 * Queues incoming gift messages and shows them on two slide-in user banners and one SVGA animation
 * view. Gifts without an animation go to giftQueue and appear one at a time on userViewOne. Gifts
 * with an animation go to animQueue, appear one at a time on userViewTwo, and are also queued in
 * pendingAnimQueue for playback on animView. A banner calls onSlideOut when it leaves, which pulls
 * the next message from the queue matching that banner. The SVGA callback b() starts the next
 * pending animation. The three current-message fields double as busy flags, where null means that
 * slot is free.
 */
package com.common.app.widget.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.common.app.R;
import com.common.app.network.response.RoomMessage;
import com.common.app.svga.SvgaLoader;
import com.orhanobut.logger.Logger;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.ArrayDeque;
import java.util.LinkedList;

public class GiftShowView extends FrameLayout implements GiftUserView.OnSlideOutListener, SVGACallback {

    private GiftUserView userViewOne;
    private GiftUserView userViewTwo;

    private SVGAImageView animView;

    /**
     * A LinkedList because dispatchGift looks up queued entries by index to merge repeated gifts.
     */
    private LinkedList<RoomMessage> giftQueue = new LinkedList<>();
    private ArrayDeque<RoomMessage> animQueue = new ArrayDeque<>();
    /**
     * Lets playback lag behind the banners: a message waits here until animView finishes the
     * animation before it.
     */
    private ArrayDeque<RoomMessage> pendingAnimQueue = new ArrayDeque<>();

    // message shown on the first user view, null when idle
    private RoomMessage currentGift;
    // message shown on the second user view, null when idle
    private RoomMessage currentAnimGift;
    // message whose SVGA animation is playing, null when idle
    private RoomMessage playingAnim;

    public GiftShowView(Context context) {
        this(context, null);
    }

    public GiftShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_show_gift_anim, this, false);
        userViewOne = view.findViewById(R.id.gift_user_view_one);
        userViewOne.setCallBack(this);
        userViewTwo = view.findViewById(R.id.gift_user_view_two);
        userViewTwo.setCallBack(this);
        animView = view.findViewById(R.id.gift_anim_imageView);
        animView.setCallback(this);
        addView(view);
    }

    private void showNextGift() {
        Logger.d("task gift size:" + giftQueue.size());
        // poll returns null on an empty queue, leaving the slot free so the next dispatchGift
        // starts it at once.
        currentGift = giftQueue.poll();
        if (null != currentGift) {
            Logger.d("task callback");
            userViewOne.showGift(currentGift, true);
        }
    }

    private void showNextAnim() {
        Logger.d("task gift anim size:" + animQueue.size());
        currentAnimGift = animQueue.poll();
        if (currentAnimGift != null) {
            Logger.d("task anim callback");
            userViewTwo.showGift(currentAnimGift, false);
            // Example: gifts A and B both animate and A's banner slides out before its animation
            // ends. B's banner shows, but B waits here until b() fires for A.
            pendingAnimQueue.offer(currentAnimGift);
            if (playingAnim == null) {
                playNextAnim();
            }
        }

    }

    private void playNextAnim() {
        Logger.d("task gift anim size:" + pendingAnimQueue.size());
        playingAnim = pendingAnimQueue.poll();
        if (playingAnim != null) {
            Logger.d("task anim callback");
            SvgaLoader.loadFromUrl(animView, playingAnim.gift.anim);
        }
    }


    public void addGift(@NonNull RoomMessage gift) {
        Logger.d("task add task:");
        dispatchGift(gift);
    }

    private void dispatchGift(RoomMessage gift) {
        if (gift.gift.isShowAnim()) {
            Logger.d("task add anim task:");
            animQueue.offer(gift);
            if (null == currentAnimGift) {
                showNextAnim();
            }
        } else {
            Logger.d("task add not anim task:");
            // A match with the banner already showing bumps its combo and restarts its dismiss
            // timer instead of queuing a new banner.
            if (userViewOne.isSameGift(gift)) {
                Logger.d("task add not anim task continue:");
                userViewOne.onGiftRepeat();
            } else {
                // A queued equal message absorbs the new count. For example, queued giftNum 2 plus
                // incoming 3 gives one banner for 5.
                if (giftQueue.contains(gift)) {
                    int index = giftQueue.indexOf(gift);
                    RoomMessage existed = giftQueue.get(index);
                    if (null != existed) {
                        existed.giftNum += gift.giftNum;
                    } else {
                        giftQueue.offer(gift);
                    }
                } else {
                    giftQueue.offer(gift);
                }
                if (null == currentGift) {
                    showNextGift();
                }
            }
        }
    }

    /**
     * Banners already on screen keep running, and when they slide out, onSlideOut polls the
     * now-empty queues and the slots stay null.
     */
    public void clearGifts() {
        giftQueue.clear();
        currentGift = null;

        animQueue.clear();
        currentAnimGift = null;
    }

    @Override
    public void onSlideOut(boolean isGift) {
        if (isGift) {
            showNextGift();
        } else {
            showNextAnim();
        }
    }

    @Override
    public void onStep(int frame, double percentage) {

    }

    @Override
    public void b() {
        playNextAnim();
    }

    @Override
    public void c() {

    }
}
