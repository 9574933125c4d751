// Stands in for SVGAPlayer's SVGAVideoEntity under the letter name the first-commit SVGADrawable (b_2) uses: frame count and rate of an animation.
package com.opensource.svgaplayer;

public class f {

    private final int fps;
    private final int frames;

    public f(int fps, int frames) {
        this.fps = fps;
        this.frames = frames;
    }

    public int getFPS() {
        return fps;
    }

    public int getFrames() {
        return frames;
    }
}
