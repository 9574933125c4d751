// Stands in for SVGAPlayer's SVGAVideoEntity (com.github.yyued:SVGAPlayer-Android): the animation SVGAParser hands to its callback.
package com.opensource.svgaplayer;

public class SVGAVideoEntity extends f {

    public SVGAVideoEntity(int fps, int frames) {
        super(fps, frames);
    }
}
