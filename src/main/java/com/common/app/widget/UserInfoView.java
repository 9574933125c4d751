/*
 * Compact user badge row showing a nickname, an age tag coloured by sex, a VIP icon and a level
 * icon in one of two slots. initView inflates the layout once and caches its views; each setter
 * then updates only its own part, showing or hiding it as needed. Level setters all funnel into
 * setLevelIcon, where isEnd picks the slot and zeroAsV0 decides whether level 0 is shown.
 */
package com.common.app.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.common.app.R;
import com.common.app.common.util.ScreenUtils;
import com.common.app.mine.LevelIcons;
import com.common.app.mine.VipIconResolver;
import com.common.app.ui.App;

public class UserInfoView extends FrameLayout {

	private TextView ageView;
	private TextView nicknameView;
	private ImageView vipView;
	private ImageView levelView;
	private ImageView levelEndView;


	public UserInfoView(Context context) {
		super(context);
		initView();
	}

	public UserInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public UserInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.view_user_info, this, false);
		ageView = view.findViewById(R.id.tv_age);
		vipView = view.findViewById(R.id.iv_vip);
		levelView = view.findViewById(R.id.iv_lv);
		levelEndView = view.findViewById(R.id.iv_lv_end);
		nicknameView = view.findViewById(R.id.tv_nickname);
		this.addView(view);
	}

	/**
	 * 设置昵称
	 */
	public void setNickname(String name) {
		// Default style: 17 sp, colour color_282828, regular weight.
		showNickname(name, 17, R.color.color_282828);
	}

	/**
	 * 设置昵称
	 *
	 * @param name     昵称
	 * @param nameSize 昵称大小（单位sp）
	 * @param nameColor 昵称颜色资源
	 */
	public void showNickname(String name, int nameSize, int nameColor) {
		showStyledNickname(name, nameSize, nameColor, false);
	}

	/**
	 * 设置昵称
	 *
	 * @param name     昵称
	 * @param nameSize 昵称大小（单位sp）
	 * @param nameColor 昵称颜色资源
	 * @param isBold 是否加粗
	 */
	public void showStyledNickname(String name, int nameSize, int nameColor, boolean isBold) {
		nicknameView.setVisibility(VISIBLE);
		nicknameView.setText(name);
		// TextView.setTextSize with a single argument treats the value as sp.
		nicknameView.setTextSize(nameSize);
		// nameColor is a colour resource id resolved here, not a raw ARGB value.
		nicknameView.setTextColor(ContextCompat.getColor(getContext(), nameColor));
		nicknameView.setTypeface(isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
	}

	/**
	 * 设置年龄
	 */
	public void setAge(String age) {
		ageView.setVisibility(VISIBLE);
		ageView.setText(age);
	}

	/**
	 * 设置性别
	 */
	public void setSex(String sex) {
		// Only the exact string "1" selects the male style; null, "0" or any other value falls
		// through to the female style.
		if (TextUtils.equals(sex, "1")) {
			/* 男 */
			ageView.setBackgroundResource(R.drawable.shape_7ab9ff_radius_2);
			ageView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sex_man, 0, 0, 0);
		} else {
			/* 女 */
			ageView.setBackgroundResource(R.drawable.shape_ff6aa0_radius_2);
			ageView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sex_woman, 0, 0, 0);
		}
	}

	/**
	 * 设置 vip
	 */
	public void setVip(int vipType) {
		int vipIcon = VipIconResolver.getVipIcon(vipType);
		// A non-positive result from VipIconResolver is taken as no icon, which hides the view
		// instead of setting resource 0.
		if (vipIcon > 0) {
			vipView.setVisibility(VISIBLE);
			vipView.setImageResource(vipIcon);
		} else {
			vipView.setVisibility(GONE);
		}
	}

	/**
	 * 设置 lv
	 */
	public void setUserLv(String lv) {
		// Passes zeroAsV0 as false, so "0" hides the level icon.
		setLevelFromString(lv, false);
	}

	/**
	 * 设置 lv
	 */
	public void setUserLv(int lv) {
		setLevelIcon(lv, false, false);
	}

	/**
	 * 设置 lv
	 */
	public void setLevel(int lv, boolean isEnd) {
		setLevelIcon(lv, isEnd, false);
	}

	/**
	 * 设置level等级,传指明'0'为v0，否则隐藏
	 */
	public void setLevelFromString(String level, boolean zeroAsV0) {
		if (TextUtils.isEmpty(level)) {
			levelView.setVisibility(GONE);
			levelEndView.setVisibility(GONE);
		} else {
			// Integer.valueOf throws NumberFormatException for text that is not a whole number,
			// such as "v3".
			setLevelIcon(Integer.valueOf(level), false, zeroAsV0);
		}
	}

	/**
	 * 设置level等级,传指明'0'为v0，否则隐藏
	 */
	public void setLevelIcon(int level, boolean isEnd, boolean zeroAsV0) {
		// Exactly one slot is made visible first, and then level 0 may hide it again. For example,
		// level 0 with isEnd false and zeroAsV0 false leaves both slots gone, while level 5 shows
		// levelView with the icon LevelIcons gives for 5.
		levelView.setVisibility(isEnd ? GONE : VISIBLE);
		levelEndView.setVisibility(isEnd ? VISIBLE : GONE);
		if (isEnd) {
			if (level == 0) {
				levelEndView.setVisibility(zeroAsV0 ? VISIBLE : GONE);
			}
			levelEndView.setImageResource(LevelIcons.getLevelIcon(level));
		} else {
			if (level == 0) {
				levelView.setVisibility(zeroAsV0 ? VISIBLE : GONE);
			}
			levelView.setImageResource(LevelIcons.getLevelIcon(level));
		}
	}

	/**
	 * 设置昵称显示最大长度
	 */
	public void setNicknameMaxWidth(int widthDp) {
		// widthDp goes through ScreenUtils.dpToPx with the application context before becoming the
		// pixel max width.
		nicknameView.setMaxWidth((int) ScreenUtils.dpToPx(App.getInstance(), widthDp));
	}
}
