/*
 * Shows the loading_anim frame animation as this image view's background. Every constructor loads
 * and sets the drawable. The animation starts when the view is attached to a window and stops when
 * it is detached, so it does not run while detached.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.common.app.R;

public class ProgressView extends AppCompatImageView {
    private AnimationDrawable animation;

    public ProgressView(Context context) {
        super(context);
        initAnimation();
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimation();
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimation();
    }

    void initAnimation() {
        // The cast needs loading_anim to be an animation-list drawable; any other type throws
        // ClassCastException while the view is built.
        animation = (AnimationDrawable) this.getResources().getDrawable(R.drawable.loading_anim);
        this.setBackgroundDrawable(animation);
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
