/*
 * Image view that plays the on-mike frame animation as its background. The animation starts on
 * attach and stops on detach, so it runs only while the view is attached to a window.
 */
package com.common.app.widget.live;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.common.app.R;

public class LiveConnectAnimView extends AppCompatImageView {
    private AnimationDrawable animation;

    public LiveConnectAnimView(Context context) {
        super(context);
        initAnimation();
    }

    public LiveConnectAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimation();
    }

    public LiveConnectAnimView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        initAnimation();
    }

    void initAnimation() {
        // This cast succeeds only if the drawable is a frame-animation list. One instance is kept
        // for the view's whole lifetime.
        animation = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_live_on_mike_play);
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
        // Stopping here pairs with the start on attach, so a view that is attached again restarts
        // the animation.
        animation.stop();
    }

}
