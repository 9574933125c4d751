// Stands in for SVGAPlayer's SVGAImageView (com.github.yyued:SVGAPlayer-Android): steps an SVGAVideoEntity's frames on the first-commit SVGADrawable (b_2), with the letters the app calls: a() start, b() stop.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Plays the drawable's frames by posting a main-thread step every 1000/FPS ms. Each step reports
 * onStep with (frame+1)/frames and calls c() when a loop wraps. Once a positive loop count is
 * done, it stops through b(). a() does nothing before setVideoItem.
 */
public class SVGAImageView extends ImageView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable stepper = this::step;
    private b_2 drawable;
    private SVGACallback callback;
    private int loops;
    private int loopsDone;
    private int frame;
    private boolean animating;

    public SVGAImageView(Context context) {
        this(context, null);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        drawable = new b_2(videoItem, new c_2());
        setImageDrawable(drawable);
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void a() {
        if (drawable == null) {
            return;
        }
        handler.removeCallbacks(stepper);
        animating = true;
        loopsDone = 0;
        frame = 0;
        drawable.a(0);
        drawable.a(false);
        handler.postDelayed(stepper, 1000L / drawable.b().getFPS());
    }

    public void b() {
        handler.removeCallbacks(stepper);
        if (!animating) {
            return;
        }
        animating = false;
        drawable.a(true);
        if (callback != null) {
            callback.b();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(stepper);
        animating = false;
    }

    private void step() {
        int frames = drawable.b().getFrames();
        if (callback != null) {
            callback.onStep(frame, (frame + 1) / (double) frames);
        }
        frame++;
        if (frame >= frames) {
            loopsDone++;
            if (loops > 0 && loopsDone >= loops) {
                b();
                return;
            }
            frame = 0;
            if (callback != null) {
                callback.c();
            }
        }
        drawable.a(frame);
        handler.postDelayed(stepper, 1000L / drawable.b().getFPS());
    }
}
