/*
 * Blurs a bitmap by first shrinking it to one eighth per side, then running RenderScript's
 * intrinsic Gaussian blur over the small copy. Each call creates its own RenderScript context and
 * destroys it before returning.
 */
package com.common.app.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.orhanobut.logger.Logger;

public class BlurUtils {

    // 1/8 scale
    public static Bitmap blurBitmap(Context context, Bitmap originBitmap, int radius) {
        Logger.d("blur origin size:"+originBitmap.getWidth()+"*"+originBitmap.getHeight());

        float scaleWidth = 0.125f, hScale = 0.125f;
        int width, height;
        // Math.round gives the nearest pixel count, so 1080 by 1920 becomes 135 by 240. The source
        // needs at least 4 pixels per side, because a smaller side rounds to 0 and
        // createScaledBitmap rejects a zero size.
        width = Math.round(originBitmap.getWidth() * scaleWidth);
        height = Math.round(originBitmap.getHeight() * hScale);

        // A filter value of false selects nearest-neighbour sampling for the shrink.
        Bitmap bitmap = Bitmap.createScaledBitmap(originBitmap, width, height, false);

        RenderScript renderScript = RenderScript.create(context);

        Logger.d("blur scale size:"+bitmap.getWidth()+"*"+bitmap.getHeight());

        Allocation blurInput = Allocation.createFromBitmap(renderScript, bitmap);
        // The output allocation takes the input's type, so its size and pixel format match for the
        // copy back.
        Allocation blurOutput = Allocation.createTyped(renderScript, blurInput.getType());

        ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        intrinsicBlur.setInput(blurInput);
        // The radius is measured in pixels of the shrunk bitmap, so 4 here spans about 32 pixels
        // of the original.
        intrinsicBlur.setRadius(radius);   //max: 25.0f, min:0.0f

        intrinsicBlur.forEach(blurOutput);
        // The blurred pixels overwrite the scaled bitmap, which is what gets returned, and
        // originBitmap is left as it was.
        blurOutput.copyTo(bitmap);

        renderScript.destroy();
        return bitmap;
    }
}
