// Stands in for SVGAPlayer's SVGAParser (com.github.yyued:SVGAPlayer-Android): no SVGA decoding; each load hands a plain two-second animation to the callback on the main thread.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
    }

    public void a(String assetName, ParseCompletion callback) {
        handler.post(() -> callback.onComplete(new SVGAVideoEntity(20, 40)));
    }

    public void b(URL url, ParseCompletion callback) {
        handler.post(() -> callback.onComplete(new SVGAVideoEntity(20, 40)));
    }
}
