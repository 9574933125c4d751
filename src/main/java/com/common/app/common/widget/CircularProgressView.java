/*
 * Draws a progress ring from two int fields. Each setter stores its value and calls invalidate, so
 * onDraw repaints. Every draw first paints a faint full circle as the track, then a colored arc
 * sized by the process share of total.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as process goes from 0 to total.
 */
public class CircularProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int total = 100;
    private int process;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // A 4dp stroke converted to pixels, for example 12px at density 3.
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 4);
    }

    public void setTotal(int total) {
        this.total = total;
        invalidate();
    }

    public void setProcess(int process) {
        this.process = process;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = paint.getStrokeWidth() / 2;
        // Insets the oval by half the stroke width so the stroke, which is centered on the oval's
        // edge, stays inside the view bounds.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setColor(Color.parseColor("#33FFFFFF"));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.parseColor("#FF5173"));
        // With process 30 and total 120, the sweep is 360 × 30 / 120 = 90°. A process above total
        // is capped at a full circle. A total of 0 or less draws no arc and avoids dividing by
        // zero.
        float sweep = total > 0 ? 360f * Math.min(process, total) / total : 0;
        // Angles run clockwise from three o'clock, so a start of -90 begins the arc at twelve
        // o'clock.
        canvas.drawArc(oval, -90, sweep, false, paint);
    }
}
