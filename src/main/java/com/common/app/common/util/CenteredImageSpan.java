/*
 * ImageSpan that draws its drawable centred on the midpoint of the text's ascent and descent
 * instead of sitting on the baseline. The offset is computed from the paint's font metrics each
 * time the span is drawn.
 */
package com.common.app.common.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Context context, int drawableId) {
        super(context, drawableId);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, @IntRange(from = 0) int start, @IntRange(from = 0) int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable drawable = getDrawable();

        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Takes the midpoint of the ascent and descent around baseline y, minus half the
        // drawable's height. With y 100, ascent -30 and descent 8, the midline is 89, so a
        // 20-pixel-tall drawable starts at 79; this assumes bounds.top is 0.
        int transY = (y + fm.descent + y + fm.ascent) / 2 - drawable.getBounds().bottom / 2;

        // Save and restore keep the translation from shifting later drawing on the same canvas.
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
