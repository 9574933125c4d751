/*
 * Image view that plays the live_anim frame animation as its background. The animation starts when
 * the view is attached to a window and stops when it is detached, so it runs only while attached.
 */
package com.common.app.widget.live;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.common.app.R;

public class LiveAnimView extends AppCompatImageView {
    private AnimationDrawable animation;

    public LiveAnimView(Context context) {
        super(context);
        initAnimation();
    }

    public LiveAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimation();
    }

    public LiveAnimView(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
        initAnimation();
    }

    /**
     * 初始化动画
     */
    void initAnimation() {
        // The cast requires this drawable resource to be a frame-animation list. It is loaded once
        // for each view.
        animation = (AnimationDrawable) getResources().getDrawable(R.drawable.live_anim);
        setBackgroundDrawable(animation);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animation.start();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animation.stop();
    }

}
