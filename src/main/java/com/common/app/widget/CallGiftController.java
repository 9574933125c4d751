/*
 * Shows at most one gift banner inside a given LinearLayout during a call, and hides it after a
 * quiet period. showGift either bumps the count on the banner already shown, when the gift name
 * matches, or inflates a fresh banner that replaces everything in the container; both paths
 * restart a repeating 3000 ms timer. When the timer fires, it hops to the UI thread and runs
 * hideGiftItem, which slides the container out and then drops the view, clears currentItem and
 * stops the timer. currentItem and refreshTimer are the shared state that ties these steps
 * together.
 */
package com.common.app.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.app.R;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.im.message.CallGiftMessage;
import com.common.app.network.session.UserPrefs;
import com.orhanobut.logger.Logger;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Timer;
import java.util.TimerTask;

public class CallGiftController {

	/**
	 * Null whenever no hide countdown is pending; it is recreated on every showGift.
	 */
	private Timer refreshTimer;

	private LinearLayout container;
	private Context context;

	/**
	 * Banner currently on screen, or null once hidden; its gift name decides whether a new message
	 * is merged into it or replaces it.
	 */
	private GiftItem currentItem;

	public CallGiftController(LinearLayout container) {
		this.container = container;
		this.context = container.getContext();
	}


	private void startRefreshTimer() {
		// Cancelling any earlier timer first means each new gift pushes the hide back to a full
		// 3000 ms after the latest message, instead of stacking timers.
		stopRefreshTimer();

		refreshTimer = new Timer();
		refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The Timer task runs off the UI thread, so the hide is posted to the container
				// rather than run here.
				container.post(new Runnable() {
					@Override
					public void run() {
						hideGiftItem(currentItem);
					}
				});
			}
		}, 3000, 3000);
	}

	private void stopRefreshTimer() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer = null;
		}
	}

	/**
	 * 展示礼物
	 *
	 * @param modal 礼物
	 */
	public void showGift(CallGiftMessage modal) {
		showGift(modal, true);
	}

	/**
	 * 展示礼物
	 *
	 * @param modal 礼物
	 * @param animated 是否展示动画
	 */
	public void showGift(CallGiftMessage modal, boolean animated) {
		try {
			Logger.d("gift add");
			// Matching is by gift name alone, so the same gift from a different sender still
			// increments the existing banner; TextUtils.equals also treats two null names as
			// equal.
			if (currentItem != null && TextUtils.equals(currentItem.gift.getGiftName(), modal.getGiftName())) {
				currentItem.increaseCount();
				Logger.d("gift add num:" + currentItem.count);
			} else {
				Logger.d("gift add new");
				View itemView = LayoutInflater.from(context).inflate(R.layout.view_call_gift, container, false);
				currentItem = new GiftItem(itemView);
				currentItem.bind(modal, animated);
				// Clearing the container first keeps only a single banner in it.
				container.removeAllViews();
				container.setVisibility(View.VISIBLE);
				container.addView(itemView);
			}
			startRefreshTimer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideGiftItem(final GiftItem item) {
		final Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_right);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						container.removeView(item.itemView);
						currentItem = null;
						stopRefreshTimer();
					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		// The slide-out is applied to the whole container, not just the item view.
		container.startAnimation(anim);
	}

	private class GiftItem extends BaseViewHolder {

		private TextView nameText;
		private ImageView logoView;
		private CircleImageView faceView;
		private TextView senderText;
		private TextView countText;

		private CallGiftMessage gift;
		/**
		 * Starts at 1 for the first message, so the first matching repeat shows "X2".
		 */
		private int count = 1;

		GiftItem(View itemView) {
			super(itemView);
			nameText = findViewByIdAlt(R.id.tv_gift_name);
			logoView = findViewByIdAlt(R.id.iv_logo);
			faceView = findViewByIdAlt(R.id.iv_face);
			senderText = findViewByIdAlt(R.id.tv_name);
			countText = findViewByIdAlt(R.id.tv_num);
		}

		void bind(CallGiftMessage modal, boolean animated) {
			gift = modal;

			senderText.setText(modal.getSentName());
			if (UserPrefs.getInstance().isCurrentUser(modal.getUid())) {
				nameText.setText(String.format("%s %s", CallGiftController.this.context.getString(R.string.give), modal.getGiftName()));
			} else {
				nameText.setText(String.format("%s %s", CallGiftController.this.context.getString(R.string.receive), modal.getGiftName()));
			}

			Glide.with(getItemContext()).load(modal.getSentPhoto()).into(faceView);
			Glide.with(getItemContext()).load(modal.getGiftLogo()).into(logoView);

			if (animated) {
				Animation animation = AnimationUtils.loadAnimation(getItemContext(), R.anim.gift_scale_anim);
				logoView.startAnimation(animation);
			}
		}

		void increaseCount() {
			++count;
			countText.setText(String.format("X%s", count));
		}
	}
}
