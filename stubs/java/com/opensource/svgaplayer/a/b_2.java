// Stands in for SVGAPlayer's SVGACanvasDrawer under the letter name the first-commit SVGADrawable (b_2) uses: draws one solid circle that grows over the frames.
package com.opensource.svgaplayer.a;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;

import com.opensource.svgaplayer.c_2;
import com.opensource.svgaplayer.f;

public class b_2 {

    private final f videoItem;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public b_2(f videoItem, c_2 dynamicItem) {
        this.videoItem = videoItem;
        paint.setColor(0x99FF4180);
    }

    public void a(Canvas canvas, int frameIndex, ImageView.ScaleType scaleType) {
        Rect bounds = canvas.getClipBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f * (frameIndex + 1) / videoItem.getFrames();
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
    }
}
