// Stands in for SVGAPlayer's SVGACallback (com.github.yyued:SVGAPlayer-Android), with the letters the app implements: b() finished, c() repeated.
package com.opensource.svgaplayer;

public interface SVGACallback {
    void b();

    void c();

    void onStep(int frame, double percentage);
}
