/*
 * Supplies video frames to the Agora engine as a 1280x720 texture source with no shared EGL
 * context, reporting byte-array buffers. The open callback caches the frame consumer for
 * getConsumer, and the start, stop and close callbacks keep the capturing flag that isCapturing
 * reports.
 */
package com.common.app.ui.live;

import io.agora.rtc.gl.EglBase;
import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.MediaIO;
import io.agora.rtc.mediaio.TextureSource;

public class VideoSource extends TextureSource {
    private boolean capturing ;
    private IVideoFrameConsumer consumer;

    public VideoSource() {
        this(null, 1280, 720);
    }

    private VideoSource(EglBase.Context sharedContext, int width, int height) {
        super(sharedContext, width, height);
    }

    @Override
    protected boolean onCapturerOpened() {
        // Cached once the capturer opens; getConsumer returns null before that.
        consumer = mConsumer.get();
        return true;
    }

    @Override
    protected boolean onCapturerStarted() {
        capturing = true;
        return true;
    }

    @Override
    protected void onCapturerStopped() {
        capturing = false;
    }

    @Override
    protected void onCapturerClosed() {
        capturing = false;
    }

    @Override
    public int getBufferType() {
        return MediaIO.BufferType.BYTE_ARRAY.intValue();
    }

    public void setPixelFormat(MediaIO.PixelFormat pixelFormat) {
        // Overwrites the base class pixel format with the enum's int value.
        mPixelFormat = pixelFormat.intValue();
    }

    public IVideoFrameConsumer getConsumer() {
        return consumer;
    }

    public boolean isCapturing() {
        return capturing;
    }
}
