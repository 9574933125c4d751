/*
 * Loads SVGA animations into an SVGAImageView, either from a remote URL or by name. When parsing
 * completes, the view is made visible, given the parsed item and imageView.a() is called. Parse
 * errors are ignored and leave the view as it was.
 */
package com.common.app.svga;

import android.text.TextUtils;
import android.view.View;

import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.net.MalformedURLException;
import java.net.URL;

public class SvgaLoader {

    /**
     * Both strings are .svga file names.
     */
    public static String goldEggPoundingAnim = "gold_egg_pounding_anim.svga";
    public static String goldEggResultAnim = "gold_egg_result_anim.svga";

    public static void loadFromUrl(final SVGAImageView imageView, String url) {
        // A null or empty url returns at once without touching the view.
        if (TextUtils.isEmpty(url)) return;
        SVGAParser parser = new SVGAParser(imageView.getContext());
        try {
            parser.b(new URL(url), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setVideoItem(videoItem);
                    imageView.a();
                }

                @Override
                public void onError() {
                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    
    public static void loadFromName(final SVGAImageView imageView, String name) {
        // A null or empty name is skipped in the same way as an empty url.
        if (TextUtils.isEmpty(name)) return;
        SVGAParser parser = new SVGAParser(imageView.getContext());
        parser.a(name, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setVideoItem(videoItem);
                imageView.a();
            }

            @Override
            public void onError() {
            }
        });
    }
}
