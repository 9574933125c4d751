/*
 * Paces repeated calls to about 30 per second by sleeping until the time due for the next frame
 * index.
 */
package com.common.app.camera;

/**
 * 限制帧率为30帧
 */
public class FrameRateLimiter {
    private static final String TAG = "d";
    private long frameIntervalNanos = 1000000000L / 30;
    private long lastFrameTime;
    private int frameIndex;
    private static int unusedValue;
    private static long unusedTimeBase;
    private static long unusedCounterBase;

    public void waitForNextFrame() {
        try {
            //第一帧或帧数超过600000时，重新记录起始时间
            if (frameIndex == 0 || frameIndex > 600000) {
                lastFrameTime = System.nanoTime();
                frameIndex = 0;
            }
            //计算距离本帧应到达的时间还需等待多久
            long nextFrameTime = frameIntervalNanos * (frameIndex++) - (System.nanoTime() - lastFrameTime);
            if (nextFrameTime > 0) {
                Thread.sleep(nextFrameTime / 1000000, (int) (nextFrameTime % 1000000));
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    public void reset() {
        lastFrameTime = 0;
        frameIndex = 0;
    }
}
