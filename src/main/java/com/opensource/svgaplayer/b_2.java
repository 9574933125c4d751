/*
 * Android Drawable that paints by handing the canvas, the stored int b_4 and the scale type to a
 * helper built from the two constructor arguments. It starts hidden: while flag a is true, draw
 * paints nothing, so a(false) must be called before anything shows. The flag and int setters call
 * invalidateSelf only when the value actually changes.
 */
package com.opensource.svgaplayer;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public final class b_2 extends Drawable {

    private final com.opensource.svgaplayer.a.b_2 d;

    public final f b() {
        return e;
    }

    private final f e;

    private boolean a;

    public final void a(boolean value) {
        if (this.a == value) {
            return;
        }
        this.a = value;
        invalidateSelf();
    }

    private int b_4;

    public final int a() {
        return b_4;
    }

    public final void a(int value) {
        if (this.b_4 == value) {
            return;
        }
        this.b_4 = value;
        invalidateSelf();
    }

    private final c_2 f;

    private ImageView.ScaleType c = ImageView.ScaleType.MATRIX;

    /**
     * Unlike the other setters this does not invalidate, so a new scale type shows only at the
     * next redraw.
     */
    public final void a(ImageView.ScaleType scaleType) {
        this.c = scaleType;
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.a) {
            return;
        }

        if (canvas != null) {
            this.d.a(canvas, this.b_4, this.c);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return -2;
    }

    public b_2(f videoItem, c_2 dynamicItem) {
        super();
        this.e = videoItem;
        this.f = dynamicItem;
        this.a = true;
        this.c = ImageView.ScaleType.MATRIX;
        this.d = new com.opensource.svgaplayer.a.b_2(this.e, this.f);
    }
}
