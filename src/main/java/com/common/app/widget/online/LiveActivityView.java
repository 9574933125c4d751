/*
 * Banner of live-room activities. showActivities turns each ActivityData into a clickable image
 * page in a ViewPager and adds one radio-button dot per page when there is more than one page. It
 * also starts or stops an AutoScroller bound to the pager. The indicators list is shared state: it
 * tells the page listener which dot to check, and it tells the touch and attach handlers whether
 * to restart scrolling. Scrolling stops on detach and on finger down, and restarts on attach or
 * finger lift only when dots exist. The view stays hidden until a non-empty list arrives.
 */
package com.common.app.widget.online;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.common.app.R;
import com.common.app.common.adapter.BannerAdapter;
import com.common.app.common.activity.WebViewActivity;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.scollviewpager.AutoScroller;
import com.common.app.common.util.ActivityNavigator;
import com.common.app.common.util.ImageLoader;
import com.common.app.common.util.ImageOptions;
import com.common.app.common.util.ScreenUtils;
import com.common.app.common.widget.CFrameLayout;
import com.common.app.network.response.ActivityData;
import com.common.app.ui.lottery.LotteryPoundEggActivity;

import java.util.ArrayList;
import java.util.List;

public class LiveActivityView extends CFrameLayout {
    private PagerHolder pagerHolder;
    private AutoScroller autoScroller;
    /**
     * Last list shown, kept to detect an unchanged list. It is stored even when empty, so any
     * later non-empty list differs from it and rebuilds the pages.
     */
    private List<ActivityData> activities;
    private List<RadioButton> indicators = new ArrayList<>();
    /**
     * Kept so a rebuild can remove the previous listener before adding a new one; otherwise each
     * call would add another listener to the pager.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    public LiveActivityView(@NonNull Context context) {
        super(context);
    }

    public LiveActivityView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveActivityView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(View contentView) {
        pagerHolder = new PagerHolder(contentView);
        autoScroller = new AutoScroller(pagerHolder.pager);

        // Hidden until showActivities receives a non-empty list.
        setVisibility(View.GONE);
    }

    public void showActivities(final List<ActivityData> activities) {
        // An empty list hides the banner and returns before the pager or the dots are touched.
        if (activities.size() == 0) {
            this.activities = activities;
            setVisibility(GONE);
            return;
        } else {
            // A list with the same entries as the current one is treated as unchanged and returns
            // early, so the banner keeps its page. Any other list rebuilds the pages.
            if (activities.equals(this.activities)) {
                return;
            }
            this.activities = activities;
            setVisibility(View.VISIBLE);
        }

        final List<View> views = new ArrayList<>();
        for (final ActivityData activity : activities) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Type 1 entries use a bundled drawable from iconId and open the egg lottery screen
            // when tapped. All other types load the remote img and open a web page.
            if (activity.type == 1) {//本地砸金蛋活动
                imageView.setImageResource(activity.iconId);
            } else {
                ImageLoader.getInstance().load(getContext(), activity.img, imageView, ImageOptions.defaultImageOptions());
            }
            views.add(imageView);

            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity.type == 1) {
                        ActivityNavigator.startActivity(getContext(), LotteryPoundEggActivity.createIntent(getContext()));
                    } else {
                        // A non-local entry with an empty url does nothing when tapped.
                        if (!TextUtils.isEmpty(activity.url)) {
                            WebViewActivity.WebData webData = new WebViewActivity.WebData(activity.name, activity.url);
                            ActivityNavigator.startActivity(getContext(), WebViewActivity.createIntent(getContext(), webData));
                        }
                    }
                }
            });
        }

        BannerAdapter<View> bannerAdapter = new BannerAdapter<>(views);
        pagerHolder.pager.setAdapter(bannerAdapter);

        indicators.clear();
        // Stops any scroller left running from the previous list before deciding whether this list
        // needs one.
        autoScroller.stop();
        // For example, three activities give three dots with the first one checked and auto-scroll
        // running. A single activity gives no dots and no scrolling.
        if (views.size() > 1) {
            // 显示指示器
            indicators.addAll(createIndicators(views.size()));
            autoScroller.start();
            indicators.get(0).setChecked(true);
        } else {
            autoScroller.stop();
            // 删除指示器
            pagerHolder.indicatorGroup.removeAllViews();
        }

        // Removes the listener from the previous build so only one listener drives the dots.
        if (pageChangeListener != null)
            pagerHolder.pager.removeOnPageChangeListener(pageChangeListener);
        pagerHolder.pager.addOnPageChangeListener(pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the checked dot in step with the page. The size check skips any position
                // that has no matching dot.
                if (indicators.isEmpty())
                    return;
                if (indicators.size() > position)
                    indicators.get(position).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Auto-scroll pauses while a finger is down and resumes on lift or cancel only when dots exist.
        // Returning false lets the pager still handle the swipe.
        pagerHolder.pager.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        autoScroller.stop();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (indicators.size() > 0)
                            autoScroller.start();
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts scrolling after reattachment only when a multi-page list is showing.
        if (indicators.size() > 0)
            autoScroller.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        autoScroller.stop();
    }

    /**
     * Replaces the group's children with size new dots, each 6 dp square with 2 dp margins on the
     * left and right.
     */
    private List<RadioButton> createIndicators(int size) {
        // 删除现有指示器
        pagerHolder.indicatorGroup.removeAllViews();

        // 添加新的指示器
        List<RadioButton> buttons = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            RadioButton button = new RadioButton(getContext());
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams((int) ScreenUtils.dpToPx(getContext(), 6), (int) ScreenUtils.dpToPx(getContext(), 6));
            params.setMargins((int) ScreenUtils.dpToPx(getContext(), 2), 0, (int) ScreenUtils.dpToPx(getContext(), 2), 0);
            // A transparent button drawable hides the radio circle, so only the selector
            // background marks the checked dot.
            button.setButtonDrawable(new ColorDrawable(0));
            button.setBackgroundResource(R.drawable.selector_live_activity_indicator);
            // Every touch on a dot is consumed, so tapping a dot never checks it; the dots only
            // follow page changes.
            button.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // 屏蔽OnCheckedChangeListener
                    return true;
                }
            });
            buttons.add(button);
            pagerHolder.indicatorGroup.addView(button, params);
        }
        return buttons;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_live_activity;
    }

    /**
     * Looks up the pager and the dot group in the inflated content view.
     */
    private class PagerHolder extends BaseViewHolder {
        private ViewPager pager;
        private RadioGroup indicatorGroup;

        PagerHolder(View itemView) {
            super(itemView);

            pager = findViewByIdAlt(R.id.viewPager);
            indicatorGroup = findViewByIdAlt(R.id.radioGroup);
        }
    }
}
