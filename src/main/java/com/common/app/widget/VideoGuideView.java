/*
 * Guide overlay that inflates its layout once and hides itself when tapped anywhere. show makes it
 * visible and at the same moment sets the home video guide flag in UserPrefs to false, so the flag
 * is cleared on display rather than on dismissal.
 */
package com.common.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.common.app.R;
import com.common.app.network.session.UserPrefs;

public class VideoGuideView extends FrameLayout {

	public VideoGuideView(Context context) {
		super(context);
		initView();
	}

	public VideoGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public VideoGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.view_video_guide, this, false);
		addView(view);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				hide();
			}
		});
	}

	/**
	 * 显示
	 */
	public void show() {
		setVisibility(View.VISIBLE);
		UserPrefs.getInstance().setShowHomeVideoGuide(false);
	}

	/**
	 * 隐藏
	 */
	private void hide() {
		// GONE also removes the overlay from layout, not only from sight.
		setVisibility(View.GONE);
	}
}
